/*
 * Shows users matching typed text under the community search box. Each search call releases the
 * current adapter. For non-blank text it builds a new one over AppManagement's search of the
 * trimmed text, with loading and empty views. A tap on a result opens that user's post list with
 * no target post.
 */
package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitix.UserListAdapter;
import com.dravitix.UserProfile;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.manager.AppManagement;

/**
 * The user search results under the community tab's search box. A tap opens the user's posts.
 */
public class UiSearchUsers extends FrameLayout {
    /**
     * Null when no search has run or the last text was blank.
     */
    private UserListAdapter adapter;

    public UiSearchUsers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each search replaces the previous results; blank text clears them.
     */
    public void search(String text) {
        RecyclerView list = findViewById(R.id.search_user_list);
        // The previous results' adapter is released before being replaced.
        if (adapter != null) adapter.release();
        adapter = null;
        // Whitespace-only text, such as "  ", counts as blank and empties the list.
        if (text.trim().isEmpty()) {
            list.setAdapter(null);
            return;
        }
        // The layout manager is set only on the first non-blank search and reused afterwards.
        if (list.getLayoutManager() == null) list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UserListAdapter(AppManagement.getInstance().searchUsers(text.trim()), findViewById(R.id.search_loading_view), findViewById(R.id.search_empty_view));
        adapter.setItemListener(new UserListAdapter.UserClickListener() {
            @Override
            public void onItemClick(UserProfile user, String key) {
                // Null publishId: the list opens without scrolling to a particular post.
                ActOfUserPublishList.start(getContext(), user, key, null);
            }
        });
        list.setAdapter(adapter);
    }
}
