/*
 * Tests the settings screen against a remote config. It checks which rows show depending on config
 * and premium, the intent each row starts, the web fallback for rating, the audio switch and the
 * hidden test-mode toggle on the version label. fetchConfig is shared with MoreAppActivityTest. It
 * sets the SIM country to us, starts StubServer, asks ConfigManager to fetch and waits until the
 * more-apps list is filled. Other tests write config through ConfigManager's save methods, and
 * flags through SharedPreferenceUtil and MuteStatusFileStore, before building the activity; the
 * screen reads them at start and again on resume.
 */
package com.gallavel.anime.widget.view.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.util.MuteStatusFileStore;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.moreapp.MoreAppActivity;
import com.gallavel.anime.widget.view.activity.photolist.PhotoListActivity;
import com.gallavel.anime.widget.view.activity.premium.PremiumActivity;
import com.gallavel.anime.widget.view.activity.shop.ShoppingActivity;
import com.gallavel.anime.widget.view.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The remote config from the stub server, stored as the app stores it, for a US user. */
    public static void fetchConfig() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The SIM country picks the per-country targets, which is why the fanpage and youtube
        // links expected later end in /us.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        StubServer.start();
        ConfigManager.getInstance().fetch(ctx);
        // The fetch is asynchronous, so this waits up to 10 s; a non-empty more-apps list marks
        // completion, and MoreAppActivityTest relies on the two entries checked next.
        StartApp.waitFor(() -> ConfigManager.getInstance().getMoreApp().size() > 0, 10000);
        assertEquals(2, ConfigManager.getInstance().getMoreApp().size());
    }

    private static Intent click(SettingActivity a, int id) {
        a.findViewById(id).performClick();
        // Returns null when the click started nothing, which is how a hidden or missing link is
        // detected.
        return shadowOf(a).getNextStartedActivity();
    }

    // Rows per config, audio switch, each row's action, version.
    @Test
    public void rowsActionsAndVersion() throws Exception {
        fetchConfig();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With the fetched config and no premium, every config-driven row and the more-apps
        // divider are visible.
        for (int id : new int[]{R.id.row_setting_fb, R.id.row_setting_ytb, R.id.row_setting_shopping,
                R.id.row_setting_moreapp, R.id.underline_moreapp, R.id.row_setting_premium}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertEquals("Version 1.6", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());

        // The expected links take their host from the ZENI_HOST environment variable and end in
        // the country code set by fetchConfig.
        String base = "https://" + System.getenv("ZENI_HOST") + "/zeni-cute-battery-widget";
        assertEquals(base + "/fanpage/us", click(a, R.id.row_setting_fb).getDataString());
        assertEquals(base + "/youtube/us", click(a, R.id.row_setting_ytb).getDataString());
        Intent mail = click(a, R.id.row_setting_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("market://details?id=com.gallavel.anime.widget", click(a, R.id.row_setting_rate).getDataString());
        // Sharing is wrapped in a chooser: the real send intent sits in EXTRA_INTENT, and its text
        // is message_share followed by the store URL for this package.
        Intent share = click(a, R.id.row_setting_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.message_share) + "http://play.google.com/store/apps/details?id=" + a.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.com/privacy", click(a, R.id.row_setting_privacy).getDataString());
        assertEquals(ShoppingActivity.class.getName(), click(a, R.id.row_setting_shopping).getComponent().getClassName());
        assertEquals(MoreAppActivity.class.getName(), click(a, R.id.row_setting_moreapp).getComponent().getClassName());
        assertEquals(PremiumActivity.class.getName(), click(a, R.id.row_setting_premium).getComponent().getClassName());
        // The charging row opens the photo list screen.
        assertEquals(PhotoListActivity.class.getName(), click(a, R.id.row_setting_charging).getComponent().getClassName());

        // The switch shows "audio on" and stores the inverse.
        Switch audio = a.findViewById(R.id.swt_audio);
        // Checked means audio on, so one click turns it off and the store records mute as true.
        assertTrue(audio.isChecked());
        audio.performClick();
        assertTrue(new MuteStatusFileStore(a).getMute());
    }

    // Rows hidden for disabled/missing config and for premium; they are re-read on resume.
    @Test
    public void rowsHiddenByConfigAndPremium() {
        // Shopping and youtube are saved with enable false, and premium is set, so the premium row
        // must hide as well.
        ConfigManager.getInstance().saveShopping("{\"target\":\"def\",\"data_file_url\":\"x\",\"enable\":false,\"show_price\":true}");
        ConfigManager.getInstance().saveYoutube("{\"target\":\"def\",\"link\":\"x\",\"enable\":false}");
        SharedPreferenceUtil.getInstance().setPremium(true);
        // Mute is stored as true, so the switch must start unchecked.
        new MuteStatusFileStore(RuntimeEnvironment.getApplication()).setMute(true);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        for (int id : new int[]{R.id.row_setting_fb, R.id.row_setting_ytb, R.id.row_setting_shopping,
                R.id.row_setting_moreapp, R.id.underline_moreapp, R.id.row_setting_premium}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
        assertFalse(((Switch) a.findViewById(R.id.swt_audio)).isChecked());

        SharedPreferenceUtil.getInstance().setPremium(false);
        ConfigManager.getInstance().saveShopping("{\"target\":\"def\",\"data_file_url\":\"x\",\"enable\":true,\"show_price\":true}");
        // Pausing and resuming makes the screen read config and premium again, so the premium and
        // shopping rows reappear.
        c.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.row_setting_premium).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.row_setting_shopping).getVisibility());
        // A missing fanpage opens nothing.
        assertNull(click(a, R.id.row_setting_fb));
    }

    // Rate falls back to the web page when no store app handles market://; no handler at all -> toast.
    @Test
    public void rateWebFallback() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With activity checking on, the feedback row's mailto intent has no handler, so the
        // screen toasts no_app_handle instead of starting anything.
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.row_setting_feedback).performClick();
        assertEquals(app.getString(R.string.no_app_handle), ShadowToast.getTextOfLatestToast());

        String web = "http://play.google.com/store/apps/details?id=com.gallavel.anime.widget";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(web, click(a, R.id.row_setting_rate).getDataString());
    }

    // 33 taps on the version toggle test mode (which sets premium) and restart from the splash; later taps do nothing.
    @Test
    public void versionTapsToggleTestMode() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        View version = a.findViewById(R.id.tv_version);
        // Taps 1 to 32 start nothing; the 33rd is the one that toggles.
        for (int i = 0; i < 32; i++) version.performClick();
        assertNull(sa.getNextStartedActivity());
        version.performClick();
        assertTrue(SharedPreferenceUtil.getInstance().isTestMode());
        assertTrue(SharedPreferenceUtil.getInstance().isPermium());
        Intent restart = sa.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags are checked through a mask, so other flags on the intent do not matter;
        // together they clear the task and start the splash afresh.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // A 34th tap on the same activity starts nothing and leaves test mode on, so the count
        // does not start over.
        version.performClick();
        assertNull(sa.getNextStartedActivity());
        assertTrue(SharedPreferenceUtil.getInstance().isTestMode());

        // A new activity keeps its own count, so 33 taps there toggle test mode back off, and
        // premium is cleared with it.
        SettingActivity b = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < 33; i++) b.findViewById(R.id.tv_version).performClick();
        assertFalse(SharedPreferenceUtil.getInstance().isTestMode());
        assertFalse(SharedPreferenceUtil.getInstance().isPermium());
    }
}
