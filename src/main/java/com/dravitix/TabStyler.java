package com.dravitix;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import fun.run.race.R;

/**
 * Gives a tab strip the app's tab colours: dim titles, the selected one and its indicator bright.
 */
public class TabStyler {
    public static void style(TabLayout tabLayout) {
        int selected = ContextCompat.getColor(tabLayout.getContext(), R.color.tab_selected);
        tabLayout.setTabTextColors(ContextCompat.getColor(tabLayout.getContext(), R.color.tab_normal), selected);
        tabLayout.setSelectedTabIndicatorColor(selected);
    }
}
