/*
 * Hosts the premium screen as two swipeable tabs: subscription plans first and coin packs second.
 * A back button closes the activity.
 */
package com.gallavel.anime.widget.view.activity.premium;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gallavel.anime.widget.R;

import java.util.ArrayList;

public class PremiumActivity extends AppCompatActivity {

    TabLayout tabBar;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        tabBar = findViewById(R.id.tab_bar);
        viewPager = findViewById(R.id.pager);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the premium screen and returns to the previous activity.
                finish();
            }
        });
        // The order of this list sets the tab order.
        ArrayList<Fragment> listFragment = new ArrayList<>();
        listFragment.add(new SubscriptionFragment());
        listFragment.add(new BuyCoinsFragment());
        PremiumPagerAdapter premiumPagerAdapter = new PremiumPagerAdapter(this, getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(premiumPagerAdapter);
        // Links the tabs to the pager so swiping and tapping tabs stay in step.
        tabBar.setupWithViewPager(viewPager);
    }
}
