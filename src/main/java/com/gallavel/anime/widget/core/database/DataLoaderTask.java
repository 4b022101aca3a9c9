/*
 * Fetches widgets and wallpapers through MyClient on a background thread, stores them through the
 * DBHelper singleton, and then may start downloading a default charging-screen file.
 * DBHelper.initDatabase must have run before execute, since each step reads or writes through
 * DBHelper. The listener is told on the main thread once doInBackground returns, which can come
 * before the download it started has finished.
 */
package com.gallavel.anime.widget.core.database;

import android.content.Context;
import android.os.AsyncTask;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.gallavel.anime.widget.core.model.BatteryModel;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.core.model.Photo;
import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoaderTask extends AsyncTask<Void, Void, Void> {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private OnUpdateDataListener mListener;

    public DataLoaderTask(Context context, OnUpdateDataListener mListener) {
        this.mContext = context;
        this.mListener = mListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        loadWidgets();
        loadWallpapers();
        downloadDefaultChargingScreen();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground; mListener must not be null here.
        super.onPostExecute(aVoid);
        mListener.OnUpdateDataSuccess();
    }

    /**
     * Saves totalCount under PREF_START_INDEX, then builds a Photo from each item in data, taking
     * lock from the premium flag, and inserts it. A missing key throws JSONException, which ends
     * the loop; items already inserted stay stored.
     */
    private void loadWallpapers() {
        try {
            JSONObject response = MyClient.getWallpapers(mContext);
            if (response != null) {
                JSONArray array = response.getJSONArray("data");
                int total = response.getInt("totalCount");
                SharedPreferenceUtil.getInstance().putInt(Constants.PREF_START_INDEX, total);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String thumbnail = object.getString("thumb");
                    String opath = object.getString("opath");
                    String tags = object.getString("tags");
                    String created = object.getString("created");
                    String duration = object.getString("duration");
                    int isPremium = object.getInt("premium");
                    Photo photo = new Photo()
                            .setThumbnail(thumbnail)
                            .setPath(opath)
                            .setTags(tags).setCreated(created)
                            .setDuration(duration)
                            .setLock(isPremium);
                    DBHelper.getInstance().insertEncryptedPhoto(photo);
                }
            }
        } catch (JSONException e) {
            LogDebug.d(TAG, "ERROR: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void loadWidgets() {
        // A null response stores nothing.
        JSONArray response = MyClient.getWidgets(mContext);
        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    int id = jsonObject.getInt("id");
                    // Ids already stored are skipped, so server data never overwrites an existing
                    // widget row.
                    if (!DBHelper.getInstance().checkWidgetExist(id)) {
                        String name = jsonObject.getString("name");
                        String category = jsonObject.getString("category");
                        String created = jsonObject.getString("created");
                        int lock = jsonObject.getInt("lock");
                        JSONArray widgets = jsonObject.getJSONArray("widgets");
                        ArrayList<BatteryModel> batteries = new ArrayList<>();
                        // Each battery entry needs level, color and image; a missing one throws
                        // and skips the whole widget.
                        for (int j = 0; j < widgets.length(); j++) {
                            JSONObject battery = widgets.getJSONObject(j);
                            int level = battery.getInt("level");
                            String color = battery.getString("color");
                            String image = battery.getString("image");
                            batteries.add(new BatteryModel(level, color, image));
                        }
                        MyWidget widget = new MyWidget(id, name, category, batteries, created, lock);
                        DBHelper.getInstance().insertWidget(widget);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void downloadDefaultChargingScreen() {
        // An empty PREF_ACTIVE_CHARGING_SCREEN means no screen is chosen yet; any stored value
        // skips this step.
        String def_path = SharedPreferenceUtil.getInstance().getString(Constants.PREF_ACTIVE_CHARGING_SCREEN, "");
        if (def_path.length() == 0) {
            // Takes the first unlocked photo of getPhotoList. That choice follows the current
            // sort_type (a random one when it is 2); getPhotoList unlocks every photo for premium users.
            Photo photo = null;
            for (Photo candidate : DBHelper.getInstance().getPhotoList()) {
                if (candidate.getLock() == 0) {
                    photo = candidate;
                    break;
                }
            }
            // No unlocked photo means nothing is downloaded and the preference stays empty.
            if (photo == null) {
                return;
            }
            LogDebug.d(TAG, "def_photo: " + photo.getPath());
            // Keeps the extension from the last dot. For example, ".../abc.mp4" gives ".mp4". A
            // path with no '.' gives index -1 and throws StringIndexOutOfBoundsException.
            String extension = photo.getPath().substring(photo.getPath().lastIndexOf("."));
            // The file name is Protector.getBase36 of the remote path plus its extension, saved
            // under the app's files/lives directory.
            String filename = Protector.getBase36(photo.getPath()) + extension;
            File savePhoto = new File(mContext.getFilesDir() + "/lives/" + filename);
            PRDownloader.download(photo.getPath(), mContext.getFilesDir() + "/lives", filename)
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            LogDebug.i(TAG, "onDownloadComplete");
                            // The preference is set only here, so after a failed or unfinished
                            // download it stays empty and the next run tries again.
                            SharedPreferenceUtil.getInstance().putString(Constants.PREF_ACTIVE_CHARGING_SCREEN, savePhoto.getAbsolutePath());
                        }

                        @Override
                        public void onError(com.downloader.Error error) {

                        }
                    });
        }
    }

    /**
     * Implemented by the caller and called from onPostExecute when loading has finished.
     */
    public interface OnUpdateDataListener {
        void OnUpdateDataSuccess();
    }
}
