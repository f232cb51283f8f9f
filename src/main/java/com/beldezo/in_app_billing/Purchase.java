package com.beldezo.in_app_billing;

/**
 * An item the user owns, as the billing service reports it.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String sku, String developerPayload, String token) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo: sku " + mSku;
    }
}
