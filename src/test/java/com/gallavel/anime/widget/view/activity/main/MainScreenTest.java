/*
 * Robolectric tests of MainActivity. They cover the active widget's name, pinning widgets through
 * the "add_widget" dialog, which waits for images to load, the "update_app" dialog rules, the
 * "request_permission" overlay dialog, and dialogs that survive rotation. Each test starts the
 * stub server, with overlay permission granted unless the test turns it off. pin() taps add, waits
 * for the dialog, taps one row and returns the pinned count that pinned() reads from
 * AppWidgetManager. dialog() finds a dialog fragment by its tag.
 */
package com.gallavel.anime.widget.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.SplashLaunchTest;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.model.BatteryModel;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.core.widget.MySmallWidgetProvider;
import com.gallavel.anime.widget.core.widget.MyWidgetProvider;
import com.gallavel.anime.widget.core.widget.WidgetUtil;
import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.setting.SettingActivity;
import com.gallavel.anime.widget.view.activity.widgetlist.WidgetListActivity;
import com.gallavel.anime.widget.view.activity.widgetlist.WidgetListActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import stub.StubServer;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs before each test, so every MainActivity built after it sees the server and the
     * permission.
     */
    @Before
    public void setUp() {
        StubServer.start();
        // Granting overlays keeps the permission dialog away in tests that do not ask for it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void showsActiveWidgetPinsItAndOpensScreens() throws Exception {
        SplashLaunchTest.loadData();
        // Widget 2 of the stub data, whose name is "Ocean".
        WidgetUtil.setDBActiveWidgetID(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without pin support in the shadow, the add dialog's rows would pin nothing.
        shadowOf(AppWidgetManager.getInstance(main)).setRequestPinAppWidgetSupported(true);
        assertEquals("Ocean", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("request_permission"));

        // Pinning the small widget adds one small widget and no normal one.
        assertEquals(1, pin(main, R.id.tv_add_small_widget, MySmallWidgetProvider.class));
        assertEquals(0, pinned(main, MyWidgetProvider.class));
        assertEquals(1, pin(main, R.id.tv_add_normal_widget, MyWidgetProvider.class));

        main.findViewById(R.id.btn_widget).performClick();
        assertEquals(WidgetListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps add, then the dialog row once the images have loaded; returns the provider's pinned count. */
    private int pin(MainActivity main, int row, Class<?> provider) throws Exception {
        main.findViewById(R.id.btn_apply).performClick();
        // The dialog opens only after the widget images have loaded, so this waits up to 10 s.
        StartApp.waitFor(() -> dialog(main, "add_widget") != null, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the dialog's views be ready before the row is tapped.
        dialog(main, "add_widget").getDialog().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a row dismisses the dialog.
        assertNull(dialog(main, "add_widget"));
        return pinned(main, provider);
    }

    private static int pinned(MainActivity main, Class<?> provider) {
        // The widget ids AppWidgetManager holds for the provider. Each pin adds one.
        return AppWidgetManager.getInstance(main).getAppWidgetIds(new ComponentName(main, provider)).length;
    }

    private static DialogFragment dialog(MainActivity main, String tag) {
        // Null when no fragment has the tag.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void addWidgetWaitsForLoadedImages() throws Exception {
        // Nothing in the database yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_apply).performClick();
        // With an empty database there is nothing to load, so the toast asks the user to wait.
        assertEquals(main.getString(R.string.toast_wait_widget_load), ShadowToast.getTextOfLatestToast());

        // A stored widget whose image the server lacks.
        ShadowToast.reset();
        // A path that the stub server does not have, so loading this image fails.
        String missing = "https://" + Protector.getHost() + "/zeni-cute-battery-widget/files/missing.png";
        // Widget 9, with a single level-0 image at the missing URL.
        DBHelper.getInstance().insertWidget(new MyWidget(9, "Broken", "Cute",
                new ArrayList<>(Collections.singletonList(new BatteryModel(0, "#000000", missing))), "2024-01-01", 0));
        WidgetUtil.setDBActiveWidgetID(9);
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.findViewById(R.id.btn_apply).performClick();
        // The failed load ends with the same toast, and no add dialog.
        StartApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(other.getString(R.string.toast_wait_widget_load), ShadowToast.getTextOfLatestToast());
        assertNull(dialog(other, "add_widget"));
    }

    @Test
    public void updateDialogOnlyForEnabledNewerVersionNotMuted() {
        // The update entry. Only enable and versionCode vary between the cases below.
        String update = "{\"enable\":%s,\"versionCode\":%d,\"versionName\":\"1.7\",\"title\":\"New version\",\"message\":\"Please update\"}";
        // Disabled: no dialog, even at the newer version 7.
        ConfigManager.getInstance().saveUpdate(String.format(update, false, 7));
        assertNull(dialog(Robolectric.buildActivity(MainActivity.class).setup().get(), "update_app"));
        // Enabled at version 6 shows nothing, while 7 below does, so the dialog needs a
        // versionCode above 6.
        ConfigManager.getInstance().saveUpdate(String.format(update, true, 6));
        assertNull(dialog(Robolectric.buildActivity(MainActivity.class).setup().get(), "update_app"));

        ConfigManager.getInstance().saveUpdate(String.format(update, true, 7));
        DialogFragment dialog = dialog(Robolectric.buildActivity(MainActivity.class).setup().get(), "update_app");
        assertNotNull(dialog);
        // "Don't ask again", then cancel: the next start shows none.
        ((CheckBox) dialog.getDialog().findViewById(R.id.ckb_ask_again)).setChecked(true);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling with the box ticked stores false under "update_app_noti".
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPreferenceUtil.getInstance().getBoolean("update_app_noti", true));
        // With that flag false, a new screen skips the dialog even though the entry still
        // qualifies.
        assertNull(dialog(Robolectric.buildActivity(MainActivity.class).setup().get(), "update_app"));
    }

    @Test
    public void dialogsStillActAfterRotation() throws Exception {
        SplashLaunchTest.loadData();
        // Overlay not allowed, so the permission dialog also appears here.
        ShadowSettings.setCanDrawOverlays(false);
        ConfigManager.getInstance().saveUpdate("{\"enable\":true,\"versionCode\":7,\"versionName\":\"1.7\",\"title\":\"New\",\"message\":\"Update\"}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = controller.get();
        shadowOf(AppWidgetManager.getInstance(old)).setRequestPinAppWidgetSupported(true);
        old.findViewById(R.id.btn_apply).performClick();
        StartApp.waitFor(() -> dialog(old, "add_widget") != null, 10000);
        // Recreates the activity as a rotation would. The add dialog is kept.
        MainActivity main = WidgetListActivityTest.rotate(controller);
        // The kept dialog still pins, through the new activity.
        dialog(main, "add_widget").getDialog().findViewById(R.id.tv_add_small_widget).performClick();
        assertEquals(1, pinned(main, MySmallWidgetProvider.class));

        // The rotated screen opens its own permission and update dialogs too; the kept ones still act.
        int opened = 0;
        // Each permission or update dialog's positive button must start an activity.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if ("request_permission".equals(f.getTag()) || "update_app".equals(f.getTag())) {
                ((AlertDialog) ((DialogFragment) f).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                opened += shadowOf(main).getNextStartedActivity() != null ? 1 : 0;
            }
        }
        // Four activities started, two for each tag.
        assertEquals(4, opened);
    }

    @Test
    public void asksForOverlayPermissionWhenNotAllowed() {
        // Overlay drawing is not allowed, so the main screen asks for it.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = dialog(main, "request_permission");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent points at this app's own package.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }
}
