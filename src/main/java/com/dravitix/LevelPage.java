/*
 * Shows one page of twelve level buttons in a three-by-four grid and styles each button for the
 * level it currently stands for. layoutButtons creates the buttons. scrollTo then maps page N to
 * levels N*12 through N*12+11, and updateButton sets each button's label, lock state, crown and
 * the avatars parked on it. Avatars come from items and are detached and reattached on every
 * remap. draw keeps the culling rectangle following the page's x as it slides.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

public class LevelPage extends Node {

  public final float rowSpacing;
  public final float columnSpacing;
  public Array<Avatar> items;
  public final Rectangle cullingArea =
      new Rectangle(-Dimens.centerX, -Dimens.centerY, Dimens.viewportWidth, Dimens.trackPixelLength);
  public final Array<MenuButton> levelButtons = new Array<>();
  /**
   * Starts at -1 so the first scrollTo to page 0 differs from it and fills the buttons.
   */
  public float scrollOffset = -1;

  public void onHidden() {}

  public LevelPage() {
    rowSpacing = Dimens.hudMargin * 0.75f;
    columnSpacing = Dimens.viewportWidth * 0.25f;
  }

  private void resetLayout() {}

  public void layoutButtons(boolean isActive) {
    resetLayout();
    // col % 3 picks the column and floor(col/3) the row, top to bottom. Col 0 sits at
    // (-columnSpacing, 1.5*rowSpacing), col 4 at (0, 0.5*rowSpacing) and col 11 at (columnSpacing,
    // -1.5*rowSpacing); isActive shrinks only the vertical spread to 90%.
    for (int col = 0; col < 12; col++) {
      float xPos = columnSpacing * (col % 3 - 1);
      float yPos = rowSpacing * (1.5f - (MathUtils.floor(col / 3f) % 4));
      float scale = isActive ? 0.9f : 1f;
      addLevelButton(xPos, yPos * scale);
    }
    setCullingArea(cullingArea);
  }

  public void disposeAll() {
    for (int i = 0; items != null && i < items.size; i++) items.get(i).clearContent();
    clearEntries();
    if (items != null) items.clear();
    resetLayout();
    // Forcing the refresh remaps the buttons to the same page now that items is empty, so no
    // avatars are reattached.
    scrollTo(scrollOffset, true);
  }

  private void updateButton(MenuButton button, int levelIndex) {
    button.levelIndex = levelIndex;
    // Indices past the track are only disabled; their label and look keep whatever they had.
    if (levelIndex >= Dimens.getCurrentTrackLength()) {
      button.setDisabled(true);
    } else {
      button.setDisabled(false);
      // Without an image or label the button gets no styling, crown or avatars.
      if ((button.buttonImage == null) || (button.label == null)) {
        return;
      }
      if (levelIndex == Dimens.getCurrentTrackLength() - 1) {
        button.label.setText("∞");
      } else {
        button.label.setText(Integer.toString(levelIndex + 1));
      }
      // A level counts as reached when its index is at most the world's star count: with 5 stars,
      // indices 0 to 5 (labels 1 to 6) get the round background and stay enabled.
      if (levelIndex <= GameState.getStars(GameState.currentWorld)) {
        button.buttonImage.setSprite(GameAssets.getSprite("bg_round"));
        Color accentColor = new Color();
        if (Settings.highContrast) {
          Color.rgb888ToColor(accentColor, 2395932);
        } else {
          Color.rgb888ToColor(accentColor, 2395932);
        }
        accentColor.a = 1f;
        button.label.setY(-Dimens.nameFontSize * 0.15f);
        button.label.setColor(accentColor);
        button.disabled = false;
      } else {
        button.buttonImage.setSprite(GameAssets.getSprite("bg_lock"));
        Color accentColor = new Color();
        Color.rgb888ToColor(accentColor, 8732930);
        accentColor.a = 1f;
        button.label.setY(-Dimens.nameFontSize * 0.25f);
        button.label.setColor(accentColor);
        button.disabled = true;
      }
      // Crown indicator
      if (button.topGroup.findActor("crown") != null) {
        boolean wonHere = GameState.levelCrowns.get(GameState.currentWorld).get(levelIndex);
        button.topGroup.findActor("crown").setVisible(wonHere);
      }
      // Avatars placed on this level
      Array<Avatar> heroQueue = null;
      float maxHeadAngle = 0;
      for (int ai = 0; items != null && ai < items.size; ai++) {
        Avatar runner = items.get(ai);
        // Only avatars with no parent whose state equals this level are taken; scrollTo detaches
        // all of them first so each remap can pick them up again.
        if (runner.getParent() == null && runner.state == levelIndex) {
          if (heroQueue == null) heroQueue = new Array<Avatar>();
          heroQueue.add(runner);
          if (!runner.usingDefault) maxHeadAngle = Math.max(maxHeadAngle, runner.angle);
        }
      }
      if (heroQueue == null) return;
      float spacing = Dimens.nameFontSize * 0.45f;
      float yPos = -spacing;
      // Non-default avatars spread by angle relative to the largest: the maximum angle sits at x =
      // spacing and angle 0 at 2*spacing, while default avatars sit at (-spacing, -spacing).
      for (int col = 0; col < heroQueue.size; col++) {
        Avatar rotateTarget = heroQueue.get(col);
        rotateTarget.setY(yPos);
        if (rotateTarget.usingDefault) {
          rotateTarget.setX(yPos);
          rotateTarget.applyDepth(22.0f, 1.0f);
        } else {
          rotateTarget.setX(
              spacing * (1.0f - (maxHeadAngle == 0 ? 0f : rotateTarget.angle / maxHeadAngle))
                  + spacing);
          rotateTarget.applyDepth(rotateTarget.angle + 20.0f, 1.0f);
        }
        button.topGroup.addGroup(rotateTarget);
      }
    }
  }

  @Override
  public void setX(float x) {
    super.setX(x);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // Keeps culling aligned with where the page is drawn, widened on the left by half a column.
    cullingArea.x = this.getX() - Dimens.centerX - columnSpacing * 0.5f;
    super.draw(batch, parentAlpha);
  }

  private void addLevelButton(float x, float y) {
    MenuButton button = new MenuButton();
    button.useShadow = false;
    button.initWithSound(
        "LevelButton",
        Dimens.nameFontSize,
        Dimens.nameFontSize,
        "bg_round",
        "",
        "1000",
        0.7f,
        -1,
        0.0f,
        -Dimens.nameFontSize * 0.25f,
        "Roboto-Bold",
        false,
        true);
    button.setX(x);
    button.setY(y);
    addGroup(button);
    levelButtons.add(button);

    // Crown winner icon
    BodyPart crown = new BodyPart();
    crown.setSprite(GameAssets.getSprite("winner"));
    crown.setOriginRatioX(0.5f);
    crown.setOriginRatioY(0.0f);
    crown.setWidth(Dimens.nameFontSize * 0.7f);
    crown.setHeight(crown.getWidth() * crown.sprite.getHeight() / crown.sprite.getWidth());
    crown.setY(Dimens.nameFontSize * 0.41f);
    crown.setName("crown");
    button.topGroup.addGroup(crown);
    button.setDepth(20);
  }

  public void scrollTo(float startIndex, boolean force) {
    if (this.scrollOffset != startIndex || force) {
      this.scrollOffset = startIndex;
      clearEntries();
      // The cast truncates, so page 2 gives levels 24 to 35 to the twelve buttons in order.
      int levelOffset = (int) this.scrollOffset * 12;
      for (int i = 0; i < levelButtons.size; i++) {
        MenuButton btn = levelButtons.get(i);
        updateButton(btn, levelOffset + i);
      }
    }
  }

  public void refreshButtons() {
    for (int i = 0; i < levelButtons.size; i++) {
      MenuButton btn = levelButtons.get(i);
      btn.update();
    }
  }

  private void clearEntries() {
    for (int i = 0; items != null && i < items.size; i++) items.get(i).removeFromParent();
  }
}
