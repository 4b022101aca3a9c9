/*
 * Product ids for Play Billing, grouped into the arrays that BillingManager loops over when it
 * loads product details and sorts purchases.
 */
package com.gallavel.anime.widget.billing;

public final class BillingConstants {
    public static final String SKU_1_MONTH = "vip_1";
    public static final String SKU_3_MONTH = "vip_3";
    public static final String SKU_6_MONTH = "vip_6";
    public static final String SKU_12_MONTH = "vip_12";

    public static final String CONSUME_10 = "10_coins";
    public static final String CONSUME_30 = "30_coins";
    public static final String CONSUME_60 = "60_coins";
    public static final String CONSUME_100 = "100_coins";

    public static final String[] SUBSCRIPTIONS_SKU = new String[]{SKU_1_MONTH, SKU_3_MONTH, SKU_6_MONTH, SKU_12_MONTH};
    /**
     * Empty, so the pre-defined details query adds no non-consumable one-time products from it.
     */
    public static final String[] IN_APP_SKU = new String[]{};
    /**
     * A purchase whose first product id appears here is consumed; any other purchase is
     * acknowledged.
     */
    public static final String[] IN_APP_CONSUME_SKU = new String[]{CONSUME_10, CONSUME_30, CONSUME_60, CONSUME_100};
}
