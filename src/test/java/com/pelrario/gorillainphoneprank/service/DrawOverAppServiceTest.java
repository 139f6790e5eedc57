/*
 * Checks the overlay service end to end under Robolectric: the foreground notification and its tap
 * intent, and one overlay window holding the animation view. It follows a piece crossing the view
 * until it leaves and a new animation starts, then checks that stop removes the overlay. Further
 * tests check that releasing ShatterAnimator leaves nothing scheduled, that a null restart intent
 * stops the service, and that game-mode touches hit pieces through CustomAnimationView.
 */
package com.pelrario.gorillainphoneprank.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.AnimalPrankNotificationActivity;
import com.pelrario.gorillainphoneprank.HitRecorder;
import com.pelrario.gorillainphoneprank.RecordingCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Legacy Matrix.mapRect maps only two corners of a rotated piece.
public class DrawOverAppServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<View> overlays() {
        // Lists every view added through WindowManager in this process, which is how the overlay
        // window is found.
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    private static ServiceController<DrawOverAppService> start() {
        ServiceController<DrawOverAppService> controller = Robolectric.buildService(DrawOverAppService.class,
                new Intent().setAction(PrankActions.ACTION_START)).create().startCommand(0, 1);
        // Runs main-looper work for 100 ms so the overlay is added and laid out before sizes are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    @Test
    public void startShowsPiecesFlyingAcrossUntilOneLeavesThenRestarts() {
        ServiceController<DrawOverAppService> controller = start();

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(101, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals(context.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.tap_to_stop), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap opens the activity with the stop extra set, which the activity turns into the
        // stop action.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AnimalPrankNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("com.pelrario.gorillaprank.service.action.stopPrank", false));

        assertEquals(1, overlays().size());
        CustomAnimationView view = overlays().get(0).findViewById(R.id.animation_view);
        RectF screen = new RectF(0, 0, view.getWidth(), view.getHeight());
        // Width and height become nonzero only after layout, which the idle in start provides.
        assertTrue(screen.width() > 0 && screen.height() > 0);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        Bitmap first = canvas.bitmaps.get(0);
        RectF start = canvas.places.get(0);
        // The first drawn place must already overlap the view rectangle.
        assertTrue("a new piece enters the measured area", RectF.intersects(start, screen));
        RectF last = start;
        int frames = 0;
        // Draws up to 1000 frames. An empty frame means the piece has been removed, which ends the
        // loop.
        for (; frames < 1000; frames++) {
            canvas.clear();
            view.draw(canvas);
            if (canvas.places.isEmpty()) break;
            assertSame(first, canvas.bitmaps.get(0));
            // RectF equality compares coordinates, so an equal place would mean the piece stood
            // still for a frame.
            assertNotEquals("the piece moves every frame", last, canvas.places.get(0));
            last = canvas.places.get(0);
        }
        assertTrue("the animation restarts once the piece has left", frames < 1000);
        // The old sheet is recycled once its piece leaves, and the next draw must use a different
        // bitmap.
        assertTrue(first.isRecycled());
        canvas.clear();
        view.draw(canvas);
        assertNotSame("a new animation", first, canvas.bitmaps.get(0));
        // The centre moved at least the view's width. For a 320-wide view, that means at least 320
        // pixels.
        assertTrue("the piece crossed the screen",
                Math.hypot(last.centerX() - start.centerX(), last.centerY() - start.centerY()) >= screen.width());

        controller.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Counts windows after the second start, so a repeated start must reuse the existing
        // overlay.
        assertEquals("a second start adds no second overlay", 1, overlays().size());

        // withIntent replaces the intent for this command. The overlay count is checked only after
        // destroy.
        controller.withIntent(new Intent().setAction(PrankActions.ACTION_STOP)).startCommand(0, 3);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void releaseEndsTheSpawnTimer() {
        ShatterAnimator animator = new ShatterAnimator(true);
        animator.start(context, R.drawable.gorillaanimation, 600, 300, 6, 3, 17, true, false);
        animator.release();
        // A zero next task time means nothing is left queued on the main looper after release.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void stickyRestartStops() {
        DrawOverAppService service = Robolectric.setupService(DrawOverAppService.class);
        // A null intent, as a system restart of a sticky service delivers, must make the service
        // stop itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void gameModeHitsPiecesAndPauses() {
        CustomAnimationView view = new CustomAnimationView(context);
        HitRecorder recorder = new HitRecorder();
        view.setHitListener(recorder);
        view.setTypeGame(true);
        // The area is 320 x 470, the same size ShapeMathTest uses.
        view.startAnimation(320, 470);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        Bitmap first = canvas.bitmaps.get(0);
        RectF piece = canvas.places.get(0);

        // (-500, -500) lies outside any piece, so the miss reports 0. A touch at the piece centre
        // reports 1.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -500, -500, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, piece.centerX(), piece.centerY(), 0));
        assertEquals("a miss, then a hit", List.of(0, 1), recorder.hits);

        canvas.clear();
        view.draw(canvas);
        // Two places: the frozen, fading hit piece and the newly spawned one.
        assertEquals("the hit spawned another piece", 2, canvas.places.size());
        // 20 draws outlast the 8 finish frames, so the hit piece is dropped.
        for (int i = 0; i < 20; i++) {
            canvas.clear();
            view.draw(canvas);
        }
        assertEquals("the hit piece is gone once finished", 1, canvas.places.size());
        // Keeping the same bitmap shows that dropping a finished hit piece does not restart the
        // animation, unlike a piece leaving the screen.
        assertSame("with no restart", first, canvas.bitmaps.get(0));

        view.setGameModeRunning(false);
        canvas.clear();
        view.draw(canvas);
        // With game mode paused, draw shows no piece at all.
        assertTrue(canvas.places.isEmpty());
    }
}
