package com.gallavel.anime.widget.core.widget;

import static com.gallavel.anime.widget.SplashLaunchTest.battery;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.SplashLaunchTest;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.core.battery.ServiceUtil;
import com.gallavel.anime.widget.core.model.ActiveWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/**
 * Home-screen widgets. The bar's fill colour in the pushed bitmap tells which level's image
 * was drawn (stub widgets: levels 0, 30, 60, each with its own colour).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {

    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() {
        // A fresh Glide, so a first image load completes later (not from memory) and is pushed by the callback.
        Glide.tearDown();
    }

    @Test
    public void placedWidgetsDrawActiveWidgetRedrawAndForgetDeleted() throws Exception {
        SplashLaunchTest.loadData();
        WidgetUtil.setDBActiveWidgetID(2);
        // Ocean at 80 %: its level-60 image with the bar, pushed once Glide has it.
        battery(app, 80, DISCHARGING);
        int normal = host.createWidget(MyWidgetProvider.class, R.layout.item_widget);
        assertBound(WidgetUtil.getListActiveNormalWidget(), normal);
        assertEquals(Color.parseColor("#90CAF9"), drawn(normal));
        // 50 %: the level-30 image.
        battery(app, 50, DISCHARGING);
        int small = host.createWidget(MySmallWidgetProvider.class, R.layout.item_widget);
        assertBound(WidgetUtil.getListActiveSmallWidget(), small);
        assertEquals(Color.parseColor("#1E88E5"), drawn(small));

        // Redraw on UPDATE_WIDGET: 20 % gives the level-0 image for both.
        battery(app, 20, DISCHARGING);
        ServiceUtil.forceUpdateWidget(app);
        int level0 = Color.parseColor("#0D47A1");
        StartApp.waitFor(() -> bar(normal) == level0 && bar(small) == level0, 10000);
        assertEquals(level0, bar(normal));
        assertEquals(level0, bar(small));

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, MyWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, normal));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, WidgetUtil.getListActiveNormalWidget().size());
        assertEquals(1, WidgetUtil.getListActiveSmallWidget().size());
    }

    private static void assertBound(List<ActiveWidget> widgets, int id) {
        assertEquals(1, widgets.size());
        assertEquals(id, widgets.get(0).id);
        assertEquals(2, widgets.get(0).dbWidgetID);
    }

    @Test
    public void levelPicksHighestThresholdStrictlyBelow() throws Exception {
        SplashLaunchTest.loadData();
        // Sakura (active by default): 0 #E53935, 30 #FB8C00, 60 #43A047. At the lowest level nothing is drawn.
        battery(app, 0, DISCHARGING);
        int id = host.createWidget(MyWidgetProvider.class, R.layout.item_widget);
        StartApp.waitFor(() -> false, 1500);
        assertEquals(0, bar(id));
        assertEquals(Color.parseColor("#E53935"), barAt(id, 30));
        assertEquals(Color.parseColor("#FB8C00"), barAt(id, 60));
    }

    private int barAt(int id, int level) throws Exception {
        battery(app, level, DISCHARGING);
        MyWidgetProvider.updateAll(app);
        return drawn(id);
    }

    /** The bar colour once it changes (the image load ends), within 10 s. */
    private int drawn(int id) throws Exception {
        int before = bar(id);
        StartApp.waitFor(() -> bar(id) != before, 10000);
        return bar(id);
    }

    /** Fill colour of the level bar under the widget's pushed image, 0 when no bitmap was pushed. */
    private int bar(int id) {
        Drawable drawable = ((ImageView) host.getViewFor(id).findViewById(R.id.image)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The image is 128 px wide; the 64 x 16 bar sits centred at the bottom, filled from its left.
        return bitmap.getPixel(32 + 12, bitmap.getHeight() - 8);
    }
}
