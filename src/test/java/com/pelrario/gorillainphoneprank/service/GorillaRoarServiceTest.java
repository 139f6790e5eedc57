/*
 * Checks the roar service with the bark delay set to 1000 ms. Nothing shows before the delay; then
 * an overlay with AnimalCustomAnimationView appears and the roar clip plays. After five drawn
 * frames the service opens the activity with the intentfromservice extra and stops itself. Other
 * tests show that the bark and notification settings turn off the sound and the foreground
 * notification, and that game mode reports hits and holds the frame while paused. Every created
 * MediaPlayer is collected in roars, so its size tells whether a roar was attempted.
 */
package com.pelrario.gorillainphoneprank.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.AnimalPrankNotificationActivity;
import com.pelrario.gorillainphoneprank.HitRecorder;
import com.pelrario.gorillainphoneprank.RecordingCanvas;
import com.pelrario.gorillainphoneprank.utils.AppSettings;
import com.pelrario.gorillainphoneprank.view.AnimalCustomAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GorillaRoarServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> roars = new ArrayList<>();

    @Before
    public void registerRoar() {
        // The host's part: Robolectric plays a raw clip only once its length is known.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                + "/" + R.raw.roar), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Collects the players themselves rather than their shadows, so isPlaying can be asked
        // directly.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> roars.add(player));
        // Shortens the delay from the 30000 ms default to one second.
        AppSettings.setBarkDelayTime(context, 1000);
    }

    private ServiceController<GorillaRoarService> start() {
        return Robolectric.buildService(GorillaRoarService.class,
                new Intent().setAction(PrankActions.ACTION_START)).create().startCommand(0, 1);
    }

    private static List<View> overlays() {
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    @Test
    public void roarsAfterTheDelayThenOpensTheActivityAndStops() {
        // A second start before the delay still leads to exactly one overlay and one roar at the
        // deadline.
        ServiceController<GorillaRoarService> controller = start().startCommand(0, 2);
        assertEquals(888, shadowOf(controller.get()).getLastForegroundNotificationId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(overlays().isEmpty());
        assertTrue(roars.isEmpty());

        // At 999 ms nothing has happened, and 1 ms more reaches 1000 ms exactly, so the delay's
        // end is inclusive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, overlays().size());
        AnimalCustomAnimationView view = overlays().get(0).findViewById(R.id.animation_view);
        assertEquals(1, roars.size());
        assertTrue(roars.get(0).isPlaying());

        RecordingCanvas canvas = new RecordingCanvas();
        // Four draws show frames 0 to 3 without finishing. As in a five-frame one-shot
        // SpriteAnimation, the fifth draw shows frame 4, finds no next frame and ends the run.
        for (int i = 0; i < 4; i++) {
            view.draw(canvas);
        }
        assertNull(shadowOf(context).getNextStartedActivity());
        view.draw(canvas);
        // distinct relies on Rect equality, so five different source cells were drawn.
        assertEquals("each of the 5 frames drawn once", 5, canvas.cells.stream().distinct().count());
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(AnimalPrankNotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("intentfromservice", false));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        canvas.clear();
        view.draw(canvas);
        assertTrue("nothing more is drawn", canvas.cells.isEmpty());
        // After the finish, draws produce nothing and no second activity start is queued.
        assertNull("finished only once", shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void barkAndNotificationFollowTheSettings() {
        // With both settings off, the overlay still appears on time, but no player is created and
        // no foreground notification is posted.
        AppSettings.setBark(context, false);
        AppSettings.setNotification(context, false);
        ServiceController<GorillaRoarService> controller = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, overlays().size());
        assertTrue(roars.isEmpty());
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void gameModeHitsTheGorillaAndPauses() {
        AnimalCustomAnimationView view = new AnimalCustomAnimationView(context);
        HitRecorder recorder = new HitRecorder();
        view.setHitListener(recorder);
        view.setTypeGame(true);
        view.start(100, 100);
        // (50, 50) lies inside the 100 x 100 area passed to start and reports 1. (150, 150) lies
        // outside it and reports 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
        assertEquals(List.of(1, 0), recorder.hits);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        // The first draw showed frame 0 and then advanced, so every paused draw shows the next
        // cell. Pausing stops advancing but not drawing, and no onFinished comes while paused.
        view.setGameModeRunning(false);
        for (int i = 0; i < 10; i++) {
            view.draw(canvas);
        }
        List<Rect> held = canvas.cells.subList(1, canvas.cells.size());
        assertEquals("the frame holds while paused", 1, held.stream().distinct().count());
        assertNotEquals(canvas.cells.get(0), held.get(0));
        assertEquals("a paused gorilla does not finish", 0, recorder.finished);
    }
}
