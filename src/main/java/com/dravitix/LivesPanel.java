/*
 * Shows the survival life count as a button holding a heart sprite and a number, kept in step with
 * the shared SurvivalController.lives. detach builds the parts and syncs once. After that, update
 * eases the heart's scale and alpha back toward 1 each frame, and resyncs while on screen when the
 * shared count differs from the stored one. hide clears the parts and stores -1 as the count.
 */
package com.dravitix;

public class LivesPanel extends MenuButton {
    public BodyPart heartIcon = null;
    public TextLabel countLabel = null;
    public Node heartGroup = null;
    public int lives = 0;

    /**
     * Sizes the button from f, which is three quarters of Dimens.nameFontSize: it is 3f wide and f
     * high. The heart is 0.7f wide and sits at 0.4f, and the number goes in a group to its right.
     * The final sync sets the starting text and disabled state.
     */
    public void detach() {
        float f = Dimens.nameFontSize * 0.75f;
        super.initSimple("SurvLives", f * 3.0f, f, "gui_btnside2", "gui_btnside2_shadow", true);
        setDepth(20.0f);
        this.heartIcon = new BodyPart(GameAssets.findSprite("popups_survival_heart_ss"));
        this.heartIcon.setWidth(0.7f * f);
        this.heartIcon.setHeight(this.heartIcon.getWidth());
        this.heartIcon.setX(f * 0.4f);
        this.heartGroup = new Node();
        this.countLabel = new TextLabel(16729156, 1.2f, 1, "Helvetica Bold", Integer.toString(SurvivalController.lives));
        // With f 40, the heart is 28 wide at x 16, so the number group starts at 16 + 22.4 = 38.4.
        this.heartGroup.setX(this.heartIcon.getX() + (this.heartIcon.getWidth() * 0.8f));
        this.countLabel.setY(Math.round((-f) * 0.25f));
        this.countLabel.setName("txt");
        this.heartGroup.addGroup(this.countLabel);
        this.topGroup.addGroup(this.heartIcon);
        this.topGroup.addGroup(this.heartGroup);
        isBlocked();
    }

    /**
     * Only a rise in the count pops the heart to scale 2 and alpha 0.75, which update then eases
     * back; a fall shows no pop. Counts of 10 or more shrink the number group to 0.85.
     */
    private void isBlocked() {
        if (this.lives < SurvivalController.lives && this.heartIcon != null) {
            this.heartIcon.setScale(2.0f);
            this.heartIcon.setAlpha(0.75f);
        }
        this.lives = SurvivalController.lives;
        if (this.heartGroup != null) {
            this.heartGroup.setScale(this.lives >= 10 ? 0.85f : 1.0f);
        }
        if (this.countLabel != null) {
            this.countLabel.setText(Integer.toString(SurvivalController.lives));
        }
        // Disabled once lives reach max(51 - survivalLives, survivalLives). With survivalLives 5 that is
        // 46.
        this.disabled = SurvivalController.lives >= Math.max(51 - Dimens.survivalLives, Dimens.survivalLives);
    }

    @Override
    public void update() {
        if (this.heartIcon != null) {
            // Each frame moves scale 5% of the way to 1, so 2 becomes (38 + 1) * 0.05 = 1.95.
            // Alpha moves 10% of the way, so 0.75 becomes 0.775.
            this.heartIcon.setScale(((this.heartIcon.getScaleX() * 19.0f) + 1.0f) * 0.05f);
            this.heartIcon.setAlpha(((this.heartIcon.getAlpha() * 9.0f) + 1.0f) * 0.1f);
        }
        // The label text is rebuilt only when the shared count actually changed, not every frame.
        if (this.onScreen && this.lives != SurvivalController.lives) {
            isBlocked();
        }
        super.update();
    }

    @Override
    public void hide() {
        super.hide();
        if (this.heartGroup != null) {
            GameUtils.clearGroupRecursive(this.heartGroup);
        }
        this.heartIcon = null;
        this.countLabel = null;
        this.heartGroup = null;
        // With -1 stored, a later sync on this instance treats any count of 0 or more as a rise
        // and pops the heart.
        this.lives = -1;
    }
}
