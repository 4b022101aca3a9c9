/*
 * Robolectric tests for the widget list screen and for importing widget zips, run on data loaded
 * from the stub server. loadData fills the database with three widgets before a test builds the
 * activity; the row, name and search helpers read the RecyclerView, and dialog, accept and rotate
 * drive the confirm dialogs by fragment tag across recreation. dialog, accept, rotate, filter and
 * loadData are public statics that other screen tests reuse. The tests cover listing, search and
 * filter, picking a widget, unlocking with coins or through the premium screen, removal and the
 * choice of the next active widget, opening the download site, and importing a zip or rejecting a
 * bad one. State carries between steps inside a test through the DBHelper and SharedPreferenceUtil
 * singletons.
 */
package com.gallavel.anime.widget.view.activity.widgetlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.core.battery.AddWidgetFromFileTask;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.database.DataLoaderTask;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.core.widget.WidgetUtil;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.main.MainActivity;
import com.gallavel.anime.widget.view.activity.premium.PremiumActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Widget list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetListActivityTest {

    /** Loads widgets and wallpapers from the stub server into the DB, as the splash does, and waits for the default charging video. */
    public static void loadData() throws Exception {
        // The stub server must be running before DataLoaderTask fetches anything.
        StubServer.start();
        // A one-slot array lets the callback lambda set the flag, since a captured local variable
        // cannot be reassigned.
        boolean[] done = {false};
        new DataLoaderTask(RuntimeEnvironment.getApplication(), () -> done[0] = true).execute();
        // Waits up to 20000 ms for both the loader callback and a saved charging_wallpaper; the
        // wallpaper pref may arrive after the callback, so both must be checked.
        StartApp.waitFor(() -> done[0] && !SharedPreferenceUtil.getInstance().getString("charging_wallpaper", "").isEmpty(), 20000);
        assertTrue(done[0]);
        // The stub data is expected to yield exactly three widgets; the tests below rely on their
        // order and on ids 1 to 3.
        assertEquals(3, DBHelper.getInstance().getWidgetList().size());
    }

    /** The shown dialog fragment with this tag, after pending transactions ran. */
    public static DialogFragment dialog(androidx.fragment.app.FragmentActivity a, String tag) {
        // Idling the main looper first runs pending fragment transactions, so a dialog that has
        // just been shown can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses the positive button of the AlertDialog shown under this tag. */
    public static void accept(androidx.fragment.app.FragmentActivity a, String tag) {
        ((AlertDialog) dialog(a, tag).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets any work the button posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates the activity as a rotation does; returns the new one. */
    public static <T extends Activity> T rotate(ActivityController<T> controller) {
        // recreate destroys this activity and builds a new one under the same controller; views
        // and references taken from the old instance no longer belong to the shown screen.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Filters the list. The filtering step, which runs on the filter's worker thread, leaves the shown rows alone; publishing the result changes them. */
    public static void filter(RecyclerView rv, String text, int count) throws Exception {
        // The count before filtering is kept so it can be compared after the direct filtering
        // step.
        int all = rv.getAdapter().getItemCount();
        Filter filter = ((Filterable) rv.getAdapter()).getFilter();
        // performFiltering is protected, so it is reached by reflection and called on the test
        // thread, without publishing results.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        performFiltering.invoke(filter, text);
        // The rows must be unchanged after that step, which shows the adapter only swaps its data
        // when results are published.
        assertEquals(all, rv.getAdapter().getItemCount());
        filter.filter(text);
        // The assert runs right after filter returns, so it expects the published result to be in
        // place by then.
        assertEquals(count, rv.getAdapter().getItemCount());
    }

    private WidgetListActivity open() throws Exception {
        loadData();
        // The data is loaded first so the activity reads a filled database when it is built.
        return Robolectric.buildActivity(WidgetListActivity.class).setup().get();
    }

    private static View row(RecyclerView rv, int pos) throws Exception {
        // Scrolling first makes the row get laid out; the wait of up to 2000 ms covers the layout
        // pass that creates its holder.
        rv.scrollToPosition(pos);
        StartApp.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null, 2000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String name(RecyclerView rv, int pos) throws Exception {
        return ((TextView) row(rv, pos).findViewById(R.id.tv_name)).getText().toString();
    }

    private static void search(WidgetListActivity a, String text, int count) throws Exception {
        // Typing into the search field triggers the filter; the wait of up to 3000 ms lets the
        // filter publish its result before the count is checked.
        a.mSearchView.setText(text);
        StartApp.waitFor(() -> a.lvWidget.getAdapter().getItemCount() == count, 3000);
        assertEquals(count, a.lvWidget.getAdapter().getItemCount());
    }

    @Test
    public void listsSearchesAndPicksWidget() throws Exception {
        WidgetListActivity a = open();
        RecyclerView rv = a.lvWidget;
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Night", name(rv, 0));
        // The first widget is locked, so its lock button is visible, while the second is free.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.btn_lock).getVisibility());
        assertEquals("Ocean", name(rv, 1));
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.btn_lock).getVisibility());
        assertEquals("Sakura", name(rv, 2));

        // The upper-case query keeps two of the three widgets, Night and Ocean.
        search(a, "ANIME", 2);
        assertEquals("Night", name(rv, 0));
        assertEquals("Ocean", name(rv, 1));
        // The "oce" filter narrows the list to Ocean alone, so the click on row 0 picks it.
        filter(rv, "oce", 1);
        row(rv, 0).performClick();
        // Picking Ocean makes widget id 2 active.
        assertEquals(2, WidgetUtil.getDBActiveWidgetID());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal NEW_TASK plus CLEAR_TASK exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void unlockLockedWidgetByCoinsOrPremium() throws Exception {
        WidgetListActivity a = open();
        SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance();
        // 19 coins is one short of the unlock price; the later steps show the price is 20, since
        // 19 plus 6 is 25 and 5 coins are left after the unlock.
        prefs.addCoins(19);

        // Row 0 is Night, the locked widget with id 3, and clicking it shows the unlock dialog.
        row(a.lvWidget, 0).performClick();
        dialog(a, "unlock_widget").getDialog().findViewById(R.id.btn_unlock_by_coin).performClick();
        assertEquals(a.getString(R.string.not_enough_coin), ShadowToast.getTextOfLatestToast());
        assertEquals(19, prefs.getCoins());
        // A failed coin unlock leaves both the coin count and the lock flag unchanged.
        assertEquals(1, DBHelper.getInstance().getWidgetById(3).lock);

        row(a.lvWidget, 0).performClick();
        dialog(a, "unlock_widget").getDialog().findViewById(R.id.btn_premium_plan).performClick();
        // The premium button opens PremiumActivity rather than unlocking the widget.
        assertEquals(PremiumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        prefs.addCoins(6);
        row(a.lvWidget, 0).performClick();
        dialog(a, "unlock_widget").getDialog().findViewById(R.id.btn_unlock_by_coin).performClick();
        assertEquals(a.getString(R.string.widget_unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs.getCoins());
        assertEquals(0, DBHelper.getInstance().getWidgetById(3).lock);
        // A successful coin unlock starts no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        // One card per widget once animations end (no old locked card left behind), and the coins left shown.
        StartApp.waitFor(() -> false, 1000);
        // After a 1000 ms wait for animations, the RecyclerView must hold exactly three child
        // views.
        assertEquals(3, a.lvWidget.getChildCount());
        assertEquals("5", a.tvCoin.getText().toString());
    }

    @Test
    public void removesWidgetAndOpensDownloadSite() throws Exception {
        WidgetListActivity a = open();
        // Ocean, id 2, is made active so that removing it forces a new active widget to be chosen.
        WidgetUtil.setDBActiveWidgetID(2);
        row(a.lvWidget, 1).findViewById(R.id.btn_remove).performClick();
        accept(a, "remove_widget");
        assertNull(DBHelper.getInstance().getWidgetById(2));
        assertEquals(2, a.lvWidget.getAdapter().getItemCount());
        // With ids 1 and 3 left, the highest, 3, becomes active.
        assertEquals(3, WidgetUtil.getDBActiveWidgetID());
        // The active one has the highest id: the highest one left becomes active.
        row(a.lvWidget, 0).findViewById(R.id.btn_remove).performClick();
        accept(a, "remove_widget");
        // Removing the active widget 3 leaves id 1, which becomes active.
        assertEquals(1, WidgetUtil.getDBActiveWidgetID());

        a.fabDownload.performClick();
        accept(a, "download_widget");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The download dialog's positive button opens the widget_site URL from resources.
        assertEquals(a.getString(R.string.widget_site), next.getDataString());
    }

    @Test
    public void confirmDialogsStillActAfterRotation() throws Exception {
        loadData();
        ActivityController<WidgetListActivity> controller = Robolectric.buildActivity(WidgetListActivity.class).setup();
        WidgetListActivity a = controller.get();
        row(a.lvWidget, 1).findViewById(R.id.btn_remove).performClick();
        // The removal is confirmed on the recreated activity, so the dialog must still act after
        // the rotation.
        accept(rotate(controller), "remove_widget");
        assertNull(DBHelper.getInstance().getWidgetById(2));

        controller.get().fabDownload.performClick();
        accept(rotate(controller), "download_widget");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        controller.get().fabAdd.performClick();
        accept(rotate(controller), "add_widget");
        // The add dialog launches a chooser for a result; the import test below shows it wraps a
        // GET_CONTENT request.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void importsWidgetZipFromFile() throws Exception {
        WidgetListActivity a = open();
        File zip = new File(a.getCacheDir(), "pick.zip");
        // The zip comes from the stub server's data folder and is copied into the cache folder, so
        // the picker result can be given as a file Uri.
        FileUtils.copyFile(new File("stubs/server/data/files/widget.zip"), zip);

        a.fabAdd.performClick();
        accept(a, "add_widget");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The chooser carries the real GET_CONTENT request in its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Delivering RESULT_OK with the file Uri plays the role of the user picking the zip.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        // Waits up to 5000 ms for the import to add a fourth row.
        StartApp.waitFor(() -> a.lvWidget.getAdapter().getItemCount() == 4, 5000);

        // The imported widget gets id 4, the next id after the three loaded ones.
        MyWidget added = DBHelper.getInstance().getWidgetById(4);
        assertEquals("Stub Import", added.getName());
        assertEquals("Imported", added.category);
        assertEquals(2, added.widgets.size());
        assertEquals(50, added.widgets.get(1).level);
        assertTrue(new File(added.widgets.get(1).image).isFile());
        // The image path must point to an existing file under the app's files folder, so extracted
        // images are stored inside app storage.
        assertTrue(added.widgets.get(1).image.startsWith(a.getFilesDir().getAbsolutePath()));
    }

    @Test
    public void importRejectsPathsOutsideThePackAndZipWithoutConfig() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // %s is the image path of the single widget entry, so each case below can put a different
        // path there.
        String config = "{\"name\":\"Bad\",\"category\":\"X\",\"widgets\":[{\"level\":0,\"color\":\"#000000\",\"image\":\"%s\"}]}";
        // a zip entry that climbs out of the extraction folder
        File slip = zip(ctx, "slip.zip", "pack/config.json", String.format(config, "0.png"), "pack/0.png", "x", "../evil.png", "x");
        assertTrue(importFails(ctx, slip));
        // The file must not exist, so the bad entry was not written even though the import failed.
        assertFalse(new File(ctx.getFilesDir(), "evil.png").exists());
        // config.json pointing an image outside the pack
        File outside = zip(ctx, "outside.zip", "pack/config.json", String.format(config, "../../tmp.widget"));
        assertTrue(importFails(ctx, outside));
        File noConfig = zip(ctx, "noconfig.zip", "pack/0.png", "x");
        assertTrue(importFails(ctx, noConfig));
        // This test never calls loadData, so the list is expected to stay empty when none of the
        // three imports added a widget.
        assertTrue(DBHelper.getInstance().getWidgetList().isEmpty());
    }

    private static File zip(Context ctx, String name, String... entries) throws Exception {
        File file = new File(ctx.getCacheDir(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // entries alternates entry name and content, so an odd count would index past the end
            // of the array.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // Contents are written as UTF-8 bytes.
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /** Runs the import; true when it reported one failure and no success. */
    private static boolean importFails(Context ctx, File zip) throws Exception {
        // Imports extract into a folder named by the second; clear earlier ones so cases stay apart.
        for (File f : ctx.getFilesDir().listFiles()) {
            // Only folders whose name is exactly fourteen digits are removed, so other files under
            // the files folder are left in place.
            if (f.getName().matches("\\d{14}")) FileUtils.deleteDirectory(f);
        }
        // Collects every callback, so the check below also catches a success or more than one
        // report.
        List<String> result = new ArrayList<>();
        AddWidgetFromFileTask task = new AddWidgetFromFileTask(ctx, Uri.fromFile(zip), new AddWidgetFromFileTask.Listener() {
            @Override
            public void OnAddSuccess(MyWidget myWidget) {
                result.add("success");
            }

            @Override
            public void OnAddFail(String err) {
                result.add("fail");
            }
        });
        task.execute();
        // Waits up to 5000 ms for the task to reach FINISHED, so its callbacks have had time to
        // run.
        StartApp.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED, 5000);
        // True only for exactly one "fail" entry; no callback, a success, or two failures all give
        // false.
        return result.equals(Collections.singletonList("fail"));
    }
}
