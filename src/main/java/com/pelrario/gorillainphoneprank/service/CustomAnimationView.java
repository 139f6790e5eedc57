/*
 * A View that runs a ShatterAnimator from its own redraw loop. startAnimation records the size and
 * starts an animator on a randomly chosen image. onDraw lets the animator advance and draw, then
 * schedules the next redraw after frameDelay. When the animator reports onFinished, the view
 * releases it and builds a new one at the stored size, so the animation repeats indefinitely.
 * Touches reach the animator only when typeGame is set, and each touch event reports either 0 or 1
 * hits to hitListener.
 */
package com.pelrario.gorillainphoneprank.service;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.utils.HitListener;

import java.util.Random;

public class CustomAnimationView extends View {
    /**
     * Null until the first startAnimation call, and replaced by a fresh instance on each restart.
     */
    private ShatterAnimator animator;
    private long frameDelay = 20;
    /**
     * When false, onDraw skips drawing, but the redraw loop keeps scheduling itself.
     */
    private boolean gameModeRunning = true;
    private int[] animationFrames = new int[]{
            R.drawable.gorillaanimation,
            R.drawable.gorillaanimation2,
            R.drawable.gorillaanimation3};
    private int width;
    private int height;
    private HitListener hitListener;
    private boolean typeGame;

    public CustomAnimationView(Context context) {
        super(context);
    }

    public CustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The field still points at the released animator until startAnimation replaces it. Drawing a
     * released animator draws nothing, because its piece and cell lists are empty.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.release();
        }
    }

    /**
     * The size is kept so restartAnimation can rebuild at the same size. One of the images is
     * picked at random and cut into 6 cells across by 3 down, 18 in all.
     */
    public void startAnimation(int width, int height) {
        this.width = width;
        this.height = height;
        // Arguments to start: 6 columns, 3 rows, rotation 17, repeat false, oneShot false. With
        // repeat false, the animator's spawn timer never runs, so its piece limit stays at 1.
        animator = new ShatterAnimator(true);
        animator.setListener(new HitListener() {
            @Override
            public void onFinished() {
                // Called from inside the old animator's draw pass, while a piece leaves the
                // bounds.
                restartAnimation();
            }

            @Override
            public void onHit(int hits) {

            }
        });
        animator.start(getContext(), animationFrames[new Random().nextInt(animationFrames.length)], width, height,
                6, 3, 17, false, false);
        invalidate();
    }


    public void restartAnimation() {
        stopAnimation();
        startAnimation(width, height);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);

        if (gameModeRunning) {
            if (animator != null) {
                animator.draw(canvas);
            }
        }
        // This keeps the frame loop going. With frameDelay at 20 ms, onDraw runs at most 50 times
        // a second, and each draw advances the animator.
        postInvalidateDelayed(frameDelay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At most one hit per event, because each call passes a single MotionEvent to the
        // animator. The listener is called even when hits is 0.
        int hits = 0;
        if (typeGame) {
            if (animator != null) {
                if (animator.onTouch(event)) {
                    hits++;
                }

            }
            if (hitListener != null) {
                hitListener.onHit(hits);
            }
        }
        // Returning true consumes the gesture, so the view keeps receiving the move and up events
        // that follow.
        return true;
    }

    /**
     * Also passes the flag to the animator, where it gates the timer that raises speed and piece
     * limit.
     */
    public void setGameModeRunning(boolean gameModeRunning) {
        this.gameModeRunning = gameModeRunning;
        if (animator != null) {
            animator.setEnabled(gameModeRunning);
        }
    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;
    }

    public void setFrameDelay(long frameDelay) {
        this.frameDelay = frameDelay;
    }

    public void setTypeGame(boolean typeGame) {
        this.typeGame = typeGame;
    }
}
