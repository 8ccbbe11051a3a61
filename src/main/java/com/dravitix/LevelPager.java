/*
 * Slides between level pages by keeping two LevelPage instances side by side and easing position
 * and scroll on each animate call. show lays out and attaches the pages, arrows and backdrop, and
 * animate must follow it. Each animate call moves y a sixth of the way toward its rest or hidden
 * position and scrollPosition a sixth toward GameState.pageIndex; currentPage shows the floored
 * page and adjacentPage the next. While GameState.pageChanged is set, animate counts calls and on
 * the fourth rebuilds both pages and skips that call's scroll.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;

public class LevelPager extends Node {
  public float scrollPosition = 0.0F;
  public LevelPage currentPage;
  public final MenuButton nextPageButton = new MenuButton();
  public final MenuButton prevPageButton = new MenuButton();
  public LevelPage adjacentPage;
  public final boolean animated;
  public final MenuButton spareButton;
  public int settleFrames = 0;
  public float restingY = 0.0F;

  public LevelPager() {
    currentPage = new LevelPage();
    adjacentPage = new LevelPage();
    animated = false;
    spareButton = new MenuButton();
  }

  public void updateScrollTarget() {
    // With fewer stars than the track's last index, the page holding the star count is chosen (30
    // stars gives floor(2.5) = 2); otherwise the stored pageIndex is kept, and either way it is
    // capped at track length / 12.
    if (GameState.getStars(GameState.currentWorld) < Dimens.getCurrentTrackLength() - 1)
      GameState.pageIndex =
          MathUtils.floor(GameState.getStars(GameState.currentWorld) / 12.0F);
    GameState.pageIndex = Math.min(Dimens.getCurrentTrackLength() / 12, GameState.pageIndex);
    this.scrollPosition = GameState.pageIndex;
  }

  public void show(boolean isActive) {
    GameState.pageChanged = false;
    if (isActive) {
      this.setY(restingY);
    } else {
      this.setY(-Dimens.trackPixelLength);
    }
    updateScrollTarget();
    this.currentPage.layoutButtons(false);
    this.adjacentPage.layoutButtons(false);
    this.addGroup(this.currentPage);
    this.addGroup(this.adjacentPage);
    createPageButtons();
    settleFrames = 0;
    BodyPart background = new BodyPart();
    background.setSprite(GameAssets.getSprite("levels_bg"));
    if (Dimens.viewportWidth == 720) {
      background.scaleBy(0, 0.15f);
    } else {
      // At 720 wide only height grows by 0.15; at 1080 wide scaleX becomes 0.5 - 0.09 = 0.41 and
      // scaleY 0.60.
      float scaleX = ((Dimens.viewportWidth - 720.0f) / 720.0f) - 0.09f;
      float scaleY = 0.19f + scaleX;
      background.scaleBy(scaleX, scaleY);
    }
    background.setY(56);
    this.addGroup(background);
    animate(true);
  }

  private void createPageButtons() {
    Sprite arrowSprite = GameAssets.getSprite("gui_btn_nextpage");
    float arrowWidth = Dimens.nameFontSize * 0.45f * 1.21875f;
    // Height keeps the arrow sprite's aspect ratio for the computed width.
    float h = arrowSprite.getHeight() * arrowWidth / arrowSprite.getWidth();
    nextPageButton.initDefault(
        "MenuMapNextPage", Dimens.nameFontSize, h, "right", "", 1.0f);
    prevPageButton.initDefault(
        "MenuMapPrevPage", Dimens.nameFontSize, h, "left", "", 1.0f);
    MenuButton prevBtn = this.prevPageButton;
    nextPageButton.setX(Dimens.centerX * 0.85f);
    prevPageButton.setX(-nextPageButton.getX());
    addGroup(nextPageButton);
    addGroup(prevPageButton);
    nextPageButton.setDepth(30);
    prevPageButton.setDepth(30);
  }

  /**
   * Both pages become null, so show and animate must not be called afterwards.
   */
  public void disposePages() {
    currentPage.onHidden();
    adjacentPage.onHidden();
    currentPage = null;
    adjacentPage = null;
  }

  public void animate(boolean isActive) {
    if (isActive) {
      // Moves one sixth of the remaining distance per call: from -600 toward 0 gives -500, then
      // about -417.
      this.setY((this.getY() * 5 + restingY) * 0.16666667F);
    } else {
      this.setY((this.getY() * 5 - Dimens.trackPixelLength) * 0.16666667F);
    }
    if (GameState.pageChanged) {
      settleFrames++;
      if (settleFrames > 3) {
        GameState.pageChanged = false;
        settleFrames = 0;
        currentPage.disposeAll();
        adjacentPage.disposeAll();
        return;
      }
    }
    scrollPosition = (scrollPosition * 5 + GameState.pageIndex) * 0.16666667F;
    currentPage.scrollTo(MathUtils.floor(scrollPosition), false);
    adjacentPage.scrollTo(MathUtils.floor(scrollPosition) + 1, false);
    float rawScroll = this.scrollPosition;
    // The fractional part slides the pair: scrollPosition 0.25 puts currentPage at -0.25 and
    // adjacentPage at 0.75 of the viewport width.
    float floatIndex = rawScroll - MathUtils.floor(rawScroll);
    currentPage.setX(-Dimens.viewportWidth * floatIndex);
    adjacentPage.setX(Dimens.viewportWidth * (1 - floatIndex));
    currentPage.refreshButtons();
    adjacentPage.refreshButtons();
    updatePageButtons();
  }

  private void updatePageButtons() {
    nextPageButton.update();
    prevPageButton.update();
    // Next stays enabled while pageIndex is below sectionCount, previous while it is above 0.
    nextPageButton.setDisabled(!(GameState.pageIndex < Dimens.sectionCount));
    prevPageButton.setDisabled(!(GameState.pageIndex > 0.0F));
  }
}
