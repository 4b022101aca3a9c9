/*
 * Downloads the remote config on a background thread through MyClient.getConfigs and splits it
 * into seven sections, each handed to a fetch method that stores it through ConfigManager or, for
 * ads, through AdsManager. The fanpage, YouTube and shopping sections are arrays of entries tagged
 * with a target country, and only one entry per section is kept, chosen against the user's country
 * with a "def" entry as fallback. The update, redirect and more-app sections are stored whole as
 * JSON text. After the shopping entry is stored, its data file URL is read back and passed to an
 * ItemSellFetcher, so the item list loads only after a config fetch. Exceptions are caught and
 * printed, so a failing section keeps whatever was stored before the failure.
 */
package com.gallavel.anime.widget.config;

import android.content.Context;
import android.os.AsyncTask;

import com.gallavel.anime.widget.config.shopping.ShopModel;
import com.gallavel.anime.widget.core.database.MyClient;
import com.gallavel.anime.widget.shop.data.ItemSellFetcher;
import com.gallavel.anime.widget.util.CountryCodeUtil;
import com.gallavel.anime.widget.util.LogDebug;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.model.AdModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes no params, reports no progress and returns no result; all effects are writes to
 * preferences and to AdsManager.
 */
public class ConfigFetcher extends AsyncTask<Void, Void, Void> {

    private final String TAG = getClass().getSimpleName();
    /**
     * Used for the network call, the country lookups and the ItemSellFetcher, and held for the
     * life of the task.
     */
    private Context mContext;


    public ConfigFetcher(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs the whole fetch on the executor's worker thread, so the network call and the
        // preference writes stay off the main thread.
        fetchConfig();
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Nothing runs on the main thread after the fetch; callers read the results later through
        // the ConfigManager getters.
        super.onPostExecute(aVoid);

    }

    private void fetchConfig() {
        // A null result skips all parsing, so every previously stored section stays as it was.
        JSONObject json = MyClient.getConfigs(mContext);
        LogDebug.d(TAG, "jsonconfig: " + json);
        if (json != null) {
            try {
                // All seven sections are read before any is stored: getJSONObject throws when a
                // key is missing, so one missing section aborts the whole update and nothing is
                // saved.
                JSONObject ad_config = json.getJSONObject("ads_config");
                JSONObject update_config = json.getJSONObject("update_config");
                JSONObject redirect_config = json.getJSONObject("redirect_config");
                JSONObject fb_config = json.getJSONObject("fanpage_config");
                JSONObject ytb_config = json.getJSONObject("youtube_config");
                JSONObject shop_config = json.getJSONObject("shopping_config");
                JSONObject moreapp_config = json.getJSONObject("moreapp_config");

                fetchAdConfig(ad_config);
                fetchUpdate(update_config);
                fetchRedirect(redirect_config);
                fetchFanpage(fb_config);
                fetchYoutube(ytb_config);
                fetchShopping(shop_config);
                fetchMoreApp(moreapp_config);

                // Read back after fetchShopping so the newly chosen entry is used; if none matched
                // and none was stored before, getShopping returns null, the next call throws into
                // the catch below and no item fetch starts.
                ShopModel shopModel = ConfigManager.getInstance().getShopping();

                // Runs as a separate task on the shared pool executor, so this task does not wait
                // for it.
                new ItemSellFetcher(mContext,
                        shopModel.getDataFileUrl()).executeOnExecutor(THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void fetchFanpage(JSONObject fb_json) {
        if (fb_json != null) {
            try {
                LogDebug.i(TAG, "fb_json: " + fb_json.toString());
                // Entries are scanned in order: a case-insensitive match with the user's country
                // is saved and ends the scan, while a "def" entry is saved and the scan goes on,
                // so a later country match overwrites it. For user country VN, [def, VN] ends with
                // VN stored and [VN, def] stops at VN; for US only def is stored. With neither
                // present nothing is written and the old value stays.
                JSONArray fanpage = fb_json.getJSONArray("fanpage");
                for (int i = 0; i < fanpage.length(); i++) {
                    JSONObject page = fanpage.getJSONObject(i);
                    String target = page.getString("target");
                    if (target != null) {
                        if (target.equalsIgnoreCase(CountryCodeUtil.getUserCountry(mContext))) {
                            ConfigManager.getInstance().saveFanpage(page.toString());
                            break;
                        }
                        if ("def".equals(target)) {
                            ConfigManager.getInstance().saveFanpage(page.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void fetchYoutube(JSONObject ytb_json) {

        if (ytb_json != null) {
            try {
                LogDebug.i(TAG, "ytb_json: " + ytb_json.toString());
                // Same selection as fetchFanpage: a country match is saved and stops the scan, and
                // "def" is a fallback that a later match can overwrite.
                JSONArray youtube = ytb_json.getJSONArray("youtube");
                for (int i = 0; i < youtube.length(); i++) {
                    JSONObject ytb = youtube.getJSONObject(i);
                    String target = ytb.getString("target");
                    if (target != null) {
                        if (target.equalsIgnoreCase(CountryCodeUtil.getUserCountry(mContext))) {
                            ConfigManager.getInstance().saveYoutube(ytb.toString());
                            break;
                        }
                        if ("def".equals(target)) {
                            ConfigManager.getInstance().saveYoutube(ytb.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public void fetchShopping(JSONObject sp_json) {

        if (sp_json != null) {
            try {

                LogDebug.d(TAG, "shopping_json: " + sp_json.toString());
                // Same selection as fetchFanpage; the stored entry later supplies the data file
                // URL that fetchConfig passes to ItemSellFetcher.
                JSONArray shopping = sp_json.getJSONArray("shopping");
                for (int i = 0; i < shopping.length(); i++) {
                    JSONObject shop = shopping.getJSONObject(i);
                    String target = shop.getString("target");
                    if (target != null) {
                        // Unlike the fanpage and YouTube checks, this comparison is
                        // case-sensitive, so the target must have exactly the same case as the
                        // code returned by CountryCodeUtil.
                        if (CountryCodeUtil.getUserCountry(mContext).equals(target)) {
                            ConfigManager.getInstance().saveShopping(shop.toString());
                            break;
                        }
                        if ("def".equals(target)) {
                            ConfigManager.getInstance().saveShopping(shop.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void fetchMoreApp(JSONObject moreapp_json) {
        if (moreapp_json != null) {
            try {
                String json = moreapp_json.toString();
                LogDebug.d(TAG, "moreapp_json: " + moreapp_json);

                // The whole section, including its moreapp array, is stored unfiltered;
                // ConfigManager.getMoreApp parses it when read.
                ConfigManager.getInstance().saveMoreApp(json);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchUpdate(JSONObject update_json) {
        if (update_json != null) {
            try {
                String json = update_json.toString();
                LogDebug.d(TAG, "update_json: " + update_json);

                // Stored without checking its fields; getUpdate checks them when it reads the
                // value back.
                ConfigManager.getInstance().saveUpdate(json);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchRedirect(JSONObject redirect_json) {
        if (redirect_json != null) {
            try {
                String json = redirect_json.toString();
                LogDebug.d(TAG, "redirect_json: " + redirect_json);

                // Stored without checking its fields; getRedirect parses them when it reads the
                // value back.
                ConfigManager.getInstance().saveRedirect(json);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchAdConfig(JSONObject adsConfig) {
        if (adsConfig != null) {
            try {
                LogDebug.d(TAG, adsConfig.toString());

                //parse waterfall config;
                JSONArray waterfall = adsConfig.getJSONArray("ad_waterfall");

                // Each waterfall entry is copied as a string, in the order it has in the config.
                ArrayList<String> waterfallList = new ArrayList<>();
                for (int i = 0; i < waterfall.length(); i++) {
                    waterfallList.add(waterfall.getString(i));
                }
                // Saved before the time limit and the models are parsed, so if a later field is
                // missing the new waterfall is kept while the rest is not updated.
                AdsManager.getInstance().saveWaterFall(waterfallList);

                //parse time ads config;
                long ads_time = adsConfig.getLong("ad_time");
                // A missing or non-numeric ad_time throws here and skips the whole model list.
                AdsManager.getInstance().setLimitTime(ads_time);

                //parse all ads supplier
                JSONArray ad_model = adsConfig.getJSONArray("ad_model");

                // Each model is saved as soon as it is parsed; if one entry lacks a field, the
                // entries before it are already saved and the ones after it are skipped.
                for (int i = 0; i < ad_model.length(); i++) {
                    JSONObject ad_item = ad_model.getJSONObject(i);
                    String src_name = ad_item.getString("name");
                    String app_id = ad_item.getString("app_id");
                    String banner_id = ad_item.getString("banner_id");
                    String popup_id = ad_item.getString("popup_id");
                    String reward_id = ad_item.getString("reward_id");
                    String open_id = ad_item.getString("open_id");
                    // popup_time is read as an int, unlike the string ids above.
                    int popup_time = ad_item.getInt("popup_time");

                    AdsManager.getInstance().saveAdModel(
                            new AdModel(src_name, app_id,
                                    banner_id, popup_id,
                                    reward_id, open_id, popup_time));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
