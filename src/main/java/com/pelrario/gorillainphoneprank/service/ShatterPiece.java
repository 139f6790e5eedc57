/*
 * Each piece picks a random cell and edge and gets its placement and step from ShapeMath. It then
 * moves by that fixed step on every draw until marked hit. After a hit it stays where it was last
 * drawn while its alpha falls over FINISH_FRAMES draws. ShapeMath.hitPiece and removeMissedPiece
 * work on lists of these pieces.
 */
package com.pelrario.gorillainphoneprank.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelrario.gorillainphoneprank.utils.HitListener;

import java.util.List;
import java.util.Random;

/**
 * One random cell of the animator's bitmap, flying from just outside a random edge of the
 * width x height area across to the far side and turning by rotation degrees each frame. A hit
 * piece stops where it is, fades out over a few frames and is then finished. repeat and oneShot
 * rule the animator's run, not a single piece, so the piece does not use them.
 */
public class ShatterPiece {
    /**
     * With 8 frames, integer division gives alpha values 223, 191 and so on down to 0 over the
     * draws after a hit. For example, 255 * 7 / 8 = 223.
     */
    private static final int FINISH_FRAMES = 8;
    private final Rect cell;
    private final RectF bounds;
    private final PointF step;
    private final int rotation;
    private final boolean mirrored;
    private final Paint paint = new Paint();
    private float angle;
    private boolean hit;
    /**
     * Counts down only after a hit. Reaching 0 makes isFinished true.
     */
    private int finishFrames = FINISH_FRAMES;
    private HitListener listener;

    public ShatterPiece(List<Rect> cells, float width, float height, int size, int rotation,
                        boolean repeat, float speed, boolean oneShot, boolean mirrored) {
        Random random = new Random();
        RectF area = new RectF(0, 0, width, height);
        // Edge ids run from ShapeMath.topEdge() (0) to ShapeMath.rightEdge() (3).
        int edge = random.nextInt(ShapeMath.rightEdge() + 1);
        // Every cell in the list is equally likely. An empty list makes nextInt throw.
        this.cell = cells.get(random.nextInt(cells.size()));
        this.bounds = ShapeMath.placeOutsideEdge(
                new RectF(0, 0, cell.width() * size, cell.height() * size), edge, area);
        this.step = ShapeMath.randomEdgePosition(edge, speed, bounds, area);
        // The starting angle follows the step direction. A step of (1, 0) gives 180 degrees.
        this.angle = ShapeMath.angleOf(step);
        this.rotation = rotation;
        this.mirrored = mirrored;
        // A piece that only touches the area counts as gone, so it takes its first step at once.
        move();
    }

    private void move() {
        bounds.offset(step.x, step.y);
        angle += rotation;
    }

    public void draw(Canvas canvas, Bitmap bitmap) {
        canvas.save();
        // Rotates about the piece's centre and then mirrors about the same point, so neither
        // transform shifts where the piece sits.
        canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        if (mirrored) {
            canvas.scale(-1, 1, bounds.centerX(), bounds.centerY());
        }
        canvas.drawBitmap(bitmap, cell, bounds, paint);
        canvas.restore();
        // Moving after drawing means a hit piece stays at the place it was last shown. Once the
        // count reaches 0, further draws paint it at alpha 0.
        if (!hit) {
            move();
        } else if (finishFrames > 0) {
            finishFrames--;
            paint.setAlpha(255 * finishFrames / FINISH_FRAMES);
        }
    }

    public void setListener(HitListener listener) {
        this.listener = listener;
    }

    public float getRotation() {
        // Returns the accumulated angle, not the per-frame rotation.
        return angle;
    }

    public RectF getBounds() {
        return bounds;
    }

    public boolean isFinished() {
        return hit && finishFrames == 0;
    }

    public boolean isHit() {
        return hit;
    }

    /**
     * Only marking true notifies, always with a count of 1. Setting false clears the flag without
     * a call, but a countdown already spent stays spent.
     */
    public void setHit(boolean hit) {
        this.hit = hit;
        if (hit && listener != null) {
            listener.onHit(1);
        }
    }
}
