package fun.run.race.utils;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The palette's item animator: a changed colour is redrawn in place, without the cross-fade.
 */
public class ColorItemAnimator extends DefaultItemAnimator {
    public ColorItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
