/*
 * Button that sets its typeface from a font name in its styled attributes, or from
 * "SanssarifRounded-300.otf" when none is given, and keeps the android:textStyle set in XML; the
 * font comes from UiHelper.TypefaceCache.
 */
package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravitix.UiHelper;

import fun.run.race.AppAttrs;

/**
 * @purpose support specific font on button
 */
public class UiButton extends Button {


    public UiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        // Font loading is skipped when isInEditMode() is true, as in the layout editor preview.
        if (!isInEditMode()) {
            String fontName = null;
            int style = Typeface.NORMAL;
            if (attrs != null) {
                TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.AttrColorText, 0, 0);
                if (a != null) {
                    fontName = a.getString(0);
                    a.recycle();
                }
                // textStyle is read straight from the android namespace because only index 0 of
                // the styled array is read above; with null attrs the style stays NORMAL.
                style = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);

            }
            if (fontName == null) {
                fontName = "SanssarifRounded-300.otf";
            }
            setTypeface(UiHelper.TypefaceCache.getTypeface(context, fontName), style);
        }
    }
}
