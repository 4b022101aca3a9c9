/*
 * Downloads the shop's product data as a JSON file into app storage on a background thread, then
 * parses it into ItemSell objects and hands the list to the Listener. When a connection is
 * available, doInBackground deletes the stored file and downloads it again. Without a connection
 * it reports OnConnectionFail and parses whatever file is already stored. onPostExecute then
 * always calls OnLoadProductSuccessful, even with an empty list.
 */
package com.gallavel.anime.widget.view.activity.shop;

import android.content.Context;
import android.os.AsyncTask;

import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.shop.model.ItemSell;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.InternetChecker;
import com.gallavel.anime.widget.util.LogDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSellLoader extends AsyncTask<Void, Void, Void> {
    private final String TAG = getClass().getSimpleName();

    /**
     * OnConnectionFail is invoked from the background thread, so implementations must post UI work
     * themselves; OnLoadProductSuccessful arrives on the main thread through onPostExecute.
     */
    public interface Listener {
        void OnLoadProductSuccessful(ArrayList<ItemSell> items);
        void OnConnectionFail();
    }

    private Context mContext;

    private Listener mListener;

    /**
     * Filled on the background thread by loadDataFromJson and read in onPostExecute after that
     * work ends.
     */
    private ArrayList<ItemSell> mItems = new ArrayList<>();

    public ItemSellLoader(Context context, Listener listener) {
        mListener = listener;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Download file
        File outputFile = new File(mContext.getFilesDir(), Constants.SHOP_LOCAL_FILE);
        try {
            if(InternetChecker.checkConnection(mContext)) {
                // The old copy is removed first, so if the download fails before writing, no file
                // remains and the list stays empty.
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                String link = ConfigManager.getInstance().getShopping().getDataFileUrl();

                FileUtils.copyURLToFile(
                        new URL(link),
                        outputFile
                );
            } else {
                mListener.OnConnectionFail();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after a download and also offline; offline, a file kept from an earlier run, if
        // any, is parsed.
        if(outputFile.exists()) {
            loadDataFromJson(outputFile);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        mListener.OnLoadProductSuccessful(mItems);
    }

    private void loadDataFromJson(File outputFile) {
        if (outputFile.exists()) {
            try {
                String all = convertFileToString(outputFile);

                JSONArray json = new JSONArray(all);
                // Each object needs the keys name, origin, link, cost, sale and photos; a missing
                // key throws JSONException, which stops parsing and keeps the items added before
                // it.
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);

                    ItemSell item = new ItemSell();
                    item.setName(obj.getString("name"));
                    item.setOrigin(obj.getString("origin"));
                    item.setLink(obj.getString("link"));
                    item.setCost(obj.getString("cost"));
                    item.setSale(obj.getString("sale"));
                    JSONArray photos = obj.getJSONArray("photos");
                    ArrayList<String> strPhotos = new ArrayList<>();
                    for (int j = 0; j < photos.length(); j++) {
                        strPhotos.add(photos.getString(j));
                    }
                    item.setPhotos(strPhotos);
                    mItems.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps the whole file read-only and decodes it with the platform default charset; returns null
     * if opening, mapping or decoding fails.
     */
    public String convertFileToString(File file) {
        String allData = null;
        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                allData = Charset.defaultCharset().decode(bb).toString();
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogDebug.d(TAG, "convertFileToString: " + allData);
        return allData;
    }
}
