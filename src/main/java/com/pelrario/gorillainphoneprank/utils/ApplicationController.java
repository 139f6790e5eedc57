/*
 * Application subclass that keeps the running application object in a static field once the
 * process creates it.
 */
package com.pelrario.gorillainphoneprank.utils;

import android.app.Application;

public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();

    private static ApplicationController instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
