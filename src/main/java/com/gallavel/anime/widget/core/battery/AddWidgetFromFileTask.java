/*
 * Imports a widget from a zip archive chosen by URI, on a background thread. It copies the archive
 * to a private temp file, extracts it into a new timestamped folder, reads config.json, builds the
 * battery level list and stores the new widget in the database. The result goes back on the main
 * thread: a widget on success, or the exception's message on failure. Every step throws into one
 * catch, so any error, including bad JSON, a missing key or an image path outside the folder, ends
 * in OnAddFail.
 */
package com.gallavel.anime.widget.core.battery;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.model.BatteryModel;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.lingala.zip4j.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWidgetFromFileTask extends AsyncTask<Void, Void, MyWidget> {
    private final String TAG = getClass().getSimpleName();

    /**
     * Uses one fixed name, so each import overwrites the temp archive left by the one before.
     */
    final String TMP_FILE = "tmp.widget";
    private Context mContext;
    private Listener mListener;
    private Uri mUri;
    private ArrayList<DocumentFile> mFiles = new ArrayList<>();
    /**
     * Only an exception sets this, to that exception's message; the message can itself be null.
     */
    private String mError = "widget null";

    /**
     * Both callbacks are called from onPostExecute, so they run on the main thread, and exactly
     * one of them runs per task.
     */
    public interface Listener {
        void OnAddSuccess(MyWidget myWidget);

        void OnAddFail(String err);
    }

    public AddWidgetFromFileTask(Context context, Uri uri, Listener listener) {
        mContext = context;
        mListener = listener;
        mUri = uri;
    }

    @Override
    protected MyWidget doInBackground(Void... voids) {
        try {
            //copy file to tmp file
            File destination = copyFile(mUri);

            ZipFile zipFile = new ZipFile(destination);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // The folder is named by the current time to the second, for example 20240102030405.
            // Two imports within the same second extract into the same folder.
            File widgetFolder = new File(mContext.getFilesDir(), dateFormatter.format(new Date()));
            if (!widgetFolder.exists()) {
                widgetFolder.mkdir();
            }
            zipFile.extractAll(widgetFolder.getCanonicalPath());
            // The extracted entry that holds config.json is taken as the widget root, else the
            // first one. Config.json and all image paths are resolved against it.
            File[] entries = widgetFolder.listFiles();
            // Throws if the extracted archive is empty. The catch then turns that into a failure
            // report.
            widgetFolder = entries[0];
            for (File entry : entries) {
                if (new File(entry, "config.json").isFile()) {
                    widgetFolder = entry;
                }
            }
            String widgetContent = readFile(new File(widgetFolder, "config.json").getAbsolutePath());
            JSONObject widgetJson = new JSONObject(widgetContent);

            // getString and getJSONArray throw when a key is missing, so the config must have
            // category, name and widgets.
            String category = widgetJson.getString("category");
            String widgetName = widgetJson.getString("name");
            JSONArray widgets = widgetJson.getJSONArray("widgets");
            ArrayList<BatteryModel> batteryLevels = new ArrayList<>();
            for (int i = 0; i < widgets.length(); i++) {
                JSONObject item = widgets.getJSONObject(i);
                // Every item must have level, color and image; one missing key fails the whole
                // import.
                int level = item.getInt("level");
                String fillColor = item.getString("color");
                String imgUrl = item.getString("image");
                // The image path is stored as an absolute path inside the widget folder, so the
                // saved model does not depend on the archive layout.
                BatteryModel batteryModel = new BatteryModel(level, fillColor, resolveInFolder(widgetFolder, imgUrl).getAbsolutePath());
                batteryLevels.add(batteryModel);
            }
            SimpleDateFormat simpdate = new SimpleDateFormat(Constants.FORMAT_DATE);
            // The new id is one more than the current largest id in the database, for example 7
            // when the largest is 6.
            int maxId = DBHelper.getInstance().getMaxID() + 1;
            LogDebug.d(TAG, "id: " + maxId);
            MyWidget myWidget = new MyWidget(
                    maxId,
                    widgetName,
                    category,
                    batteryLevels,
                    simpdate.format(new Date()),
                    0);

            //save to db
            DBHelper.getInstance().insertWidget(myWidget);

            return myWidget;
        } catch (Exception e) {
            e.printStackTrace();

            mError = e.getMessage();
            return null;
        }


    }

    @Override
    protected void onPostExecute(MyWidget myWidget) {
        super.onPostExecute(myWidget);

        // A null result means the import failed; the failure is reported here once, with the
        // exception's message.
        if (myWidget != null) {
            mListener.OnAddSuccess(myWidget);
        } else {
            mListener.OnAddFail(mError);
        }
    }

    /**
     * Copies the URI's bytes in 1024-byte chunks into the temp file in app storage and returns
     * that file.
     */
    private File copyFile(Uri uri) throws IOException {
        ContentResolver contentResolver = mContext.getContentResolver();

        //make destination file
        File filePath = new File(mContext.getFilesDir(), TMP_FILE);

        //Open input stream
        InputStream inputStream = contentResolver.openInputStream(uri);

        //Open the tmp file as the output stream
        OutputStream output = new FileOutputStream(filePath);

        //Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        try {
            // read returns -1 only at end of stream, and each write uses the length actually read,
            // so the last short chunk is copied exactly.
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } finally {
            //Close the streams
            output.close();
            inputStream.close();
        }

        return filePath;
    }

    /**
     * Returns the file at name under folder, but only if its canonical path stays inside that
     * folder. For example, "img/a.png" passes, while "../x.png" resolves outside and throws.
     */
    private File resolveInFolder(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // The trailing separator stops a sibling folder whose name starts with the same text, such
        // as a folder with "2" added, from passing the prefix check.
        String folderPath = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(folderPath)) {
            throw new IOException("Invalid image path: " + name);
        }
        return file;
    }

    /**
     * Reads the whole file as text in the platform default charset. Each line gets "\n" added, so
     * a final "\n" is always present and "\r\n" endings come out as "\n".
     */
    private String readFile(String filePath) throws IOException {
        StringBuilder sb = new StringBuilder();
        FileInputStream inputStream = new FileInputStream(new File(filePath));
        InputStreamReader inputStreamReader =
                new InputStreamReader(inputStream);

        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        bufferedReader.close();
        inputStreamReader.close();
        inputStream.close();

        return sb.toString();
    }
}
