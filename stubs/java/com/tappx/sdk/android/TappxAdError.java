// Stand-in for the Tappx ads SDK's TappxAdError (not served here).
package com.tappx.sdk.android;

public enum TappxAdError {
    NO_CONNECTION
}
