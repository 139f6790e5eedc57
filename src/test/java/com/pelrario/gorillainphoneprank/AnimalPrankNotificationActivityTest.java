/*
 * Runs the activity under Robolectric with crafted intents and checks three effects: which
 * services it started, the stored service_running flag, and that it finishes. It also broadcasts
 * boot completion to see which service a boot brings back for each stored flag. Started services
 * are read in order from the shadow application's queue, so each check consumes what the step
 * before it queued.
 */
package com.pelrario.gorillainphoneprank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.service.DrawOverAppService;
import com.pelrario.gorillainphoneprank.service.GorillaRoarService;
import com.pelrario.gorillainphoneprank.service.PrankActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimalPrankNotificationActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // Opens the same preferences file the activity writes, named by the app_name string.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private Activity open(Intent intent) {
        // Only create runs, which is where the activity does all its work and calls finish.
        return Robolectric.buildActivity(AnimalPrankNotificationActivity.class, intent).create().get();
    }

    private void assertBothServicesGet(String action) {
        // Pops started intents in order, so the drawing-then-roar start order is part of what is
        // checked.
        Intent first = shadowOf(context).getNextStartedService();
        Intent second = shadowOf(context).getNextStartedService();
        assertEquals(DrawOverAppService.class.getName(), first.getComponent().getClassName());
        assertEquals(GorillaRoarService.class.getName(), second.getComponent().getClassName());
        assertEquals(action, first.getAction());
        assertEquals(action, second.getAction());
    }

    @Test
    public void launcherStartsThePrank() {
        Activity activity = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertBothServicesGet(PrankActions.ACTION_START);
        assertTrue(prefs().getBoolean("service_running", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationOrRoarEndStopsThePrank() {
        // Both stop extras are checked in one test. Each pass first sets the flag to true, so a
        // false afterwards proves that pass cleared it. assertBothServicesGet then drains the
        // pass's two starts before the next pass.
        for (String extra : new String[]{"com.pelrario.gorillaprank.service.action.stopPrank", "intentfromservice"}) {
            prefs().edit().putBoolean("service_running", true).commit();
            open(new Intent().putExtra(extra, true));
            assertBothServicesGet(PrankActions.ACTION_STOP);
            assertFalse(extra, prefs().getBoolean("service_running", true));
        }
    }

    @Test
    public void bootRestartsThePiecesOnlyWhileThePrankRuns() {
        // With no flag stored at all, a boot starts nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery is queued on the main looper, so idling runs the receiver before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("unset", shadowOf(context).getNextStartedService());

        // A stored false behaves the same as no flag.
        prefs().edit().putBoolean("service_running", false).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context).getNextStartedService());

        // Only a stored true restarts anything. The first service started is the drawing service,
        // with the start action.
        prefs().edit().putBoolean("service_running", true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(DrawOverAppService.class.getName(), started.getComponent().getClassName());
        assertEquals(PrankActions.ACTION_START, started.getAction());
    }
}
