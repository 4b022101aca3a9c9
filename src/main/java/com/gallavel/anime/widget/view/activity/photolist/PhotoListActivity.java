/*
 * Shows the browsable photo list and lets the user search it, sort it and open a photo. onCreate
 * binds the views, requests banner and popup ads, and wires the search, back and sort controls
 * before calling refreshViews. refreshViews shows the coin balance. When a connection is present,
 * it loads photos from DBHelper in an AsyncTask, then on the main thread builds a new
 * PhotoListAdapter, attaches it and reapplies the current search text. Choosing a sort type stores
 * it in shared preferences and calls refreshViews again. Tapping a photo opens
 * ShowLiveWallpaperActivity with the photo as an intent extra.
 */
package com.gallavel.anime.widget.view.activity.photolist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cielyang.android.clearableedittext.ClearableEditText;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.model.Photo;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.InternetChecker;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;
import com.gallavel.anime.widget.view.activity.live.ShowLiveWallpaperActivity;
import com.gallavel.anime.widget.view.dialog.CustomProgressDialog;
import com.gallavel.anime.widget.view.dialog.SortBottomSheet;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.PopupAdsListener;

import java.util.ArrayList;

public class PhotoListActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    private PhotoListAdapter mAdapter;
    private Context mContext;
    /**
     * Created once in onCreate and reused by showProgressDialog and hideProgressDialog.
     */
    private CustomProgressDialog mProgressDialog;

    RecyclerView mLvPhoto;
    RelativeLayout mLoadInitProgressBar;
    ClearableEditText mSearchView;

    TextView tvCoin;

    /**
     * Opens the sort bottom sheet under the fragment tag "sort_type". A selection stores the type
     * and then reloads the list.
     */
    public void sortPhotoList() {
        SortBottomSheet sortBottomSheet = new SortBottomSheet(new SortBottomSheet.OnSortListener() {
            @Override
            public void onTypeSelected(int type) {
                // The type is written before refreshViews runs, so the reload starts only after
                // the new type is saved.
                SharedPreferenceUtil.getInstance().putInt(Constants.PREF_SORT_TYPE, type);
                refreshViews();
            }
        });

        sortBottomSheet.show(getSupportFragmentManager(), "sort_type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        mContext = this;
        mLvPhoto = findViewById(R.id.lv_photo);
        mLoadInitProgressBar = findViewById(R.id.load_init);
        mSearchView = findViewById(R.id.search_view);
        tvCoin = findViewById(R.id.tv_coin);
        mProgressDialog = new CustomProgressDialog();

        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));
        AdsManager.getInstance().showPopup(PhotoListActivity.this, new PopupAdsListener() {
            @Override
            public void OnClose() {

            }

            @Override
            public void OnShowFail() {

            }
        });

        // Only afterTextChanged acts. The other two callbacks are required by TextWatcher and are
        // left empty.
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Apply the search filter after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mAdapter stays null until the first database load finishes, and never
                        // exists while offline. Typing before then is swallowed by the empty
                        // catch, and the load applies the text once it is done.
                        try {
                            mAdapter.getFilter().filter(s.toString());
                        } catch (Exception ex) {

                        }
                    }
                }, 300);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortPhotoList();
            }
        });

        // This first refresh replaces the initial loading indicator with the list once the
        // database load completes.
        refreshViews();
    }

    /**
     * Called from onCreate and after every sort choice. Without a connection it only updates the
     * coin count and shows a toast, leaving any earlier adapter and the loading indicator as they
     * were.
     */
    public void refreshViews() {
        try {
            // Appending "" turns the int into a String. Passing the int alone would make setText
            // treat it as a string resource id.
            tvCoin.setText(SharedPreferenceUtil.getInstance().getCoins() + "");

            boolean isInternetAvailable = InternetChecker.checkConnection(mContext);
            if (!isInternetAvailable) {
                Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {

                // The database read runs off the main thread. onPostExecute then runs on the main
                // thread, where views may be touched.
                new AsyncTask<Void, Void, ArrayList<Photo>>() {
                    @Override
                    protected ArrayList<Photo> doInBackground(Void... voids) {
                        return DBHelper.getInstance().getPhotoList();
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Photo> photos) {
                        super.onPostExecute(photos);

                        // The background result is used here only for the logged size.
                        LogDebug.d(TAG, "photos_size: " + photos.size());

                        // Only the first completed load has a visible indicator to hide. Later
                        // refreshes set an already hidden view.
                        mLoadInitProgressBar.setVisibility(View.GONE);

                        // Every refresh builds a new adapter and filters it by the text in the
                        // search field.
                        mAdapter = new PhotoListAdapter(DBHelper.getInstance().getPhotoList(), new PhotoListAdapter.Listener() {
                            @Override
                            public void OnItemClick(Photo photo) {
                                Intent intent = new Intent(mContext, ShowLiveWallpaperActivity.class);
                                intent.putExtra(Constants.INTENT_EXTRA_PHOTO, photo);
                                startActivity(intent);
                            }
                        });
                        mLvPhoto.setAdapter(mAdapter);
                        // Filtering the new adapter with the field's current text keeps the search
                        // applied after a reload. An empty field shows the whole list.
                        mAdapter.getFilter().filter(mSearchView.getText().toString());
                    }
                }.execute();

            }
        } catch (Exception ex) {
            // Only exceptions thrown while refreshViews itself runs reach here. The task's
            // callbacks run later, outside this try.
            ex.printStackTrace();
            Toast.makeText(mContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }

    }

    public void showProgressDialog() {
        mProgressDialog.show(getSupportFragmentManager(), "progress");
    }

    /**
     * Any exception from dismiss is logged instead of thrown, so callers need not check the
     * dialog's state first.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception ex) {
                LogDebug.e(TAG, ex.getMessage());
            }
        }
    }
}
