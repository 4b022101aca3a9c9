/*
 * Builds the settings screen. On creation it asks AdsManager for a popup ad, binds each row to an
 * action, and wires a hidden tap counter on the version label. Each time the screen resumes it
 * re-reads state that can change elsewhere. The mute flag from MuteStatusFileStore drives the
 * audio switch, ConfigManager decides which optional rows appear, and the premium flag hides the
 * upgrade row. Toggling the switch stores the new mute state and tells VideoLiveWallpaperService
 * to mute or unmute.
 */
package com.gallavel.anime.widget.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.config.fanpage.Fanpage;
import com.gallavel.anime.widget.config.shopping.ShopModel;
import com.gallavel.anime.widget.config.youtube.Youtube;
import com.gallavel.anime.widget.core.livewallpaper.VideoLiveWallpaperService;
import com.gallavel.anime.widget.util.AppInfoUtil;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.MuteStatusFileStore;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.util.menu.MenuUtil;
import com.gallavel.anime.widget.view.activity.photolist.PhotoListActivity;
import com.gallavel.anime.widget.view.activity.premium.PremiumActivity;
import com.gallavel.anime.widget.view.activity.splash.SplashActivity;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.PopupAdsListener;

public class SettingActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    TextView mTvVersion;
    Switch swtAudio;
    LinearLayout mRowYtb, mRowFacebook, mRowAudio, mRowMoreApp, mRowShopping;
    View mUnderlineMoreApp;

    /**
     * Persistent mute flag, read in onResume and written by the audio switch; true means the
     * wallpaper audio is muted.
     */
    private MuteStatusFileStore mMuteStore;
    /**
     * Counts taps on the version label and is not reset within this instance, so only the 33rd tap
     * fires the toggle.
     */
    private int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;


        // Requests a popup ad as the screen opens; both callbacks are empty, so the screen carries
        // on unchanged whether the ad closes or fails to show.
        AdsManager.getInstance().showPopup(this, new PopupAdsListener() {
            @Override
            public void OnClose() {

            }

            @Override
            public void OnShowFail() {

            }
        });

        mMuteStore = new MuteStatusFileStore(this);

        mRowFacebook = findViewById(R.id.row_setting_fb);
        mRowShopping = findViewById(R.id.row_setting_shopping);
        mRowMoreApp = findViewById(R.id.row_setting_moreapp);
        mUnderlineMoreApp = findViewById(R.id.underline_moreapp);
        mRowYtb = findViewById(R.id.row_setting_ytb);
        mTvVersion = findViewById(R.id.tv_version);
        mRowAudio = findViewById(R.id.row_setting_audio);
        swtAudio = findViewById(R.id.swt_audio);

        findViewById(R.id.row_setting_charging).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotoListActivity.class);
                startActivity(intent);
            }
        });

        // The shop, more-apps, fan page, video, feedback, rate, share and privacy rows all
        // delegate to the MenuUtil singleton, fetched with this activity as context on each click.
        findViewById(R.id.row_setting_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MenuUtil.getInstance(mContext).shopping();
            }
        });

        findViewById(R.id.row_setting_moreapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).moreApp();
            }
        });

        findViewById(R.id.row_setting_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MenuUtil.getInstance(mContext).fb();
            }
        });

        findViewById(R.id.row_setting_ytb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).ytb();
            }
        });

        findViewById(R.id.row_setting_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MenuUtil.getInstance(mContext).feedback();
            }
        });

        findViewById(R.id.row_setting_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).rate();
            }
        });

        findViewById(R.id.row_setting_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).share();
            }
        });

        findViewById(R.id.row_setting_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuUtil.getInstance(mContext).privacyPolicy();
            }
        });

        // Opens the premium screen; onResume hides this row once the premium flag is set.
        findViewById(R.id.row_setting_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PremiumActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvVersion.setText(getString(R.string.app_version) + " " + AppInfoUtil.getVersionName(this));

        // Tapping the version 33 times toggles test mode and restarts the app
        mTvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step++;
                if(step == 33) {
                    LogDebug.d(TAG, "step: " + step);
                    if(SharedPreferenceUtil.getInstance().isTestMode()) {
                        SharedPreferenceUtil.getInstance().setTestMode(false);
                    } else {
                        SharedPreferenceUtil.getInstance().setTestMode(true);
                    }

                    // CLEAR_TASK with NEW_TASK drops every activity in the task and makes the
                    // splash screen the new root, so the app starts over under the new mode.
                    Intent intent = new Intent(SettingActivity.this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The switch means sound on, so a muted store leaves it unchecked and an unmuted store
        // leaves it checked.
        if (mMuteStore.getMute()) {
            LogDebug.i(TAG, "setting_mute_off");
            // The listener is detached before setChecked so this programmatic update neither
            // writes back to the store nor calls the wallpaper service; a fresh listener is
            // attached below, so only user toggles reach it.
            swtAudio.setOnCheckedChangeListener(null);
            swtAudio.setChecked(false);
        } else {
            LogDebug.i(TAG, "setting_mute_on");
            swtAudio.setOnCheckedChangeListener(null);
            swtAudio.setChecked(true);
        }

        swtAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means sound on, so the stored mute flag is the inverse; the service is
                // told to mute when unchecked and unmute when checked.
                mMuteStore.setMute(!isChecked);
                if (!isChecked) {
                    VideoLiveWallpaperService.muteMusic(SettingActivity.this);
                } else {
                    VideoLiveWallpaperService.unmuteMusic(SettingActivity.this);
                }
            }
        });

        // Fan page, video and shop rows appear only when their config block exists and is enabled;
        // a null block hides the row, and the check repeats on every resume.
        Fanpage fb = ConfigManager.getInstance().getFanpage();
        if (fb != null && fb.isEnable()) {
            mRowFacebook.setVisibility(View.VISIBLE);
        } else {
            mRowFacebook.setVisibility(View.GONE);
        }

        Youtube ytb = ConfigManager.getInstance().getYoutube();
        if (ytb != null && ytb.isEnable()) {
            mRowYtb.setVisibility(View.VISIBLE);
        } else {
            mRowYtb.setVisibility(View.GONE);
        }

        ShopModel shop = ConfigManager.getInstance().getShopping();
        if (shop != null && shop.isEnable()) {
            mRowShopping.setVisibility(View.VISIBLE);
        } else {
            mRowShopping.setVisibility(View.GONE);
        }

        // The more-apps row and its underline are shown or hidden together, and they are visible
        // when the config list has at least one entry.
        if(ConfigManager.getInstance().getMoreApp().size() > 0) {
            mRowMoreApp.setVisibility(View.VISIBLE);
            mUnderlineMoreApp.setVisibility(View.VISIBLE);
        } else {
            mRowMoreApp.setVisibility(View.GONE);
            mUnderlineMoreApp.setVisibility(View.GONE);
        }

        // Re-evaluated on every resume, so a premium flag set while the user was away takes effect
        // on return.
        if(SharedPreferenceUtil.getInstance().isPermium()) {
            findViewById(R.id.row_setting_premium).setVisibility(View.GONE);
        } else {
            findViewById(R.id.row_setting_premium).setVisibility(View.VISIBLE);
        }

    }


}
