package com.dravitix;

/**
 * The result at the top of the fail screen: how far into its level the run got, and the best
 * reached there. It eases in while shown and out above the screen otherwise.
 */
public class TitleScreen extends Node {
    public final TextLabel progressLabel = new TextLabel(0xFFFFFF, 2.5f, 1, "Helvetica Bold");
    public final TextLabel bestLabel = new TextLabel(0xFFFFFF, 1f, 1, "Helvetica");
    public boolean shown = false;
    /** The ad side panel is up beside the result, which then sits a cell lower. */
    public boolean buttonsShown = false;
    public float shownY = 0;
    public float hiddenY = 0;

    public void layout() {
        shownY = Dimens.halfTrackHeight * 0.45f;
        hiddenY = Dimens.halfTrackHeight * 2f;
        setY(hiddenY);
        setLocalDepth(120f);
        bestLabel.setY(-Dimens.cellSize);
        addGroup(progressLabel);
        addGroup(bestLabel);
    }

    /**
     * Shows the run's result: the share of the level it covered and the best share, as percent.
     */
    public void showLevelSelect() {
        int level = (int) GameState.progress;
        int done = percent(GameState.distance - level);
        int best = level < GameState.getStars(GameState.currentWorld) ? 100
            : percent((float) GameState.getBonus(GameState.currentWorld) / Dimens.getRowSize(level));
        progressLabel.setText(done + "%");
        bestLabel.setText(Localizer.translate("W_best") + " " + Math.max(done, best) + "%");
        shown = true;
    }

    private static int percent(float share) {
        return Math.max(0, Math.min(100, (int) (share * 100f)));
    }

    public void startGame() {
        shown = false;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void showButtons() {
        buttonsShown = true;
    }

    public void hideButtons() {
        buttonsShown = false;
    }

    public void slideToTarget() {
        float target = shown ? shownY - (buttonsShown ? Dimens.cellSize : 0) : hiddenY;
        setY((getY() * 5 + target) * 0.16666667f);
    }

    public void exitScreen() {
        removeAllChildren();
    }
}
