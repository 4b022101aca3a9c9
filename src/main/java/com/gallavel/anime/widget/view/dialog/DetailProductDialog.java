/*
 * Shows one ItemSell in a dialog: a looping photo carousel with a page indicator, the item's name
 * and origin, and its cost when the shop config allows prices. onCreateDialog inflates the layout
 * and hands both the view and the builder to initView. initView binds the data and also sets the
 * view and the cancel and visit-shop buttons on the builder, so it has to run before create().
 * Visit-shop calls the Listener's OnShopNow and then dismisses, and the constructor taking an item
 * retains the instance across configuration changes.
 */
package com.gallavel.anime.widget.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.shop.model.ItemSell;
import com.gallavel.anime.widget.util.LogDebug;
import com.gallavel.anime.widget.view.activity.shop.LoopPhotoAdapter;
import com.rd.PageIndicatorView;

import java.util.ArrayList;

public class DetailProductDialog extends DialogFragment {

    final String TAG = getClass().getSimpleName();
    private ItemSell mItemSell;
    private Listener mListener;

    public DetailProductDialog() {

    }

    public DetailProductDialog(ItemSell itemSell, Listener listener) {
        // Retained across configuration changes, so a rotation keeps what is passed here.
        setRetainInstance(true);
        this.mItemSell = itemSell;
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RoundDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_detail_product, null);
        // initView sets the view and buttons on the builder; creating the dialog before it would
        // give a dialog without them.
        initView(view, builder);
        return builder.create();
    }

    LoopingViewPager mPager;
    PageIndicatorView mIndicator;
    TextView mTvOrigin, mTvCost, mTvName;

    private void initView(View view, AlertDialog.Builder builder) {
        mPager = view.findViewById(R.id.carousel_view);
        mIndicator = view.findViewById(R.id.indicator);
        mTvOrigin = view.findViewById(R.id.tv_origin);
        mTvCost = view.findViewById(R.id.tv_cost);
        mTvName = view.findViewById(R.id.tv_name);
        // The item must carry a non-null photo list, since its size is read for the log before the
        // adapter is built.
        ArrayList<String> photos = mItemSell.getPhotos();
        LogDebug.d(TAG, "photos_size: " + photos.size());
        mPager.setAdapter(new LoopPhotoAdapter(getContext(), photos, true));
        // The indicator count is read from the pager after the adapter is set, so it reflects the
        // photos just bound.
        mIndicator.setCount(mPager.getIndicatorCount());
        mPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int position, float positionOffset) {

            }

            @Override
            public void onIndicatorPageChange(int position) {
                // Only page changes move the indicator; progress within a swipe is ignored.
                mIndicator.setSelection(position);
            }
        });

        // load data
        if (ConfigManager.getInstance().getShopping().isShowPrice()) {
            mTvCost.setVisibility(View.VISIBLE);
            mTvCost.setText(mItemSell.getCost());
        } else
            mTvCost.setVisibility(View.GONE);

        mTvName.setText(mItemSell.getName());
        mTvOrigin.setText(mItemSell.getOrigin());
        builder.setView(view)
                // Add action buttons
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.visit_shop), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.OnShopNow();
                        dismiss();
                    }
                });
    }

    public interface Listener {
        void OnShopNow();
    }
}
