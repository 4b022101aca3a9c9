/*
 * Home screen that shows the active widget's name and first image and the coin count, and lets the
 * user add the widget, open the widget list or open the settings. onCreate wires the buttons,
 * shows a banner, may offer an app update, and asks for the overlay permission when it is missing.
 * onResume reloads the coins and the active widget from the database each time the screen returns.
 * addWidget relies on that loaded widget and checks its images before offering a small or normal
 * widget.
 */
package com.gallavel.anime.widget.view.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.gallavel.anime.widget.BuildConfig;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.config.update.UpdateModel;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.core.widget.WidgetLoadedChecker;
import com.gallavel.anime.widget.core.widget.WidgetUtil;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.util.menu.MenuUtil;
import com.gallavel.anime.widget.view.activity.setting.SettingActivity;
import com.gallavel.anime.widget.view.activity.widgetlist.WidgetListActivity;
import com.gallavel.anime.widget.view.dialog.AddWidgetDialog;
import com.gallavel.anime.widget.view.dialog.AppUpdateDialog;
import com.gallavel.anime.widget.view.dialog.RequestPermissionDialog;
import com.otaku.ad.waterfall.AdsManager;

/**
 * Home screen: shows the active widget and the coins, adds the widget to the home screen and opens
 * the widget list and the settings.
 */
public class MainActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    ImageView imgPreview;
    TextView tvName, tvCoin;
    /**
     * Set in onResume; null while the database holds no widget with the active id, which addWidget
     * treats as still loading.
     */
    private MyWidget mWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imgPreview = findViewById(R.id.img_preview);
        tvName = findViewById(R.id.tv_name);
        tvCoin = findViewById(R.id.tv_coin);

        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));

        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWidget();
            }
        });

        findViewById(R.id.btn_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WidgetListActivity.class));
            }
        });

        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        // Checked on creation only, not in onResume.
        checkUpdate();

        // PowerConnectionReceiver opens the charging screen from the background, which needs
        // this permission.
        if (!Settings.canDrawOverlays(this)) {
            // The dialog appears on every creation while the permission is missing; cancelling
            // does nothing, and granting only opens the system settings page for this package.
            new RequestPermissionDialog(new RequestPermissionDialog.Listener() {
                @Override
                public void OnGrantPermission() {
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                }

                @Override
                public void OnCancel() {
                }
            }).show(getSupportFragmentManager(), "request_permission");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume so coins earned on other screens show when the user returns.
        tvCoin.setText("" + SharedPreferenceUtil.getInstance().getCoins());

        // Null until the widgets are in the database.
        mWidget = DBHelper.getInstance().getWidgetById(WidgetUtil.getDBActiveWidgetID());
        LogDebug.d(TAG, "active_widget: " + WidgetUtil.getDBActiveWidgetID());
        if (mWidget != null) {
            tvName.setText(mWidget.getName());
            // Only the first image is previewed; a widget with no images leaves the previous
            // preview in place.
            if (mWidget.getWidgets() != null && !mWidget.getWidgets().isEmpty()) {
                Glide.with(this).load(mWidget.getWidgets().get(0).image).into(imgPreview);
            }
        }
    }

    /**
     * Offers the two widget sizes once every image of the active widget has loaded.
     */
    private void addWidget() {
        if (mWidget == null) {
            // A toast rather than a wait: the user must tap again once the data has loaded.
            Toast.makeText(this, getString(R.string.toast_wait_widget_load), Toast.LENGTH_SHORT).show();
            return;
        }
        // Every image of the widget must be loaded before the size dialog shows; otherwise the
        // same wait toast as for a missing widget appears.
        WidgetLoadedChecker.checkWidgetLoaded(this, mWidget.getId(), new WidgetLoadedChecker.OnCheckListener() {
            @Override
            public void OnLoadSuccess() {
                new AddWidgetDialog(new AddWidgetDialog.Listener() {
                    @Override
                    public void OnAddSmallWidget() {
                        WidgetUtil.addSmallWidget(MainActivity.this);
                    }

                    @Override
                    public void OnAddNormalWidget() {
                        WidgetUtil.addNormalWidget(MainActivity.this);
                    }
                }).show(getSupportFragmentManager(), "add_widget");
            }

            @Override
            public void OnLoadError() {
                Toast.makeText(MainActivity.this, getString(R.string.toast_wait_widget_load), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void checkUpdate() {
        UpdateModel update = ConfigManager.getInstance().getUpdate();
        // Shown only when the config enables it, names a newer version code than this build, and
        // the user has not turned off the update notice, which defaults to on.
        if (update != null && update.isEnable() && update.getVersionCode() > BuildConfig.VERSION_CODE
                && SharedPreferenceUtil.getInstance().getBoolean(Constants.PREF_UPDATE_APP_NOTI, true)) {
            new AppUpdateDialog(update, new AppUpdateDialog.Listener() {
                @Override
                public void OnUpdateNow() {
                    // Updating reuses the rate action, which opens this app's store page with this
                    // activity as the menu context.
                    MenuUtil.getInstance(MainActivity.this).rate();
                }
            }).show(getSupportFragmentManager(), "update_app");
        }
    }
}
