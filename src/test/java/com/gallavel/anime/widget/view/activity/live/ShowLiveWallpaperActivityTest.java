/*
 * Robolectric tests of the live wallpaper detail screen. open(n) loads the stub data, taps the
 * n-th card in PhotoListActivity, and builds the detail activity from the intent that tap started.
 * It then waits for the download to play and checks its bytes against the stub file. The first
 * test applies the video as charging screen and as live wallpaper, toggles mute, and forces a
 * failed copy. The second unlocks a locked video with coins, or goes premium instead. Both read
 * and write the shared preferences and the database singleton.
 */
package com.gallavel.anime.widget.view.activity.live;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.livewallpaper.VideoLiveWallpaperService;
import com.gallavel.anime.widget.util.MuteStatusFileStore;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.charging.ChargingScreen;
import com.gallavel.anime.widget.view.activity.photolist.PhotoListActivity;
import com.gallavel.anime.widget.view.activity.premium.PremiumActivity;
import com.gallavel.anime.widget.view.activity.widgetlist.WidgetListActivityTest;
import com.ramijemli.percentagechartview.PercentageChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live wallpaper detail. */
@RunWith(RobolectricTestRunner.class)
public class ShowLiveWallpaperActivityTest {

    /** Taps live{n}.mp4's card in the list (newest first, so row n - 1), opens the detail it starts and waits until its download plays (not live1, which loadData already fetched). */
    private static ShowLiveWallpaperActivity open(int n) throws Exception {
        // Fills the database and starts the stub server that the downloads come from.
        WidgetListActivityTest.loadData();
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        RecyclerView cards = list.findViewById(R.id.lv_photo);
        // Rows bind asynchronously, so this waits up to 5 s for row n - 1 to have a view holder
        // before tapping it.
        StartApp.waitFor(() -> cards.findViewHolderForAdapterPosition(n - 1) != null, 5000);
        cards.findViewHolderForAdapterPosition(n - 1).itemView.performClick();
        // The intent the card tap started, reused to build the detail screen that it opens.
        Intent intent = shadowOf(list).getNextStartedActivity();
        ShowLiveWallpaperActivity a = Robolectric.buildActivity(ShowLiveWallpaperActivity.class, intent).setup().get();
        // The video view gets a path only once the download has finished, so this waits up to 10
        // s.
        StartApp.waitFor(() -> shadowOf(a.videoView).getVideoPath() != null, 10000);
        File saved = new File(shadowOf(a.videoView).getVideoPath());
        // The saved file must match the stub video byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/live" + n + ".mp4").toPath()), Files.readAllBytes(saved.toPath()));
        return a;
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call sees a new one.
     */
    private static String next(ShowLiveWallpaperActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Tapping a button on a locked video opens the "unlock_charging_screen" dialog. The chosen
     * option in it is then tapped.
     */
    private static void unlockDialog(ShowLiveWallpaperActivity a, View button, int choice) {
        button.performClick();
        WidgetListActivityTest.dialog(a, "unlock_charging_screen").getDialog().findViewById(choice).performClick();
    }

    @Test
    public void downloadsThenAppliesAsChargingScreenAndLiveWallpaperAndMutes() throws Exception {
        ShowLiveWallpaperActivity a = open(2);
        String saved = shadowOf(a.videoView).getVideoPath();
        // The chart keeps its progress in a private field, read through reflection.
        Field progress = PercentageChartView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        // A finished download leaves progress at 100, and the bar is hidden.
        assertEquals(100f, progress.getFloat(a.prgBar), 0);
        assertEquals(View.GONE, a.prgBar.getVisibility());

        // Apply stores the saved path as the charging wallpaper and opens ChargingScreen with
        // preview on.
        a.fabApply.performClick();
        assertEquals(saved, SharedPreferenceUtil.getInstance().getString("charging_wallpaper", ""));
        Intent charging = shadowOf(a).getNextStartedActivity();
        assertEquals(ChargingScreen.class.getName(), charging.getComponent().getClassName());
        assertTrue(charging.getBooleanExtra("preview", false));

        // Setting the wallpaper first copies the video to files/live.mp4, which the wallpaper
        // service plays. It then asks the system to change the live wallpaper. The copy finishes
        // later, hence the wait.
        a.fabWallpaper.performClick();
        StartApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
        Intent wallpaper = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.getAction());
        // The change request names VideoLiveWallpaperService as the wallpaper to set.
        assertEquals(new ComponentName(a, VideoLiveWallpaperService.class),
                wallpaper.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertArrayEquals(Files.readAllBytes(new File(saved).toPath()),
                Files.readAllBytes(new File(a.getFilesDir(), "live.mp4").toPath()));

        // Each tap of the audio button flips the stored mute flag.
        a.btnAudio.performClick();
        assertTrue(new MuteStatusFileStore(a).getMute());
        a.btnAudio.performClick();
        assertFalse(new MuteStatusFileStore(a).getMute());

        // A copy that cannot be written sets no wallpaper; the waiting dialog closes with a message.
        File live = new File(a.getFilesDir(), "live.mp4");
        // A directory where live.mp4 should be makes the copy fail.
        assertTrue(live.delete() && live.mkdir());
        // Clears earlier toasts so the wait below reacts only to this attempt.
        ShadowToast.reset();
        a.fabWallpaper.performClick();
        // Waits for either result, so a wrongly started activity shows up here instead of as a
        // timeout.
        StartApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null, 5000);
        assertEquals(a.getString(R.string.toast_error_set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The "progress" dialog fragment must be gone after the failure.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    @Test
    public void unlocksLockedOneForFiveCoinsOrGoesPremium() throws Exception {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        // live3 is locked, unlike live2.
        ShowLiveWallpaperActivity a = open(3);
        // live3's thumbnail, built from the first photo's by swapping "thumb1" for "thumb3". It is
        // used to look up the lock in the database.
        String thumb = DBHelper.getInstance().getPhotoList().get(0).getThumbnail().replace("thumb1", "thumb3");
        assertEquals(View.VISIBLE, a.btnPremium.getVisibility());
        // 4 coins, one short of the 5 an unlock costs.
        prefs.addCoins(4);

        unlockDialog(a, a.fabApply, R.id.btn_unlock_by_coin);
        // Too few coins: the toast, and the coins, lock and activity queue all stay as they were.
        assertEquals(a.getString(R.string.not_enough_coin), ShadowToast.getTextOfLatestToast());
        assertEquals(4, prefs.getCoins());
        assertEquals(1, DBHelper.getInstance().getPhotoByThumb(thumb).getLock());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The premium choice in the same dialog opens PremiumActivity, here from the wallpaper
        // button.
        unlockDialog(a, a.fabWallpaper, R.id.btn_premium_plan);
        assertEquals(PremiumActivity.class.getName(), next(a));

        // 4 + 4 = 8 coins. Unlocking takes 5, leaving 3.
        prefs.addCoins(4);
        unlockDialog(a, a.fabApply, R.id.btn_unlock_by_coin);
        assertEquals(a.getString(R.string.wall_unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(3, prefs.getCoins());
        assertEquals("3", a.tvCoin.getText().toString());
        assertEquals(View.GONE, a.btnPremium.getVisibility());
        assertEquals(0, DBHelper.getInstance().getPhotoByThumb(thumb).getLock());
        // After unlocking, the pressed apply goes ahead: the path is stored and ChargingScreen
        // opens.
        assertEquals(shadowOf(a.videoView).getVideoPath(), prefs.getString("charging_wallpaper", ""));
        assertEquals(ChargingScreen.class.getName(), next(a));
    }
}
