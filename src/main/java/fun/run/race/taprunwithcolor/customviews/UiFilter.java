/*
 * Coordinator layout holding a tab strip and a view pager with three filter pages. initView must
 * be called once the layout's children exist; on its first call it finds the tab layout, attaches
 * a FilterPagerAdapter built on the hosting BaseActivity's fragment manager, links the tabs to the
 * pager and sets the toolbar title from the type. The filter type goes into each page fragment's
 * arguments together with its page index.
 */
package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravitix.TabStyler;
import com.dravitix.UserFilterColoringFragment;
import com.dravitix.UserFilterGridFragment;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.BaseActivity;

import java.util.ArrayList;

/**
 * @purpose Holds the filter tabs and their pages
 */

public class UiFilter extends CoordinatorLayout {

    public static int currentFilter = -1;
    public static String TAG = "GallerySiloView";
    private UiTabLayout tabLayout;

    public UiFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(int type) {
        Log.d(TAG, "initView");
        if (!isInEditMode()) {
            // tabLayout doubles as the set-up flag, so later calls leave the existing pager and
            // adapter alone.
            if (tabLayout == null) {
                tabLayout = findViewById(R.id.custom_main_filter_tab);
                tabLayout.setTabMode(1);
                tabLayout.setTabGravity(0);
                TabStyler.style(tabLayout);
                ViewPager viewPager = findViewById(R.id.viewpager_filter_post);
                // With three pages, a limit of 3 keeps every page fragment alive instead of
                // recreating it while swiping.
                viewPager.setOffscreenPageLimit(3);
                // The view's context must be a BaseActivity, or this cast throws.
                viewPager.setAdapter(new FilterPagerAdapter(((BaseActivity) getContext()).getSupportFragmentManager(), type));
                // A static flag on UserFilterGridFragment is set here before the tabs are linked
                // to the pager.
                UserFilterGridFragment.isShown = true;
                tabLayout.setupWithViewPager(viewPager);
                // Type 3 shows the debuts title; any other type keeps the dailies title.
                int header = R.string.filter_dailies_title;
                switch (type) {
                    case 3:
                        header = R.string.filter_debuts_title;
                        break;
                    default:
                        break;
                }
                ((TextView) findViewById(R.id.toolbar_title)).setText(header);
            }
        }
    }

    public void showEmptyState() {
        Log.d(TAG, "viewKhaliKaro");
    }

    /**
     * viewpager class
     */
    public class FilterPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles list sets the page count, so getCount returns 3 and getItem has to cover
         * indices 0 to 2.
         */
        private ArrayList<String> titles = new ArrayList<>();
        private int filterType;

        public FilterPagerAdapter(FragmentManager fragmentManager, int filterType) {
            super(fragmentManager);
            this.filterType = filterType;
            titles.add(getResources().getString(R.string.filter_recents));
            titles.add(getResources().getString(R.string.filter_popular));
            titles.add(getResources().getString(R.string.filter_top_user_colorists));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int index) {
            // Each fragment gets a new Bundle with the filter type and its page index; pages 0 and
            // 1 are the same fragment class and differ only in that index.
            Bundle args = new Bundle();
            args.putInt("type", filterType);
            switch (index) {
                case 0: {
                    UserFilterGridFragment userFilterRecentGridFragment = new UserFilterGridFragment();
                    args.putInt("index",0);
                    userFilterRecentGridFragment.setArguments(args);
                    return userFilterRecentGridFragment;
                }
                case 1: {
                    UserFilterGridFragment userFilterPopularGridFragment = new UserFilterGridFragment();
                    args.putInt("index",1);
                    userFilterPopularGridFragment.setArguments(args);
                    return userFilterPopularGridFragment;
                }
                case 2: {
                    UserFilterColoringFragment userFilterColoringFragment = new UserFilterColoringFragment();
                    args.putInt("index",2);
                    userFilterColoringFragment.setArguments(args);
                    return userFilterColoringFragment;
                }
            }
            // Indices outside 0 to 2 fall through to null.
            return null;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every current page as removed when
            // notifyDataSetChanged is called, so the pages are rebuilt.
            return POSITION_NONE;
        }
    }
}
