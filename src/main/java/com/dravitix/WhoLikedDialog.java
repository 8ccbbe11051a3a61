/*
 * Dialog that lists the users who liked the item identified by a key. show() stores the key under
 * "wholike_key"; onCreate reads it back or dismisses the dialog, and onCreateView builds a
 * UserListAdapter over the liked-posts feed for that key. Tapping a user opens their publish list.
 * onResume sizes and dims the window, the close button or a tap outside dismisses the dialog, and
 * onDestroyView releases the adapter.
 */
package com.dravitix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;
import fun.run.race.taprunwithcolor.manager.AppManagement;

public class WhoLikedDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Shows the dialog under the tag "wholikes" in the activity's support fragment manager.
     */
    static public  void show(androidx.appcompat.app.AppCompatActivity activity, String key) {
        WhoLikedDialog dialog = new WhoLikedDialog();
        Bundle args = new Bundle();
        args.putString("wholike_key", key);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "wholikes");
    }

    private String likeKey = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 = dialog without a title
        setStyle(1, R.style.dailog_custom);
        Bundle args = getArguments();
        // A missing bundle or key leaves likeKey null and dismisses the dialog instead of building
        // a list.
        if (args != null && args.containsKey("wholike_key")) {
            likeKey = args.getString("wholike_key");
        } else {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a preferred width of 900 px on a 960 px screen is more than 860, so the width
        // becomes MATCH_PARENT; on a 1080 px screen, 900 is not more than 980, so 900 px is kept.
        int width = getResources().getDimensionPixelSize(R.dimen.coin_sub_dialog_width);
        // Fill the screen width when the preferred width does not fit
        if (width > getResources().getDisplayMetrics().widthPixels - 100)
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // Dims the content behind the dialog strongly, to 85 percent.
        getDialog().getWindow().getAttributes().dimAmount = 0.85f;
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_who_liked, container, false);
        getDialog().setTitle("");
        getDialog().setCanceledOnTouchOutside(true);
        // The fullscreen flag on the dialog's decor view hides the status bar while the dialog is
        // shown.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        recycleView = (RecyclerView) view.findViewById(R.id.recycle_who_like);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        recycleView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The feed is requested with likeKey as read in onCreate.
        adapter = new UserListAdapter(AppManagement.getInstance().getLikedPostsFeed(likeKey), true);
        adapter.setItemListener(new UserListAdapter.UserClickListener() {
            @Override
            public void onItemClick(UserProfile user, String name) {
                // The user's publish list is opened from the dialog's activity with the name given
                // by the adapter.
                ActOfUserPublishList.start(getActivity(), user, name, null);
            }
        });
        recycleView.setAdapter(adapter);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only when getDialog() returns a dialog; a null result leaves the tap with no
                // effect.
                if (WhoLikedDialog.this.getDialog() != null) {
                    WhoLikedDialog.this.getDialog().dismiss();
                }
            }
        });

        return view;
    }


    private RecyclerView recycleView;
    private UserListAdapter adapter;
    private ImageView closeButton;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdapter();
    }

    /**
     * Public so the adapter can be released before the view is destroyed; the field is set to null
     * afterwards, so a second call does nothing.
     */
    public void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }
}
