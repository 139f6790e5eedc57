/*
 * Static geometry helpers for the shatter animation. They remove a piece that has left the target
 * area or has finished, test a touch-down against pieces, place a rect just outside an edge,
 * compute a per-frame step toward the far side, and turn a step into an angle. Edges are coded 0
 * top, 1 bottom, 2 left and 3 right. scratchBounds and matrix are shared mutable statics, so
 * removeMissedPiece must not run on two threads at once.
 */
package com.pelrario.gorillainphoneprank.service;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ShapeMath {

    private static RectF scratchBounds = new RectF();
    private static Matrix matrix = new Matrix();
    private static RectF scratchRect = new RectF();

    /**
     * Removes at most one piece per call: the first one, in list order, whose rotated box no
     * longer overlaps targetBounds. It returns true only when a piece was removed.
     */
    public static boolean removeMissedPiece(RectF targetBounds, List<ShatterPiece> pieces) {
        for (int i = 0; i < pieces.size(); ++i) {
            matrix.reset();
            // Rotating about the piece's own center, then applying mapRect, gives the axis-aligned
            // box that encloses the rotated piece. A piece is dropped only once even its corners
            // have left the target.
            matrix.postRotate(pieces.get(i).getRotation(),
                    pieces.get(i).getBounds().centerX(),
                    pieces.get(i).getBounds().centerY());
            matrix.mapRect(scratchBounds, pieces.get(i).getBounds());

            if (!scratchBounds.intersects(targetBounds.left, targetBounds.top, targetBounds.right, targetBounds.bottom)) {
                pieces.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most one finished piece per call, so several pieces finishing on the same frame
     * are cleared one per call.
     */
    public static boolean removeFinishedPiece(List<ShatterPiece> pieces) {
        for (int i = 0; i < pieces.size(); ++i) {
            if (pieces.get(i).isFinished()) {
                pieces.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Only ACTION_DOWN counts. The first piece not yet hit whose unrotated bounds contain the
     * point is marked as hit and stays in the list. Pieces already hit are skipped, so the same
     * spot can hit a piece lying beneath.
     */
    public static boolean hitPiece(List<ShatterPiece> pieces, MotionEvent touch) {
        if (touch.getAction() == MotionEvent.ACTION_DOWN) {
            Iterator<ShatterPiece> iterator = pieces.iterator();
            while (iterator.hasNext()) {
                ShatterPiece sp = iterator.next();
                if (sp.isHit()) continue;
                if (sp.getBounds().contains(touch.getX(), touch.getY())) {
                    sp.setHit(true);
                    return true;
                }
            }
        }
        return false;
    }
    public static RectF placeOutsideEdge(RectF piece, int edge, RectF bounds) {
        Random random = new Random();
        // Random.nextInt throws IllegalArgumentException when its bound is not positive, so bounds
        // narrower or shorter than 1 pixel make this call throw.
        int randomWidth = random.nextInt((int) bounds.width());
        int randomHeight = random.nextInt((int) bounds.height());
        // offsetTo sets the top-left corner, using the piece's centers from before the move.
        // Example for top: a 100x100 piece at the origin, with randomWidth 300, moves to left 250
        // and top -(50+50) = -100, so its bottom sits at 0. An edge code outside 0 to 3 leaves the
        // piece unchanged.
        switch (edge) {
            case 0:
                //top
                piece.offsetTo(randomWidth - piece.centerX(), -(piece.centerX() + piece.centerY()));
                break;
            case 1:
                //bottom
                piece.offsetTo(randomWidth - piece.centerX(), bounds.height() + (piece.centerX() - piece.centerY()));
                break;
            case 2:
                //left
                piece.offsetTo(-piece.width(), randomHeight - piece.centerY());
                break;
            case 3:
                //right
                piece.offsetTo(bounds.width(), randomHeight - piece.centerY());
                break;
        }
        return piece;
    }

    /**
     * Moves the rect in place and returns the same object.
     */
    public static RectF centerRectAt(RectF rect, int x, int y) {
        rect.offsetTo(x - rect.centerX(), y - rect.centerY());
        return rect;
    }

    /**
     * Returns the edge code that placeOutsideEdge and randomEdgePosition treat as top.
     */
    public static int topEdge() {
        return 0;
    }

    public static int bottomEdge() {
        return 1;
    }

    public static int rightEdge() {
        return 3;
    }

    /**
     * Returns a per-frame step, not a position. The step runs from the piece toward a random point
     * beyond the opposite edge, in the half opposite the piece's center, and the trip takes about
     * bounds.height()/speed frames for top and bottom. Example for top, with bounds 1080x1920,
     * speed 6 and a 100x100 piece at left 200, top 0: the center x is 250, so x = 540 + rand, say
     * 740. Then y = 2020, the divisor is 320, and the step is ((740-250)/320, (2020-100)/320) =
     * (1.53, 6.0). Bounds under 2 pixels wide or tall make nextInt throw.
     */
    public static PointF randomEdgePosition (int edge, float speed,
                                             RectF piece, RectF bounds) {
        PointF position = new PointF();
        Random random = new Random();
        float x = 0.0f;
        float y = 0.0f;
        switch (edge) {
            case 0:
                //top
                if (piece.centerX() > bounds.centerX()) {
                    x = random.nextInt((int)bounds.centerX());
                } else {
                    x = bounds.centerX() + random.nextInt((int)bounds.centerX());
                }
                y = bounds.height() + piece.height();

                position.x =  ((x - piece.centerX()) / (bounds.height() / speed));
                position.y = ((y - piece.bottom) /(bounds.height() / speed));
                break;
            case 1:
                //bottom
                if (piece.centerX() > bounds.centerX()) {
                    x = random.nextInt((int)bounds.centerX());
                } else {
                    x = bounds.centerX() + random.nextInt((int)bounds.centerX());
                }
                // The target sits one piece height above the screen, so the step points upward.
                y = -piece.height();

                position.x =  ((x - piece.centerX()) / (bounds.height() / speed));
                position.y = ((y - piece.bottom) /(bounds.height() / speed));
                break;
            case 2:
                //left
                x = bounds.width() + piece.width();
                if (piece.centerY() > bounds.centerY()) {
                    y = random.nextInt((int)bounds.centerY());
                } else {
                    y = bounds.centerY() + random.nextInt((int)bounds.centerY());
                }
                // Left and right divide by bounds.width(), so the horizontal crossing takes about
                // width/speed frames.
                position.x =  ((x - piece.centerX()) / (bounds.width() / speed));
                position.y = ((y - piece.bottom) / (bounds.width() / speed));
                break;
            case 3:
                // The right-edge target is a full screen width past the left edge.
                x = -bounds.width();
                if (piece.centerY() > bounds.centerY()) {
                    y = random.nextInt((int)bounds.centerY());
                } else {
                    y = bounds.centerY() + random.nextInt((int)bounds.centerY());
                }
                position.x = ((x - piece.centerX()) / (bounds.width() / speed));
                position.y = ((y - piece.bottom)  / (bounds.width() / speed));
                break;
        }
        return position;
    }

    /**
     * Flips y because screen y grows downward, then folds atan2's output into a positive angle.
     * Worked values: (0,1), pointing down on screen, gives dy -1 and atan2 -π/2, which becomes 90
     * degrees. (0,-1), pointing up, gives π/2, which becomes 2π-π/2, so 270 degrees.
     */
    public static double angleDegrees(PointF position) {
        double dx = position.x - 0;
        double dy = -(position.y - 0);
        double inRads = Math.atan2(dy, dx);

        if (inRads < 0) {
            inRads = Math.abs(inRads);
        } else {
            inRads = 2 * Math.PI - inRads;
        }
        return Math.toDegrees(inRads);
    }

    /**
     * Scaling both parts by 100 leaves the direction unchanged. Subtracting 180 shifts the result,
     * so a downward step (0,1) gives 90-180 = -90.
     */
    public static float angleOf(PointF p) {
        return (float)angleDegrees(new PointF(p.x * 100.0f, p.y * 100.0f)) - 180.0f;
    }
}
