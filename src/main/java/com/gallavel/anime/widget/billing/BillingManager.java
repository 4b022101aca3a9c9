/*
 * Runs Google Play Billing for subscriptions and consumable products through one shared instance.
 * init builds the client with this object as its purchase listener and connects; when setup
 * finishes, the owned subscriptions set ad muting and the premium flag, and on success the product
 * details for the ids in BillingConstants are loaded into a map keyed by product id.
 * purchaseProduct opens the Play purchase screen, and its outcome arrives in onPurchasesUpdated,
 * which consumes coin-type purchases and acknowledges the rest. Registered BillingCallback
 * listeners are told of success, failure and single-product query results, and init must run
 * before queries or purchases can reach Play.
 */
package com.gallavel.anime.widget.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.otaku.ad.waterfall.AdsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Built from the runtime class, so it reads "BillingManager" unless a subclass is used.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static BillingManager instance;
    /**
     * Filled asynchronously by queryPreDefineSkuDetails and keyed by product id, so it can still
     * be empty or partly filled right after setup.
     */
    private Map<String, ProductDetails> mSkuResultMap = new HashMap<>();
    /**
     * Null until init runs; a second init replaces it with a new client and starts a new
     * connection.
     */
    private BillingClient mBillingClient;

    /**
     * Every notification walks this list in the order the listeners were added.
     */
    private final List<BillingCallback> mBillingCallbacks = new ArrayList<>();

    /**
     * Lazily creates the instance without a context, so init still has to be called before any
     * billing work.
     */
    public static BillingManager getInstance(){
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void init(Context context){
        // Registering this object as the listener is what routes every purchase result into
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        connectGooglePlayBillingService();
    }

    private void connectGooglePlayBillingService() {
        // The connection completes asynchronously, so product details and the subscription check
        // only start inside this listener.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogDebug.i(TAG, "Setup finished");

                // Runs on every finished setup, before the response code is checked, so the
                // subscription state is refreshed even when setup did not return OK.
                checkPurchased();

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogDebug.i(TAG, "Setup finished OK");
                    queryPreDefineSkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Each purchase in a successful update goes to handlePurchase, which picks consume or
        // acknowledge by product id.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null ) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else {
            LogDebug.d(TAG, "onPurchasesUpdated_error: " + billingResult);
            // A cancel by the user is only logged, while any other error reaches listeners as
            // OnPurchaseFail; for example, an OK code with a null list fails the first test, lands
            // here, and since OK is not USER_CANCELED it is reported as a failure.
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                for (BillingCallback callback : mBillingCallbacks) {
                    callback.OnPurchaseFail();
                }
            }
        }
    }

    /**
     * Returns the field itself, so callers see entries that arrive later and any change they make
     * lands in this manager's map.
     */
    public Map<String, ProductDetails> getSkuResultMap() {
        LogDebug.d(TAG, "getSkuResultMap: " + mSkuResultMap.size());
        return mSkuResultMap;
    }

    /**
     * Does not check for duplicates, so a listener added twice is notified twice per event.
     */
    public void addCallback(BillingCallback callback){
        mBillingCallbacks.add(callback);
    }

    /**
     * Removes only the first matching entry, so a listener added twice stays registered once.
     */
    public void removeCallback(BillingCallback callback){
        mBillingCallbacks.remove(callback);
    }

    /**
     * Asks Play for one product of the given type and passes only the first returned entry to
     * every listener; the result is not stored in the details map.
     */
    public void querySkuDetails(String sku, String productType){
        LogDebug.i(TAG, "querySkuDetails " + sku);
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(productType)
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // Before init the client is null and the request is skipped without any callback.
        if(mBillingClient != null){
            mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                            int responseCode = billingResult.getResponseCode();
                            // A non-OK response or an empty result is only logged and no listener
                            // is called.
                            if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    LogDebug.i(TAG, "Unsuccessful query for inapp.. Error code: " + responseCode);
                            } else if (productDetailsList!= null && productDetailsList.size() > 0) {
                                LogDebug.i(TAG, "querySkuDetails result" + productDetailsList.get(0));

                                for (BillingCallback callback : mBillingCallbacks) {
                                    callback.OnQuerySkuDetail(productDetailsList.get(0));
                                }
                            }
                    }
            });
        }
    }

    /**
     * The purchase result does not come back from this method; Play later delivers it to
     * onPurchasesUpdated.
     */
    public void purchaseProduct(Activity activity, ProductDetails detail) {
        try {
            // Before init the client is null, so this throws inside the try and the catch below
            // reports OnPurchaseFail.
            if (mBillingClient.isReady()) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                LogDebug.d(TAG, "purchaseProduct_type: " + detail.getProductType());

                // Subscriptions need an offer token, and the first offer returned by Play is the
                // one used; one-time products are sent with their details alone.
                if(BillingClient.ProductType.SUBS.equals(detail.getProductType())){
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                                       .setProductDetails(detail)
                                                                                       .setOfferToken(detail.getSubscriptionOfferDetails().get(0).getOfferToken())
                                                                                       .build());
                } else {
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                                       .setProductDetails(detail)
                                                                                       .build());
                }


                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                                       .setProductDetailsParamsList(productDetailsParamsList)
                                                                       .build();
                // The response code is read but not used, so a failed launch reaches listeners
                // only through onPurchasesUpdated.
                mBillingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
            } else {
                LogDebug.d(TAG, "purchaseProduct_error: service is not ready");
                for (BillingCallback callback : mBillingCallbacks) {
                    callback.OnPurchaseFail();
                }
                // Listeners are told of the failure at once, and a new connection is started so a
                // later attempt can find the client ready.
                connectGooglePlayBillingService();
            }
        } catch (Exception e) {
            for (BillingCallback callback : mBillingCallbacks) {
                callback.OnPurchaseFail();
            }
        }
    }

    /**
     * Sets ad muting and the premium flag from the subscription purchases Play holds for the user;
     * one-time coin purchases are not looked at here.
     */
    private void checkPurchased() {
        LogDebug.d(TAG, "checkPurchase()");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                                           .setProductType(BillingClient.ProductType.SUBS)
                                                           .build();

        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                // The billing result is not checked, so an empty list leaves the loop unrun and
                // the stored premium flag and ad state stay as they were.
                LogDebug.d(TAG, "checkPurchase() subs: " + list.size());

                for (Purchase purchase:list) {
                    // Pending and other incomplete purchases are skipped and change nothing.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    List<String> plans = purchase.getProducts();
                    for (String sub:plans) {
                        LogDebug.d(TAG, "checkPurchase_subs: " + sub);
                    }

                    // Each completed purchase sets the flags again, so with several entries the
                    // last one in the list decides the final state.
                    if(plans.size() > 0){
                        //VIP
                        LogDebug.d(TAG, "checkPurchase_subs: VIP");
                        AdsManager.getInstance().muteAdsForever();
                        SharedPreferenceUtil.getInstance().setPremium(true);
                    } else {
                        //NOT VIP
                        LogDebug.d(TAG, "checkPurchase_subs: NOT_VIP");
                        AdsManager.getInstance().enableAd();
                        SharedPreferenceUtil.getInstance().setPremium(false);
                    }
                }
            }
        });
    }

    /**
     * Loads details for every pre-defined product id into mSkuResultMap as two separate queries,
     * one holding only INAPP products and one only SUBS products.
     */
    private void queryPreDefineSkuDetails() {
        LogDebug.i(TAG, "queryPreDefineSkuDetails");
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        //inapp
        for (String sku : BillingConstants.IN_APP_SKU) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                                             .setProductId(sku)
                                                             .setProductType(BillingClient.ProductType.INAPP)
                                                             .build());
        }
        // Coin packs are queried as INAPP products too; with the current constants the list holds
        // 0 + 4 = 4 products.
        for (String sku : BillingConstants.IN_APP_CONSUME_SKU) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                                                             .setProductId(sku)
                                                             .setProductType(BillingClient.ProductType.INAPP)
                                                             .build());
        }
        LogDebug.i(TAG, "queryPreDefineSkuDetails: " + productList.size());

        // Skips the request when both INAPP arrays are empty, so no query is sent with an empty
        // product list.
        if(productList.size() > 0) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                                                                        .setProductList(productList)
                                                                        .build();

            mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        LogDebug.i(TAG, "Unsuccessful query for inapp.. Error code: " + responseCode);
                    } else if (productDetailsList!= null && productDetailsList.size() > 0) {
                        for (ProductDetails productDetails : productDetailsList) {
                            LogDebug.i(TAG, "querySkuDetailsAsync: " + productDetails);
                            // Both query callbacks write into the same map, and a product id that
                            // comes back again replaces its earlier entry.
                            mSkuResultMap.put(productDetails.getProductId(), productDetails);
                        }
                    }
                }
            });
        }

        //subs
        List<QueryProductDetailsParams.Product> productListSubs = new ArrayList<>();
        // The four subscription ids give a list of four SUBS products, so this query is sent
        // whenever setup succeeds.
        for (String sku : BillingConstants.SUBSCRIPTIONS_SKU) {
            productListSubs.add(QueryProductDetailsParams.Product.newBuilder()
                                                             .setProductId(sku)
                                                             .setProductType(BillingClient.ProductType.SUBS)
                                                             .build());
        }

        if(productListSubs.size() > 0) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                                                                        .setProductList(productListSubs)
                                                                        .build();

            mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        LogDebug.i(TAG, "Unsuccessful query for subs. Error code: " + responseCode);
                    } else if (productDetailsList!= null && productDetailsList.size() > 0) {
                        for (ProductDetails productDetails : productDetailsList) {
                            LogDebug.i(TAG, "querySkuDetailsAsync: " + productDetails);
                            mSkuResultMap.put(productDetails.getProductId(), productDetails);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the first product id decides the path; for example "10_coins" is in the consumable list
     * and is consumed, while "vip_1" is not and is acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        List<String> mPurchases = purchase.getProducts();
        if(Arrays.asList(BillingConstants.IN_APP_CONSUME_SKU).contains(mPurchases.get(0))) {
            handleConsumablePurchasesAsync(purchase);
        } else {
            acknowledgeNonConsumablePurchasesAsync(purchase);
        }
    }

    /**
     * Consuming a coin purchase uses up its token, so Play lets the same product be bought again.
     */
    private void handleConsumablePurchasesAsync(Purchase purchase) {
        // A pending purchase returns here without any listener callback; its final state comes
        // back through onPurchasesUpdated once Play has finished it.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            LogDebug.i(TAG, "handleConsumablePurchasesAsync: purchase not completed");
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                                   .setPurchaseToken(purchase.getPurchaseToken())
                                                   .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // On success the original purchase object, not the token from the response, is
                // handed to listeners so they can read its products and quantity.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (BillingCallback callback : mBillingCallbacks) {
                        callback.OnPurchaseSuccess(purchase);
                    }
                } else {
                    LogDebug.d(TAG, "handleConsumablePurchasesAsync_error");
                    for (BillingCallback callback : mBillingCallbacks) {
                        callback.OnPurchaseFail();
                    }
                }
            }
        };
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Acknowledges a completed subscription or non-consumable purchase and notifies listeners when
     * Play confirms it.
     */
    private void acknowledgeNonConsumablePurchasesAsync(Purchase purchase) {
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                LogDebug.i(TAG, "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());

                // Listeners hear of success only on an OK response; any other code ends after the
                // log line above with no callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (BillingCallback callback : mBillingCallbacks) {
                            callback.OnPurchaseSuccess(purchase);
                        }
                    } else {
                        LogDebug.d(TAG, "acknowledgeNonConsumablePurchasesAsync_error");
                        for (BillingCallback callback : mBillingCallbacks) {
                            callback.OnPurchaseFail();
                        }
                    }
                }
            }
        };

        // Only completed purchases that have not been acknowledged yet are acknowledged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogDebug.i(TAG, "onAcknowledgePurchaseResponse: PURCHASED");
            // A purchase that is already acknowledged, or one that is not yet PURCHASED, produces
            // no callback at all.
            if (!purchase.isAcknowledged()) {
                LogDebug.i(TAG, "onAcknowledgePurchaseResponse: isAcknowledged not");
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                                 .setPurchaseToken(purchase.getPurchaseToken())
                                                 .build();
                // Reuses the purchase token as the key that Play uses to identify which purchase
                // is being acknowledged.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }
}
