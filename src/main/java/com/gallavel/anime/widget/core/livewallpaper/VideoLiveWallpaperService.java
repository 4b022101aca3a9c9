/*
 * Plays the cached live video as a live wallpaper, with one MediaPlayer per engine. Each engine
 * builds its player when its surface appears, pauses and resumes it as visibility changes, and
 * releases it when the surface goes. Running players are kept in a shared static list while they
 * play, so the static muteMusic and unmuteMusic can change the volume of every running player at
 * once. A new player takes its starting volume from the stored mute state instead.
 */
package com.gallavel.anime.widget.core.livewallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.MuteStatusFileStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Live wallpaper that loops files/live.mp4, the file LiveCopyToCacheTask writes.
 */
public class VideoLiveWallpaperService extends WallpaperService {
    private static final String TAG = "VideoLiveWallpaperService";

    /**
     * Players of the running engines (a preview and the set wallpaper may run at once), so
     * muteMusic and unmuteMusic reach them. Only touched on the main thread.
     */
    private static final ArrayList<MediaPlayer> sPlayers = new ArrayList<>();

    /**
     * Opens the system screen that sets this service as live wallpaper.
     */
    public static void setToWallPaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoLiveWallpaperService.class));
        // If no activity handles the intent, startActivity throws ActivityNotFoundException and
        // only a toast is shown.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.toast_error_set_wallpaper), Toast.LENGTH_SHORT).show();
        }
    }

    public static void muteMusic(Context context) {
        // The context is not used; the change reaches only players already in sPlayers, while
        // engines created later read the stored mute state instead.
        setVolume(0f);
    }

    public static void unmuteMusic(Context context) {
        setVolume(1f);
    }

    private static void setVolume(float vol) {
        for (MediaPlayer player : sPlayers) {
            player.setVolume(vol, vol);
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mMediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A player is built for every new surface; a failure below releases it and leaves the
            // field null, which onVisibilityChanged and onSurfaceDestroyed check.
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setSurface(holder.getSurface());
                mMediaPlayer.setDataSource(new File(getFilesDir(), Constants.LIVE_CACHE_FILE).getAbsolutePath());
                mMediaPlayer.setLooping(true);
                // Muted is 0, otherwise full volume, as in the other players.
                float vol = new MuteStatusFileStore(VideoLiveWallpaperService.this).getMute() ? 0f : 1f;
                mMediaPlayer.setVolume(vol, vol);
                // prepare blocks until the file is ready and must come after setDataSource and
                // before start; a missing or unreadable file ends up in the catch.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // Added only after a successful start, so a player that failed is never reached by
                // setVolume.
                sPlayers.add(mMediaPlayer);
            } catch (Exception e) {
                LogDebug.e(TAG, "play live.mp4: " + e.getMessage());
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (mMediaPlayer == null) {
                return;
            }
            // Pausing keeps the position, so the loop resumes where it stopped when the wallpaper
            // shows again.
            if (visible) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mMediaPlayer != null) {
                // Removed before release so setVolume never calls a released player.
                sPlayers.remove(mMediaPlayer);
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }
}
