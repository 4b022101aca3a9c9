// Stand-in for the ad waterfall library (an ad service, not served here): keeps the ad settings in memory and shows no ad.
package com.otaku.ad.waterfall;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.otaku.ad.waterfall.listener.OpenAdsListener;
import com.otaku.ad.waterfall.listener.PopupAdsListener;
import com.otaku.ad.waterfall.listener.RewardAdListener;
import com.otaku.ad.waterfall.model.AdModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * No ad network is linked, so every show completes at once, as if the ad had been seen and
 * closed. While muted, a reward cannot be earned and reports OnShowFail.
 */
public class AdsManager {

    private static AdsManager sInstance;

    private final ArrayList<AdModel> mAdModels = new ArrayList<>();
    private ArrayList<String> mWaterFall = new ArrayList<>();
    private long mLimitTime;
    private boolean mMuted;

    public static synchronized AdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdsManager();
        }
        return sInstance;
    }

    /** No platform is loaded here, so the exception is never thrown. */
    public void init(Context context, boolean debug, AdModel... adModels) throws NotSupportPlatformException {
        mAdModels.clear();
        mAdModels.addAll(Arrays.asList(adModels));
    }

    public void muteAdsForever() {
        mMuted = true;
    }

    public void enableAd() {
        mMuted = false;
    }

    public void saveWaterFall(ArrayList<String> waterFall) {
        mWaterFall = new ArrayList<>(waterFall);
    }

    /** Minimum time between popup ads. */
    public void setLimitTime(long limitTime) {
        mLimitTime = limitTime;
    }

    public void saveAdModel(AdModel adModel) {
        mAdModels.add(adModel);
    }

    /** No banner is loaded; the container stays empty. */
    public void showBanner(Activity activity, ViewGroup container) {
    }

    public void showPopup(Activity activity, PopupAdsListener listener) {
        listener.OnClose();
    }

    public void showReward(Activity activity, RewardAdListener listener) {
        if (mMuted) {
            listener.OnShowFail();
            return;
        }
        listener.OnRewarded();
        listener.OnClose();
    }

    public void showOpenAds(Activity activity, OpenAdsListener listener) {
        listener.OnClose();
    }
}
