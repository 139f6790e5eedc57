/*
 * Cuts a decoded sheet into equal cells and draws the current cell on each call, then advances the
 * frame index only while running is true. Nothing is drawn until load has run. stop ends drawing
 * and hit checks for good, so a listener hears onFinished at most once, when a one-shot run
 * reaches its last frame.
 */
package com.pelrario.gorillainphoneprank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelrario.gorillainphoneprank.utils.HitListener;

/**
 * Plays a sprite sheet of columns frames across by rows down, row by row, one frame a draw,
 * stretched over width x height. A oneShot run plays through once and then reports onFinished;
 * a repeat run loops; otherwise the last frame stays. rotation is not used.
 */
public class SpriteAnimation {
    private final RectF frameBounds = new RectF();
    /**
     * The source rectangle in the sheet, reset on every draw rather than allocated per frame.
     */
    private final Rect frameCell = new Rect();
    private Bitmap sheet;
    private int columns;
    private int frameCount;
    private int frameWidth;
    private int frameHeight;
    /**
     * Index of the frame to draw, from 0 to frameCount - 1, counted row by row.
     */
    private int frame;
    private boolean repeat;
    private boolean oneShot;
    private boolean mirrored;
    private boolean running;
    /**
     * Unlike a false running, which only holds the current frame, stopped hides the sprite and
     * turns off checkHit.
     */
    private boolean stopped;
    private HitListener hitListener;

    /**
     * With immediateStart false, the first frame is drawn and held until setGameModeRunning(true).
     */
    public SpriteAnimation(boolean immediateStart) {
        this.running = immediateStart;
    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;
    }

    public void load(Context context, int resourceId, int width, int height, int columns, int rows,
                     int rotation, boolean repeat, boolean oneShot, boolean mirrored) {
        sheet = BitmapFactory.decodeResource(context.getResources(), resourceId);
        this.columns = columns;
        this.frameCount = columns * rows;
        // Integer division: a 31-pixel-wide sheet with 3 columns gives 10-pixel cells, and the
        // last pixel column is never drawn.
        this.frameWidth = sheet.getWidth() / columns;
        this.frameHeight = sheet.getHeight() / rows;
        this.repeat = repeat;
        this.oneShot = oneShot;
        this.mirrored = mirrored;
        frameBounds.set(0, 0, width, height);
    }

    public void draw(Canvas canvas) {
        if (stopped || sheet == null) {
            return;
        }
        // With 6 columns, frame 8 maps to column 2 and row 1. The cell starts 2 x frameWidth
        // across and 1 x frameHeight down.
        int x = frame % columns * frameWidth;
        int y = frame / columns * frameHeight;
        frameCell.set(x, y, x + frameWidth, y + frameHeight);
        canvas.save();
        if (mirrored) {
            // Flips about the target's centre so the mirrored frame stays in place. save and
            // restore keep the flip off anything drawn later.
            canvas.scale(-1, 1, frameBounds.centerX(), frameBounds.centerY());
        }
        canvas.drawBitmap(sheet, frameCell, frameBounds, null);
        canvas.restore();
        if (!running) {
            return;
        }
        // The frame advances after drawing, so the first draw shows frame 0. At the last frame, a
        // run that is neither oneShot nor repeat keeps showing it.
        if (frame + 1 < frameCount) {
            frame++;
        } else if (oneShot) {
            // Stopping before notifying makes every later draw return early, so onFinished comes
            // only once.
            stop();
            if (hitListener != null) {
                hitListener.onFinished();
            }
        } else if (repeat) {
            frame = 0;
        }
    }

    public void stop() {
        stopped = true;
    }

    public boolean checkHit(MotionEvent event) {
        // Only a touch-down inside the target rectangle counts. Mirroring does not change the
        // rectangle tested.
        return !stopped && event.getAction() == MotionEvent.ACTION_DOWN
                && frameBounds.contains(event.getX(), event.getY());
    }

    public void setGameModeRunning(boolean gameModeRunning) {
        this.running = gameModeRunning;
    }
}
