/*
 * The fields are static, so every caller in the process shares one copy.
 */
package com.pelrario.gorillainphoneprank.talking;

/**
 * Shared speech state: whether speech is playing, and when the last speech ended.
 */
public class TalkingGorilla {
    public static boolean playingSpeech = false;
    public static long speechEndTime;
}
