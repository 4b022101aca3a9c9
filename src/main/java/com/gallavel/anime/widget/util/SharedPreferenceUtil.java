/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed getters
 * and setters plus app values: coin balance, a daily ad-watch counter, premium and test-mode
 * flags, first-launch and confirmation toggles. init must be called with a Context before any
 * other method, because the preferences object and the editor stay null until then. Every write
 * goes through the one shared Editor and commits synchronously.
 */
package com.gallavel.anime.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedPreferenceUtil {

    private final String TAG = getClass().getSimpleName();
    private Context context;
    private SharedPreferences mSharedPreferences;
    /**
     * One Editor is reused for all writes, and each put is followed by commit, which writes to
     * disk before returning.
     */
    private SharedPreferences.Editor mEditor;

    private static SharedPreferenceUtil instance;

    private SharedPreferenceUtil() {
    }

    /**
     * Creates the instance on the first call; it still needs init before use.
     */
    public static SharedPreferenceUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceUtil();
        }
        return instance;
    }

    /**
     * Calling init again replaces the preferences and editor. The file name is fixed, so every
     * call opens the same store.
     */
    public void init(Context context) {
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("app_shared_preference", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public String getString(String key, String value) {
        return mSharedPreferences.getString(key, value);
    }

    public int getInt(String key, int value) {
        return mSharedPreferences.getInt(key, value);
    }

    public long getLong(String key, long value) {
        return mSharedPreferences.getLong(key, value);
    }

    public boolean getBoolean(String key, boolean value) {
        return mSharedPreferences.getBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public int getCoins() {
        return mSharedPreferences.getInt("coins", 0);
    }

    /**
     * Adds value to the stored balance, which counts as 0 when unset. With 10 coins, addCoins(5)
     * stores 15, and minusCoins(20) then stores -5, since nothing keeps the balance from going
     * negative.
     */
    public void addCoins(int value) {
        int currentCoins = getCoins();
        currentCoins += value;
        mEditor.putInt("coins", currentCoins);
        mEditor.commit();
    }

    public void minusCoins(int value) {
        int currentCoins = getCoins();
        currentCoins -= value;
        mEditor.putInt("coins", currentCoins);
        mEditor.commit();
    }

    /**
     * Counts are keyed by today's date in yyyy-MM-dd form, so the limit resets each calendar day.
     * It returns true while fewer than 5 ads were counted today: a count of 4 gives true and 5
     * gives false.
     */
    public boolean checkCanWatchAds() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.FORMAT_DATE);
        int countWatchedAds = mSharedPreferences.getInt(dateFormat.format(new Date()), 0);
        if (countWatchedAds == 0) {
            return true;
        } else if (countWatchedAds < 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds one to the counter under today's date key; entries for earlier dates are kept.
     */
    public void addCountWatchAds(int countOfDay) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.FORMAT_DATE);
        int countWatchedAds = mSharedPreferences.getInt(dateFormat.format(new Date()), 0);
        mEditor.putInt(dateFormat.format(new Date()), ++countWatchedAds);
        mEditor.commit();
    }

    public boolean isPermium() {
        return mSharedPreferences.getBoolean("premium", false);
    }

    public void setPremium(boolean isPremium) {
        mEditor.putBoolean("premium", isPremium);
        mEditor.commit();
    }

    public boolean isTestMode() {
        return mSharedPreferences.getBoolean("test_mode", false);
    }

    /**
     * Setting test mode also sets premium to the same value, so turning test mode off clears
     * premium as well.
     */
    public void setTestMode(boolean isTestMode) {
        LogDebug.d(TAG, "setTestMode: " + isTestMode);
        setPremium(isTestMode);
        mEditor.putBoolean("test_mode", isTestMode);
        mEditor.commit();
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until setFirstLaunch(false) is
     * called.
     */
    public boolean isFirstLaunch() {
        return mSharedPreferences.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean isFirst) {
        mEditor.putBoolean("first_launch", isFirst);
        mEditor.commit();
    }

    /**
     * All three confirmation flags default to true when unset, so the confirmations show until
     * they are turned off.
     */
    public void setAskConfirmDownload(boolean ask) {
        putBoolean("ask_confirm_download", ask);
    }

    public boolean getAskConfirmDownload() {
        return getBoolean("ask_confirm_download", true);
    }

    public void setAskConfirmAdd(boolean ask) {
        putBoolean("ask_confirm_add", ask);
    }

    public boolean getAskConfirmAdd() {
        return getBoolean("ask_confirm_add", true);
    }

    public void setAskConfirmRemove(boolean ask) {
        putBoolean("ask_confirm_remove", ask);
    }

    public boolean getAskConfirmRemove() {
        return getBoolean("ask_confirm_remove", true);
    }

}
