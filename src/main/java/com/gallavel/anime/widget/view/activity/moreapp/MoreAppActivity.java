/*
 * Shows a screen listing promoted apps. onCreate inflates the layout and asks the shared
 * AdsManager for a banner and a popup ad, makes the back button finish the screen, and fills a
 * vertical RecyclerView through MoreAppAdapter with the list that ConfigManager returns. The popup
 * listener leaves both close and show-failure empty, so the screen behaves the same whether or not
 * the popup appears.
 */
package com.gallavel.anime.widget.view.activity.moreapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.config.moreapp.AppNativeAds;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.PopupAdsListener;

import java.util.ArrayList;

public class MoreAppActivity extends AppCompatActivity {

    private Context mContext;

    RecyclerView lvMoreApp;
    RelativeLayout progressBar;

    private MoreAppAdapter mMoreAppAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_more_app);
        lvMoreApp = findViewById(R.id.lv_more_app);
        progressBar = findViewById(R.id.progress);

        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));
        AdsManager.getInstance().showPopup(MoreAppActivity.this, new PopupAdsListener() {
            @Override
            public void OnClose() {

            }

            @Override
            public void OnShowFail() {

            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A LinearLayoutManager built with only a context lays the rows out vertically.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        lvMoreApp.setLayoutManager(manager);
        // The adapter keeps this same list reference and does not copy it, so the rows shown are
        // exactly the entries ConfigManager hands back here.
        ArrayList<AppNativeAds> ads = ConfigManager.getInstance().getMoreApp();
        mMoreAppAdapter = new MoreAppAdapter(mContext, ads);
        lvMoreApp.setAdapter(mMoreAppAdapter);


    }
}
