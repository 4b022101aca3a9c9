// Stand-in for the ad waterfall library (an ad service, not served here): app-open ad callback.
package com.otaku.ad.waterfall.listener;

public interface OpenAdsListener {
    void OnClose();
}
