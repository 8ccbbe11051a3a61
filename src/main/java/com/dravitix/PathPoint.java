package com.dravitix;

import com.badlogic.gdx.utils.Array;

/**
 * One road segment. SegmentQueue fills the first group of fields, LevelManager.takeNextPiece
 * turns them into the second group that RoadTile, Runner and the markers read.
 */
public class PathPoint {

	// Written by SegmentQueue. A lane is a direction: 0 runs up the screen, -1 left, 1 right.
	public float progress;
	public int index;
	public float grip;
	public float boost;
	public float jitter;
	public int lane;
	public int baseLane;
	public String action = "";
	public boolean jump;
	public boolean fixed;
	public boolean locked;
	public boolean afterJump;
	public boolean afterFixed;
	public boolean first;
	public boolean last;
	public boolean hasJump;
	public float spacingX;
	public float spacingY;
	public float randomFactor = 1f;
	public float speedCap;
	public boolean linked;
	public boolean bonus;

	// Read by the tiles and the runner.
	public float x;
	public float y;
	public float width;
	public float height;
	/** Side the segment is placed on from the one before: 0 above, -1 left, 1 right. */
	public float curve;
	/** dirIn is the direction taken on this segment (its lane), dirOut the one it is entered with. */
	public int dirIn;
	public int dirOut;
	public boolean curveIn;
	public boolean curveOut;
	public boolean checkpoint;
	public boolean end;
	public boolean hidden;
	public boolean narrow;
	public float narrowScale = 1f;
	/** "Turn" or "Jump" where a tap is due, shown by a JumpHint; "" elsewhere. */
	public String item = "";
	public float level;
	public boolean blocked;
	public float chance;
	public float distance;
	public float pace;
	public boolean hazard;
	public boolean smooth;
	public float jumpDistance;
	public int bonusValue;
	public int pointId;
	public Array<String> avatarUrls;
	public boolean hasPlayer;
}
