/*
 * Overrides only the Rect-to-RectF drawBitmap overload and draws nothing, so tests inspect calls
 * instead of pixels.
 */
package com.pelrario.gorillainphoneprank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas that keeps what each drawBitmap call drew: the bitmap, its source cell and where it went.
 */
public class RecordingCanvas extends Canvas {
    public final List<Bitmap> bitmaps = new ArrayList<>();
    public final List<Rect> cells = new ArrayList<>();
    public final List<RectF> places = new ArrayList<>();

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        bitmaps.add(bitmap);
        // Stores copies because drawers reuse and move their rectangles every frame, which would
        // otherwise change earlier entries.
        cells.add(new Rect(src));
        places.add(new RectF(dst));
    }

    /**
     * Clears all three lists together so index i still refers to one call in each list.
     */
    public void clear() {
        bitmaps.clear();
        cells.clear();
        places.clear();
    }
}
