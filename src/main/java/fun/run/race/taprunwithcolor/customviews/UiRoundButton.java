package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @purpose the rounded button of the sign-in prompts; its shape comes from its background
 */
public class UiRoundButton extends UiButton {

    public UiRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
