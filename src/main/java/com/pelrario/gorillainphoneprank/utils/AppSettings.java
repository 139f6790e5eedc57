/*
 * Stores and reads the prank's user settings as static key-value accessors: integers for speed,
 * size, direction and bark delay, and booleans for bark and notification. A setter and its getter
 * work together only through the shared key string, so the two must spell it identically. Speed,
 * size and direction have no setter in this class, so they return their defaults until those keys
 * are written elsewhere.
 */
package com.pelrario.gorillainphoneprank.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrario.gorillainphone.R;

/**
 * Every accessor opens the private preferences file named after the app_name string. Each
 * setter writes synchronously through commit().
 */
public class AppSettings {

    public static int getSpeed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Falls back to 1 when the key has never been written.
        return prefs.getInt("speed", 1);

    }

    /**
     * Stores the delay as given, with no range check; getBarkDelayTime returns 30000 until this is
     * first called.
     */
    public static void setBarkDelayTime(Context context, int barktime) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bark_delay_time", barktime);
        editor.commit();

    }

    /**
     * Writes the same "bark" key as setBarkEnabled, so either setter can be used and the later
     * call wins.
     */
    public static void setBark(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bark", value);
        editor.commit();


    }

    public static int getSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("size", 1);
    }

    public static void setNotification(Context context, boolean notification) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notification", notification);
        editor.commit();
    }

    public static void setBarkEnabled(Context context, boolean setBark) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bark", setBark);
        editor.commit();
    }

    public static boolean isBark(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("bark", false);
    }

    public static boolean isNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Notifications count as on until setNotification stores false.
        return prefs.getBoolean("notification", true);
    }


    public static int getDirection(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Returns -1 when no direction has been stored.
        return prefs.getInt("direction", -1);
    }

    public static int getBarkDelayTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("bark_delay_time", 30000);
    }

    /**
     * Reads the same "bark" key as isBark but falls back to true. Before either bark setter runs,
     * isBark gives false and this gives true; once a value is stored, both return it.
     */
    public static boolean isBarkOnByDefault(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("bark", true);
    }
}
