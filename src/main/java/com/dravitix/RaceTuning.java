/*
 * Holds the static tuning values for a race and derives them per track point. reset rebuilds
 * profile, a per-point multiplier curve taken from the world's wave and single points.
 * configureLevel(point) computes a progress figure from the point, sets base curves from it, and
 * applies rank cases and world-specific adjustments before scaling by profile, so profile must be
 * built first. tick then drifts the values on each step. randomChance and bandFactor are small
 * lookup tables.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntFloatMap;

public class RaceTuning {
	
	/**
	 * Holds one entry per track point plus one trailing 1.0.
	 */
	public static final FloatArray profile = new FloatArray();
	
	public static int spawnInterval = 350;
	public static int stepCount = 1;
	public static int spawnGap = 750;
	public static int bonusCount = 0;
	public static int dropTimer = 500;
	public static float speedCap = 0.05f;
	public static float slipFactor = 0.0f;
	public static float maxSpeed = 0.15f;
	public static float gripBonus = 1.0f;
	public static float boostLevel = 0.0f;
	public static float paceScale = 1.0f;
	public static float paceDecay = 0.0f;
	public static float randomFactor = 2.0f;
	public static int randomWindow = 200;
	
	public static void reset() {
		buildSpeedProfile();
	}
	
	public static void buildSpeedProfile() {
		profile.clear();
		float[] rks = Dimens.speedWavePoints.get(GameState.currentWorld);
		float stepDef = Dimens.speedWaveRestoration.get(GameState.currentWorld, 0f);
		float[] chks = Dimens.speedSinglePoints.get(GameState.currentWorld);
		IntFloatMap rkMap = new IntFloatMap();
		
		// Each entry packs a point index in its integer part and a multiplier in its fraction, so
		// 12.6 gives multiplier 0.6 at point 12; fractions of 0.2 or less are ignored.
		for (int i = 0; i < rks.length; i++) {
			float rk = rks[i] - MathUtils.floor(rks[i]);
			if (rk > .2f) rkMap.put((int)rks[i], rk);
		}
		
		IntFloatMap chkMap = new IntFloatMap();
		
		for (int i = 0; i < chks.length; i++) {
			float rk = chks[i] - MathUtils.floor(chks[i]);
			if (rk > .2f) chkMap.put((int)chks[i], rk);
		}
		
		float current = 1.0f;
		
		// At a wave point the multiplier jumps to that value, otherwise it recovers by stepDef
		// capped at 1. For a wave of 0.6 at point 5 with stepDef 0.1, points 5 to 9 get 0.6, 0.7,
		// 0.8, 0.9 and 1.0, and a single point multiplies in at that index only.
		for (int i = 0; i < Dimens.getCurrentTrackLength(); i++) {
			profile.add(1.0f);
			
			if (!Float.isNaN(rkMap.get(i, Float.NaN))) {
				current = rkMap.get(i, Float.NaN);
			} else {
				current = Math.min(1.0f, current + stepDef);
			}
			
			profile.set(i, current * (Float.isNaN(chkMap.get(i, Float.NaN)) ? 1.0f : chkMap.get(i, Float.NaN)));
		}
		
		// The extra entry means the last track index plus one can still be read.
		profile.add(1.0f);
	}
	
	/**
	 * Progress is 0.5p+8 in world 1, 0.95p+50 in world 2 and 0.75p+5 in world 3, so point 10 in
	 * world 1 gives 13. Other non-survival worlds keep 0, and world 1000 takes it from
	 * SurvivalController.rankKeys.
	 */
	public static void configureLevel(int point) {
		float progress = 0.0f;
		int pointId = 0;
		int rank = 0;
		
		if (GameState.currentWorld != 1000) {
			if (GameState.currentWorld != 1) {
				if (GameState.currentWorld == 2) {
					progress = 0.95f * point + 50.0f;
				} else if (GameState.currentWorld == 3) {
					progress = 0.75f * point + 5.0f;
				}
			} else {
				progress = 0.5f * point + 8.0f;
			}
			Dimens.computeRank(point, GameState.currentWorld);
		} else {
			pointId = SurvivalController.rankKeys.get(point);
			progress = pointId;
			rank = Dimens.computeRank(progress, 0);
		}
		
		boostLevel = 0.0f;
		gripBonus = 1.0f;

		maxSpeed = 0.155f;
		if (GameState.currentWorld == 1000 && progress < 30.0f) {
			maxSpeed = 0.15f;
		}
		slipFactor = 0.0f;
		// Rises from 0.09 at progress 0 to 0.13 at progress 20 and approaches 0.17, but the next
		// line clamps it to maxSpeed.
		speedCap = 0.08f * (1.0f - 1.0f / (progress * 0.05f + 1.0f)) + 0.09f;
		speedCap = Math.min(speedCap, maxSpeed);
		// Falls from 1.15 by 0.001 per unit of progress and reaches its floor of 0.9 at progress
		// 250.
		paceScale = Math.max(1.15f - 0.001f * progress, 0.9f);
		paceDecay = 0.0f;
		randomFactor = 1.0f;
		randomWindow = 0;

		// Progress 0 gives 1000-666.7, truncated to 333; progress 50 gives 500.
		spawnInterval = (int)(1000.0f - 50000.0f / (progress * 0.5f + 75.0f));
		stepCount = (int)(progress * 0.075f + 1.0f);
		dropTimer = (int)(Math.sin(progress * 0.1f) * 300.0f + 500.0f);
		spawnGap = (int)(Math.cos(progress * 3.141592653589793 * 0.001f) * 300.0f + 400.0f);
		bonusCount = Math.min(10, (int)(progress * 0.075f));
		
		if (GameState.currentWorld != 1000) {
			// Outside survival only the base curve and the track profile apply
			speedCap *= profile.get(point);
			// Non-survival worlds stop here, so the rank and world adjustments below apply only
			// for world 1000.
			slipFactor *= profile.get(point);
			return;
		}
		
		// Any rank other than 4 is set to 0 here.
		if (GameState.currentWorld == 2 || GameState.currentWorld == 1000) {
			switch (rank) {
			case 4:
				if (rank == 6) {
					rank = 3;
				}
				break;
			default:
				rank = 0;
				break;
			}
		}
		if (GameState.currentWorld == 3 && rank == 5) {
			rank = 1;
		}
		if (progress > 1.0f || GameState.currentWorld > 0) {
			switch (rank) {
			case 0:
				randomWindow = (int)(progress * 0.6f + 150.0f);
				// The factor 0.95+0.0005·progress is below 1 only under progress 100, so the cap
				// is lowered only there.
				speedCap = Math.min(speedCap, speedCap * (0.95f + 0.01f * (0.05f * progress)));
				spawnGap *= 2;

				if (progress < 100.0f) {
					spawnGap = 1000;
					spawnInterval *= 0.75f;
				}
				if (progress > 250.0f) {
					dropTimer = Math.max(dropTimer, 500);
				}
				speedCap = Math.min(speedCap, paceScale * 0.120f);
				break;
			case 1:
				spawnInterval += 200;
				dropTimer = Math.min(250, dropTimer);
				speedCap = Math.min(maxSpeed, speedCap * (1.05f + 0.01f * (progress * 0.1f)));
				
				if (progress >= 100.0f) {
					speedCap = Math.min(speedCap, paceScale * 0.130f);
				} else {
					speedCap = Math.min(speedCap, paceScale * 0.120f);
				}
				break;
			case 2:
				spawnInterval += 200;
				boostLevel = Math.min(1.0f, 0.3f + 0.2f * progress * 0.0075f);
				gripBonus = 0.0f;
				if (GameState.currentWorld == 2) gripBonus = 0.5f;
				speedCap = Math.min(speedCap, paceScale * 0.120f);
				break;
			case 3:
				spawnInterval += 200;
				dropTimer = Math.max(750, dropTimer);
				spawnGap *= 0.75f;
				bonusCount = 0;
				speedCap = Math.min(speedCap, speedCap * (0.95f + 0.01f * (0.05f * progress)));
				speedCap = Math.min(speedCap, paceScale * 0.125f);
				break;
			case 4:
				paceScale *= 0.80f;
				spawnGap = Math.max((int)(300.0f / (1.0f + 0.002f * progress)), spawnGap);
				speedCap = Math.min(speedCap, speedCap * (0.95f + 0.01f * (0.05f * progress)));
				spawnGap = 1001;
				// Progress 100 gives 1000-50000/95, truncated to 473.
				spawnInterval = (int)(1000.0f - 50000.0f / (75.0f + 0.2f * progress));
				speedCap = Math.min(speedCap, paceScale * 0.140f);
				break;
			case 5:
				// Grip goes negative, starting at -(1+0.01·progress) with a floor of -3; from
				// progress 130 it swings around -1.8 by ±0.5.
				gripBonus = -Math.min(3.0f, 1.0f + 0.01f * progress);
				if (progress >= 130.0f) {
					gripBonus = -1.8f + 0.5f * MathUtils.sin(0.2f * progress);
				}
				speedCap = Math.min(speedCap, (0.9f + 0.01f * (progress * 0.1f)) * speedCap);
				dropTimer += 200;
				speedCap = Math.min(speedCap, paceScale * 0.115f);
				break;
			case 6:
				speedCap *= 0.66f;
				// Slip is based on the cap before the 0.66 cut and is spread over the point's row
				// size.
				slipFactor = 0.79f * speedCap / 0.66f / Dimens.getRowSize(pointId);
				if (progress > 200.0f && progress < 1200.0f) {
					// Between 200 and 1200 the slip fades linearly, so progress 700 keeps half of
					// it.
					slipFactor *= (1200.0f - progress) / 1000.0f;
					break;
				}
				// outside that range the case 7 tuning applies as well
			case 7:
				// 300 up to progress 249, then 1.5 more per unit, reaching the 500 limit at about
				// progress 382.
				spawnInterval = Math.min(500, 300 + (int)(Math.max(0.0f, progress - 249.0f) * 1.5f));
				stepCount = 0;
				dropTimer = 0;
				speedCap *= 0.95;
				speedCap = Math.min(speedCap, paceScale * 0.200f);
				break;
			// Ranks outside 0 to 7 get a fixed set of values that does not depend on progress.
			default:
				dropTimer = 2000;
				spawnGap = 700;
				bonusCount = 0;
				spawnInterval = 333;
				stepCount = 2;	
				speedCap = maxSpeed;
				paceScale = 1.05f;
				break;
			}
		}

		if (GameState.currentWorld == 0) {
			if (pointId == 0) {
				boostLevel = 0.0f;
				gripBonus = 0.0f;
				speedCap = 0.07f;
			}
			if (pointId == 1) {
				speedCap = 0.08f;
				spawnInterval = 700;
				dropTimer = 600;
			}
		}
		
		// The cap ramps from ×1.0 at progress 400 to ×1.1 at 1000; progress 700 gives ×1.05.
		if (progress >= 400.0f && progress < 1000.0f) {
			float factor = (progress - 400.0f) / 600.0f;
			float mult = 0.1f * Math.max(0.0f, Math.min(1.0f, factor)) + 1.0f;
			speedCap *= mult;
		}

		speedCap *= profile.get(point);
		slipFactor *= profile.get(point);
		
		if (GameState.currentWorld == 1) {
			if (pointId < 50) {
				speedCap *= 0.95;
				slipFactor *= 0.95;
			}
			speedCap *= 0.9;
			slipFactor *= 0.9;
		}

		if (GameState.currentWorld == 2) {
			randomWindow = 0;
			// Both values are pulled toward 1000: a spawnInterval of 400 becomes 800, and a
			// dropTimer of 200 becomes 600.
			spawnInterval = (spawnInterval + 2000) / 3;
			dropTimer = (dropTimer + 1000) / 2;
			float factor = 0.9f;
			
			if (progress < 10) {
				spawnGap = 800;
			} else if (progress < 25) {
				spawnGap = Math.min(750, spawnGap);
			} else if (progress < 50) {
				spawnGap = Math.min(700, spawnGap);
			} else if (progress < 100) {
				spawnGap = Math.min(600, spawnGap);					
			} else if (progress < 150) {
				spawnGap = Math.min(500, spawnGap);
			} else {			
				spawnGap = Math.min(400, spawnGap);
			}
			
			// Progress from 400 up to 600 keeps the default factor of 0.9.
			if (progress < 10) {
				factor = 0.70f;
			} else if (progress < 25) {
				factor = 0.75f;
			} else if (progress < 50) {
				factor = 0.775f;
			} else if (progress < 100) {
				factor = 0.800f;			
			} else if (progress < 150) {
				factor = 0.825f;
			} else if (progress < 200) {
				factor = 0.850f;
			} else if (progress < 400) {
				factor = 0.875f;
			} else if (progress >= 600) {
				if (progress < 800) {
					factor = 0.925f;
				} else if (progress < 950) {
					factor = 0.95f;
				} else {
					factor = 1.0f;
				}
			}
			speedCap *= factor;
			slipFactor *= factor;
		}

		if (GameState.currentWorld == 3) {
			return;
		}

		// A last trim by progress band, applied the same way to speed cap and slip.
		if (progress < 10) {
			speedCap *= 0.925f;
		} else if (progress < 20) {
			speedCap *= 0.95f;
		} else {
			speedCap *= 0.975f;
		}
		if (progress < 10) {
			slipFactor *= 0.925f;
		} else if (progress < 20) {
			slipFactor *= 0.95f;
		} else {
			slipFactor *= 0.975f;
		}
	}

	/**
	 * Each call raises speedCap by slipFactor up to maxSpeed and lowers paceScale by paceDecay
	 * down to 0.75. It also raises spawnInterval by stepCount up to 1000, and lowers spawnGap by
	 * bonusCount only while it is still above bonusCount.
	 */
	public static void tick(int point) { 
		speedCap = Math.min(speedCap + slipFactor, maxSpeed);

		if (paceDecay != 0.0f) {
			paceScale = Math.max(paceScale - paceDecay, 0.75f);
		}
		if (randomWindow > 0) {
			// randomWindow acts as a per-thousand chance: with 150, a draw below 150 picks the
			// point-based factor, and any other draw resets it to 1.
			if (XorShiftRandom.nextInRange(0, 1000) < randomWindow) {                 	
				randomFactor = randomChance(point);
			} else randomFactor = 1.0f;
		}	
		spawnInterval = Math.min(spawnInterval + stepCount, 1000);
		if (spawnGap > bonusCount) {
			spawnGap = Math.max(spawnGap - bonusCount, 0);
		}
	}
	
	/**
	 * Returns 0.5 below point 20, 0.33 from point 40 outside world 2, and 0.44 otherwise.
	 */
	public static float randomChance(int point) {
		if (point < 20) {
			return 0.5f;
		} else {
			if (point >= 40 && GameState.currentWorld != 2) {
				return 0.33f; 
			}
		}
		return 0.44f;
	}
	
	/**
	 * Steps from 0.4 up to 1.0 by band, so a value of 100 gives 0.8 and 170 or more gives 1.0.
	 */
	public static float bandFactor(float rk) {
		if (rk < 20.0f) {
			return 0.4f;
		} else if (rk < 40.0f) {
			return 0.5f;
		} else if (rk < 60.0f) {
			return 0.6f;
		} else if (rk < 90.0f) {
			return 0.7f;
		} else if (rk < 130.0f) {
			return 0.8f;
		} else if (rk < 170.0f) {
			return 0.9f;
		}
		return 1.0f;
	}
}
