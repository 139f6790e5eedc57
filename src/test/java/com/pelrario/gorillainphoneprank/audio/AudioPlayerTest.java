/*
 * Drives AudioPlayer through a shadowed MediaPlayer and reads the shadow's state after each call.
 * It covers play, pause and resume, stop leaving the clip paused, a looping restart on completion,
 * and a completion after stop that ends playback and clears the shared speech flag.
 */
package com.pelrario.gorillainphoneprank.audio;

import static org.junit.Assert.*;

import android.app.Application;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.talking.TalkingGorilla;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void playsPausesResumesLoopsAndStops() {
        // Robolectric prepares only data sources it has media info for, so the roar clip is
        // registered as 500 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                + "/" + R.raw.roar), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> clips = new ArrayList<>();
        // Captures the shadow of the player AudioPlayer creates in its constructor, so
        // clips.get(0) is that player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clips.add(shadow));
        AudioPlayer player = new AudioPlayer(context, R.raw.roar);
        ShadowMediaPlayer clip = clips.get(0);

        player.play();
        assertEquals(State.STARTED, clip.getState());
        player.pause();
        assertEquals(State.PAUSED, clip.getState());
        player.play();
        assertEquals(State.STARTED, clip.getState());

        player.stop();
        // stop leaves the clip PAUSED, not STOPPED.
        assertEquals(State.PAUSED, clip.getState());

        player.playLooping();
        clip.invokeCompletionListener();
        assertEquals("a looping clip starts again", State.STARTED, clip.getState());
        player.stop();
        assertEquals("and stops when told", State.PAUSED, clip.getState());
        // Set to true first so that the assertion below shows the completion handler is what
        // cleared it.
        TalkingGorilla.playingSpeech = true;
        clip.invokeCompletionListener();
        assertEquals("once stopped, the loop ends with the clip", State.PLAYBACK_COMPLETED, clip.getState());
        assertFalse(TalkingGorilla.playingSpeech);
        // Checked only to be positive, not against a clock.
        assertTrue(TalkingGorilla.speechEndTime > 0);
    }
}
