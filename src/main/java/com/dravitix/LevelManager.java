package com.dravitix;

import com.badlogic.gdx.utils.Array;

public class LevelManager {

  /**
   * One seed of four values per level of the current world, rebuilt by initLevelSeeds().
   */
  public static final Array<long[]> levelSeeds =
      new Array<long[]>();
  public static SegmentQueue currentSegment = new SegmentQueue();
  public static SegmentQueue nextSegment = new SegmentQueue();
  public static float lastX = 0.0F;
  public static float lastY = 0.0F;
  public static float lastWidth = 0.0F;
  public static float lastHeight = 0.0F;
  public static boolean isReady = false;
  public static int pointCount = 0;

  public static void initLevelSeeds() {
    // A fixed start state per world makes each world's level seeds the same on every run. Worlds
    // other than 0 to 3 keep the generator's current state.
    if (GameState.currentWorld == 0)
      XorShiftRandom.restore(new long[] { 456829375, 581338441, 457882012, 582710340 });
    if (GameState.currentWorld == 1)
      XorShiftRandom.restore(new long[] { 535742311, 344613782, 105549873, 724094689 });
    if (GameState.currentWorld == 2)
      XorShiftRandom.restore(new long[] { 183650521, 563121774, 468432156, 982163254 });
    if (GameState.currentWorld == 3)
      XorShiftRandom.restore(new long[] { 351194433, 127796543, 553413482, 793541621 });

    levelSeeds.clear();
    for (int i = 0; i < Dimens.getCurrentTrackLength(); ++i) {
      long[] seeds = {
        XorShiftRandom.nextPositiveInt(),
        XorShiftRandom.nextPositiveInt(),
        XorShiftRandom.nextPositiveInt(),
        XorShiftRandom.nextPositiveInt()
      };
      levelSeeds.add(seeds);
    }
    resetState();
  }

  public static void resetState() {
    currentSegment.clear();
    nextSegment.clear();
    currentSegment = new SegmentQueue();
    nextSegment = new SegmentQueue();
    isReady = false;
    lastX = 0;
    lastY = 0;
    lastWidth = 0;
    lastHeight = 0;
  }

  public static void selectLevel(int levelIndex) {
    if (levelIndex < Dimens.getCurrentTrackLength()) {
      // Out-of-range indices are ignored. Moving ahead by one reuses the prebuilt nextSegment, and
      // the following level is prebuilt except after the last level.
      if (levelIndex != currentSegment.level && levelIndex != currentSegment.level) {
        if (levelIndex == nextSegment.level) {
          currentSegment = nextSegment;
          if (levelIndex < Dimens.getCurrentTrackLength() - 1) {
            nextSegment = buildSegment(levelIndex + 1);
          }
        } else {
          currentSegment = buildSegment(levelIndex);
          if (levelIndex < Dimens.getCurrentTrackLength() - 1) {
            nextSegment = buildSegment(levelIndex + 1);
          }
        }
      }
    }
  }

  public static SegmentQueue buildSegment(int levelIndex) {
    SegmentQueue queue = new SegmentQueue();
    if (GameState.currentWorld == 1000) {
      XorShiftRandom.restore(SurvivalController.getRow(levelIndex));
    } else {
      long[] levelSeed = levelSeeds.get(levelIndex);
      XorShiftRandom.restore(levelSeed);
    }
    // The last level is reseeded after its seed is restored, so it does not replay the stored
    // seed.
    if (levelIndex == Dimens.getCurrentTrackLength() - 1) {
      XorShiftRandom.reseed();
    }
    // Tuning is configured for the level before the queue is generated.
    RaceTuning.configureLevel(levelIndex);
    queue.generate(levelIndex);
    return queue;
  }

  /**
   * Hands RacerGroup the next segment: taken from the queue (moving on to the next level when the
   * current one runs out), described for the tiles, then placed after the one before.
   */
  public static PathPoint takeNextPiece() {
    PathPoint vector = currentSegment.nextSegment();
    if (vector == null) {
      int nextLevel = currentSegment.level + 1;
      selectLevel(nextLevel);
      vector = currentSegment.nextSegment();
    }
    describe(vector, currentSegment.level);

    // The first point after resetState() is placed at the origin.
    if (!isReady) {
      isReady = true;
      vector.x = 0;
      vector.y = 0;
    } else if (vector != null) {
      // Straight pieces stack vertically by half heights. For example, lastY 100, lastHeight 40
      // and height 60 give y 150. Curved pieces shift x by curve times the half widths.
      if (vector.curve == 0.0F) {
        vector.x = lastX;
        vector.y = lastY + (lastHeight + vector.height) * 0.5F;
      } else {
        vector.x = lastX + vector.curve * 0.5F * (lastWidth + vector.width);
        vector.y = lastY;
      }
    }

    lastX = vector.x;
    lastY = vector.y;
    lastWidth = vector.width;
    lastHeight = vector.height;
    return vector;
  }

  public static void advanceCursor(float dx, float dy) {
    lastX += dx;
    lastY += dy;
    // The cursor and both queues shift together, so points still queued stay aligned with those
    // already placed.
    currentSegment.shift(dx, dy);
    if (nextSegment != currentSegment) {
      nextSegment.shift(dx, dy);
    }
  }

  /**
   * Turns what SegmentQueue built into what the tiles read. A segment is entered in the direction
   * of the one before (baseLane) and left in its own (lane), so a lane change is a corner; a jump
   * segment is a gap that is crossed in the air, tapped for on the run-up segment before it.
   */
  static void describe(PathPoint p, int level) {
    p.level = level;
    p.dirIn = p.lane;
    p.dirOut = p.baseLane;
    p.curve = p.baseLane;
    p.width = p.spacingX;
    p.height = p.spacingY;
    p.checkpoint = p.first;
    p.end = p.last;
    p.hidden = p.jump;
    p.hazard = p.jump;
    p.narrow = p.fixed;
    p.narrowScale = p.randomFactor;
    p.smooth = !p.fixed;
    p.item = p.action;
    p.blocked = p.jump || p.afterJump;
    p.chance = p.jitter;
    p.distance = p.progress;
    p.pace = p.speedCap;
    // The air time covers twice this, so a jump from anywhere on the run-up clears the gap.
    p.jumpDistance = p.spacingY;
    p.bonusValue = p.index;
    p.hasPlayer = p.bonus;
    p.pointId = ++pointCount;
  }
}
