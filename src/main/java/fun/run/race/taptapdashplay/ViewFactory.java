/*
 * Supplies the engine's label factory: each createLabel call returns a new TextLabel that draws
 * Android-rendered text.
 */
package fun.run.race.taptapdashplay;

import com.dravitix.SurvivalBadge;
import com.dravitix.TextFactory;

public class ViewFactory extends TextFactory {
    public final AndroidLauncher launcher;

    public ViewFactory(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public SurvivalBadge createLabel() {
        return new TextLabel();
    }
}
