/*
 * Implements HitListener by storing each onHit argument in arrival order, so a test can compare
 * the whole list, for example [0, 1] for a miss followed by a hit.
 */
package com.pelrario.gorillainphoneprank;

import com.pelrario.gorillainphoneprank.utils.HitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each onHit count and how often onFinished came.
 */
public class HitRecorder implements HitListener {
    public final List<Integer> hits = new ArrayList<>();
    public int finished;

    @Override
    public void onHit(int hits) {
        this.hits.add(hits);
    }

    @Override
    public void onFinished() {
        finished++;
    }
}
