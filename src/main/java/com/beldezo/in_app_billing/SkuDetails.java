package com.beldezo.in_app_billing;

/**
 * Details of a product offered for sale (SKU) as the billing service lists them.
 */
public class SkuDetails {
    String mSku;
    String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
