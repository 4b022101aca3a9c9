/*
 * Robolectric tests of ChargingScreen. The screen plays the video whose path is stored under
 * "charging_wallpaper", shows the battery percentage, clock and date, and closes on unplug.
 * battery() posts a sticky battery-change broadcast that both the screen's start-up read and its
 * live receiver see. title() reads the percentage text back out of the WaveLoadingView. When not
 * charging, the screen stays open only with the "preview" extra. Without a video it shows an error
 * toast.
 */
package com.gallavel.anime.widget.view.activity.charging;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import me.itangqi.waveloadingview.WaveLoadingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charging screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenTest {

    /**
     * The broadcast is sticky, so a receiver registered later still gets the last value at once.
     * Idling the main looper then delivers it to the receivers already registered.
     */
    private static void battery(int status, int level, int scale) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The wave view keeps its centre text in a private field, so it is read through reflection.
     */
    private static String title(WaveLoadingView view) throws Exception {
        Field f = WaveLoadingView.class.getDeclaredField("centerTitle");
        f.setAccessible(true);
        return (String) f.get(view);
    }

    @Test
    public void playsChosenVideoShowsBatteryAndClockClosesOnUnplug() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The screen is given this path. copyFile also creates the lives folder.
        File video = new File(app.getFilesDir(), "lives/c.mp4");
        FileUtils.copyFile(new File("stubs/server/data/files/live1.mp4"), video);
        SharedPreferenceUtil.getInstance().putString("charging_wallpaper", video.getAbsolutePath());
        // Level 50 on a scale of 200 is 25 %, so the percentage is taken from level and scale, not
        // from level alone.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50, 200);

        ChargingScreen a = Robolectric.buildActivity(ChargingScreen.class).setup().get();
        assertFalse(a.isFinishing());
        assertEquals(video.getAbsolutePath(), shadowOf(a.videoView).getVideoPath());
        assertEquals("25%", title(a.batteryView));
        // 80 of 100 arrives while the screen is open, and the title follows it.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 80, 100);
        assertEquals("80%", title(a.batteryView));
        // The clock has two digits on each side of a colon. The date is day, a word, and a
        // four-digit year.
        assertTrue(a.tvClock.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(a.tvDate.getText().toString().matches("\\d\\d \\S+ \\d{4}"));

        // Unplugging finishes the screen.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void closesWhenNotChargingUnlessPreviewAndToastsWithoutVideo() {
        // Not charging, so without preview the screen should close.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40, 100);
        // An empty path means there is no video to play.
        SharedPreferenceUtil.getInstance().putString("charging_wallpaper", "");
        // The "preview" extra keeps the screen open while discharging.
        ChargingScreen preview = Robolectric.buildActivity(ChargingScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), ChargingScreen.class).putExtra("preview", true)).setup().get();
        assertFalse(preview.isFinishing());
        assertNull(shadowOf(preview.videoView).getVideoPath());
        // With no video path, nothing is set to play and the unknown-error toast is shown instead.
        assertEquals(preview.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());

        // Same battery state, but without preview: the screen finishes at once.
        ChargingScreen closed = Robolectric.buildActivity(ChargingScreen.class).setup().get();
        assertTrue(closed.isFinishing());
    }
}
