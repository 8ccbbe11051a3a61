/*
 * Sets up the user screen each time it is reported visible: a toolbar, a three-tab pager and a
 * search box whose typed text is passed to UiSearchUsers. The pager, tabs and search listeners are
 * wired only on the first visible report, since tabLayout doubles as the "already wired" flag, but
 * the search box is collapsed again on every report. Search mode is switched entirely by
 * setEditTextFocus, which toggles focusability, focus and the visibility of the open and closed
 * search views. Text changes reach the search view only while it is visible, that is, while search
 * mode is open.
 */
package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravitix.FollowingListFragment;
import com.dravitix.MyPostsFragment;
import com.dravitix.PublishFilterFragment;
import com.dravitix.TabStyler;
import com.dravitix.UiHelper;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.BaseActivity;

import java.util.ArrayList;

public class UiMain extends FrameLayout {
    public static String LOG_TAG = "GalleryView";

    private UiTabLayout tabLayout;
    private UiSearchUsers searchView;

    public UiMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This runs for visibility changes of this view or any ancestor, so initView can be entered
     * many times and must stay cheap after the first call.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            initView();
        } else {
            onHidden();
        }
    }

    private void initView() {
        Log.d(LOG_TAG, "initView");
        // Skipped in the layout editor, where the context cannot be cast to BaseActivity and the
        // child views are not wired.
        if (!isInEditMode()) {
            Toolbar toolbar = findViewById(R.id.user_main_toolbar);
            UiHelper.setupToolbar(toolbar, ((BaseActivity) getContext()));

            // Without this null check every visible report would attach a new adapter and add
            // another text watcher, so one keystroke would trigger several searches.
            if (tabLayout == null) {
                tabLayout = findViewById(R.id.user_main_tabs);

                // fixed tab mode, fill gravity
                tabLayout.setTabMode(1);
                tabLayout.setTabGravity(0);
                TabStyler.style(tabLayout);

                ViewPager viewPager = findViewById(R.id.viewpager_userwork);
                // With three pages, a limit of 3 keeps every tab's fragment alive while switching
                // tabs.
                viewPager.setOffscreenPageLimit(3);
                viewPager.setAdapter(new TabPagerAdapter(((BaseActivity) getContext()).getSupportFragmentManager()));

                tabLayout.setupWithViewPager(viewPager);

                searchView = findViewById(R.id.usser_search_view);
                final EditText searchEdit = findViewById(R.id.user_search_edit);
                searchEdit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEditTextFocus(true);
                    }
                });
                // Tapping the closed search icon or the edit text both open search mode; only the
                // cancel view closes it.
                findViewById(R.id.user_search_closed).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEditTextFocus(true);
                    }
                });

                findViewById(R.id.user_search_cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEditTextFocus(false);
                    }
                });
                searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean inputFocus) {
                        // Focus changes from any view other than the search field are ignored, so
                        // the keyboard is shown or hidden only for that field.
                        EditText searchEdit = (EditText) findViewById(R.id.user_search_edit);
                        if (view != searchEdit)
                            return;

                        if (inputFocus) {
                            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
                        } else {
                            InputMethodManager imManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        }
                    }
                });
                searchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each change searches again with the full current text, not just the
                        // changed characters.
                        filterSearchResults();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }

            // Runs on every visible report, so returning to this screen always shows search
            // collapsed, with the keyboard hidden.
            setEditTextFocus(false);
        }
    }

    private void onHidden() {
        Log.d(LOG_TAG, "viewKhaliKaro");
    }

    private void setEditTextFocus(boolean isFocus) {
        EditText searchEdit = (EditText) findViewById(R.id.user_search_edit);
        searchEdit.setCursorVisible(isFocus);
        searchEdit.setFocusable(isFocus);
        searchEdit.setFocusableInTouchMode(isFocus);
        // Opening clears the page's focus before the field requests it; closing clears the field's
        // focus first, which fires the focus listener and hides the keyboard before focus moves
        // back to the page.
        if (isFocus) {
            findViewById(R.id.user_search_closed).setVisibility(GONE);
            findViewById(R.id.user_search_open).setVisibility(VISIBLE);
            findViewById(R.id.usser_search_view).setVisibility(VISIBLE);

            findViewById(R.id.main_coordinate_page).clearFocus();
            searchEdit.requestFocus();
        } else {
            searchEdit.clearFocus();
            findViewById(R.id.main_coordinate_page).requestFocus();

            findViewById(R.id.user_search_closed).setVisibility(VISIBLE);
            findViewById(R.id.user_search_open).setVisibility(GONE);
            findViewById(R.id.usser_search_view).setVisibility(GONE);
        }
    }

    private void filterSearchResults() {
        // Typing while the results view is gone, for example during closing, does not run a
        // search.
        if (searchView != null && searchView.getVisibility() == VISIBLE) {
            EditText searchEdit = findViewById(R.id.user_search_edit);
            searchView.search(searchEdit.getText().toString());
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            titles = new ArrayList<>();
            titles.add(getResources().getString(R.string.title_all_publish));
            titles.add(getResources().getString(R.string.tab_following));
            titles.add(getResources().getString(R.string.tab_filter));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are added in the same order as the fragments in getItem, so index 0 is all
            // publish, 1 following and 2 filter.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 to 2 exist because getCount returns the three titles; each call
            // builds a new fragment.
            if (position == 0)
                return new MyPostsFragment();
            else if (position == 1)
                return new FollowingListFragment();
            else if (position == 2)
                return new PublishFilterFragment();
            else
                return null;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page whenever the adapter
            // reports a data change.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
