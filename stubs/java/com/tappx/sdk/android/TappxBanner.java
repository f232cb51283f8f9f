// Stand-in for the Tappx ads SDK's TappxBanner (not served here): an empty view whose load
// always fails, since the ad server can't be reached.
package com.tappx.sdk.android;

import android.content.Context;
import android.widget.FrameLayout;

public class TappxBanner extends FrameLayout {

    public enum AdSize { SMART_BANNER }

    private TappxBannerListener listener;

    public TappxBanner(Context context, String appKey) {
        super(context);
    }

    public void setListener(TappxBannerListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd() {
        if (listener != null) {
            listener.onBannerLoadFailed(this, TappxAdError.NO_CONNECTION);
        }
    }
}
