/*
 * A caller opens the popup with show, which sets the shared shopShown flag, builds the layout if
 * needed, picks the plain or double-reward look for the free pack and arms a countdown. Each
 * update decrements that countdown; at zero finishOpening moves the popup from its off-screen x to
 * 0, sets the header and button input state and marks it ready. Only while ready does update drive
 * the buttons, the snail badges and the header fade. close arms the same countdown for closing;
 * when it runs out, onShopClosed is called and the header fades before the popup is parked off the
 * left edge.
 */
package com.dravitix;

/**
 * Shop popup offered when a run fails: a back button, two paid packs and one ad-funded free pack.
 * The layout is built lazily, torn down by teardown, and the open and close animations run off one
 * frame countdown in update.
 */
public class FailShopPopup extends Node {
    // Время анимации открытия/закрытия (фреймы)
    public final int countdownFrames = 15;

    /**
     * Static, so it is shared by all instances: show sets it true and close sets it false, even
     * when close returns without starting a close.
     */
    public static boolean shopShown = false;
    /**
     * opening and closing share the countdown field; opening is set by show and cleared by
     * finishOpening, closing is set by close and cleared by update.
     */
    public boolean opening = false;
    public boolean closing = false;
    /**
     * Tested with a pre-decrement, so a value of n ends the phase on the n-th update and a value
     * of 0 ends it on the first.
     */
    public int countdown = 0;
    /**
     * Set when the close countdown ends; update then fades the header out, and close and
     * showPackGot do nothing until finishOpening clears it.
     */
    public boolean finished = false;

    /**
     * Copied from show's argument; when true, finishOpening leaves the header empty and no button
     * onScreen.
     */
    public boolean fromLevelEnd = false;
    /**
     * Set by refreshText once both store labels are present and never cleared here, so after that
     * only a forced refresh relabels the buy buttons.
     */
    public boolean textCached = false;

    /**
     * Obtained from the pool in buildLayout; teardown calls notifyListener on it and then drops
     * the reference.
     */
    public Node root;
    public MenuButton closeButton;

    /**
     * The buttons and snail badges exist only between buildLayout and teardown; update, close and
     * showPackGot reach them only while ready, which teardown clears.
     */
    public MenuButton buyButton;
    public MenuButton buyButton2;
    public MenuButton freeButton;

    /**
     * positionSnails keeps snailPopMain over buyButton, snailPopLeft over buyButton2 and
     * snailPopRight over freeButton.
     */
    public BodyPart snailPopMain;
    public BodyPart snailPopLeft;
    public BodyPart snailPopRight;

    public boolean ready = false;
    public boolean built = false;

    /**
     * The label and badge fields are final and outlive teardown, so each build re-attaches the
     * same objects to the new badges.
     */
    public final TextLabel qtyLabel = new TextLabel(0x4E6AA2, 1.7f, 8, "Helvetica Light");
    public final TextLabel doubleQtyLabel = new TextLabel(0x4E6AA2, 1.7f, 8, "Helvetica Light");
    public final TextLabel freeQtyLabel = new TextLabel(0x4E6AA2, 1.7f, 8, "Helvetica Light");
    public final BodyPart drBadge = new BodyPart();
    public final TextLabel doubleRewardLabel = new TextLabel(0xffffff, 0.43f, 1, "Helvetica Bold");
    public final TextLabel headerLabel = new TextLabel(0xffffff, 2.0f, 1, "Helvetica");

    private void buildLayout() {
        // Builds only once. teardown clears built, so the next show or finishOpening builds again.
        if (!built) {
            // Each build takes a fresh root from the pool and new buttons and badges, which
            // teardown later drops.
            root = ObjectRegistry.nodePool.obtain();
            this.closeButton = new MenuButton();
            this.buyButton = new MenuButton();
            this.buyButton2 = new MenuButton();
            this.freeButton = new MenuButton();
            this.snailPopMain = new BodyPart();
            this.snailPopLeft = new BodyPart();
            this.snailPopRight = new BodyPart();

            // The content block's center and height are derived from the bonus value, and several
            // offsets below also change when that value is 0.
            float bonus = Dimens.getBonusValue();
            float contentCenterY = bonus * 0.5f - Dimens.coinRadius * 0.5f + Dimens.trackBodyHeight * 0.4f;
            float contentHeight = (Dimens.usableHeight - bonus - Dimens.coinRadius) * 0.3f;

            // Parked one viewport width to the right until finishOpening sets x to 0, so nothing
            // shows during the open countdown.
            this.setX(Dimens.viewportWidth);
            this.setLocalDepth(150f);
            this.root.setLocalDepth(150f);

            // The header sits 0.18 track-body heights below the content block's upper edge, and
            // 0.05 lower still when bonus is 0; alpha starts at 0 so update can fade it in.
            this.headerLabel.setY(contentCenterY + contentHeight - 0.18f * Dimens.trackBodyHeight - (bonus == 0 ? 0.05f * Dimens.trackBodyHeight : 0));
            this.headerLabel.setAlpha(0.0f);
            this.headerLabel.setLocalDepth(150f);
            this.addGroup(this.headerLabel);
            this.addGroup(this.root);

            this.closeButton.initPlain("FailSnailsShopClose", Dimens.trackBodyHeight, Dimens.trackBodyHeight, "gui_btn_back_m", "gui_btn_restart_shadow", Dimens.labelHeight, Localizer.translate("BTN_back"), Dimens.titleScale, 0, Dimens.titleOffset.y - Dimens.nameFontSize * 0.2f, Dimens.titleFontName);
            // The slide-out point is one trackPixelLength below the button's target, with both
            // scale arguments 0; the pack buttons below follow the same pattern.
            this.closeButton.slideInScaled(0, -contentHeight + contentCenterY - 0.66f * Dimens.trackBodyHeight, 1, 1, false);
            this.closeButton.slideOutScaled(0, closeButton.targetY - Dimens.trackPixelLength, 0, 0, true);
            this.closeButton.setDepth(150);
            root.addGroup(this.closeButton);

            // All three pack buttons share this size: 1.14 track-body heights.
            float buySize = 1.14f * Dimens.trackBodyHeight;
            this.buyButton.initPlain("FailSnailsShopGetPaid1", buySize, buySize, "gui_shop_btn_buy", "gui_btn_restart_shadow", Dimens.labelHeight, Localizer.translate("BTN_purchase"), Dimens.titleScale, 0, Dimens.titleOffset.y - Dimens.nameFontSize * 0.2f * 1.5f, Dimens.titleFontName);
            this.buyButton.slideInScaled(0, 0.175f * buySize - contentHeight * 0.4f + contentCenterY + ((bonus == 0) ? 0.1f * buySize : 0), 1, 1, false);
            this.buyButton.slideOutScaled(buyButton.targetX, buyButton.targetY - Dimens.trackPixelLength, 0, 0, true);
            this.buyButton.setDepth(150);
            root.addGroup(this.buyButton);

            this.buyButton2.initPlain("FailSnailsShopGetPaid2", buySize, buySize, "gui_shop_btn_buy2", "gui_btn_restart_shadow", Dimens.labelHeight, Localizer.translate("BTN_purchase"), Dimens.titleScale, 0, Dimens.titleOffset.y - Dimens.nameFontSize * 0.2f * 1.5f, Dimens.titleFontName);
            // buyButton2 sits 1.25 button sizes to the right of buyButton at the same y, and
            // freeButton mirrors it on the left, giving a row of freeButton, buyButton,
            // buyButton2.
            this.buyButton2.slideInScaled(1.25f * buySize, this.buyButton.targetY, 1, 1, false);
            this.buyButton2.slideOutScaled(buyButton2.targetX, buyButton2.targetY - Dimens.trackPixelLength, 0, 0, true);
            this.buyButton2.setDepth(150);
            root.addGroup(this.buyButton2);

            this.freeButton.initPlain("FailSnailsShopGetFree", buySize, buySize, "gui_shop_btn_free", "gui_btn_restart_shadow", Dimens.labelHeight, Localizer.translate("BTN_free"), Dimens.titleScale, 0, Dimens.titleOffset.y - Dimens.nameFontSize * 0.2f * 1.5f, Dimens.titleFontName);
            this.freeButton.slideInScaled(-buyButton2.targetX, buyButton2.targetY, 1, 1, false);
            this.freeButton.slideOutScaled(freeButton.targetX, freeButton.targetY - Dimens.trackPixelLength, 0, 0, true);
            this.freeButton.setDepth(150);
            root.addGroup(this.freeButton);
            addAdBadge(freeButton);

            this.snailPopMain.setRegionByName("gui_shop_snail_pop");
            this.snailPopMain.setHeight(1.085f * Dimens.trackBodyHeight);
            // The width follows the region's aspect ratio; a region 200 wide and 100 high gives a
            // width of twice the height. The other two badges copy this size.
            this.snailPopMain.setWidth(this.snailPopMain.getHeight() * this.snailPopMain.region.getRegionWidth() / this.snailPopMain.region.getRegionHeight());
            this.snailPopMain.setLocalDepth(151f);
            this.addGroup(this.snailPopMain);

            this.snailPopLeft.setRegionByName("gui_shop_snail_pop");
            this.snailPopLeft.setSize(this.snailPopMain.getWidth(), this.snailPopMain.getHeight());
            this.snailPopLeft.setLocalDepth(151f);
            this.addGroup(this.snailPopLeft);

            this.snailPopRight.setRegionByName("gui_shop_snail_pop");
            this.snailPopRight.setSize(this.snailPopMain.getWidth(), this.snailPopMain.getHeight());
            this.snailPopRight.setLocalDepth(151f);
            this.addGroup(this.snailPopRight);

            qtyLabel.setX(-this.snailPopMain.getWidth() * 0.033f);
            qtyLabel.setY(-this.snailPopMain.getHeight() * 0.075f);
            qtyLabel.setLocalDepth(152f);
            this.snailPopMain.addGroup(qtyLabel);

            // When maxCoins is at least 100 the text shows three or more digits, so the label is
            // shifted twice as far left.
            doubleQtyLabel.setX(-this.snailPopMain.getWidth() * ((Dimens.maxCoins >= 100) ? 0.066f : 0.033f));
            doubleQtyLabel.setY(qtyLabel.getY());
            doubleQtyLabel.setLocalDepth(152f);
            this.snailPopLeft.addGroup(doubleQtyLabel);

            freeQtyLabel.setX(qtyLabel.getX());
            freeQtyLabel.setY(qtyLabel.getY());
            freeQtyLabel.setLocalDepth(qtyLabel.getLocalDepth());
            this.snailPopRight.addGroup(freeQtyLabel);

            // show rewrites freeQtyLabel after building, so that value replaces the one set here.
            qtyLabel.setText("x" + Dimens.cameraShakeFrames);
            doubleQtyLabel.setText("x" + Dimens.maxCoins);
            freeQtyLabel.setText("x" + Dimens.freeSnails);

            drBadge.setRegionByName("gui_shop_snail_pop_dr_badge");
            // The badge is sized as fixed fractions of trackPixelLength; it and doubleRewardLabel
            // sit above snailPopRight's center and are drawn over it by depth.
            drBadge.setHeight(Dimens.trackPixelLength * 0.03343023f);
            drBadge.setWidth(Dimens.trackPixelLength * 0.17369185f);
            drBadge.setY(snailPopRight.getHeight() * 0.575f);
            drBadge.setLocalDepth(160f);
            snailPopRight.addGroup(drBadge);

            doubleRewardLabel.setText(Localizer.translate("W_doubleReward"));
            doubleRewardLabel.setY(snailPopRight.getHeight() * 0.52f);
            doubleRewardLabel.setLocalDepth(170f);
            snailPopRight.addGroup(doubleRewardLabel);

            // Buttons are drawn at 0.8 scale and the badges at 0.9 of that, which is 0.72.
            this.buyButton.setScale(0.8f);
            this.buyButton2.setScale(this.buyButton.getScaleX());
            this.freeButton.setScale(this.buyButton.getScaleX());
            this.snailPopMain.setScale(0.9f * this.buyButton.getScaleX());
            this.snailPopLeft.setScale(this.snailPopMain.getScaleX());
            this.snailPopRight.setScale(this.snailPopMain.getScaleX());

            // Forcing the refresh labels the new buttons even when textCached is already true;
            // positionSnails places the badges before the first update.
            refreshText(true);
            positionSnails();
            this.built = true;
        }
    }

    /**
     * Builds a round marker on the button's image from a tinted disc, a shadow 8% larger offset by
     * half the shared shadow offset at 10% alpha, and the text. The root sits at x -0.4 and y +0.4
     * track-body heights, up and to the left of the image center. Depths rise from root 200 to
     * text 203, so the text draws over the disc and the disc over its shadow.
     */
    public static void addAdBadge(MenuButton adButton) {
        Node badgeRoot = new Node();
        badgeRoot.setName("AD");
        badgeRoot.setX(-0.4f * Dimens.trackBodyHeight);
        badgeRoot.setY(-badgeRoot.getX());

        BodyPart badgeBg = new BodyPart();
        BodyPart badgeShadow = new BodyPart();
        TextLabel badgeText = new TextLabel(0xffffff, 0.55f, 1, "Helvetica Bold");
        badgeBg.setRegionByName("gui_btn_level");
        badgeBg.setColorRgb888(0x40C4FF);
        badgeShadow.setRegionByName("gui_btn_notifyred_shadow");
        badgeBg.setWidth(Dimens.nameFontSize * 0.4233f);
        badgeBg.setHeight(badgeBg.getWidth());
        badgeShadow.setWidth(badgeBg.getWidth() * 1.08f);
        badgeShadow.setHeight(badgeBg.getWidth() * 1.08f);
        badgeText.setText("AD");
        badgeText.setY(badgeBg.getWidth() * -0.2f);
        badgeShadow.setX(Dimens.shadowOffset.x * 0.5f);
        badgeShadow.setY(Dimens.shadowOffset.y * 0.5f);
        badgeShadow.setAlpha(0.1f);
        badgeRoot.addGroup(badgeShadow);
        badgeRoot.addGroup(badgeBg);
        badgeRoot.addGroup(badgeText);
        adButton.buttonImage.addGroup(badgeRoot);

        badgeText.setLocalDepth(203f);
        badgeBg.setLocalDepth(202f);
        badgeShadow.setLocalDepth(201f);
        badgeRoot.setLocalDepth(200f);
    }

    private void positionSnails() {
        // Each badge sits 0.9 button heights above its button; update calls this every frame while
        // ready, so the badges follow the buttons as they move.
        float snailOffset = this.buyButton.height * 0.9f;
        this.snailPopMain.setX(this.buyButton.getX());
        this.snailPopMain.setY(this.buyButton.getY() + snailOffset);
        this.snailPopLeft.setX(buyButton2.getX());
        this.snailPopLeft.setY(buyButton2.getY() + snailOffset);
        this.snailPopRight.setX(this.freeButton.getX());
        this.snailPopRight.setY(this.freeButton.getY() + snailOffset);
    }

    public void teardown() {
        if (built) {
            // Clearing ready stops update from touching the buttons and badges that are nulled
            // below; the final removeAllChildren also detaches the header and badges from the
            // popup.
            built = false;
            ready = false;
            this.closeButton.hide();
            this.buyButton.hide();
            this.buyButton2.hide();
            this.freeButton.hide();
            this.snailPopRight.removeAllChildren();
            this.snailPopMain.removeAllChildren();
            this.root.notifyListener();
            this.root = null;
            this.closeButton = null;
            this.buyButton = null;
            this.buyButton2 = null;
            this.freeButton = null;
            this.snailPopMain = null;
            this.snailPopLeft = null;
            this.snailPopRight = null;
            removeAllChildren();
        }
    }

    /**
     * Restarts the open countdown, so the popup appears countdownFrames updates later. When
     * BonusTimer.canSpawn is true, the free pack gets the double-reward image, shakes and shows
     * twice freeSnails (5 becomes x10) with the badge and caption visible; otherwise it shows the
     * plain image and amount and hides both.
     */
    public void show(boolean atLevelEnd) {
        shopShown = true;
        opening = true;
        countdown = countdownFrames;
        if (!built) {
            buildLayout();
        }

        if (BonusTimer.canSpawn()) {
            freeButton.setImageName("gui_shop_btn_free_dr");
            freeButton.shakeEnabled = true;
            freeQtyLabel.setText("x" + Dimens.freeSnails * 2);
            drBadge.setHidden(false);
            doubleRewardLabel.setHidden(false);
        } else {
            freeButton.setImageName("gui_shop_btn_free");
            freeButton.shakeEnabled = false;
            freeQtyLabel.setText("x" + Dimens.freeSnails);
            drBadge.setHidden(true);
            doubleRewardLabel.setHidden(true);
        }
        fromLevelEnd = atLevelEnd;
    }

    /**
     * Called by update when the open countdown ends. It builds again if teardown ran during the
     * countdown. Clearing finished here re-enables close and showPackGot.
     */
    private void finishOpening() {
        opening = false;
        if (!built) {
            buildLayout();
        }
        if (!fromLevelEnd) {
            headerLabel.setText(Localizer.translate("HEADER_shop"));
            this.closeButton.onScreen = true;
            this.buyButton.onScreen = true;
            this.buyButton2.onScreen = true;
            this.freeButton.onScreen = true;
        } else {
            headerLabel.setText("");
            this.closeButton.onScreen = false;
            this.buyButton.onScreen = false;
            this.buyButton2.onScreen = false;
            this.freeButton.onScreen = false;
        }
        this.setX(0);
        finished = false;
        ready = true;
    }

    /**
     * Only clears shopShown unless the popup is ready and not finished. With animate true the
     * countdown starts at 0, so the next update ends the close; with false it lasts
     * countdownFrames updates. The buttons are disabled at once in both cases.
     */
    public void close(boolean animate) {
        shopShown = false;
        if (!finished && ready) {
            disableButtons();
            closing = true;
            countdown = animate ? 0 : countdownFrames;
        }
    }

    private void disableButtons() {
        this.closeButton.onScreen = false;
        this.buyButton.onScreen = false;
        this.buyButton2.onScreen = false;
        this.freeButton.onScreen = false;
    }

    /**
     * Replaces the header with a purchase message and disables the buttons without closing. The
     * message depends on isLastBuy and, for a last buy, on whether qty is above 1.
     */
    public void showPackGot(int qty, boolean isLastBuy) {
        if (!finished && ready) {
            if (!isLastBuy) {
                headerLabel.setText(Localizer.translate("HEADER_shopPackL_got"));
            } else {
                if (qty > 1) {
                    headerLabel.setText(Localizer.translate("HEADER_shopPackS2_got"));
                } else {
                    headerLabel.setText(Localizer.translate("HEADER_shopPackS_got"));
                }
            }
            disableButtons();
        }
    }

    public void update() {
        // While there is no gameplay stage nothing advances, including both countdowns.
        if (GameState.gameplayStage == null) return;

        if (opening && --countdown <= 0) {
            finishOpening();
        }
        // The game state is notified once when the close countdown ends; setting finished then
        // turns the header fade around.
        if (closing && --countdown <= 0) {
            GameState.gameplayStage.gameState.onShopClosed();
            closing = false;
            finished = true;
        }

        if (ready) {
            closeButton.update();
            buyButton.update();
            buyButton2.update();
            freeButton.update();
            // Retries the buy labels every frame until both store labels are available.
            refreshTextNow();
            positionSnails();

            if (!finished) {
                // Alpha moves a sixth of the way toward 1 on each update: from 0 it goes to 0.167,
                // then to 0.306.
                headerLabel.setAlpha((headerLabel.getAlpha() * 5 + 1) * 0.16666667f);
            } else {
                // Alpha halves on each update; from 1 it falls below 0.01 on the seventh update.
                // The popup is then moved one viewport width to the left and ready is cleared.
                headerLabel.setAlpha(0.5f * headerLabel.getAlpha());
                if (headerLabel.getAlpha() < 0.01f) {
                    headerLabel.setAlpha(0);
                    this.setX(-Dimens.viewportWidth);
                    ready = false;
                }
            }
        }
    }

    private void refreshTextNow() {
        refreshText(false);
    }

    private void refreshText(boolean force) {
        // If either store label is null nothing changes and textCached stays false, so the next
        // call tries again.
        if (!textCached || force) {
            String label1 = ShopData.current.primaryLabel;
            if (label1 != null && ShopData.current.secondaryLabel != null) {
                buyButton.setLabel(label1);
                buyButton2.setLabel(ShopData.current.secondaryLabel);
                textCached = true;
            }
        }
    }
}
