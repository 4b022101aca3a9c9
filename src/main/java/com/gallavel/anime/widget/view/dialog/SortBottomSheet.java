/*
 * Presents the sort options as a bottom sheet with four rows, newest, oldest, random and lock,
 * each paired with a tick image. onCreateView looks up the rows and ticks, makes the sheet open
 * fully expanded, groups the ticks into tickGroups, marks the saved sort type through initViews
 * and wires each row. A row tap passes its type constant to the OnSortListener, shows only that
 * row's tick through toggleItem and then dismisses the sheet. The listener constructor retains the
 * instance across configuration changes.
 */
package com.gallavel.anime.widget.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.SharedPreferenceUtil;

public class SortBottomSheet extends BottomSheetDialogFragment {
    private final String TAG = getClass().getSimpleName();

    public SortBottomSheet() {

    }

    public SortBottomSheet(OnSortListener listener) {
        // Retained across configuration changes, so a rotation keeps what is passed here.
        setRetainInstance(true);
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sort_bottom_sheet, container, false);
        rowNewest = view.findViewById(R.id.row_newest);
        rowOldest = view.findViewById(R.id.row_oldest);
        rowRandom = view.findViewById(R.id.row_random);
        rowLock = view.findViewById(R.id.row_lock);

        tickNewest = view.findViewById(R.id.img_tick_newest);
        tickOldest = view.findViewById(R.id.img_tick_oldest);
        tickRandom = view.findViewById(R.id.img_tick_random);
        tickLock = view.findViewById(R.id.img_tick_lock);

        // The dialog already exists when onCreateView runs, so the show listener can be attached
        // here; once the sheet shows, its internal view is found and its behavior is forced to
        // STATE_EXPANDED instead of opening at peek height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                View bottomSheetInternal = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // The array has to be built before any row can be tapped, because toggleItem walks it.
        tickGroups = new ImageView[]{tickNewest, tickOldest, tickRandom, tickLock};

        initViews();

        rowNewest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the type first, then the tick moves, then the sheet closes;
                // the other three rows follow the same order.
                mListener.onTypeSelected(Constants.PREF_VAL_NEWEST);
                toggleItem(tickNewest);
                dismiss();

            }
        });
        rowOldest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTypeSelected(Constants.PREF_VAL_OLDEST);
                toggleItem(tickOldest);
                dismiss();
            }
        });
        rowRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTypeSelected(Constants.PREF_VAL_RANDOM);
                toggleItem(tickRandom);
                dismiss();
            }
        });
        rowLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTypeSelected(Constants.PREF_VAL_LOCK);
                toggleItem(tickLock);
                dismiss();
            }
        });

        return view;
    }

    private ImageView[] tickGroups;

    /**
     * Matches by view id across tickGroups: the tapped tick becomes VISIBLE and every other one
     * GONE, so passing tickOldest leaves only that tick showing.
     */
    private void toggleItem(ImageView img) {
        for (ImageView item : tickGroups) {
            if (item.getId() == img.getId()) {
                item.setVisibility(View.VISIBLE);
            } else
                item.setVisibility(View.GONE);
        }
    }

    // Shows the tick of the saved sort type: 0 newest, 1 oldest, 2 random, 3 lock
    private void initViews() {
        // Falls back to PREF_VAL_NEWEST when no sort type is saved. Only the matching tick is made
        // visible here, and a stored value that matches none of the four cases changes no tick.
        int sortType = SharedPreferenceUtil.getInstance().getInt(Constants.PREF_SORT_TYPE, Constants.PREF_VAL_NEWEST);
        switch (sortType) {
            case Constants.PREF_VAL_NEWEST:
                tickNewest.setVisibility(View.VISIBLE);
                break;
            case Constants.PREF_VAL_OLDEST:
                tickOldest.setVisibility(View.VISIBLE);
                break;
            case Constants.PREF_VAL_RANDOM:
                tickRandom.setVisibility(View.VISIBLE);
                break;
            case Constants.PREF_VAL_LOCK:
                tickLock.setVisibility(View.VISIBLE);
                break;
        }
    }

    RelativeLayout rowNewest, rowOldest, rowRandom, rowLock;
    ImageView tickNewest, tickOldest, tickRandom, tickLock;
    private OnSortListener mListener;

    public interface OnSortListener {
        void onTypeSelected(int type);
    }
}
