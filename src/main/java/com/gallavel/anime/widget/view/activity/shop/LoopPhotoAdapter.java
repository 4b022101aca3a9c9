/*
 * Feeds a looping image carousel from a list of photo URL strings. It inflates one
 * carousel_photo_view page per position and loads that position's URL into the page's image with
 * Glide.
 */
package com.gallavel.anime.widget.view.activity.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.bumptech.glide.Glide;
import com.gallavel.anime.widget.R;

import java.util.ArrayList;

public class LoopPhotoAdapter extends LoopingPagerAdapter<String> {

    private Context mContext;

    public LoopPhotoAdapter(Context context, ArrayList<String> itemList, boolean isInfinite) {
        super(context, itemList, isInfinite);
        mContext = context;
    }

    @Override
    protected View inflateView(int viewType, final ViewGroup container, int listPosition) {
        // Uses the context held by the base class, the same one passed to the constructor.
        return LayoutInflater.from(context).inflate(R.layout.carousel_photo_view, container, false);
    }

    @Override
    protected void bindView(View convertView, final int listPosition, int viewType) {
        ImageView photo = convertView.findViewById(R.id.image);

        final String item = itemList.get(listPosition);

        Glide.with(mContext)
                .load(item)
                .into(photo);
    }
}
