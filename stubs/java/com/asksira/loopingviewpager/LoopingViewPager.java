// Stand-in for LoopingViewPager (not served by any registry here): a ViewPager that wraps round and reports real item indexes to an indicator.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopingViewPager extends ViewPager {

    private LoopingPagerAdapter<?> loopingAdapter;
    private IndicatorPageChangeListener indicatorListener;

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorListener != null && loopingAdapter != null) {
                    indicatorListener.onIndicatorProgress(loopingAdapter.toListPosition(position), positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null && loopingAdapter != null) {
                    indicatorListener.onIndicatorPageChange(loopingAdapter.toListPosition(position));
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopingAdapter = adapter instanceof LoopingPagerAdapter ? (LoopingPagerAdapter<?>) adapter : null;
        super.setAdapter(adapter);
        if (loopingAdapter != null && loopingAdapter.getCount() > loopingAdapter.getListCount()) {
            // LOOPS is even, so the middle is a multiple of the list size: the first item.
            setCurrentItem(loopingAdapter.getCount() / 2, false);
        }
    }

    /** Number of real items, for the page indicator. */
    public int getIndicatorCount() {
        return loopingAdapter == null ? 0 : loopingAdapter.getListCount();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        indicatorListener = listener;
    }

    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int position, float positionOffset);

        void onIndicatorPageChange(int position);
    }
}
