/*
 * Supplies the premium screen's pager with the fragment list it is given and a title for each
 * page.
 */
package com.gallavel.anime.widget.view.activity.premium;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gallavel.anime.widget.R;

import java.util.ArrayList;

/**
 * Pages of PremiumActivity in the order given: subscription, then coins.
 */
public class PremiumPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles are matched by position, so the fragment list must hold no more than these two
     * entries or getPageTitle throws for the extra pages.
     */
    private final int[] TAB_TITLES = new int[]{R.string.subscription, R.string.earn_coins};
    private Context mContext;
    private ArrayList<Fragment> mFragments;

    public PremiumPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
        // Only the page on screen is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(TAB_TITLES[position]);
    }
}
