package fun.run.race.utils;

import com.dravitix.FloatSize;

/**
 * Fitting and centring of the board in the screen.
 */
public class ScaleUtils {
    /** The largest scale at which source fits inside target, keeping its aspect ratio. */
    public static float fitScale(FloatSize source, FloatSize target) {
        return Math.min(target.width / source.width, target.height / source.height);
    }

    /** Sets out to the offset that centres source in target. */
    public static void centerInto(FloatSize source, FloatSize target, FloatSize out) {
        out.width = (target.width - source.width) / 2f;
        out.height = (target.height - source.height) / 2f;
    }
}
