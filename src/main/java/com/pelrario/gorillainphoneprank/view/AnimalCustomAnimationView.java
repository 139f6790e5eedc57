/*
 * Custom view that plays a sprite animation of the gorilla roar drawable and, in game mode, turns
 * touches into hit reports. Callers set the listener and game flag, then call start with the view
 * size, which builds the SpriteAnimation. From then on onDraw draws the current frame and
 * schedules the next redraw, so the loop keeps itself going.
 */
package com.pelrario.gorillainphoneprank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.SpriteAnimation;
import com.pelrario.gorillainphoneprank.utils.HitListener;

public class AnimalCustomAnimationView extends View {

    private SpriteAnimation animation;
    private long frameDelay = 200;
    private boolean typeGame;
    private HitListener hitListener;
    private int viewWidth;
    private int viewHeight;
    private boolean gameModeRunning = true;

    public AnimalCustomAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimalCustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimalCustomAnimationView(Context context) {
        super(context);
    }

    public AnimalCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void stop() {
        if (animation != null) animation.stop();
    }

    public void start(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        boolean immediateStart = true;
        animation = new SpriteAnimation(immediateStart);
        // Passes the listener held at this moment; a listener set after start reaches onTouchEvent
        // but not the animation.
        animation.setHitListener(hitListener);
        animation.load(getContext(), R.drawable.gorilla_roar, width, height, 5, 1, 1, false, true, true);
        invalidate();
    }

    public long getFrameDelay() {
        return frameDelay;
    }

    public void setFrameDelay(long frameDelay) {
        this.frameDelay = frameDelay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animation != null) animation.draw(canvas);
        // Schedules the next redraw even before start, so redraws repeat every frameDelay ms (200
        // by default).
        postInvalidateDelayed(frameDelay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside game mode, touches are still consumed by returning true, but they are never
        // reported.
        if (!typeGame) {
            return true;
        }

        // Every touch event, including moves and lifts, reports 1 when the animation's hit test
        // accepts it, and 0 otherwise or before start.
        int numHits = 0;
        if (animation != null)
            numHits += animation.checkHit(event) ? 1 : 0;
        if (hitListener != null)
            hitListener.onHit(numHits);

        return true;
    }

    public void setTypeGame(boolean typeGame) {
        this.typeGame = typeGame;
    }

    public void setGameModeRunning(boolean gameModeRunning) {
        this.gameModeRunning = gameModeRunning;
        // Only an animation that already exists receives the flag.
        if (animation != null) {
            animation.setGameModeRunning(this.gameModeRunning);
        }
    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;

    }
}
