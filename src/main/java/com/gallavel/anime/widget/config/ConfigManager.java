/*
 * Keeps the fetched config sections in SharedPreferences as JSON text and turns them back into
 * model objects on demand. Each section has a save method that ConfigFetcher calls with the
 * selected JSON and a get method that parses the stored text again on every call, with no cached
 * copy. A get method returns null, or an empty list for more apps, when its key was never written
 * or a required field is missing, so callers must handle that. The class also counts app openings,
 * and fetch starts a ConfigFetcher on the shared thread pool.
 */
package com.gallavel.anime.widget.config;

import static com.gallavel.anime.widget.config.ConfigConstants.PREF_CONFIG_FANPAGE;
import static com.gallavel.anime.widget.config.ConfigConstants.PREF_CONFIG_MORE_APP;
import static com.gallavel.anime.widget.config.ConfigConstants.PREF_CONFIG_REDIRECT;
import static com.gallavel.anime.widget.config.ConfigConstants.PREF_CONFIG_SHOP;
import static com.gallavel.anime.widget.config.ConfigConstants.PREF_CONFIG_UPDATE_APP;
import static com.gallavel.anime.widget.config.ConfigConstants.PREF_CONFIG_YOUTUBE;
import static com.gallavel.anime.widget.config.ConfigConstants.PREF_OPEN_COUNT;

import android.content.Context;
import android.os.AsyncTask;

import com.gallavel.anime.widget.config.fanpage.Fanpage;
import com.gallavel.anime.widget.config.moreapp.AppNativeAds;
import com.gallavel.anime.widget.config.redirect.RedirectModel;
import com.gallavel.anime.widget.config.shopping.ShopModel;
import com.gallavel.anime.widget.config.update.UpdateModel;
import com.gallavel.anime.widget.config.youtube.Youtube;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Created lazily and shared by every caller; it holds no config itself, since all state lives
     * in preferences.
     */
    private static ConfigManager instance;

    private final String TAG = getClass().getSimpleName();

    private ConfigManager() {

    }


    public static ConfigManager getInstance() {
        // The first call creates the instance; later calls return the same one.
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }


    public void fetch(Context context) {
        // Returns at once; stored values change only after the background task writes them, so
        // getters called right after may still see the old config.
        new ConfigFetcher(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void saveFanpage(String json) {
        // Overwrites any previous fanpage entry; the string is the single entry chosen by
        // ConfigFetcher, not the whole array.
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_FANPAGE, json);
    }

    public Fanpage getFanpage() {
        try {
            // When the key was never written, parsing the default fails and the method returns
            // null, as it also does when link, target or enable is missing.
            JSONObject json = new JSONObject(SharedPreferenceUtil.getInstance()
                    .getString(PREF_CONFIG_FANPAGE, ""));

            String link = json.getString("link");
            String target = json.getString("target");
            boolean isEnable = json.getBoolean("enable");

            return new Fanpage(link, target, isEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveYoutube(String json) {
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_YOUTUBE, json);
    }

    public Youtube getYoutube() {
        try {
            // Same parsing rules as getFanpage: a missing key or field gives null.
            JSONObject json = new JSONObject(SharedPreferenceUtil.getInstance()
                    .getString(PREF_CONFIG_YOUTUBE, ""));

            String link = json.getString("link");
            String target = json.getString("target");
            boolean isEnable = json.getBoolean("enable");

            return new Youtube(link, target, isEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveShopping(String json) {
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_SHOP, json);
    }

    public ShopModel getShopping() {
        try {
            JSONObject json = new JSONObject(SharedPreferenceUtil.getInstance()
                    .getString(PREF_CONFIG_SHOP, ""));

            // All four fields are required; a missing show_price, for example, makes the whole
            // result null.
            String dataFileUrl = json.getString("data_file_url");
            String target = json.getString("target");
            boolean isEnable = json.getBoolean("enable");
            boolean isShowPrice = json.getBoolean("show_price");

            return new ShopModel(dataFileUrl, target, isEnable, isShowPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void saveMoreApp(String json) {
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_MORE_APP, json);

    }

    public ArrayList<AppNativeAds> getMoreApp() {

        // Created before parsing, so callers get an empty list, never null, when nothing is stored
        // or the array is absent.
        ArrayList<AppNativeAds> listMoreApp = new ArrayList<>();

        String load_config = SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_MORE_APP, "");
        try {
            JSONObject json = new JSONObject(load_config);
            JSONArray moreApps = json.getJSONArray("moreapp");

            // Items are added one at a time; if one lacks a field, the exception ends the loop and
            // the items added so far are returned.
            for (int i = 0; i < moreApps.length(); i++) {
                JSONObject app = moreApps.getJSONObject(i);
                String title = app.getString("title");
                String text = app.getString("text");
                String iconUrl = app.getString("iconUrl");
                String mainImgUrl = app.getString("mainImageUrl");
                String actionUrl = app.getString("actionUrl");
                double stars = app.getDouble("stars");
                long numberOfUser = app.getLong("numberOfUser");
                // The config's actionUrl value is passed to setPackageName.
                AppNativeAds appNativeAds = new AppNativeAds()
                        .setTitle(title)
                        .setText(text)
                        .setIconUrl(iconUrl)
                        .setMainImageUrl(mainImgUrl)
                        .setPackageName(actionUrl)
                        .setStars(stars)
                        .setNumberOfUser(numberOfUser);
                listMoreApp.add(appNativeAds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listMoreApp;
    }

    public void saveUpdate(String json) {
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_UPDATE_APP, json);
    }

    public UpdateModel getUpdate() {
        try {
            JSONObject load_config =
                    new JSONObject(SharedPreferenceUtil.getInstance().getString(PREF_CONFIG_UPDATE_APP, ""));

            // versionCode is read as a long; all five fields must be present or the method returns
            // null.
            boolean enable = load_config.getBoolean("enable");
            long versionCode = load_config.getLong("versionCode");
            String versionName = load_config.getString("versionName");
            String title = load_config.getString("title");
            String message = load_config.getString("message");

            LogDebug.i(TAG, "versionCode" + versionCode);

            return new UpdateModel(enable, versionCode,
                    versionName, title, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public void saveRedirect(String json) {
        SharedPreferenceUtil.getInstance().putString(PREF_CONFIG_REDIRECT, json);
    }

    public RedirectModel getRedirect() {
        try {
            JSONObject load_config =
                    new JSONObject(SharedPreferenceUtil.getInstance()
                            .getString(PREF_CONFIG_REDIRECT, ""));

            // All four fields are required; any missing one makes the result null.
            boolean enable = load_config.getBoolean("enable");
            String title = load_config.getString("title");
            String message = load_config.getString("message");
            String url = load_config.getString("url");

            return new RedirectModel(enable, title, message, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getOpenCount() {
        // Returns 0 before the first increase.
        return SharedPreferenceUtil.getInstance().getInt(PREF_OPEN_COUNT, 0);
    }

    public void increaseOpenCount() {
        // Reads, adds one and writes back: a stored 3 becomes 4.
        int openCount = getOpenCount();
        openCount++;
        SharedPreferenceUtil.getInstance().putInt(PREF_OPEN_COUNT, openCount);
    }


}
