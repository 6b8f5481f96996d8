/*
 * Plays a file through EglsVideoPlayer with Robolectric's ShadowMediaPlayer as the decoder, and
 * records every status the player reports into a list. The player's first child is the
 * EglsVideoView screen and its second is the centre ImageView that taps go to. Each test emits a
 * surface change on the screen's fake holder, then runs the looper past the 100 ms preparation
 * before playback is checked. Later steps advance virtual time with idleFor so that completion and
 * scheduled errors fire.
 */
package com.norlavex.support.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.norlavex.support.utils.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EglsVideoPlayerTest {

    @Test
    public void playsPausesResumesAndReportsEachStatus() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Uri video = Uri.parse("file:///sdcard/EGLS/intro.mp4");
        // The device's decoder: a 3 s, 320x240 video, prepared after 100 ms.
        List<Integer> statuses = new ArrayList<>();
        EglsVideoPlayer player = playerOn(game, video, new ShadowMediaPlayer.MediaInfo(3000, 100), statuses);
        EglsVideoView screen = (EglsVideoView) player.getChildAt(0);
        ImageView center = (ImageView) player.getChildAt(1);

        shadowOf(screen).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
        // The surface change alone reports status 0, before the video is prepared.
        assertEquals("[0]", statuses.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Once the 100 ms preparation passes, playback begins without a tap and the full 3000 ms
        // duration is known.
        assertTrue(screen.isPlaying());
        assertEquals(3000, screen.getDuration());

        // A tap on the centre image pauses playback and leaves the pause drawable on it; a second
        // tap resumes.
        center.performClick();
        assertFalse(screen.isPlaying());
        assertEquals(ResUtil.getDrawableId(game, "egls_support_media_pause"), shadowOf(center.getDrawable()).getCreatedFromResId());
        center.performClick();
        assertTrue(screen.isPlaying());
        // Idling the whole 3000 ms runs the video to its end. In this test the statuses follow the
        // events: 0 surface, 1 playback start, 2 pause, 3 resume, 5 end, with the stop drawable
        // left on the centre image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("[0, 1, 2, 3, 5]", statuses.toString());
        assertEquals(ResUtil.getDrawableId(game, "egls_support_media_stop"), shadowOf(center.getDrawable()).getCreatedFromResId());

        // release reports -1 after all the earlier statuses.
        player.release();
        assertEquals("[0, 1, 2, 3, 5, -1]", statuses.toString());
    }

    @Test
    public void aStoppedVideoPlaysAgainOnATapAndAPlaybackErrorEndsIt() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Uri video = Uri.parse("file:///sdcard/EGLS/broken.mp4");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 100);
        // The error is scheduled at 1000 ms of playback, so it lands during the replay started by
        // the tap below.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        List<Integer> statuses = new ArrayList<>();
        EglsVideoPlayer player = playerOn(game, video, info, statuses);
        EglsVideoView screen = (EglsVideoView) player.getChildAt(0);
        shadowOf(screen).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // stop reports 4; a tap on the centre image then starts the video again, reported as 3
        // just as after a pause.
        player.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(screen.isPlaying());
        player.getChildAt(1).performClick();
        assertTrue(screen.isPlaying());
        // After 1000 ms more, the scheduled error ends playback and reports 5, the same status as
        // a normal end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[0, 1, 4, 3, 5]", statuses.toString());
    }

    /** The device's decoder plays the video at 320x240 as info says; the player, shown in the game, reports to statuses. */
    private static EglsVideoPlayer playerOn(Activity game, Uri video, ShadowMediaPlayer.MediaInfo info, List<Integer> statuses) {
        // Registers info under the data source made from this Uri, so the player set to it below
        // gets that duration and preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, video), info);
        // Runs for each MediaPlayer the shadow creates and writes its private size fields by
        // reflection, giving the view a 320x240 video.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
        EglsVideoPlayer player = new EglsVideoPlayer(game);
        // Each status goes straight into the list in the order it is reported.
        player.setOnVideoPlayListener(statuses::add);
        player.setVideoUri(video);
        // Attaching the player as the activity's content puts the screen view on a window before
        // the test emits a surface change.
        game.setContentView(player);
        return player;
    }
}
