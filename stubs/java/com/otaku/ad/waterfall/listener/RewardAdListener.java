// Stand-in for the ad waterfall library (an ad service, not served here): reward ad callbacks.
package com.otaku.ad.waterfall.listener;

public interface RewardAdListener {
    void OnShowFail();

    void OnRewarded();

    void OnClose();
}
