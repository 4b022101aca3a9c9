/*
 * Shows shop products in a two-column grid with a search box in the toolbar. onCreate starts an
 * ItemSellLoader on the thread pool. On success the loading view is hidden and a ShoppingAdapter
 * is attached, whose explore callback opens a DetailProductDialog that can send the user to the
 * product link. Search text goes to the adapter's filter, which is skipped until the adapter
 * exists.
 */
package com.gallavel.anime.widget.view.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.shop.model.ItemSell;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.view.dialog.DetailProductDialog;

import java.util.ArrayList;

public class ShoppingActivity extends AppCompatActivity {
    // Loads the product list and displays it
    private final String TAG = getClass().getSimpleName();

    /**
     * Null until the loader delivers products; the search callbacks check it because the menu can
     * be created before loading finishes.
     */
    private ShoppingAdapter mAdapter;
    private Context mContext;

    private SearchView mSearchView;
    /**
     * Latest text from the search box, read when the delayed filter runs rather than captured when
     * it is posted.
     */
    private String mQueryString = "";

    RecyclerView mLvShopping;
    RelativeLayout mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_shopping);

        mLvShopping = findViewById(R.id.lv_shopping);

        mLoadingView = findViewById(R.id.loading_view);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // setSupportActionBar makes the toolbar host the menu inflated in onCreateOptionsMenu; the
        // default title is turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Two columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mLvShopping.setLayoutManager(layoutManager);

        // Runs on the thread pool executor instead of AsyncTask's default serial executor, so it
        // does not wait behind other tasks.
        new ItemSellLoader(this, new ItemSellLoader.Listener() {
            @Override
            public void OnLoadProductSuccessful(final ArrayList<ItemSell> items) {
                // Called on the main thread from onPostExecute, so views are touched directly; an
                // empty list still hides the loading view and leaves an empty grid.
                mLoadingView.setVisibility(View.GONE);
                mAdapter = new ShoppingAdapter(items, new ShoppingAdapter.Listener() {
                    @Override
                    public void OnExplore(final ItemSell item) {
                        new DetailProductDialog(item, new DetailProductDialog.Listener() {
                            @Override
                            public void OnShopNow() {
                                // Opens the item's link with ACTION_VIEW, so a browser or another
                                // app that handles the URL shows it.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                                startActivity(browserIntent);
                            }
                        }).show(getSupportFragmentManager(), "detail_product");
                    }
                });

                mLvShopping.setAdapter(mAdapter);
            }

            @Override
            public void OnConnectionFail() {
                // This callback comes from the loader's background thread, so the toast is posted
                // to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shop_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView)searchItem.getActionView();
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.requestFocus();
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting filters at once with the submitted text; returning false keeps
                // SearchView's default submit handling.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s);
                }
                LogDebug.i(TAG, "onQueryTextSubmit: " + s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                mQueryString = s;

                // Each change posts a filter run 400 ms later that reads mQueryString at that
                // moment, so it uses the latest text typed.
                Handler handler = new Handler();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            mAdapter.getFilter().filter(mQueryString);
                        }
                    }
                }, 400);

                LogDebug.i(TAG, "onQueryTextChange: " + s);
                return false;
            }
        });

        // Returning true makes the inflated menu show.
        return true;
    }

}
