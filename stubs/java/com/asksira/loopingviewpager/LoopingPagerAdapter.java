// Stand-in for LoopingViewPager's adapter (not served by any registry here): pages over itemList, wrapping round when infinite.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * When infinite (and more than one item), the pager sees LOOPS copies of the list and starts in
 * the middle, so swiping either way wraps round; pager position modulo the list size gives the item.
 */
public abstract class LoopingPagerAdapter<T> extends PagerAdapter {

    static final int LOOPS = 1000;

    protected Context context;
    protected ArrayList<T> itemList;
    private final boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    protected abstract View inflateView(int viewType, ViewGroup container, int listPosition);

    protected abstract void bindView(View convertView, int listPosition, int viewType);

    int getListCount() {
        return itemList.size();
    }

    int toListPosition(int position) {
        return itemList.isEmpty() ? 0 : position % itemList.size();
    }

    @Override
    public int getCount() {
        return isInfinite && itemList.size() > 1 ? itemList.size() * LOOPS : itemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int listPosition = toListPosition(position);
        View view = inflateView(0, container, listPosition);
        bindView(view, listPosition, 0);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
