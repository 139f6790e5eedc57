/*
 * Checks ShapeMath against real ShatterPiece instances on a 320 x 470 screen. A fresh piece is
 * never taken for one that left, removal takes one departed piece per call in list order, and a
 * touch-down hits the first unhit piece under it. The angle helpers follow screen coordinates,
 * where y grows downward.
 */
package com.pelrario.gorillainphoneprank.service;

import static org.junit.Assert.*;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Legacy Matrix.mapRect maps only two corners of a rotated piece.
public class ShapeMathTest {
    private final RectF screen = new RectF(0, 0, 320, 470);

    private static ShatterPiece newPiece() {
        // A single 32 x 32 cell at size 1, with rotation 17 and speed 6.
        return new ShatterPiece(List.of(new Rect(0, 0, 32, 32)), 320, 470, 1, 17, false, 6f, false, false);
    }

    private ShatterPiece pieceAt(float left, float top) {
        ShatterPiece piece = newPiece();
        // getBounds returns the piece's live rectangle, so offsetTo moves the piece itself to an
        // exact place.
        piece.getBounds().offsetTo(left, top);
        return piece;
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void aNewPieceIsNeverTakenForOneThatLeft() {
        // 200 rounds cover the random edges. Each new piece has already taken its first step, so
        // it is never removed.
        for (int i = 0; i < 200; i++) {
            List<ShatterPiece> pieces = new ArrayList<>(List.of(newPiece()));
            assertFalse(ShapeMath.removeMissedPiece(screen, pieces));
        }
    }

    @Test
    public void removesOnlyTheFirstPieceThatLeftTheArea() {
        ShatterPiece inside = pieceAt(100, 100);
        // below spans y 600 to 632, under the 470-high screen. left spans x -100 to -68, left of
        // it. inside spans 100 to 132 on both axes.
        ShatterPiece below = pieceAt(100, 600);
        ShatterPiece left = pieceAt(-100, 100);
        List<ShatterPiece> pieces = new ArrayList<>(List.of(inside, below, left));

        // The first call removes below, the first departed piece in list order. left is left for
        // the second call, and the third call finds nothing.
        assertTrue(ShapeMath.removeMissedPiece(screen, pieces));
        assertEquals(List.of(inside, left), pieces);
        assertTrue(ShapeMath.removeMissedPiece(screen, pieces));
        assertFalse(ShapeMath.removeMissedPiece(screen, pieces));
        assertEquals(List.of(inside), pieces);
    }

    @Test
    public void aTouchDownHitsTheFirstUnhitPieceUnderIt() {
        ShatterPiece below = pieceAt(100, 100);
        // above spans 110 to 142 and overlaps below from 110 to 132, so (120, 120) lies in both.
        ShatterPiece above = pieceAt(110, 110);
        List<ShatterPiece> pieces = List.of(below, above);

        // A move event never hits, and (10, 10) lies under no piece.
        assertFalse(ShapeMath.hitPiece(pieces, touch(MotionEvent.ACTION_MOVE, 120, 120)));
        assertFalse(ShapeMath.hitPiece(pieces, touch(MotionEvent.ACTION_DOWN, 10, 10)));
        assertTrue(ShapeMath.hitPiece(pieces, touch(MotionEvent.ACTION_DOWN, 120, 120)));
        assertTrue(below.isHit());
        assertFalse(above.isHit());
        // below is already hit, so the same touch now takes above. With both hit, the third touch
        // returns false.
        assertTrue(ShapeMath.hitPiece(pieces, touch(MotionEvent.ACTION_DOWN, 120, 120)));
        assertTrue(above.isHit());
        assertFalse(ShapeMath.hitPiece(pieces, touch(MotionEvent.ACTION_DOWN, 120, 120)));
    }

    @Test
    public void anglesAreClockwiseOnScreen() {
        // angleDegrees puts (0, 1), pointing down the screen, at 90, and returns 360 rather than 0
        // for (1, 0).
        assertEquals(90, ShapeMath.angleDegrees(new PointF(0, 1)), 1e-9);
        assertEquals(270, ShapeMath.angleDegrees(new PointF(0, -1)), 1e-9);
        assertEquals(360, ShapeMath.angleDegrees(new PointF(1, 0)), 1e-9);
        // angleOf gives other values for the same vectors: -90 for (0, 1) and 180 for (1, 0), the
        // value a piece's starting angle uses.
        assertEquals(-90, ShapeMath.angleOf(new PointF(0, 1)), 1e-4);
        assertEquals(180, ShapeMath.angleOf(new PointF(1, 0)), 1e-4);
    }
}
