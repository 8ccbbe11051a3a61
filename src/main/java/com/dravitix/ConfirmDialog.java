/*
 * Builds a two-button confirmation dialog. Callers chain setMessage and the button setters on an
 * instance from create, then call show, and onCreate reads the stored texts, colours and actions
 * to fill dialog_common. Each button runs its optional action and then dismisses the dialog. A
 * dialog without a message dismisses itself during onCreate.
 */
package com.dravitix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiButton;

public class ConfirmDialog extends Dialog {

    private String messageText;

    private String cancelText;
    /**
     * Opaque black. No setter changes the cancel colour, while okColor can be replaced through
     * setOkButton with a colour resource.
     */
    private int cancelColor = 0xFF000000;
    private ButtonAction cancelListener;

    private String okText;
    private int okColor = 0xFF000000;
    private ButtonAction okListener;

    private int dialogWidth;

    /**
     * Uses the shared dialog style and sets the width from the dialog_max_width dimension,
     * truncated to whole pixels by the int cast.
     */
    public static ConfirmDialog create(Context context) {
        ConfirmDialog dlg = new ConfirmDialog(context, R.style.dailog_common);

        int width = (int) context.getResources().getDimension(R.dimen.dialog_max_width);
        dlg.setDialogWidth(width);
        return dlg;
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The message must be set before show, since onCreate dismisses the dialog when messageText is
     * still null.
     */
    public ConfirmDialog setMessage(int resourceId) {
        this.messageText = getContext().getResources().getString(resourceId);
        return this;
    }

    public ConfirmDialog setCancelButton(String name, ButtonAction action) {
        this.cancelText = name;
        this.cancelListener = action;
        return this;
    }

    public ConfirmDialog setCancelButton(int id, ButtonAction action) {
        return setCancelButton(getContext().getResources().getString(id), action);
    }

    public ConfirmDialog setOkButton(String name, ButtonAction action) {
        this.okText = name;
        this.okListener = action;
        return this;
    }

    /**
     * Both id and color are resource ids; the colour is resolved to a value immediately.
     */
    public ConfirmDialog setOkButton(int id, int color, ButtonAction action) {
        okColor = getContext().getResources().getColor(color);
        return setOkButton(getContext().getResources().getString(id), action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);

        Window w = getWindow();
        // A width of 0, the default when setDialogWidth was never called, means wrap content.
        w.setLayout(dialogWidth == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        getWindow().getAttributes().dimAmount = 0.85f;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Tapping outside cancels the dialog without running either action.
        setCanceledOnTouchOutside(true);
        if (messageText == null)
            dismiss();
        else {
            TextView tv = (TextView) findViewById(R.id.dialog_msg_text);
            tv.setText(messageText);

            UiButton cancelButton = (UiButton) findViewById(R.id.btn_cancel);
            cancelButton.setText(cancelText);
            cancelButton.setTextColor(cancelColor);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null action is allowed, as GalleryListAdapter passes for its no button;
                    // the tap still dismisses the dialog.
                    if (cancelListener != null)
                        cancelListener.onTap();
                    dismiss();
                }
            });

            UiButton okButton = (UiButton) findViewById(R.id.btn_ok);
            okButton.setText(okText);
            okButton.setTextColor(okColor);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (okListener != null)
                        okListener.onTap();
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        // Set the dialog to not focusable.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.show();

        // Clear the flag to make the dialog focusable after it's shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public interface ButtonAction {
        void onTap();
    }

    /**
     * Width in pixels; 0 leaves the window wrapping its content.
     */
    public void setDialogWidth(int width) {
        this.dialogWidth = width;
    }
}
