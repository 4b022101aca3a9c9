/*
 * Fetches three JSON payloads (configs, widgets and wallpapers) from the host returned by
 * Protector.getHost. Each method sends a blocking OkHttp POST whose JSON body holds the token and
 * sign values from Protector. All three follow the same steps: build the URL, build the body,
 * execute synchronously, read the body as a string and parse it. Any IOException or JSONException
 * is printed and turned into a null return. Because execute() blocks the calling thread until the
 * response arrives, callers have to run these methods off the UI thread.
 */
package com.gallavel.anime.widget.core.database;

import android.content.Context;

import com.gallavel.anime.widget.protect.Protector;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClient {

    public static final String TAG = "MyClient";

    /**
     * Returns the response parsed as a JSONObject, or null when the request or the parse fails; a
     * response whose top level is an array fails to parse here and also gives null.
     */
    public static JSONObject getConfigs(Context context) {
        String url = "https://" + Protector.getHost() + "/zeni-cute-battery-widget/config.php";
        LogDebug.d(TAG, "url: " + url);
        // Header: Content-Type: application/json; charset=utf-8
        JSONObject data = new JSONObject();
        // A JSONException from put is only printed, so the request is still sent with whichever
        // keys were added before the failure.
        try {
            data.put("token", Protector.generateToken());
            data.put("sign", Protector.getSignature(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // RequestBody.create(MediaType, String) encodes the string with the charset named in the
        // media type, here UTF-8.
        RequestBody body = RequestBody.create(JSON, data.toString());
        try {
            // A new OkHttpClient is built on every call, so no connection pool or cache is shared
            // between calls or between the three methods.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            // The body is read whatever the HTTP status is, so an error page goes to the JSON
            // parser and normally ends as a JSONException and a null return.
            String result = response.body().string();
            LogDebug.d(TAG, "result_configs: " + result);
            return new JSONObject(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same flow as getConfigs but against widget.php; the response must be a top-level JSON array,
     * and anything else gives null.
     */
    public static JSONArray getWidgets(Context context) {
        String url = "https://" + Protector.getHost() + "/zeni-cute-battery-widget/widget.php";
        LogDebug.d(TAG, "url: " + url);
        // Header: Content-Type: application/json; charset=utf-8
        JSONObject data = new JSONObject();
        try {
            data.put("token", Protector.generateToken());
            data.put("sign", Protector.getSignature(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, data.toString());
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            LogDebug.d(TAG, "result_widgets: " + result);
            return new JSONArray(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same flow as getConfigs, except that the topic and an offset travel as URL query parameters
     * while the token and sign stay in the body.
     */
    public static JSONObject getWallpapers(Context context) {
        final String topic = "animelive";
        int startIndex = SharedPreferenceUtil.getInstance().getInt(Constants.PREF_START_INDEX, 0);
        // The offset is the stored start index moved back by 100 and clamped at zero. A stored 250
        // sends offset=150, a stored 40 sends offset=0, and a missing preference (default 0) also
        // sends 0.
        int offset = Math.max(startIndex - 100, 0);
        String url = "https://" + Protector.getHost() + "/zeni-cute-battery-widget/wallpaper.php?topic=" +
                topic + "&offset=" + offset;
        LogDebug.d(TAG, "url_: " + url);
        // Header: Content-Type: application/json; charset=utf-8
        JSONObject data = new JSONObject();
        try {
            data.put("token", Protector.generateToken());
            data.put("sign", Protector.getSignature(context));
        } catch (JSONException e) {
            e.printStackTrace();
            LogDebug.d(TAG, "ERROR: " + e.getMessage());
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, data.toString());
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            LogDebug.d(TAG, "result_wallpapers: " + result);
            return new JSONObject(result);
        } catch (IOException e) {
            e.printStackTrace();
            LogDebug.d(TAG, "ERROR: " + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            LogDebug.d(TAG, "ERROR: " + e.getMessage());
        }
        return null;
    }


}
