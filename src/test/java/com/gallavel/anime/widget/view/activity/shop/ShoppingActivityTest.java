/*
 * Robolectric tests for the shopping screen, fed by the stub server. start points the saved
 * shopping config at the server's shop.json, builds the activity and waits until its loading view
 * is gone; row, text, label and explore then read the list rows and the product detail dialog. The
 * tests check prices and sale labels, search that ignores case, the detail carousel and the visit
 * link, and that the detail still works after the activity is recreated. They also check that
 * show_price false hides the cost everywhere, and that an offline start shows a toast but still
 * lists the items fetched before. Some helpers are borrowed from WidgetListActivityTest.
 */
package com.gallavel.anime.widget.view.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.view.activity.widgetlist.WidgetListActivityTest;
import com.github.czy1121.view.CornerLabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShoppingActivityTest {

    /**
     * Built from the ZENI_HOST environment variable, so the visit link asserted below must match
     * whatever host the stub data serves.
     */
    private static final String BASE = "https://" + System.getenv("ZENI_HOST") + "/zeni-cute-battery-widget";

    /** The shopping entry as ConfigFetcher stores it, pointing at the stub server's shop.json. */
    private static ShoppingActivity open(boolean showPrice) throws Exception {
        // Returns only the activity; a test that must recreate the activity calls start to keep
        // the controller.
        return start(showPrice).get();
    }

    private static ActivityController<ShoppingActivity> start(boolean showPrice) throws Exception {
        // The server is started before the config is saved and the activity is built, so
        // data_file_url can be fetched as soon as the activity loads.
        StubServer.start();
        // show_price is written as a bare JSON boolean, true or false, from the argument.
        ConfigManager.getInstance().saveShopping("{\"target\":\"def\",\"data_file_url\":\"" + BASE
                + "/files/shop.json\",\"enable\":true,\"show_price\":" + showPrice + "}");
        ActivityController<ShoppingActivity> controller = Robolectric.buildActivity(ShoppingActivity.class).setup();
        ShoppingActivity a = controller.get();
        // Waits up to 10000 ms for the loading view to hide, which the tests take as the end of
        // the fetch.
        StartApp.waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE, 10000);
        // A condition that never holds turns this into a plain 200 ms wait, giving the list time
        // to bind its rows after loading ends.
        StartApp.waitFor(() -> false, 200);
        return controller;
    }

    private static View row(ShoppingActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.lv_shopping);
        // Only rows that are laid out have a holder; a position with none gives null here and the
        // call throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String label(View row) throws Exception {
        // The corner label's text is read from its private text1 field by reflection.
        Field f = CornerLabelView.class.getDeclaredField("text1");
        f.setAccessible(true);
        return (String) f.get(row.findViewById(R.id.tv_sale));
    }

    private static DialogFragment explore(ShoppingActivity a, int position) throws Exception {
        row(a, position).findViewById(R.id.btn_explore).performClick();
        StartApp.waitFor(() -> false, 200);
        // The detail dialog is looked up by its fragment tag after a short wait, so the fragment
        // transaction has had time to run.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("detail_product");
    }

    // Items from data_file_url with price and sale label, search, detail carousel, visit shop.
    @Test
    public void itemsSearchDetailAndVisit() throws Exception {
        ShoppingActivity a = open(true);
        RecyclerView list = a.findViewById(R.id.lv_shopping);
        // shop.json is expected to hold two items, the hoodie first and the figure second.
        assertEquals(2, list.getAdapter().getItemCount());
        View hoodie = row(a, 0), figure = row(a, 1);
        assertEquals("Stub Hoodie", text(hoodie, R.id.tv_name));
        assertEquals("$25", text(hoodie, R.id.tv_cost));
        assertEquals(View.VISIBLE, hoodie.findViewById(R.id.tv_sale).getVisibility());
        assertEquals("20%", label(hoodie));
        assertEquals(View.GONE, figure.findViewById(R.id.tv_sale).getVisibility());

        // Search box: by origin, then by name, any case; empty shows all.
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search menu item.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The upper-case query matches the figure by its origin, which shows that matching ignores
        // case.
        search.setQuery("KOREA", false);
        StartApp.waitFor(() -> list.getAdapter().getItemCount() == 1, 3000);
        StartApp.waitFor(() -> false, 200);
        assertEquals("Stub Figure", text(row(a, 0), R.id.tv_name));
        // Clearing the filter through the shared helper brings back both items, and it also checks
        // that the worker-thread step alone changes no rows.
        WidgetListActivityTest.filter(list, "", 2);
        search.setQuery("hood", false);
        StartApp.waitFor(() -> list.getAdapter().getItemCount() == 1, 3000);
        StartApp.waitFor(() -> false, 200);
        assertEquals("Stub Hoodie", text(row(a, 0), R.id.tv_name));

        // The "hood" filter leaves the hoodie at position 0, so its detail is the one opened.
        DialogFragment detail = explore(a, 0);
        AlertDialog dialog = (AlertDialog) detail.getDialog();
        assertEquals("Stub Hoodie", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Japan", ((TextView) dialog.findViewById(R.id.tv_origin)).getText().toString());
        assertEquals("$25", ((TextView) dialog.findViewById(R.id.tv_cost)).getText().toString());
        LoopingViewPager pager = dialog.findViewById(R.id.carousel_view);
        assertTrue(pager.getAdapter() instanceof LoopPhotoAdapter);
        // Two indicator dots mean the hoodie has two photos; the pager itself may report many more
        // pages because it loops.
        assertEquals(2, pager.getIndicatorCount());
        assertTrue(pager.getChildCount() > 0);
        assertTrue(pager.getChildAt(0).findViewById(R.id.image) != null);

        // The positive button opens the item's shop page as an ACTION_VIEW intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitFor(() -> false, 100);
        Intent visit = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals(BASE + "/shop/hoodie", visit.getDataString());
    }

    @Test
    public void detailStillVisitsAfterRotation() throws Exception {
        // start is used instead of open because the controller is needed to recreate the activity.
        ActivityController<ShoppingActivity> controller = start(true);
        ShoppingActivity a = controller.get();
        // Position 1 is the figure, because this list has not been filtered.
        explore(a, 1);
        // After the recreate, the dialog is fetched from the new activity's fragment manager; the
        // restored fragment must still show the figure and still act on its button.
        AlertDialog dialog = (AlertDialog) WidgetListActivityTest.dialog(WidgetListActivityTest.rotate(controller), "detail_product").getDialog();
        assertEquals("Stub Figure", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.waitFor(() -> false, 100);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
    }

    // show_price false hides the cost in the list and the detail; offline -> toast and the cached file is still shown.
    @Test
    public void hiddenPriceAndOfflineCache() throws Exception {
        ShoppingActivity a = open(false);
        // With show_price false, the row keeps its cost view but hides it.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.tv_cost).getVisibility());
        AlertDialog dialog = (AlertDialog) explore(a, 1).getDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cost).getVisibility());

        Context ctx = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to the app.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The second open saves the same config again and builds a fresh activity while offline.
        ShoppingActivity offline = open(false);
        assertEquals(ctx.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Both items are still listed, coming from the file that the first, online open stored.
        assertEquals(2, ((RecyclerView) offline.findViewById(R.id.lv_shopping)).getAdapter().getItemCount());
    }
}
