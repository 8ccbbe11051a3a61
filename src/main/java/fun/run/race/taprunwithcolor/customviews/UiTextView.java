/*
 * A TextView whose typeface comes from a font file named in its layout attributes, with a rounded
 * default when none is given.
 */
package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravitix.UiHelper;

import fun.run.race.AppAttrs;

/**
 * @purpose support specific font on text, as UiButton does
 */
public class UiTextView extends TextView {

    public UiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The first attribute of the styleable set holds the font file name.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.AttrColorText, 0, 0);
            String fontName = a.getString(0);
            a.recycle();
            // The existing style flags, such as bold, are passed along so the new typeface keeps
            // them.
            setTypeface(UiHelper.TypefaceCache.getTypeface(context, fontName != null ? fontName : "SanssarifRounded-300.otf"), getTypeface().getStyle());
        }
    }
}
