/*
 * Lets the user get coins either by watching a rewarded ad or by buying one of four one-time coin
 * packs through BillingManager. onCreateView wires the buttons, registers the fragment as a
 * billing callback and fills the price labels from the manager's product map. Purchase results
 * come back through OnPurchaseSuccess and OnPurchaseFail, which credit coins in
 * SharedPreferenceUtil and show a toast on the UI thread. The shared coin balance is read again in
 * onResume and after each ad reward, so the label follows changes made elsewhere.
 */
package com.gallavel.anime.widget.view.activity.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.billing.BillingCallback;
import com.gallavel.anime.widget.billing.BillingManager;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.RewardAdListener;

import java.util.HashMap;
import java.util.Map;

public class BuyCoinsFragment extends Fragment implements BillingCallback {
    /**
     * Only used as the log tag when loading the price labels fails.
     */
    private final String TAG = getClass().getSimpleName();

    TextView tvCoin, tvCoins10Cost, tvCoins30Cost, tvCoins60Cost, tvCoins100Cost;
    LinearLayout btnCoins10, btnCoins30, btnCoins60, btnCoins100, btnWatchAds;
    /**
     * Product details keyed by product ID; onCreateView replaces this empty map with the manager's
     * map.
     */
    private Map<String, ProductDetails> mPreDefineSkus = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_coins, container, false);
        tvCoin = rootView.findViewById(R.id.tv_coin);
        btnCoins10 = rootView.findViewById(R.id.btn_coins_10);
        btnCoins30 = rootView.findViewById(R.id.btn_coins_30);
        btnCoins60 = rootView.findViewById(R.id.btn_coins_60);
        btnCoins100 = rootView.findViewById(R.id.btn_coins_100);
        tvCoins10Cost = rootView.findViewById(R.id.tv_coins_10_cost);
        tvCoins30Cost = rootView.findViewById(R.id.tv_coins_30_cost);
        tvCoins60Cost = rootView.findViewById(R.id.tv_coins_60_cost);
        tvCoins100Cost = rootView.findViewById(R.id.tv_coins_100_cost);
        btnWatchAds = rootView.findViewById(R.id.btn_watch_ads);
        btnWatchAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ads can only be watched while SharedPreferenceUtil allows it; otherwise the user
                // gets the max-views toast and no ad is requested.
                if (SharedPreferenceUtil.getInstance().checkCanWatchAds()) {
                    AdsManager.getInstance().showReward(getActivity(), new RewardAdListener() {
                        @Override
                        public void OnShowFail() {
                            Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnRewarded() {
                            // Each completed reward adds 2 coins and counts one more ad view, so
                            // the limit checked above can take this view into account.
                            SharedPreferenceUtil.getInstance().addCoins(2);
                            SharedPreferenceUtil.getInstance().addCountWatchAds(1);
                            // Updates the label at once instead of waiting for the next onResume.
                            tvCoin.setText("x " + SharedPreferenceUtil.getInstance().getCoins());
                            Toast.makeText(getContext(), getString(R.string.you_earn_2_coins), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnClose() {

                        }
                    });
                } else {
                    Toast.makeText(getContext(), getString(R.string.max_ads_view), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each pack button looks up its product at click time through the field, so it uses the
        // map assigned further down rather than the empty one from construction.
        btnCoins10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("10_coins"));
            }
        });
        btnCoins30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("30_coins"));
            }
        });
        btnCoins60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("60_coins"));
            }
        });
        btnCoins100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("100_coins"));
            }
        });
        // Registers for purchase results before any button can be pressed; onDestroy removes this
        // registration.
        BillingManager.getInstance().addCallback(this);
        mPreDefineSkus = BillingManager.getInstance().getSkuResultMap();
        // The four labels are set in order inside one try, so if a product or its one-time offer
        // is missing, the chained call throws and the remaining labels keep their layout text; the
        // error is only logged.
        try {
            tvCoins10Cost.setText(BillingManager.getInstance().getSkuResultMap().get("10_coins").getOneTimePurchaseOfferDetails().getFormattedPrice());
            tvCoins30Cost.setText(BillingManager.getInstance().getSkuResultMap().get("30_coins").getOneTimePurchaseOfferDetails().getFormattedPrice());
            tvCoins60Cost.setText(BillingManager.getInstance().getSkuResultMap().get("60_coins").getOneTimePurchaseOfferDetails().getFormattedPrice());
            tvCoins100Cost.setText(BillingManager.getInstance().getSkuResultMap().get("100_coins").getOneTimePurchaseOfferDetails().getFormattedPrice());
        }
        catch (Exception e) {
            LogDebug.e(TAG, e.getMessage());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance each time the fragment becomes visible, for example after coins
        // were spent on another screen.
        tvCoin.setText("x " + SharedPreferenceUtil.getInstance().getCoins());
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment goes away so BillingManager stops calling a destroyed
        // fragment.
        BillingManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void OnQuerySkuDetail(ProductDetails skuDetails) {

    }

    @Override
    public void OnPurchaseSuccess(Purchase purchase) {
        // Maps each product ID to a coin amount, for example a "30_coins" purchase adds 30 coins;
        // IDs not listed in the switch leave the value at 0.
        int coins = 0;
        for (String purchaseProduct : purchase.getProducts()) {
            switch (purchaseProduct) {
                case "10_coins":
                    coins = 10;
                    break;
                case "30_coins":
                    coins = 30;
                    break;
                case "60_coins":
                    coins = 60;
                    break;
                case "100_coins":
                    coins = 100;
                    break;
            }
            // A plan bought on the other page is no coin pack.
            if (coins == 0) continue;
            SharedPreferenceUtil.getInstance().addCoins(coins);
            // The anonymous Runnable can only capture an effectively final local, hence the copy.
            int finalCoins = coins;
            // Posts the toast to the main thread so it works whichever thread the billing callback
            // arrives on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), getString(R.string.toast_consume_success, finalCoins), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    @Override
    public void OnPurchaseFail() {
        // Same main-thread posting as for success; this gives a generic error toast, and no coins
        // change.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
