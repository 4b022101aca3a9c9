// Stand-in for the ad waterfall library (an ad service, not served here): popup (interstitial) ad callbacks.
package com.otaku.ad.waterfall.listener;

public interface PopupAdsListener {
    void OnClose();

    void OnShowFail();
}
