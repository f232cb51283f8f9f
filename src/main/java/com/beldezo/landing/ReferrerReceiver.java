package com.beldezo.landing;

/**
 * Names the root under which referral installs are recorded per account.
 */
public class ReferrerReceiver {

    public static final String REFERRAL_DATA = "referralData";
}
