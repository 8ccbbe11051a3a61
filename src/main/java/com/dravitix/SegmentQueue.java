/*
 * Builds and hands out the PathPoint segments of one track level. generate sets the level and
 * takes the segment count from Dimens.getRowSize, then builds every segment in index order; the
 * order matters because each buildSegment reads the segment before it and calls RaceTuning.tick
 * afterward. nextSegment returns the segments one at a time, and on the last level it builds more
 * on demand, while shift moves every built segment by one offset.
 */
package com.dravitix;

import com.badlogic.gdx.utils.Array;

public class SegmentQueue {

	public int cursor = 0;
	public int count = 0;
	public int level = -1;
	public int bonusIndex = -1;

	public Array<PathPoint> segments;

	public void generate (int l) {
		level = l;
		count = Dimens.getRowSize (level);
		segments = new Array<PathPoint> (count);
		// A bonus index is fetched only when the world's star count equals this level and reaches
		// Dimens.overrideStage; otherwise bonusIndex keeps its current value, which starts at -1
		// and matches no index.
		if (GameState.getStars (GameState.currentWorld) == level && GameState.getStars (GameState.currentWorld) >= Dimens.overrideStage) {
			bonusIndex = GameState.getBonus (GameState.currentWorld);
		}
		for (int s = 0; s < count; s ++) {
			buildSegment (s);
		}
	}

	public void clear () {
		if (segments != null) {
			segments.clear ();
		}
	}

	/**
	 * cursor counts the segments handed out, so index cursor - 1 is returned. Past the end only
	 * the last level continues: it grows count and builds more segments, so it never runs out. It
	 * stays one segment ahead, since a jump marks the segment before it as its run-up.
	 */
	public PathPoint nextSegment () {
		cursor ++;
		while (count <= cursor && level >= Dimens.getCurrentTrackLength () - 1) {
			count ++;
			buildSegment (count - 1);
		}
		// With count 10, cursor 10 returns index 9, and cursor 11 returns null on any level but
		// the last.
		if (cursor <= count) {
			return segments.get (cursor - 1);
		}
		return null;
	}

	private void buildSegment (int s) {
		PathPoint prev = null;
		PathPoint point = new PathPoint ();
		String[] pattern = Dimens.getLaneLabels (level);
		// During generate, segments.size equals s, so level 2 with count 10 gives progress 2.4 for
		// s 4.
		point.progress = level + (float) segments.size / count;
		point.index = s;
		point.grip = RaceTuning.gripBonus;
		point.boost = RaceTuning.boostLevel;
		if (GameState.currentWorld > 1) {
			point.jitter = XorShiftRandom.nextFloat ();
		}
		if (s > 0) {
			prev = segments.get (s - 1);
			point.baseLane = prev.lane;
		}
		if (pattern != null) {
			// The pattern needs an entry for every s: L and R shift one lane from the previous
			// lane, J keeps the lane and jumps, and anything else goes straight.
			if (pattern[s].equals ("L")) {
				point.lane = point.baseLane - 1;
			} else if (pattern[s].equals ("R")) {
				point.lane = point.baseLane + 1;
			} else if (pattern[s].equals ("J")) {
				point.lane = point.baseLane;
				point.jump = true;
			} else {
				point.lane = point.baseLane;
			}
		} else {
			point.lane = point.baseLane;
			// A roll against spawnInterval allows a feature here. A second roll against a nonzero
			// dropTimer makes it a turn, where lane 0 picks 1 or -1 and lanes 1 and -1 go back to
			// 0; otherwise it becomes a jump, but only after a plain, non-jump, non-fixed segment.
			if (s > 1 && XorShiftRandom.nextInRange (0, 1000) <= RaceTuning.spawnInterval) {
				if (XorShiftRandom.nextInRange (0, 1000) <= RaceTuning.dropTimer && RaceTuning.dropTimer != 0) {
					if (point.baseLane != -1 && point.baseLane != 1) {
						if (point.baseLane == 0) {
							if (XorShiftRandom.nextInRange (0, 1000) <= 500) {
								point.lane = 1;
							} else {
								point.lane = -1;
							}
						}
					} else {
						point.lane = 0;
					}
				} else {
					if (prev != null && prev.action.equals ("") && !prev.jump && !prev.fixed) {
						point.jump = true;
					}
				}
			}
			// Segments 0 to 5, and on non-final levels the last three, are locked straight in lane
			// 0; with count 20, the last three are s 17, 18 and 19.
			if (s <= 5 || (s > count - 3 - 1 && level < Dimens.getCurrentTrackLength () - 1)) {
				point.lane = 0;
				point.jump = false;
				point.locked = true;
			} else {
				point.locked = false;
			}
			if (s > 1 && XorShiftRandom.nextInRange (1, 1000) <= RaceTuning.spawnGap) {
				// Because baseLane already equals prev.lane, this cancels any turn that comes
				// right after a turn.
				if (!point.locked && prev != null && prev.lane != prev.baseLane) {
					point.lane = prev.lane;
				}
			}
		}

		if (s > 0 && prev != null) {
			if (prev.jump) {
				point.afterJump = true;
			}
			if (prev.fixed) {
				point.afterFixed = true;
				point.lane = point.baseLane;
				point.action = "";
			}
		}
		if (s == 0) {
			point.first = true;
		}
		if (s >= count - 1 && level < Dimens.getCurrentTrackLength () - 1) {
			point.last = true;
		}

		if (point.lane != point.baseLane) {
			point.action = "Turn";
		}
		if (point.jump && s > 1 && prev != null && prev.action.equals ("") && !prev.jump) {
			prev.action = "Jump";
			prev.hasJump = true;
		}
		if (point.first) {
			point.spacingX = Dimens.gridUnit * 3;
			point.spacingY = Dimens.laneHeight * 3;
			if (GameState.currentWorld == 1000) {
				if (level > 0 && level < Dimens.getTrackLength (1000) - 1) {
					point.spacingX *= 0.75f;
					point.spacingY *= 0.75f;
				}
			}
		} else {
			point.spacingX = Dimens.gridUnit * RaceTuning.paceScale;
			point.spacingY = Dimens.laneHeight * RaceTuning.paceScale;
			// A randomFactor below 1 makes an unlocked segment that follows a plain one, and not a
			// jump or a fixed one, fixed and straight.
			if (RaceTuning.randomFactor < 1 && !point.locked && prev != null && prev.action.equals ("") && !point.afterJump && !point.afterFixed) {
				point.fixed = true;
				point.lane = point.baseLane;
				point.action = "";
				point.randomFactor = RaceTuning.randomFactor;
			}
		}
		point.speedCap = RaceTuning.speedCap;
		if (s > 1) {
			// A jump and the segment after it copy the previous spacing and speed cap so that the
			// jump keeps one stride; fixed is cleared if this makes the spacing shrink.
			if (point.jump || (prev != null && prev.jump)) {
				if (prev != null && prev.spacingX > point.spacingX) {
					point.fixed = false;
				}
				point.spacingX = prev.spacingX;
				point.spacingY = prev.spacingY;
				point.speedCap = prev.speedCap;
			}
			if (point.fixed) {
				prev.linked = true;
			}
		}
		// In world 1000, segment 0 of level 0 never gets the bonus flag. On that world's last
		// level, every segment after the first becomes a lane-0 jump, and every segment gets
		// speedCap 0.
		if (GameState.currentWorld == 1000) {
			if (point.index > 0 || level > 0) point.bonus = (point.index == bonusIndex);
			if (level >= Dimens.getTrackLength (1000) - 1) {
				if (!point.first) {
					point.jump = true;
					point.lane = 0;
					point.action = "";
				}
				point.speedCap = 0;
			}
		} else {
			point.bonus = (point.index == bonusIndex);
		}
		segments.add (point);
		RaceTuning.tick (level);
	}

	public void shift (float dx, float dy) {
		for (int s = 0; s < count; s ++) {
			segments.get (s).x += dx;
			segments.get (s).y += dy;
		}
	}

}
