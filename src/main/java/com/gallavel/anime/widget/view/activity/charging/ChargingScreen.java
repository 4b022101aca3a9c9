/*
 * Full-screen charging screen that loops a stored video, shows the battery percentage in a wave
 * gauge, and shows a clock and date. Two battery receivers are registered in onCreate and
 * unregistered in onDestroy. The screen closes when the charger is unplugged, when the unlock
 * slider is completed, or at start when the device is not charging, unless the preview extra is
 * set. The video's player is kept once prepared so that setVolume can apply the mute state to it.
 */
package com.gallavel.anime.widget.view.activity.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.TextClock;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.MuteStatusFileStore;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.ncorti.slidetoact.SlideToActView;

import java.util.TimeZone;

import me.itangqi.waveloadingview.WaveLoadingView;

public class ChargingScreen extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    VideoView videoView;
    SlideToActView btnUnlock;
    WaveLoadingView batteryView;
    TextClock tvClock;
    TextClock tvDate;
    private MediaPlayer mMediaPlayer;
    

    /**
     * Ends the activity as soon as the charger is unplugged.
     */
    private final BroadcastReceiver powerDisconnectReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LogDebug.d(TAG, "onReceivepower_disconnect");
            finish();
        }
    };

    /**
     * Ignores the delivered intent and re-reads the level through getBatteryLevel, so the title
     * and the progress always match the sticky battery state.
     */
    private final BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryView.setCenterTitle(getBatteryLevel() + "%");
            batteryView.setProgressValue(getBatteryLevel());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charging_screen);

        videoView = findViewById(R.id.video_view);
        btnUnlock = findViewById(R.id.btn_unlock);
        batteryView = findViewById(R.id.waveLoadingView);
        tvClock = findViewById(R.id.tv_clock);
        tvDate = findViewById(R.id.tv_date);

        IntentFilter disconnectFilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(this.powerDisconnectReceiver, disconnectFilter);
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(this.batteryLevelReceiver, batteryFilter);


        // Passing a null receiver only returns the current sticky battery intent, without
        // subscribing to later changes.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging =
                status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
        // The preview extra lets the screen open off the charger. finish() does not return, so the
        // rest of onCreate still runs.
        if (!isCharging && !getIntent().getBooleanExtra(Constants.INTENT_EXTRA_PREVIEW, false)) {
            finish();
        }

        batteryView.setCenterTitle(getBatteryLevel() + "%");
        batteryView.setProgressValue(getBatteryLevel());
        String videoPath = SharedPreferenceUtil.getInstance().getString(Constants.PREF_ACTIVE_CHARGING_SCREEN, "");
        // An empty stored path means no video is chosen, so a toast is shown and the VideoView
        // stays idle.
        if (videoPath.length() > 0) {
            videoView.setVideoPath(videoPath);
            videoView.requestFocus();
            // Looping is turned on only after the first playback completes, and playback is
            // restarted by hand here.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // Keeps the prepared player so setVolume can reach it. Any failure while
                        // scaling is swallowed.
                        mMediaPlayer = mp;
                        setVolume();
                        // Stretch the view along one axis so the video fills it without distortion
                        float videoRatio = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                        float screenRatio = (float) videoView.getWidth() / (float) videoView.getHeight();
                        // A 16:9 video (1.78) in a 9:16 view (0.5625) gives scaleX ≈ 3.16, so the
                        // view is widened. The reverse case gives 0.316, so the height is scaled
                        // by 3.16 instead.
                        float scaleX = (videoRatio / screenRatio);
                        if (scaleX >= 1f) {
                            videoView.setScaleX(scaleX);
                        } else {
                            videoView.setScaleY(1f / scaleX);
                        }
                    } catch (Exception e) { }
                }
            });
            videoView.start();
        } else {
            Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }


        btnUnlock.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView myView) {
                finish();
            }
        });

        tvClock.setTimeZone(TimeZone.getDefault().getID());
        tvDate.setTimeZone(TimeZone.getDefault().getID());
        // Both the 12-hour and the 24-hour formats are set to HH:mm, so the clock shows 24-hour
        // time whatever the system setting is.
        tvClock.setFormat12Hour("HH:mm");
        tvClock.setFormat24Hour("HH:mm");
        tvDate.setFormat24Hour("dd MMM yyyy");
        tvDate.setFormat12Hour("dd MMM yyyy");
    }

    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if a receiver is not registered. The exception is logged
        // rather than allowed to crash the teardown.
        try {
            if (this.powerDisconnectReceiver != null) {
                unregisterReceiver(this.powerDisconnectReceiver);
            }
            if (this.batteryLevelReceiver != null) {
                unregisterReceiver(this.batteryLevelReceiver);
            }
        } catch (Exception e) {
            LogDebug.e(this.TAG, "Failed to unregister " + e);
        }
    }

    private int getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is normalised to a percentage. For example, level 150 with scale 200 gives 75.
        // A missing scale (-1) falls back to dividing by 100, which leaves the level unchanged.
        if (scale != 100) {
            level = (level * 100) / (scale > 0 ? scale : 100);
        }
        LogDebug.d(TAG, "getBatteryLevel: " + level);
        return level;
    }

    // Maps the mute state onto a logarithmic volume curve: muted gives 0, otherwise 1
    private void setVolume() {
        // volLevel is 100 when muted and 0 otherwise. For muted, log(100)/log(100) = 1, so the
        // volume is 0. The zero case skips log(0) and yields 1.
        int volLevel = 100 - ((new MuteStatusFileStore(getApplicationContext())).getMute() ? 0 : 100);
        float log1 = (float) (1 - ((volLevel > 0 ? Math.log(volLevel) : 0.0) / Math.log(100)));
        LogDebug.d(TAG, "setVolume: " + log1);
        try {
            // The player is null until onPrepared has run, so an earlier call only logs the value.
            if (mMediaPlayer != null) {
                LogDebug.d(TAG, "setVolume: " + log1);
                mMediaPlayer.setVolume(log1, log1);
            }
        } catch (Exception ignored) { }
    }
}
