/*
 * Checks AppSettings defaults when nothing is stored, and that setters are read back, including
 * how the two bark flags interact. Robolectric gives each test fresh preferences, so the first
 * test sees only defaults.
 */
package com.pelrario.gorillainphoneprank.utils;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsWhileNothingIsStored() {
        assertEquals(1, AppSettings.getSpeed(context));
        assertEquals(1, AppSettings.getSize(context));
        assertEquals(-1, AppSettings.getDirection(context));
        assertEquals(30000, AppSettings.getBarkDelayTime(context));
        assertTrue(AppSettings.isNotification(context));
        // By default isBark is false while isBarkOnByDefault is true.
        assertFalse(AppSettings.isBark(context));
        assertTrue(AppSettings.isBarkOnByDefault(context));
    }

    @Test
    public void storedValuesAreReadBack() {
        AppSettings.setBarkDelayTime(context, 500);
        AppSettings.setNotification(context, false);
        AppSettings.setBark(context, false);
        assertEquals(500, AppSettings.getBarkDelayTime(context));
        assertFalse(AppSettings.isNotification(context));
        assertFalse(AppSettings.isBarkOnByDefault(context));
        // setBark(false) turned isBarkOnByDefault off, and setBarkEnabled(true) turns both isBark
        // and isBarkOnByDefault on.
        AppSettings.setBarkEnabled(context, true);
        assertTrue(AppSettings.isBark(context));
        assertTrue(AppSettings.isBarkOnByDefault(context));
    }
}
