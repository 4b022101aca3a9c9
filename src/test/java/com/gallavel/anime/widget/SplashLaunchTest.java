/*
 * Drives SplashActivity under Robolectric against the stub server and checks what a launch leaves
 * behind: the started service, the repeating alarm, the granted coins, the filled database, the
 * cached charging video and the screen it opens. Other tests cover leaving during the wait, the
 * default video chosen for a free user, and both redirect dialog buttons, including after a
 * rotation. Waits mix real sleeps with looper time through StartApp.waitFor, because loading runs
 * on background threads while the splash's timers run on the main looper.
 */
package com.gallavel.anime.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.core.alarm.AlarmReceiver;
import com.gallavel.anime.widget.core.battery.MainService;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.database.DataLoaderTask;
import com.gallavel.anime.widget.core.model.Photo;
import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.main.MainActivity;
import com.gallavel.anime.widget.view.activity.splash.SplashActivity;
import com.gallavel.anime.widget.view.activity.widgetlist.WidgetListActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stub.StubServer;

/** Launch and redirect; also holds the data and battery helpers the other tests use. */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {

    static final String REDIRECT_URL = "https://example.com/new-app";

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void launchSetsUpBackgroundDataAndOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        SplashActivity splash = launch().get();
        // The next screen alone is not enough; the wait also covers the stored charging video and
        // the two more-app entries, so the asserts below see finished background work.
        StartApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                && !prefs.getString("charging_wallpaper", "").isEmpty()
                && ConfigManager.getInstance().getMoreApp().size() == 2, 20000);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The alarm repeats every 60,000 ms, one minute.
        assertEquals(60 * 1000, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // A first launch grants 10 coins; the second launch below must leave the count at 10.
        assertEquals(10, prefs.getCoins());
        assertEquals("https://" + Protector.getHost() + "/zeni-cute-battery-widget/files/shop.json",
                ConfigManager.getInstance().getShopping().getDataFileUrl());
        // The database was copied to the context's database path (DBHelperImpl mend) and filled.
        assertTrue(app.getDatabasePath("data.db").isFile());
        assertEquals(3, DBHelper.getInstance().getWidgetList().size());
        assertEquals(3, DBHelper.getInstance().countPhotos());
        // The stored value is a path to a file that must not be empty.
        assertTrue(new File(prefs.getString("charging_wallpaper", "")).length() > 0);

        // A second launch grants no more coins.
        SplashActivity again = launch().get();
        StartApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 10000);
        assertEquals(10, prefs.getCoins());
    }

    @Test
    public void leavingBeforeTheWaitEndsOpensNothing() {
        ActivityController<SplashActivity> controller = launch();
        controller.get().finish();
        controller.pause().stop().destroy();
        // Five seconds of looper time passes the splash's wait, so any start still queued would
        // have fired.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void defaultChargingVideoOfFreeUserIsAnUnlockedOne() throws Exception {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        // The first load fills the database so its locked photos can be marked newest before the
        // second load.
        loadData();
        // The locked live3 becomes the newest, so it heads the list.
        for (Photo photo : DBHelper.getInstance().getPhotoList()) {
            if (photo.getLock() == 1) {
                DBHelper.getInstance().updatePhoto(photo.setCreated("2099-01-01"));
            }
        }
        // Clearing the stored path makes the second load choose and copy the default video again.
        prefs.putString("charging_wallpaper", "");
        loadData();
        // The copied file must be byte for byte the unlocked stub video, not the newer locked one.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/live1.mp4")),
                Files.readAllBytes(Paths.get(prefs.getString("charging_wallpaper", ""))));
    }

    @Test
    public void redirectInstallOpensUrlAndCancelFinishesSplash() throws Exception {
        SplashActivity splash = launchToRedirect();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("redirect");
        assertEquals("We moved", ((TextView) dialog.getDialog().findViewById(R.id.text_title)).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work on the main looper run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(REDIRECT_URL, view.getDataString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Installing opens only the link and leaves the splash running.
        assertFalse(splash.isFinishing());

        // Rotated while the dialog shows: it keeps its text and its actions.
        SplashActivity other = launchToRedirect();
        // rotate acts on the controller field, which launchToRedirect just set to the second
        // launch, so this recreates that splash and looks up the dialog in the new activity.
        dialog = (DialogFragment) WidgetListActivityTest.rotate(controller).getSupportFragmentManager().findFragmentByTag("redirect");
        assertEquals("We moved", ((TextView) dialog.getDialog().findViewById(R.id.text_title)).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must finish the splash without starting any screen.
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /**
     * Holds the controller of the latest launchToRedirect call; the rotation step depends on that.
     */
    private ActivityController<SplashActivity> controller;

    /** Once the splash's own fetch has stored the stub's disabled redirect (looper held, so the 3 s wait stands), stores an enabled one. */
    private SplashActivity launchToRedirect() throws Exception {
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        // Cleared so the loop below waits for the splash's own fetch to write the redirect again.
        prefs.putString("config_redirect", "");
        controller = launch();
        SplashActivity splash = controller.get();
        // Up to 100 sleeps of 100 ms, about ten seconds of real time, with the main looper not
        // idled so the splash's timer does not fire.
        for (int t = 0; t < 100 && prefs.getString("config_redirect", "").isEmpty(); t++) {
            Thread.sleep(100);
        }
        // The stub's redirect is disabled, so the dialog can only come from the redirect saved
        // next.
        assertFalse(ConfigManager.getInstance().getRedirect().isEnable());
        ConfigManager.getInstance().saveRedirect("{\"enable\":true,\"title\":\"We moved\",\"message\":\"Get the new app\",\"url\":\""
                + REDIRECT_URL + "\"}");
        // waitFor idles the looper, letting the splash's wait end and read the saved redirect.
        StartApp.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("redirect") != null, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    static ActivityController<SplashActivity> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Loads widgets, wallpapers and the default charging video from the stub as the splash does. */
    public static void loadData() throws Exception {
        // Started here too, so callers need not start the stub server themselves.
        StubServer.start();
        // An array so the lambda, which runs when loading ends, can set it.
        boolean[] done = {false};
        new DataLoaderTask(RuntimeEnvironment.getApplication(), () -> done[0] = true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Waits for both the finish callback and the stored charging video path.
        StartApp.waitFor(() -> done[0]
                && !SharedPreferenceUtil.getInstance().getString("charging_wallpaper", "").isEmpty(), 20000);
        assertEquals(3, DBHelper.getInstance().getWidgetList().size());
    }

    /** Sets the sticky battery state (level of 100). */
    public static void battery(Context context, int level, int status) {
        // A sticky broadcast stays registered, so receivers registered later and calls that read
        // the current battery state get these values; the level is out of a scale of 100, so 50
        // reads as half full.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Idling delivers the broadcast to receivers already registered before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
