/*
 * Listener contract through which BillingManager reports finished purchases, failures and
 * single-product detail lookups.
 */
package com.gallavel.anime.widget.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

public interface BillingCallback {
    void OnPurchaseSuccess(Purchase purchase);
    void OnPurchaseFail();
    void OnQuerySkuDetail(ProductDetails productDetails);
}
