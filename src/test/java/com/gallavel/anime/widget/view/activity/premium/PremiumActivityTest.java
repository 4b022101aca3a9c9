/*
 * Covers the premium screen: a pager with a Subscription page and a Coins page, purchase flows
 * through the BillingManager singleton when no store is reachable, the handling of confirmed
 * purchases, and the daily reward-ad limit. setUp enables ads, initialises BillingManager with the
 * application and pauses 300 ms before building the activity, so the pages are created after init
 * has run. tearDown destroys the activity and enables ads again. Purchases are built from JSON by
 * the purchase helper and passed either to BillingManager.onPurchasesUpdated or straight to each
 * page's OnPurchaseSuccess. Coins, premium and the per-day ad counter are read back from
 * SharedPreferenceUtil.
 */
package com.gallavel.anime.widget.view.activity.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.StartApp;
import com.gallavel.anime.widget.billing.BillingManager;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.google.android.material.tabs.TabLayout;
import com.otaku.ad.waterfall.AdsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    private ActivityController<PremiumActivity> controller;
    private PremiumActivity activity;

    @Before
    public void setUp() throws Exception {
        AdsManager.getInstance().enableAd();
        // As the splash does: the real client finds no store here.
        BillingManager.getInstance().init(RuntimeEnvironment.getApplication());
        // A fixed pause so that init's connection attempt has run before the pages ask for prices.
        StartApp.waitFor(() -> false, 300);
        controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Unregisters the fragments' billing callbacks from the singleton.
        controller.destroy();
        AdsManager.getInstance().enableAd();
    }

    /**
     * The tests read getView() on what getItem returns, so the adapter must hand back the
     * fragments it attached, not new ones.
     */
    private Fragment page(int i) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((PremiumPagerAdapter) pager.getAdapter()).getItem(i);
    }

    /**
     * Builds a Purchase from its JSON form and a signature; only productId and the matching
     * purchaseToken vary with the product argument.
     */
    private static Purchase purchase(String product) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.gallavel.anime.widget\",\"productId\":\""
                + product + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok-" + product
                + "\",\"acknowledged\":false}", "sig");
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    // Two tabs; without a store no price arrives and buying a plan or pack fails unpaid.
    @Test
    public void tabsPricesAndUnpaidPurchase() {
        TabLayout tabs = activity.findViewById(R.id.tab_bar);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Subscription", tabs.getTabAt(0).getText().toString());
        assertEquals("Coins", tabs.getTabAt(1).getText().toString());
        // An empty SKU result map means no prices were loaded, which is why both cost labels show
        // "-".
        assertTrue(BillingManager.getInstance().getSkuResultMap().isEmpty());
        Fragment subs = page(0), coins = page(1);
        assertEquals("-", text(subs, R.id.tv_premium_1_cost));
        assertEquals("-", text(coins, R.id.tv_coins_10_cost));
        int before = SharedPreferenceUtil.getInstance().getCoins();

        // Without a store the purchase attempt fails, and idling the main looper lets the posted
        // unknown_error toast appear.
        subs.getView().findViewById(R.id.btn_premium_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        coins.getView().findViewById(R.id.btn_coins_10).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferenceUtil.getInstance().isPermium());
        assertEquals(before, SharedPreferenceUtil.getInstance().getCoins());
        // A failed purchase leaves the screen open, unlike a granted plan, which closes it.
        assertFalse(activity.isFinishing());
    }

    // A purchase reported by the store goes to consume/acknowledge, which the missing store refuses:
    // nothing is granted. A cancel is silent, other errors toast.
    @Test
    public void purchaseUpdatesWithoutStoreGrantNothing() throws Exception {
        int before = SharedPreferenceUtil.getInstance().getCoins();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // An OK update with a coin pack sends the purchase on to be consumed, which fails here, so
        // unknown_error is toasted and no coins are added.
        BillingManager.getInstance().onPurchasesUpdated(ok, Collections.singletonList(purchase("30_coins")));
        StartApp.waitFor(() -> false, 300);
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // A plan such as vip_1 goes to acknowledge instead; that fails too, so neither coins nor
        // premium change.
        BillingManager.getInstance().onPurchasesUpdated(ok, Collections.singletonList(purchase("vip_1")));
        StartApp.waitFor(() -> false, 300);
        assertEquals(before, SharedPreferenceUtil.getInstance().getCoins());
        assertFalse(SharedPreferenceUtil.getInstance().isPermium());
        assertFalse(activity.isFinishing());

        // Clearing the recorded toasts lets shownToastCount count only what the cancel produces.
        ShadowToast.reset();
        BillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // USER_CANCELED with a null purchase list shows no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
        BillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // A general ERROR with a null list does toast unknown_error.
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    // The screens' handling of a confirmed purchase (the callback BillingManager calls after a
    // successful consume/acknowledge): a pack adds its coins, a plan sets premium and closes.
    @Test
    public void confirmedPurchaseGrantsCoinsOrPremium() throws Exception {
        // BillingManager hands each purchase to both pages: a coin pack adds coins only, a plan sets premium only.
        int before = SharedPreferenceUtil.getInstance().getCoins();
        ((SubscriptionFragment) page(0)).OnPurchaseSuccess(purchase("30_coins"));
        ((BuyCoinsFragment) page(1)).OnPurchaseSuccess(purchase("30_coins"));
        // Both pages receive the 30_coins purchase, but only the coins page acts on it: the
        // balance rises by 30 and the toast names the amount.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 30, SharedPreferenceUtil.getInstance().getCoins());
        assertEquals("You got 30 coins", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferenceUtil.getInstance().isPermium());

        ((SubscriptionFragment) page(0)).OnPurchaseSuccess(purchase("vip_12"));
        ((BuyCoinsFragment) page(1)).OnPurchaseSuccess(purchase("vip_12"));
        // For vip_12 the subscription page sets premium and finishes the activity, while the
        // balance stays at before + 30, so the coins page ignored the plan.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferenceUtil.getInstance().isPermium());
        assertEquals(before + 30, SharedPreferenceUtil.getInstance().getCoins());
        assertTrue(activity.isFinishing());
    }

    // A reward ad gives 2 coins, at most 5 a day (counted under today's date); a new day starts over.
    @Test
    public void rewardAdFiveADay() {
        Fragment coins = page(1);
        int before = SharedPreferenceUtil.getInstance().getCoins();
        // Each of five clicks pays 2 coins, so the balance ends at before + 5 × 2 = before + 10,
        // and tv_coin shows "x " followed by that total.
        for (int i = 1; i <= 5; i++) {
            coins.getView().findViewById(R.id.btn_watch_ads).performClick();
            assertEquals(activity.getString(R.string.you_earn_2_coins), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before + 10, SharedPreferenceUtil.getInstance().getCoins());
        assertEquals("x " + (before + 10), text(coins, R.id.tv_coin));

        // The sixth click on the same day toasts max_ads_view and adds nothing.
        coins.getView().findViewById(R.id.btn_watch_ads).performClick();
        assertEquals(activity.getString(R.string.max_ads_view), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 10, SharedPreferenceUtil.getInstance().getCoins());

        // Yesterday's five no longer count today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The counter key is the date in yyyy-MM-dd form, and yesterday is derived by subtracting
        // 86,400,000 ms, which is 24 hours.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // After five views, today's key holds 5.
        assertEquals(5, SharedPreferenceUtil.getInstance().getInt(today, 0));
        SharedPreferenceUtil.getInstance().putInt(today, 0);
        // With today reset to 0 and yesterday at 5, only today's key decides the limit, so the
        // next click pays 2 and the balance reaches before + 12.
        SharedPreferenceUtil.getInstance().putInt(yesterday, 5);
        coins.getView().findViewById(R.id.btn_watch_ads).performClick();
        assertEquals(before + 12, SharedPreferenceUtil.getInstance().getCoins());
    }
}
