package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * @purpose the tab strips of the picture app (categories, filters, community pages)
 */
public class UiTabLayout extends TabLayout {

    public UiTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
