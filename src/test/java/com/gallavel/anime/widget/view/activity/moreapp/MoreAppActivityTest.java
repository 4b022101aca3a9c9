/*
 * Checks the more-apps screen against the remote config that SettingActivityTest.fetchConfig loads
 * first. The list shows the config's two apps with their title, text and user count, and each
 * row's install button starts a store intent. The row helper finds a row's view holder in the
 * lv_more_app RecyclerView. The install helper clicks that row's button and returns the intent
 * Robolectric recorded. The second test registers a browser for the web store URL so that the
 * fallback path can be seen.
 */
package com.gallavel.anime.widget.view.activity.moreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.view.activity.setting.SettingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {

    /**
     * Returns the item view at an adapter position; findViewHolderForAdapterPosition gives null
     * for rows not yet laid out, so callers pause after building the activity before calling it.
     */
    private static View row(MoreAppActivity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.lv_more_app)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent install(MoreAppActivity a, int position) {
        row(a, position).findViewById(R.id.btn_install).performClick();
        // getNextStartedActivity consumes the recorded start, so each install call reads only the
        // intent its own click produced.
        return shadowOf(a).getNextStartedActivity();
    }

    // The config's apps are listed; install opens the store page.
    @Test
    public void appsListedAndInstallOpensStore() throws Exception {
        SettingActivityTest.fetchConfig();
        MoreAppActivity a = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        // The condition never holds, so waitFor returns only after its 200 ms limit, giving the
        // list time to fill and lay out.
        StartApp.waitFor(() -> false, 200);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.lv_more_app)).getAdapter().getItemCount());
        View clock = row(a, 0);
        assertEquals("Stub Clock", ((TextView) clock.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("A clock app for tests.", ((TextView) clock.findViewById(R.id.tv_text)).getText().toString());
        assertEquals("12000 users", ((TextView) clock.findViewById(R.id.tv_no_of_user)).getText().toString());
        Intent store = install(a, 0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.stubclock", store.getDataString());
        // The flag is tested with a bit mask because the intent may carry other flags as well.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    // No store app: the web store page opens instead.
    @Test
    public void installWebFallbackWithoutStore() throws Exception {
        SettingActivityTest.fetchConfig();
        Application app = RuntimeEnvironment.getApplication();
        MoreAppActivity a = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        StartApp.waitFor(() -> false, 200);
        String web = "http://play.google.com/store/apps/details?id=com.example.stubnotes";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, an intent that no registered activity resolves cannot be
        // started, so only the web URL registered above has somewhere to go.
        shadowOf(app).checkActivities(true);
        // Position 1 is the config's second app, and its started intent must carry exactly the web
        // URL registered above.
        assertEquals(web, install(a, 1).getDataString());
    }
}
