/*
 * Wraps one MediaPlayer built from a raw resource and keeps its own playing flag, so play, pause
 * and stop act only when that flag says the state will change. The completion listener clears the
 * flag. When looping is set, the listener restarts the clip, so looping works through completion
 * callbacks rather than through MediaPlayer's own looping. On each completion, the listener also
 * ends TalkingGorilla's speech state if it is active, by clearing playingSpeech and recording
 * speechEndTime. The four public methods are synchronized on the instance, but the completion
 * listener is not.
 */
package com.pelrario.gorillainphoneprank.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.pelrario.gorillainphoneprank.talking.TalkingGorilla;

public class AudioPlayer {
    /**
     * Reflects what this class last asked the player to do. It does not query MediaPlayer, so it
     * can drift if the player is driven elsewhere.
     */
    private boolean playing = false;
    private MediaPlayer mediaPlayer;
    private boolean looping = false;

    public AudioPlayer(final Context context, final int resId) {
        mediaPlayer = MediaPlayer.create(context, resId);
        mediaPlayer.setVolume(1000f, 1000f);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Any clip that finishes ends the shared speech state, whichever resource this
                // player holds.
                if (TalkingGorilla.playingSpeech) {
                    TalkingGorilla.playingSpeech = false;
                    TalkingGorilla.speechEndTime = System.currentTimeMillis();
                }
                playing = false;
                // Looping restarts from this callback, so stop() clears looping first, and a
                // restarted clip counts as playing.
                if (looping) {
                    playing = true;
                    mediaPlayer.start();
                }
            }
        });
    }

    public synchronized void play() {
        // A second play() while playing is ignored rather than restarting the clip.
        if (!playing) {
            if (mediaPlayer != null) {
                playing = true;
                mediaPlayer.start();
            }
        }
    }

    public synchronized void pause() {
        if (playing) {
            if (mediaPlayer != null) {
                playing = false;
                mediaPlayer.pause();
            }
        }
    }

    /**
     * stop() pauses instead of calling MediaPlayer.stop(), so the player stays ready and a later
     * play() resumes from the paused position. Any exception is logged and swallowed.
     */
    public synchronized void stop() {
        try {
            looping = false;
            if (playing) {
                playing = false;
                mediaPlayer.pause();
            }
        } catch (Exception ex) {
            Log.v("KM", "Audio Stop failed", ex);
        }

    }


    /**
     * Starts even if playing is already true, unlike play(). The repeat itself comes from the
     * completion listener seeing looping set.
     */
    public synchronized void playLooping() {
        looping = true;
        playing = true;
        mediaPlayer.start();
    }
}
