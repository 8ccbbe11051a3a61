/*
 * Button whose look follows an integer state: -1 hides it and makes it unclickable, while 1, 2 and
 * 3 show follow, follow back and following, each with its own text, background and text color.
 * setState only stores the value, so updateState must be called afterwards to apply it. The state
 * starts at -1 and is applied once in the constructor.
 */
package fun.run.race.taprunwithcolor.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import fun.run.race.R;

/**
 * @purpose Mark with follow/follow back/following
 */

public class UiFollowButton extends AppCompatButton {

    public static final String TAG = "UiFollowButton";
    private int state;

    public UiFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    private void initState() {
        this.state = -1;
        updateState();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void updateState() {
        // Clickability is reset first so that leaving state -1 undoes its setClickable(false); a
        // state with no case, such as 0 or 4, leaves visibility, text and colors as they were.
        this.setClickable(true);
        switch (state) {
            case -1: {// none of both follow & following
                this.setVisibility(View.INVISIBLE);
                this.setClickable(false);
            }
            break;
            case 1: {// follow
                this.setVisibility(View.VISIBLE);
                this.setText(R.string.btn_follow);
                this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.user_follow_btn_dark_bg));
                this.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            break;
            case 2: {// follow Back
                this.setVisibility(View.VISIBLE);
                this.setText(R.string.title_button_follow_back);
                this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.user_follow_btn_dark_bg));
                this.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
            break;
            case 3: {// following
                this.setVisibility(View.VISIBLE);
                this.setText(R.string.btn_following);
                // Following uses the light background with dark text, the reverse of the two
                // follow prompts.
                this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.user_follow_btn_light_bg));
                this.setTextColor(ContextCompat.getColor(getContext(), R.color.color_follow_dark_text));
            }
            break;
        }
    }
}
