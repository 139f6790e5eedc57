/*
 * Cuts a bitmap resource into a grid of cell rects and keeps a list of ShatterPiece objects, built
 * from those cells, that move across bounds. Each draw call runs updatePieces before drawing every
 * piece. updatePieces drops one piece that has left the bounds and reports onFinished, ending that
 * pass. Otherwise it drops one finished piece and spawns one when under pieceLimit. When repeat is
 * set, spawnHandler raises pieceSpeed and pieceLimit every 5 seconds while enabled. release stops
 * that timer and frees the bitmap.
 */
package com.pelrario.gorillainphoneprank.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.pelrario.gorillainphoneprank.utils.AppSettings;
import com.pelrario.gorillainphoneprank.utils.HitListener;

import java.util.ArrayList;
import java.util.List;

public class ShatterAnimator {
    /**
     * Filled row by row from the top-left cell, and every new piece receives the whole list.
     */
    private List<Rect> cells;
    private Bitmap bitmap;
    private List<ShatterPiece> pieces;
    private RectF bounds;
    /**
     * updatePieces stops spawning once the list holds this many pieces. Touch hits can push the
     * list past it.
     */
    private int pieceLimit = 1;
    private boolean repeat;
    private int pieceRotation = -1;
    private Context context;
    private float pieceSpeed = 6.0f;
    private boolean enabled = true;
    private boolean oneShot;
    private boolean autoSpawn;
    private HitListener listener;
    private MediaPlayer hitSound;
    private boolean mirrored;

    public ShatterAnimator(boolean autoSpawn) {
        cells = new ArrayList<>();
        pieces = new ArrayList<>();
        this.autoSpawn = autoSpawn;
    }

    public ShatterAnimator() {
        cells = new ArrayList<>();
        pieces = new ArrayList<>();
    }

    /**
     * Example: a 600x300 bitmap with hor 6 and vert 3 gives 100x100 cells, so cell x=2, y=1 is
     * Rect(200,100,300,200). The float edges are truncated to int. Cells are appended without
     * clearing the list, which matters only if start is called twice.
     */
    private void loadCells(Context context, int resourceId, int hor, int vert) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();

        float cellWidth = w / hor;
        float cellHeight = h / vert;

        for (int y = 0; y < vert; ++y) {
            for (int x = 0; x < hor; ++x) {
                Rect cell = new Rect((int) (x * cellWidth),
                        (int) (y * cellHeight),
                        (int) ((x * cellWidth) + cellWidth),
                        (int) ((y * cellHeight) + cellHeight));
                cells.add(cell);
            }
        }
    }

    private void refresh() {
        updatePieces();
    }

    /**
     * Needs bounds, cells and context, all of which start sets before its first spawnPiece call.
     * Without cells, nothing is spawned.
     */
    private void spawnPiece() {
        if (bounds != null && cells != null) {
            if (cells.size() > 0) {
                ShatterPiece p = new ShatterPiece(cells,
                        bounds.width(),
                        bounds.height(),
                        AppSettings.getSize(context),
                        pieceRotation,
                        repeat,
                        pieceSpeed,
                        oneShot,
                        mirrored);
                p.setListener(listener);
                pieces.add(p);
            }
        }
    }

    public void updatePieces() {
        boolean modified = ShapeMath.removeMissedPiece(bounds, this.pieces);

        // Returning early means this frame neither removes finished pieces nor spawns a new one.
        if (modified) {
            if (listener != null)
                listener.onFinished();
            return;
        }

        modified = ShapeMath.removeFinishedPiece(this.pieces);

        // Without oneShot, a finished piece is removed silently and may be replaced by the spawn
        // check below in the same pass.
        if (oneShot && modified) {
            if (listener != null)
                listener.onFinished();
            return;
        }

        // Spawns at most one piece per pass. Raising the limit from 1 to 3 fills over two frames.
        if (this.pieces.size() < pieceLimit) {
            spawnPiece();
        }
    }

    public void addPieceLimit(int pieces) {
        this.pieceLimit += pieces;
    }

    /**
     * columns is the horizontal cell count and rows the vertical one. bounds and cells are set
     * before the first spawnPiece, which does nothing without them.
     */
    public void start(Context context, int resourceId,
                      int width, int height,
                      int columns, int rows, int rotation,
                      boolean repeat, boolean oneShot) {
        this.oneShot = oneShot;
        this.repeat = repeat;
        // The first timer tick comes 500 ms after start, and later ticks come every 5 seconds.
        if (this.repeat) {
            pieceLimit = 1;
            spawnHandler.sendEmptyMessageDelayed(0, 500);
        }
        this.context = context;
        bounds = new RectF(0, 0, width, height);
        pieceRotation = rotation;
        loadCells(context, resourceId, columns, rows);
        if (oneShot) {
            this.pieceLimit = 1;
        }
        spawnPiece();
    }

    public void draw(Canvas canvas) {
        refresh();
        for (int i = 0; i < pieces.size(); ++i) {
            pieces.get(i).draw(canvas, bitmap);
        }
    }

    /**
     * A hit spawns a piece regardless of pieceLimit, so the list can grow past the limit. The hit
     * piece itself stays in the list.
     */
    public boolean onTouch(MotionEvent touch) {
        boolean hit = false;
        synchronized (this) {
            hit = ShapeMath.hitPiece(pieces, touch);
            if (hit) {
                if (hitSound != null) {
                    hitSound.start();
                }
                spawnPiece();
            }
        }
        return hit;
    }

    private Handler spawnHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (enabled) {
                // Each firing while enabled raises pieceSpeed and pieceLimit by one.
                pieceSpeed++;
                addPieceLimit(1);
            }

            // Reposts itself every time, even while disabled, so only release stops the timer.
            spawnHandler.sendEmptyMessageDelayed(0, 5000);
            return true;
        }
    });

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(HitListener listener) {
        this.listener = listener;
    }

    /**
     * After release, draw does nothing. With pieces and cells empty, updatePieces finds nothing to
     * remove and spawnPiece has no cells to use, so the recycled bitmap is never drawn.
     */
    public void release() {
        spawnHandler.removeCallbacksAndMessages(null);
        if (pieces != null) pieces.clear();
        if (cells != null) cells.clear();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();

    }
}
