/*
 * The stop string is also the extra name the notification sets to true, which the activity reads
 * as a stop request.
 */
package com.pelrario.gorillainphoneprank.service;

/**
 * The actions that start and stop the overlay services.
 */
public class PrankActions {
    public static final String ACTION_START = "com.pelrario.gorillaprank.service.action.startPrank";
    public static final String ACTION_STOP = "com.pelrario.gorillaprank.service.action.stopPrank";
}
