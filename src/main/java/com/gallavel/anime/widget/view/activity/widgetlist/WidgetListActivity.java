/*
 * Lists stored widgets from DBHelper and lets the user search them. A locked widget can be
 * unlocked with coins, or the user can go to premium. A widget can be removed, opened as the
 * active one in MainActivity, downloaded from a site or imported from a picked file. onCreate
 * wires the views, ads, buttons and search box, then calls refreshUI. refreshUI rebuilds the
 * adapter from the database, and every unlock, removal or import calls it again instead of
 * updating single rows. File import starts the picker with REQUEST_CODE_WIDGET, and
 * onActivityResult then runs AddWidgetFromFileTask behind a progress dialog.
 */
package com.gallavel.anime.widget.view.activity.widgetlist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cielyang.android.clearableedittext.ClearableEditText;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.core.battery.AddWidgetFromFileTask;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.core.widget.WidgetUtil;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.main.MainActivity;
import com.gallavel.anime.widget.view.activity.premium.PremiumActivity;
import com.gallavel.anime.widget.view.dialog.ConfirmAddWidgetDialog;
import com.gallavel.anime.widget.view.dialog.ConfirmDownloadWidgetDialog;
import com.gallavel.anime.widget.view.dialog.CustomProgressDialog;
import com.gallavel.anime.widget.view.dialog.RemoveWidgetDialog;
import com.gallavel.anime.widget.view.dialog.UnlockWidgetDialog;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.PopupAdsListener;

import java.util.ArrayList;

public class WidgetListActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    RecyclerView lvWidget;
    Toolbar mToolbar;
    ClearableEditText mSearchView;
    FloatingActionButton fabDownload;
    FloatingActionButton fabAdd;
    TextView tvCoin;
    /**
     * The request code given to the file picker; onActivityResult acts only on results carrying
     * it.
     */
    final int REQUEST_CODE_WIDGET = 1000;
    /**
     * Replaced by every refreshUI call. The search watcher filters whichever adapter this holds
     * when its delayed run fires.
     */
    private WidgetAdapter mAdapter;
    private CustomProgressDialog mProgressDialog;
    private String mQueryString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_list);

        lvWidget = findViewById(R.id.lv_widget);

        mToolbar = findViewById(R.id.toolbar);
        mSearchView = findViewById(R.id.search_view);
        fabDownload = findViewById(R.id.action_download);
        fabAdd = findViewById(R.id.action_add);
        mProgressDialog = new CustomProgressDialog();
        tvCoin = findViewById(R.id.tv_coin);

        // The banner goes into the R.id.banner view. The popup's listener is empty, so closing the
        // popup or failing to show it changes nothing here.
        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));
        AdsManager.getInstance().showPopup(this, new PopupAdsListener() {
            @Override
            public void OnClose() {
            }

            @Override
            public void OnShowFail() {
            }
        });

        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the confirm preference is set, the site opens only after the dialog is
                // accepted. Otherwise it opens at once. Both paths build the same ACTION_VIEW
                // intent from the widget_site string.
                if (SharedPreferenceUtil.getInstance().getAskConfirmDownload()) {
                    ConfirmDownloadWidgetDialog dialog = new ConfirmDownloadWidgetDialog(new ConfirmDownloadWidgetDialog.Listener() {
                        @Override
                        public void OnAccept() {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.widget_site)));
                            startActivity(intent);
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "download_widget");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.widget_site)));
                    startActivity(intent);
                }
            }
        });


        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both paths build the same picker: one file, with types limited to
                // application/octet-stream, wrapped in a chooser. The picked file comes back in
                // onActivityResult under REQUEST_CODE_WIDGET.
                if (SharedPreferenceUtil.getInstance().getAskConfirmAdd()) {
                    ConfirmAddWidgetDialog dialog = new ConfirmAddWidgetDialog(
                            new ConfirmAddWidgetDialog.Listener() {
                                @Override
                                public void OnAccept() {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("*/*");
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/octet-stream"});
                                    intent = Intent.createChooser(intent, "Choose a file");
                                    startActivityForResult(intent, REQUEST_CODE_WIDGET);
                                }
                            });
                    dialog.show(getSupportFragmentManager(), "add_widget");
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/octet-stream"});
                    intent = Intent.createChooser(intent, "Choose a file");
                    startActivityForResult(intent, REQUEST_CODE_WIDGET);
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title is cleared before the toolbar becomes the action bar.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lvWidget.setLayoutManager(layoutManager);

        // This sets mAdapter for the first time. The search watcher added below relies on it.
        refreshUI();

        mSearchView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Each edit posts a filter run 300 ms later on a new Handler. Any exception thrown by
            // filtering is swallowed.
            public void afterTextChanged(final Editable editable) {
                final Handler handler = new Handler();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mAdapter.getFilter().filter(editable.toString());
                        } catch (Exception ignored) {
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * Reloads the coin balance and the full widget list from the database, then sets a new adapter
     * on the list. The new adapter starts unfiltered, so text already in the search box is applied
     * again only after another edit.
     */
    private void refreshUI() {
        LogDebug.d(TAG, "refreshUI");
        tvCoin.setText(SharedPreferenceUtil.getInstance().getCoins() + "");

        ArrayList<MyWidget> widgets = DBHelper.getInstance().getWidgetList();
        LogDebug.d(TAG, "widgets_size: " + widgets.size());
        mAdapter = new WidgetAdapter(widgets, new WidgetAdapter.OnItemEventListener() {
            @Override
            public void OnItemClick(final MyWidget widget, final int position) {
                // A widget with lock == 1 opens the unlock dialog. Any other widget becomes the
                // active widget, and MainActivity opens.
                if (widget.lock == 1) {
                    UnlockWidgetDialog dialog = new UnlockWidgetDialog(new UnlockWidgetDialog.Listener() {
                        @Override
                        public void OnPremium() {
                            Intent intent = new Intent(WidgetListActivity.this, PremiumActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void OnUnlockByCoin() {
                            // Unlocking costs 20 coins: with 25 coins the widget unlocks and 5
                            // remain, and with 19 only the toast shows. The lock is cleared and
                            // saved before the coins are taken. refreshUI then redraws both the
                            // balance and the icon.
                            if (SharedPreferenceUtil.getInstance().getCoins() < 20) {
                                Toast.makeText(WidgetListActivity.this, getString(R.string.not_enough_coin), Toast.LENGTH_SHORT).show();
                            } else {
                                widget.setLock(0);
                                DBHelper.getInstance().updateWidget(widget);
                                SharedPreferenceUtil.getInstance().minusCoins(20);
                                refreshUI();
                                Toast.makeText(WidgetListActivity.this, getString(R.string.widget_unlocked), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "unlock_widget");
                } else {
                    WidgetUtil.setDBActiveWidgetID(widget.id);
                    Intent intent = new Intent(WidgetListActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the current task's activities,
                    // this list included, so MainActivity starts alone.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void OnRemoveItem(final MyWidget widget, int position) {
                // When the confirm preference is set, the removal waits for the dialog's accept.
                // Otherwise the same steps run at once.
                if (SharedPreferenceUtil.getInstance().getAskConfirmRemove()) {
                    RemoveWidgetDialog dialog = new RemoveWidgetDialog(new RemoveWidgetDialog.Listener() {
                        @Override
                        public void OnAccept() {
                            // When the active widget is removed, the active ID is set to getMaxID,
                            // which is read after the row is deleted.
                            DBHelper.getInstance().deleteWidget(widget);
                            if (WidgetUtil.getDBActiveWidgetID() == widget.id) {
                                WidgetUtil.setDBActiveWidgetID(DBHelper.getInstance().getMaxID());
                            }
                            refreshUI();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "remove_widget");
                } else {
                    // Same steps as the dialog's accept, without asking first.
                    DBHelper.getInstance().deleteWidget(widget);
                    if (WidgetUtil.getDBActiveWidgetID() == widget.id) {
                        WidgetUtil.setDBActiveWidgetID(DBHelper.getInstance().getMaxID());
                    }
                    refreshUI();
                }
            }
        });
        lvWidget.setAdapter(mAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the file picker is handled. A cancelled pick or a null uri leaves
        // the screen unchanged.
        if (requestCode == REQUEST_CODE_WIDGET && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                showProgressDialog();
                // The progress dialog is shown before the task starts. Both callbacks hide it.
                new AddWidgetFromFileTask(WidgetListActivity.this, uri, new AddWidgetFromFileTask.Listener() {
                    @Override
                    public void OnAddSuccess(MyWidget widget) {
                        // On success the list is rebuilt so the new widget appears. On failure the
                        // message is shown.
                        hideProgressDialog();
                        refreshUI();
                    }

                    @Override
                    public void OnAddFail(String errorMsg) {
                        hideProgressDialog();
                        Toast.makeText(WidgetListActivity.this, getString(R.string.unknown_error) + ": " + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }).execute();
            }
        }
    }


    /**
     * Shows the same CustomProgressDialog instance that onCreate created once.
     */
    public void showProgressDialog() {
        mProgressDialog.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Any exception from dismiss is logged under TAG instead of being thrown to the caller.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                LogDebug.e(TAG, e.getMessage());
            }
        }
    }
}
