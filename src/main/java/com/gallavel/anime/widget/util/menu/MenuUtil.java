/*
 * Runs the settings-menu actions: opening app screens, the fan page and video channel links from
 * the remote config, a feedback email, the store page, a share sheet and the privacy policy. A
 * single shared instance holds the context last passed to getInstance, and every action starts its
 * intent through that context. When no app handles an intent, a toast reports it, except in rate,
 * which first falls back to the web store page.
 */
package com.gallavel.anime.widget.util.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.config.fanpage.Fanpage;
import com.gallavel.anime.widget.config.youtube.Youtube;
import com.gallavel.anime.widget.view.activity.moreapp.MoreAppActivity;
import com.gallavel.anime.widget.view.activity.shop.ShoppingActivity;

/**
 * Actions of the settings rows. Each one acts on the context passed to the last getInstance.
 */
public class MenuUtil {

    private static MenuUtil instance;
    private Context mContext;

    private MenuUtil() {
    }

    public static MenuUtil getInstance(Context context) {
        if (instance == null) {
            instance = new MenuUtil();
        }
        // Replaced on every call, so callers must get the instance again before acting; actions
        // run against whatever context was set last.
        instance.mContext = context;
        return instance;
    }

    public void shopping() {
        open(new Intent(mContext, ShoppingActivity.class));
    }

    public void moreApp() {
        open(new Intent(mContext, MoreAppActivity.class));
    }

    public void fb() {
        Fanpage fanpage = ConfigManager.getInstance().getFanpage();
        // With no fan page in the config the action does nothing.
        if (fanpage != null) {
            openUrl(fanpage.getLink());
        }
    }

    public void ytb() {
        Youtube youtube = ConfigManager.getInstance().getYoutube();
        // Same rule as fb: nothing opens without a config entry.
        if (youtube != null) {
            openUrl(youtube.getLink());
        }
    }

    public void feedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mContext.getString(R.string.email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
        open(intent);
    }

    /**
     * This app's store page: the market app first, the web page when no market app handles it.
     */
    public void rate() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
        // The store page opens outside this app's back stack, as its own document and task, and
        // leaves no history entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl("http://play.google.com/store/apps/details?id=" + mContext.getPackageName());
        }
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The share text is the message string followed directly by the store link, with no
        // separator added here.
        intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.message_share)
                + "http://play.google.com/store/apps/details?id=" + mContext.getPackageName());
        open(Intent.createChooser(intent, mContext.getString(R.string.share)));
    }

    public void privacyPolicy() {
        openUrl(mContext.getString(R.string.privacy_policy));
    }

    private void openUrl(String url) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Used by every action except rate's first attempt; a missing handler shows a toast instead of
     * throwing.
     */
    private void open(Intent intent) {
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, mContext.getString(R.string.no_app_handle), Toast.LENGTH_SHORT).show();
        }
    }
}
