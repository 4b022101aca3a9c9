/*
 * Offers four subscription plans bought through BillingManager and marks the user as premium once
 * one succeeds. Like the coin page, it registers itself as a billing callback when its view is
 * created and reads product details and prices from the manager's shared map. On a successful plan
 * purchase it saves the premium flag, silences ads for good and closes the whole premium activity.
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
import com.gallavel.anime.widget.billing.BillingConstants;
import com.gallavel.anime.widget.billing.BillingManager;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.otaku.ad.waterfall.AdsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SubscriptionFragment extends Fragment implements BillingCallback {

    private final String TAG = getClass().getSimpleName();
    LinearLayout btnVip1, btnVip3, btnVip6, btnVip12;
    TextView tvVip1Price, tvVip3Price, tvVip6Price, tvVip12Price;
    /**
     * Starts empty and is replaced in onCreateView by the manager's map, which the plan buttons
     * read when clicked.
     */
    private Map<String, ProductDetails> mPreDefineSkus = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        btnVip1 = rootView.findViewById(R.id.btn_premium_1);
        btnVip3 = rootView.findViewById(R.id.btn_premium_3);
        btnVip6 = rootView.findViewById(R.id.btn_premium_6);
        btnVip12 = rootView.findViewById(R.id.btn_premium_12);
        tvVip1Price = rootView.findViewById(R.id.tv_premium_1_cost);
        tvVip3Price = rootView.findViewById(R.id.tv_premium_3_cost);
        tvVip6Price = rootView.findViewById(R.id.tv_premium_6_cost);
        tvVip12Price = rootView.findViewById(R.id.tv_premium_12_cost);
        btnVip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes the ProductDetails for its plan ID as found in the map when
                // clicked.
                BillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("vip_1"));
            }
        });
        btnVip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("vip_3"));
            }
        });
        btnVip6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("vip_6"));
            }
        });
        btnVip12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.getInstance().purchaseProduct(getActivity(), mPreDefineSkus.get("vip_12"));
            }
        });
        // Registration comes before the prices are read so that results from a purchase started
        // here reach this fragment.
        BillingManager.getInstance().addCallback(this);
        mPreDefineSkus = BillingManager.getInstance().getSkuResultMap();
        // Shows the price of the first pricing phase of each product's first offer
        try {
            // All four chains share one try, starting with vip_12; if that product, its first
            // offer or its first phase is missing, the exception skips every label below and is
            // only logged.
            tvVip12Price.setText(BillingManager.getInstance().getSkuResultMap().get("vip_12").getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            tvVip6Price.setText(BillingManager.getInstance().getSkuResultMap().get("vip_6").getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            tvVip3Price.setText(BillingManager.getInstance().getSkuResultMap().get("vip_3").getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            tvVip1Price.setText(BillingManager.getInstance().getSkuResultMap().get("vip_1").getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        }
        catch (Exception e) {
            LogDebug.e(TAG, e.getMessage());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters so the manager no longer delivers results to a destroyed fragment.
        BillingManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void OnPurchaseSuccess(Purchase purchase) {
        // BillingManager tells every screen of every purchase: a coin pack is not a plan.
        if (Collections.disjoint(purchase.getProducts(), Arrays.asList(BillingConstants.SUBSCRIPTIONS_SKU))) return;
        // Saves the premium state and turns ads off permanently through AdsManager.
        SharedPreferenceUtil.getInstance().setPremium(true);
        AdsManager.getInstance().muteAdsForever();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getString(R.string.toast_subs_success), Toast.LENGTH_SHORT).show();
                // Finishing the activity closes both tabs, not just this page.
                getActivity().finish();
            }
        });
    }

    @Override
    public void OnPurchaseFail() {
        // Shows a generic error toast on the main thread; premium state is not changed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void OnQuerySkuDetail(ProductDetails skuDetails) {

    }
}
