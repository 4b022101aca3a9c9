/*
 * Shows the splash logo, starts app-wide setup (ads, billing outside test mode, an update service,
 * an alarm, a config fetch and a background data loader), then waits three seconds before leaving.
 * onCreate does all setup in order and ends by starting the countdown. The timer's onFinish goes
 * through the App's open-ad step when the Application is an App, and the ad step's callback
 * reaches startMainActivity. startMainActivity reads the redirect setting from ConfigManager and
 * either shows a redirect dialog or opens MainActivity. The timer is kept in a field so onDestroy
 * can stop it.
 */
package com.gallavel.anime.widget.view.activity.splash;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.gallavel.anime.widget.App;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.billing.BillingManager;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.config.redirect.RedirectModel;
import com.gallavel.anime.widget.core.alarm.AlarmUtil;
import com.gallavel.anime.widget.core.battery.ServiceUtil;
import com.gallavel.anime.widget.core.database.DataLoaderTask;
import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.main.MainActivity;
import com.gallavel.anime.widget.view.dialog.RedirectAppDialog;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.NotSupportPlatformException;
import com.otaku.ad.waterfall.listener.OpenAdsListener;
import com.otaku.ad.waterfall.model.AdModel;

public class SplashActivity extends AppCompatActivity {
    final String TAG = getClass().getSimpleName();
    /**
     * Assigned only by waitBeforeLaunch, which onCreate calls as its last step.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView background = findViewById(R.id.splash_logo);
        Glide.with(this).load(R.drawable.placeholder).into(background);

        // Writes the value returned by Protector.getSignature to the info log on every launch.
        Log.i(TAG, "sign_: " + Protector.getSignature(this));

        // If the ad library throws NotSupportPlatformException, the stack trace is printed and
        // onCreate carries on with the rest of startup.
        try {
            AdsManager.getInstance().init(this, false,
                    new AdModel("gamob", getString(R.string.gam_app_id), getString(R.string.gam_banner_id),
                            getString(R.string.gam_popup_id), getString(R.string.gam_reward_id), getString(R.string.gam_open_id)),
                    new AdModel("unity", getString(R.string.unity_game_id), getString(R.string.unity_banner_id),
                            getString(R.string.unity_popup_id), getString(R.string.unity_reward_id), ""));
        } catch (NotSupportPlatformException e) {
            e.printStackTrace();
        }

        // Test mode mutes ads for good and never initialises billing. Otherwise ads are enabled
        // and billing is set up with this activity.
        if (SharedPreferenceUtil.getInstance().isTestMode()) {
            AdsManager.getInstance().muteAdsForever();
        } else {
            AdsManager.getInstance().enableAd();
            BillingManager.getInstance().init(this);
        }

        ServiceUtil.startUpdateService(this);
        AlarmUtil.getInstance().startAlarm(this);

        // The flag is cleared before the bonus is added, so INIT_BONUS_COINS is granted only on a
        // launch that still finds the first-launch flag set.
        if (SharedPreferenceUtil.getInstance().isFirstLaunch()) {
            SharedPreferenceUtil.getInstance().setFirstLaunch(false);
            SharedPreferenceUtil.getInstance().addCoins(Constants.INIT_BONUS_COINS);
        }

        ConfigManager.getInstance().fetch(this);

        // Runs on the shared thread pool so it is not queued behind other AsyncTasks. Its success
        // callback is empty, so the countdown never waits for it.
        new DataLoaderTask(this, new DataLoaderTask.OnUpdateDataListener() {
            @Override
            public void OnUpdateDataSuccess() {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Seconds. waitBeforeLaunch multiplies by 1000, so 3 gives a 3000 ms countdown.
        int time = 3;
        waitBeforeLaunch(time);
    }

    /**
     * An enabled redirect config replaces the normal start. Accepting opens the redirect URL with
     * ACTION_VIEW, and cancelling finishes the splash. With no config, or a disabled one,
     * MainActivity opens 500 ms later with a fade.
     */
    private void startMainActivity() {
        RedirectModel redirectModel = ConfigManager.getInstance().getRedirect();
        if (redirectModel != null && redirectModel.isEnable()) {
            RedirectAppDialog dialog = new RedirectAppDialog(redirectModel, new RedirectAppDialog.Listener() {
                @Override
                public void OnRedirect() {
                    Uri webpage = Uri.parse(redirectModel.getRedirectUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }

                @Override
                public void OnCancel() {
                    finish();
                }
            });
            dialog.show(getSupportFragmentManager(), "redirect");

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Finishing removes the splash, so Back from MainActivity does not return
                    // here.
                    finish();
                }
            }, 500);
        }
    }

    /**
     * Counts down time seconds in 1000 ms ticks. The ticks do nothing, and only onFinish acts.
     */
    private void waitBeforeLaunch(final long time) {
        mTimer = new CountDownTimer(time * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Application application = getApplication();
                // The open-ad step exists only on App, so any other Application type skips the ad
                // and starts the next screen at once. Otherwise App gets this activity and a
                // callback that runs startMainActivity.
                if (!(application instanceof App)) {
                    startMainActivity();
                    return;
                }
                ((App) application).showAdIfAvailable(SplashActivity.this, () -> startMainActivity());
            }

        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the wait ends cancels it, so nothing opens from a closed splash.
        mTimer.cancel();
    }
}
