/*
 * Shows the comments for one published entry in a full-height dialog fragment holding a comment
 * view and a banner. show stores the entry and its id in static fields before creating the
 * fragment, and onCreateView hands them to the comment view. The comment view is started in
 * onResume and stopped in onPause. In test mode the dialog is docked to the right at a fixed
 * width; otherwise it fills the screen width.
 */
package com.dravitix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiUserComment;
import fun.run.race.taprunwithcolor.manager.BannerAdHelper;

public class PublishCommentsDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Static, so only one entry is held at a time: a second show replaces what any open instance
     * would read on its next onCreateView.
     */
    private static GalleryEntry publishedItem;
    private static String publishId;

    public static void show(androidx.appcompat.app.AppCompatActivity activity, GalleryEntry publishedItem, String publishId) {
        PublishCommentsDialog.publishedItem = publishedItem;
        PublishCommentsDialog.publishId = publishId;
        androidx.fragment.app.DialogFragment newFragment = new PublishCommentsDialog();
        // The arguments bundle stays empty; the entry travels through the static fields instead.
        Bundle args = new Bundle();

        newFragment.setArguments(args);
        newFragment.show(activity.getSupportFragmentManager(), "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No-title style
        setStyle(1, R.style.dialog_comments);

        // Without both values there is nothing to show, as when the process is recreated and the
        // static fields start out null, so the fragment closes itself.
        if (publishId == null || publishedItem == null) {
            dismiss();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The window size is set in onResume, after the dialog exists; the height always fills the
        // screen.
        int width = MyApplication.isTestMode() ? getResources().getDimensionPixelSize(R.dimen.dialog_width_comments) : ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);

        getDialog().getWindow().getAttributes().dimAmount = 0.85f;
        // Adjust-resize makes the window shrink above the soft keyboard so the comment input stays
        // visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Starting here and stopping in onPause ties the comment view's activity to the time the
        // dialog is in the foreground.
        if (getView() != null) {
            ((UiUserComment) getView().findViewById(R.id.user_comment_view)).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            ((UiUserComment) getView().findViewById(R.id.user_comment_view)).stop();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back first leaves the comment view's edit mode, and only closes the dialog when
                // editing is not active.
                UiUserComment uiUserComment = findViewById(R.id.user_comment_view);
                if (uiUserComment != null && uiUserComment.isEditMode())
                    uiUserComment.setEditMode(false);
                else
                super.onBackPressed();
            }
        };
        if (MyApplication.isTestMode()) {
            // Dock the dialog to the right edge
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.RIGHT;
            window.setAttributes(layoutParams);
        }

        // Set the dialog to not focusable.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.user_publish_comments_view, container, false);

        getDialog().setTitle("");

        getDialog().setCanceledOnTouchOutside(true);

        ((UiUserComment) v.findViewById(R.id.user_comment_view)).setup(publishId, publishedItem);

        v.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        BannerAdHelper.loadBanner(getActivity(), (LinearLayout) v.findViewById(R.id.ad_container));

        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                UiHelper.updateDialogLayout(getActivity(), getDialog());
            }
        });

        return v;
    }


}
