/*
 * Static helpers for a network check and event sending through the LocalSettings singleton,
 * thousands-separated number formatting, whole-second time, random floats and recursive clearing
 * of scene groups.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.TimeUtils;

public class GameUtils
{
	public static boolean isConnected() { return LocalSettings.instance.isNetworkAvailable();}

	public static void sendEvent(String eventName)
	{
		LocalSettings.instance.openUrl(eventName);
	}

	/**
	 * Reused by every formatNumber call; each call resets it before building its result.
	 */
	public static final StringBuilder formatBuffer = new StringBuilder(12);
	public static String formatNumber(int value) {
		return formatNumber(value, ",");
	}

	/**
	 * Builds the number from the lowest three digits upward, zero-padding each group. For 1005, r
	 * = 5 gives ",005" and then "1,005". Negative values skip the loop and print with no
	 * separators.
	 */
	public static String formatNumber(int value, String delim) {
		formatBuffer.setLength(0);
		while (value >= 1000) {
			int k = (int) Math.floor(0.001 * value);
			int r = value - k * 1000;
			if (r < 10) {
				formatBuffer.insert(0, r);
				formatBuffer.insert(0, "00");
				formatBuffer.insert(0, delim);
			} else if (r < 100) {
				formatBuffer.insert(0, r);
				formatBuffer.insert(0, '0');
				formatBuffer.insert(0, delim);
			} else {
				formatBuffer.insert(0, r);
				formatBuffer.insert(0, delim);
			}
			value = (int) Math.floor(0.001 * value);
		}
		formatBuffer.insert(0, value);
		return formatBuffer.toString();
	}

	public static double currentTimeSeconds() {
		// Integer division drops the milliseconds before the value widens to double.
		return TimeUtils.millis() / 1000;
	}

	public static String cacheBustQuery() {
		return "?id=" + (int)currentTimeSeconds();
	}

	public static void reset() {}

	public static float randomFloat() {
		return MathUtils.random();
	}

	public static void clearGroupRecursive(Group recycledGroup) {
		// Children are cleared depth-first, so nested groups are emptied before their parent drops
		// them.
		for (Actor actor : recycledGroup.getChildren()) {
			if (actor instanceof Group) {
				clearGroupRecursive((Group) actor);
			}
		}
		recycledGroup.clearChildren();
	}
}
