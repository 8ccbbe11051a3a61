package com.dravitix;

public class SnailWidget extends MenuButton {

    public Node snailAnimation = new Node();
    public TextLabel countLabel = new TextLabel(0xFFFFFF, Dimens.titleScale * 1.5F, 8, Dimens.titleFontName, "_");
    public BodyPart snailIcon = new BodyPart(GameAssets.findSprite("gui_ico_snail_s_white"));

    /**
     * The animation is cleared and detached only while snailsPerSkip is positive; otherwise it is left
     * as it is.
     */
    public void updateIcon() {
        if (Dimens.snailsPerSkip > 0) {
            this.snailAnimation.removeAllChildren();
            if (this.snailAnimation.getParent() != null) {
                this.snailAnimation.removeFromParent();
            }
        }
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void hide() {
        // Detach the animation before the base class hides the button.
        this.updateIcon();
        super.hide();
    }
}
