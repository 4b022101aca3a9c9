/*
 * Exercises the live wallpaper list over data loaded by WidgetListActivityTest.loadData. It covers
 * the default newest-first order, the new and diamond markers, tag search, the three sort modes
 * picked from SortBottomSheet, a sort sheet that survives rotation, and the offline case. Rows are
 * identified by clicking each one and reading the tags of the Photo carried in the
 * ShowLiveWallpaperActivity intent it starts. The sort helper clicks a sheet row, checks the
 * sort_type preference, then waits for the activity to install a new adapter. Premium is shared
 * through SharedPreferenceUtil, so setting it partway through a test changes the markers on the
 * same rows.
 */
package com.gallavel.anime.widget.view.activity.photolist;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.core.model.Photo;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.live.ShowLiveWallpaperActivity;
import com.gallavel.anime.widget.view.activity.widgetlist.WidgetListActivityTest;
import com.gallavel.anime.widget.view.dialog.SortBottomSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Live wallpaper list. */
@RunWith(RobolectricTestRunner.class)
public class PhotoListActivityTest {

    /**
     * Loading is asynchronous, so this waits up to 5 s for an adapter with three laid-out
     * children, one per photo in the loaded data.
     */
    private static PhotoListActivity open() throws Exception {
        WidgetListActivityTest.loadData();
        PhotoListActivity a = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        StartApp.waitFor(() -> a.mLvPhoto.getAdapter() != null && a.mLvPhoto.getChildCount() == 3, 5000);
        return a;
    }

    private static View row(RecyclerView rv, int pos) throws Exception {
        // Polls because a newly installed adapter may not have laid this row out yet, and until
        // then findViewHolderForAdapterPosition returns null.
        StartApp.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null, 2000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Tags of the rows in order, read from the photo each row opens. */
    private static List<String> tags(PhotoListActivity a) throws Exception {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < a.mLvPhoto.getAdapter().getItemCount(); i++) {
            // A click starts the wallpaper screen rather than changing the list, and reading the
            // next started activity consumes that intent so the following iteration sees its own
            // row's.
            row(a.mLvPhoto, i).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ShowLiveWallpaperActivity.class.getName(), next.getComponent().getClassName());
            tags.add(((Photo) next.getParcelableExtra("extra_photo")).getTags());
        }
        return tags;
    }

    private static void sort(PhotoListActivity a, int rowId, int type) throws Exception {
        // The adapter is captured before the click because a re-sort is detected by the activity
        // installing a different adapter object, not by a change in item count, which sorting by
        // age leaves the same.
        RecyclerView.Adapter<?> before = a.mLvPhoto.getAdapter();
        a.findViewById(R.id.btn_sort).performClick();
        SortBottomSheet sheet = (SortBottomSheet) WidgetListActivityTest.dialog(a, "sort_type");
        sheet.getView().findViewById(rowId).performClick();
        // The sheet stores its choice under sort_type; as the tests call it, row_oldest gives 1,
        // row_random 2 and row_lock 3.
        assertEquals(type, SharedPreferenceUtil.getInstance().getInt("sort_type", -1));
        StartApp.waitFor(() -> a.mLvPhoto.getAdapter() != before, 5000);
        // The fixed pause lets the new adapter lay out its rows before tags() starts clicking
        // them.
        StartApp.waitFor(() -> false, 200);
    }

    @Test
    public void listsNewestFirstWithNewLabelAndSearchesByTag() throws Exception {
        PhotoListActivity a = open();
        assertEquals(View.GONE, a.mLoadInitProgressBar.getVisibility());
        // Newest first puts the pink photo on top, and only that row carries the new label, while
        // only the gold one at the bottom shows the diamond.
        assertEquals(Arrays.asList("pink,cute,sakura", "teal,ocean,anime", "gold,night,anime"), tags(a));
        assertEquals(View.VISIBLE, row(a.mLvPhoto, 0).findViewById(R.id.label_new).getVisibility());
        assertEquals(View.GONE, row(a.mLvPhoto, 1).findViewById(R.id.label_new).getVisibility());
        assertEquals(View.GONE, row(a.mLvPhoto, 0).findViewById(R.id.ic_diamond).getVisibility());
        assertEquals(View.VISIBLE, row(a.mLvPhoto, 2).findViewById(R.id.ic_diamond).getVisibility());

        // Search ignores case: the uppercase query OCEAN still finds the row tagged ocean.
        a.mSearchView.setText("OCEAN");
        StartApp.waitFor(() -> a.mLvPhoto.getAdapter().getItemCount() == 1, 3000);
        assertEquals(Arrays.asList("teal,ocean,anime"), tags(a));
        // Clearing the search text must bring back all three rows.
        WidgetListActivityTest.filter(a.mLvPhoto, "", 3);
    }

    @Test
    public void sortsOldestRandomAndLockedMarkedUnlessPremium() throws Exception {
        PhotoListActivity a = open();
        sort(a, R.id.row_oldest, 1);
        assertEquals(Arrays.asList("gold,night,anime", "teal,ocean,anime", "pink,cute,sakura"), tags(a));
        sort(a, R.id.row_random, 2);
        // Random order is compared as sets, so only which photos appear is checked, not their
        // order.
        assertEquals(new HashSet<>(Arrays.asList("gold,night,anime", "teal,ocean,anime", "pink,cute,sakura")), new HashSet<>(tags(a)));
        sort(a, R.id.row_lock, 3);
        // Lock sort keeps only locked photos: the gold one is the single match, and it keeps its
        // diamond while the user is not premium.
        assertEquals(Arrays.asList("gold,night,anime"), tags(a));
        assertEquals(View.VISIBLE, row(a.mLvPhoto, 0).findViewById(R.id.ic_diamond).getVisibility());
        SharedPreferenceUtil.getInstance().setPremium(true);
        // The same sort is run again after premium is set so that a fresh adapter reads the flag;
        // the locked row stays listed but loses its diamond.
        sort(a, R.id.row_lock, 3);
        assertEquals(Arrays.asList("gold,night,anime"), tags(a));
        assertEquals(View.GONE, row(a.mLvPhoto, 0).findViewById(R.id.ic_diamond).getVisibility());
    }

    @Test
    public void sortSheetStillSortsAfterRotation() throws Exception {
        WidgetListActivityTest.loadData();
        ActivityController<PhotoListActivity> controller = Robolectric.buildActivity(PhotoListActivity.class).setup();
        controller.get().findViewById(R.id.btn_sort).performClick();
        WidgetListActivityTest.dialog(controller.get(), "sort_type");
        // rotate recreates the activity through the controller, and the sheet found again by its
        // tag must now set the sort for the new instance.
        PhotoListActivity a = WidgetListActivityTest.rotate(controller);
        WidgetListActivityTest.dialog(a, "sort_type").getView().findViewById(R.id.row_oldest).performClick();
        assertEquals(1, SharedPreferenceUtil.getInstance().getInt("sort_type", -1));
    }

    @Test
    public void offlineShowsToastAndNoList() {
        Context app = RuntimeEnvironment.getApplication();
        // With a null active network the activity toasts no_internet, never sets an adapter and
        // leaves the initial progress bar showing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PhotoListActivity a = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(a.mLvPhoto.getAdapter());
        assertEquals(View.VISIBLE, a.mLoadInitProgressBar.getVisibility());
    }
}
