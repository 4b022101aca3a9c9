/*
 * Binds promoted-app entries to RecyclerView rows and sends taps on a row's install button to the
 * app's store page. Each row shows a title, a text, a user count with a localized suffix, and an
 * icon and a main image loaded by Glide. The adapter reads the list it was given by position, so
 * that list must keep its size while it is shown. ViewHolder is an inner class because bind needs
 * the adapter's context for strings, Glide and starting activities.
 */
package com.gallavel.anime.widget.view.activity.moreapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.config.moreapp.AppNativeAds;
import com.gallavel.anime.widget.util.LogDebug;

import java.util.ArrayList;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.ViewHolder> {

    /**
     * Debug log tag, taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * The constructor always replaces this empty list, so the adapter shows exactly the list
     * passed to it.
     */
    private ArrayList<AppNativeAds> mAppNativeAds = new ArrayList<>();

    private Context mContext;

    public MoreAppAdapter(Context context, ArrayList<AppNativeAds> appNativeAds) {
        mContext = context;
        mAppNativeAds = appNativeAds;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_moreapp, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // RecyclerView only passes positions from 0 to getItemCount() - 1, so this get stays
        // inside the list.
        final AppNativeAds item = mAppNativeAds.get(position);

        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return mAppNativeAds.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvText, tvNoOfUser;
        ImageView imgIcon, imgMain;
        Button btnInstall;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvText = itemView.findViewById(R.id.tv_text);
            imgIcon = itemView.findViewById(R.id.img_icon);
            imgMain = itemView.findViewById(R.id.img_main);
            btnInstall = itemView.findViewById(R.id.btn_install);
            tvNoOfUser = itemView.findViewById(R.id.tv_no_of_user);
        }

        public void bind(final AppNativeAds ad) {
            tvTitle.setText(ad.getTitle());
            tvText.setText(ad.getText());
            // The count is joined to the localized "users" string with a space, so a count of 1200
            // shows as 1200 followed by that word.
            tvNoOfUser.setText(ad.getNumberOfUser() + " " + mContext.getString(R.string.users));
            Glide.with(mContext).load(ad.getIconUrl()).into(imgIcon);
            Glide.with(mContext).load(ad.getMainImageUrl()).into(imgMain);

            // The star rating is only written to the debug log. No view in the row displays it.
            LogDebug.i(TAG, "rating: " + ad.getStars());

            /**
             * Install button click
             */
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The market scheme asks an installed store app to open the page whose id is
                    // this entry's package name.
                    Uri uri = Uri.parse("market://details?id=" + ad.getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen off the back stack once the user leaves
                    // it. MULTIPLE_TASK together with NEW_DOCUMENT opens the store in its own task
                    // rather than on top of this list.
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        // When no installed activity handles the market URI, startActivity throws
                        // ActivityNotFoundException, and the catch below retries with the web
                        // address for the same package.
                        mContext.startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        // No market app installed, fall back to the web store page
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + ad.getPackageName())));
                    }
                }
            });

        }
    }

}
