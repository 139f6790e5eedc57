/*
 * Callback pair: onHit receives one touch's hit count, and onFinished signals completion.
 */
package com.pelrario.gorillainphoneprank.utils;

public interface HitListener {

    void onHit(int hits);

    void onFinished();
}
