/*
 * Shows a list of selectable items in a dialog with an optional title and a done button. Callers
 * get an instance from create with a listener, add items and optionally a title resource, then
 * call show. onCreate builds the list from the items collected by then. Choosing an item passes
 * its id and payload to the listener and dismisses the dialog, and a dialog with no listener
 * dismisses itself.
 */
package com.dravitix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiButton;

import java.util.ArrayList;

public class DropdownDialog extends Dialog {

    private int width;
    private int titleRes;
    private ItemSelectListener listener;
    /**
     * Rows in insertion order; the position of a tapped row indexes straight into this list.
     */
    private ArrayList<DropdownItem> items = new ArrayList<DropdownItem>();


    /**
     * width is a dimension resource id, or 0 to wrap content; for a non-zero id the dimension is
     * truncated to whole pixels.
     */
    public static DropdownDialog create(Context context, int width, ItemSelectListener listener) {
        DropdownDialog dlg = new DropdownDialog(context, R.style.dailog_common);
        dlg.setListener(listener);

        int w = width == 0 ? 0 : (int) context.getResources().getDimension(width);
        dlg.setWidth(w);
        return dlg;
    }

    public DropdownDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_dropdown);

        Window w = getWindow();
        w.setLayout(width == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : width, WindowManager.LayoutParams.WRAP_CONTENT);

        getWindow().getAttributes().dimAmount = 0.85f;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setCanceledOnTouchOutside(true);
        if (listener == null)
            dismiss();
        else {
            // titleRes 0 means no title: the else branch hides the title and its divider instead
            // of leaving an empty header.
            if (titleRes != 0) {
                TextView tv = (TextView) findViewById(R.id.toolbar_title);
                tv.setText(titleRes);

                findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.toolbar_title).setVisibility(View.GONE);
                findViewById(R.id.divider_view).setVisibility(View.GONE);
            }

            setupList();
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

    public interface ItemSelectListener {
        void onItemSelected(int itemId, Object data);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * textColor 0 keeps the row layout's own text colour.
     */
    public void addItem(int id, String text, Object data) {
        DropdownItem item = new DropdownItem(id, 0, text, data);
        items.add(item);
    }

    /**
     * textColor is a colour resource id, resolved only when the row is drawn.
     */
    public void addItem(int id, int textColor, String text, Object data) {
        DropdownItem item = new DropdownItem(id, textColor, text, data);
        items.add(item);
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * Called from onCreate only when a listener is set; the done button closes the dialog without
     * reporting a selection.
     */
    protected void setupList() {
        ListView lv = (ListView) findViewById(R.id.listview);

        UiButton doneButton = (UiButton) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ArrayAdapter adapter = new ArrayAdapter<DropdownItem>(getContext(), R.layout.row_dialog_custom_dropdown, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated for every position instead of reusing convertView, so a
                // colour set on one row cannot carry over to another.
                View view = getLayoutInflater().inflate(R.layout.row_dialog_custom_dropdown, parent, false);
                TextView textView = view.findViewById(android.R.id.text1);
                if (textView != null) {
                    DropdownItem item = getItem(position);
                    textView.setText(item.label);
                    // A zero colour id is left alone, so the layout's default colour applies.
                    if (item.textColorRes != 0)
                        textView.setTextColor(textView.getResources().getColor(item.textColorRes));
                }
                return view;
            }
        };

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i matches the adapter's list, so items.get(i) is the tapped row; for
                // example, with items added as ids 5 then 7, tapping the second row reports id 7.
                DropdownItem item = items.get(i);
                if (listener != null) {
                    listener.onItemSelected(item.itemId, item.payload);
                    dismiss();
                }
            }
        });
        lv.setAdapter(adapter);
        lv.setHovered(false);
    }

    /**
     * Non-static inner class holding one row: the id and payload returned to the listener, the
     * label, and an optional colour resource.
     */
    public class DropdownItem {
        int itemId;
        int textColorRes;
        String label;
        Object payload;

        public DropdownItem(int id, int textColor, String text, Object data) {
            this.itemId = id;
            this.textColorRes = textColor;
            this.label = text;
            this.payload = data;
        }
    }
}
