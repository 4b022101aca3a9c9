package com.gallavel.anime.widget;

import android.app.Activity;
import android.app.Application;

import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.OpenAdsListener;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Activities, services and receivers all assume these are ready.
        SharedPreferenceUtil.getInstance().init(this);
        Protector.init();
        DBHelper.getInstance().initDatabase(this);
    }

    /**
     * The listener runs once the open ad closes, or at once when there is none.
     */
    public void showAdIfAvailable(Activity activity, OpenAdsListener listener) {
        AdsManager.getInstance().showOpenAds(activity, listener);
    }
}
