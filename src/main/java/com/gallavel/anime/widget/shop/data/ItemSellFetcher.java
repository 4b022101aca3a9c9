/*
 * Downloads shop item data from a given URL into a fixed file in the app's private files
 * directory, on a background thread. When no network is active, the existing file is left as it
 * is. Otherwise the old copy is deleted and the new download takes its place.
 */
package com.gallavel.anime.widget.shop.data;

import android.content.Context;
import android.os.AsyncTask;

import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.InternetChecker;
import com.gallavel.anime.widget.util.LogDebug;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class ItemSellFetcher extends AsyncTask<Void, Void, Void> {

    final String TAG = getClass().getSimpleName();

    private Context mContext;
    private String mUrl;

    public ItemSellFetcher(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        fetchShoppingData();
        return null;
    }

    /**
     * Because the old file is deleted first, a download that fails afterwards can leave the file
     * missing or incomplete. IOExceptions are only printed and never reach the caller.
     */
    private void fetchShoppingData() {
        File cacheFile = new File(mContext.getFilesDir(), Constants.SHOP_LOCAL_FILE);

        try {
            if (InternetChecker.checkConnection(mContext)) {
                if (cacheFile.exists()) {
                    LogDebug.i(TAG, "file_exist");
                    cacheFile.delete();
                }
                FileUtils.copyURLToFile(new URL(mUrl), cacheFile);
            } else {
                LogDebug.i(TAG, "no internet");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
