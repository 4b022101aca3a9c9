/*
 * Robolectric tests of the video live wallpaper engine. engine() records each MediaPlayer the
 * service creates, then builds the service and its engine. The tests then drive the engine's
 * surface and visibility callbacks and check the shadow player's data source, looping, state and
 * volume. Mute state is stored in MuteStatusFileStore before the engine starts and changed through
 * the service's static muteMusic/unmuteMusic while it runs.
 */
package com.gallavel.anime.widget.core.livewallpaper;

import android.content.Context;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import com.gallavel.anime.widget.util.MuteStatusFileStore;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperServiceTest {

    /**
     * Players in creation order. The engine's player is at index 0.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();

    /**
     * The create listener must be set before the service is built, or the engine's player would
     * not be captured.
     */
    private WallpaperService.Engine engine() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // create() runs the service's onCreate before the engine is made.
        return Robolectric.buildService(VideoLiveWallpaperService.class).create().get().onCreateEngine();
    }

    @Test
    public void playsLiveMp4LoopingWithStoredVolumeAndFollowsMute() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The engine plays files/live.mp4, so the stub video is copied there.
        File live = new File(app.getFilesDir(), "live.mp4");
        FileUtils.copyFile(new File("stubs/server/data/files/live1.mp4"), live);
        // The shadow player prepares only sources that have registered media info. Here that is
        // 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Mute is stored before the engine exists, so playback should start at volume 0.
        new MuteStatusFileStore(app).setMute(true);

        WallpaperService.Engine engine = engine();
        engine.onSurfaceCreated(holder);
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(live.getAbsolutePath()), player.getDataSource());
        assertTrue(players.get(0).isLooping());
        assertEquals(State.STARTED, player.getState());
        // Started muted, so the volume is 0.
        assertEquals(0f, player.getLeftVolume(), 0);

        // A static call that reaches the running engine's player and sets its volume to 1.
        VideoLiveWallpaperService.unmuteMusic(app);
        assertEquals(1f, player.getLeftVolume(), 0);
        // Hidden pauses the player, and shown again resumes it.
        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, player.getState());
        // Muting while playing brings both channels to 0. The right channel is checked here, the
        // left one above.
        VideoLiveWallpaperService.muteMusic(app);
        assertEquals(0f, player.getRightVolume(), 0);

        // Destroying the surface releases the player, which leaves it in END.
        engine.onSurfaceDestroyed(holder);
        assertEquals(State.END, player.getState());
    }

    @Test
    public void unreadableVideoReleasesPlayer() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "live.mp4").getAbsolutePath();
        // setDataSource on this path now throws FileNotFoundException, as if live.mp4 were
        // missing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        WallpaperService.Engine engine = engine();
        engine.onSurfaceCreated(holder);
        // After the failure the player is released (END), not left idle.
        assertEquals(State.END, shadowOf(players.get(0)).getState());
    }
}
