/*
 * Tracks which hero ids the player owns, which are offered, and which one runs next, then builds
 * the actor for it. Ownership lives in unlockedIds, with currentIndex pointing into it. addOwned,
 * removeOwned and tryUnlock change ownership, then set dirty or save through SaveManager. Star
 * totals from GameState.sumLevelStars are matched against Dimens.scoreOffsets, whose entries pair
 * by index with Dimens.animalOrder. selectLevelScene calls chooseNextHero first, which leaves
 * currentHero at -1 unless world 1000, a bonus round or a pending swap picks a hero; it then
 * replaces the actor on the runner only when the id changed.
 */
package com.dravitix;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;

public class HeroRoster {
    /**
     * Ordered owned ids; currentIndex is taken modulo its size, so getCurrentHero and getNextHero
     * wrap around.
     */
    public static IntArray unlockedIds = new IntArray();
    /**
     * Set by addOwned and removeOwned; flushDirty saves only while it is true and then clears it.
     */
    public static boolean dirty = false;
    public static IntArray pendingIds = new IntArray();
    public static IntArray pendingPurchases = new IntArray();
    public static IntArray availableHeroes = new IntArray();
    public static boolean initialized = false;
    public static int lastHero = 1;
    public static boolean boostActive = false;
    public static boolean pendingSwap = false;
    /**
     * After addOwned it is size - 2, so getNextHero returns the id just added; e.g. owning [1, 4]
     * and adding 7 gives 1, and index 2 holds 7.
     */
    public static int currentIndex = 0;
    public static float speedMultiplier = 1.0f;
    /**
     * -1 after chooseNextHero means no hero was picked for this run.
     */
    public static int currentHero = 3;
    public static boolean bonusRound = false;
    
    
    static {
        // Ids 0, 1, 2 and 9 are offered from the start, before any stars are counted.
        availableHeroes.add(0);
        availableHeroes.add(1);
        availableHeroes.add(2);
        availableHeroes.add(9);
    }
    
    public static void resetToLast() {
        // addOwned does nothing if 1 is already owned; either way currentIndex then points at the
        // last owned entry.
        addOwned(1);
        currentIndex = unlockedIds.size - 1;
    }
	
    public static void refreshAvailable() {
		// The star-based part runs once per process, while the pending ids below are appended on
		// every call.
		if (!initialized) {
			initialized = true;
			for (int i = 0; i < Dimens.animalOrder.length; i++) {
				int id = Dimens.animalOrder[i];
				if (id > 0) {
					// An id is offered once the star sum reaches its paired offset; ids of 0 or
					// below are skipped.
					if (GameState.sumLevelStars() >= Dimens.scoreOffsets[i]) {
						availableHeroes.add(id);
					}
				}
			}
		}
        
		for (int i=0 ; i<pendingIds.size ; ++i) {
			availableHeroes.add(pendingIds.get(i));
    	}

		SaveManager.saveProgress();
	}
    
    public static void flushDirty() {
		if (!dirty) return;
		dirty = false;
		SaveManager.saveProgress();
	}
    
    
    /**
     * Only the first animalOrder entry whose offset equals the star sum exactly is handled,
     * because the loop breaks after it whether or not a popup is shown. An unlockable id is owned
     * at once and marked for the next run through pendingSwap; any other id is shown as locked and
     * queued in pendingPurchases. Returns true only when a popup was shown, which needs a gameplay
     * stage and an id that is not pending.
     */
    public static boolean tryUnlock(int currentScore) {
		boolean success = false;
		for (int i = 0; i < Dimens.animalOrder.length; i++) {
			int id = Dimens.animalOrder[i];
			if (Dimens.scoreOffsets[i] != GameState.sumLevelStars()) continue;
			if (GameState.gameplayStage != null && !isPending(id)) {
				if (isUnlockable(id)) {
					GameState.gameplayStage.gameState.showPopup(id, false, false);
					addOwned(id);
					pendingSwap = true;
					
					flushDirty();
				} else {
					GameState.gameplayStage.gameState.showPopup(id, true, false);
					pendingPurchases.add(id);
				}
				success = true;
			}
			break;
		}
		return success;
	}
    

    public static void queueUnlock(int heroId) {
		// Ids that are already pending, and ids above animalOrder.length, are ignored.
		if (isPending(heroId) || heroId > Dimens.animalOrder.length) return;
		pendingIds.add(heroId);
		addOwned(heroId);
		availableHeroes.add(heroId);
	}
    
    
    public static boolean toggleOwned(int id) {
		// removeOwned never empties the list, so toggling the only owned id leaves the list as it
		// was.
		if (isOwned(id)) {
			removeOwned(id);
			return false;
		} else {
			addOwned(id);
			return true;
		}
	}
    
    public static void addOwned(int id) {
		if (isOwned(id)) return;
		unlockedIds.add(id);
		currentIndex = unlockedIds.size - 2;
		dirty = true;
	}
    
    
    public static void removeOwned(int id) {
		// Keeping at least one id means the modulo in getCurrentHero and getNextHero never has a
		// zero size from this path.
		if (!isOwned(id) || unlockedIds.size <= 1) return;
		int idx = -1;
		// If the id appears more than once, its last occurrence is the one removed.
		for (int i = 0; i < unlockedIds.size; i++) {
			if (unlockedIds.get(i) == id) idx = i;
		}
		if (idx >= 0) unlockedIds.removeIndex(idx);
		dirty = true;
	}
    
    public static boolean isOwned(int id) {
		return unlockedIds.contains(id);
	}
    
    public static boolean isPending(int id) {
		return pendingIds.contains(id);
	}

    public static boolean isAffordable(int id) {
		// Pending ids count as affordable without a cost check; an id missing from animalOrder
		// costs -1.
		if (isPending(id)) return true;
		int cost = getCost(id);
		if (cost > GameState.sumLevelStars()) return false;
		return true;
	}
    
    public static boolean isUnlockable(int id) {
		// With crates unavailable every id is unlockable; otherwise only ids already in
		// availableHeroes are.
		if (!Dimens.cratesAvailable) return true;
		return availableHeroes.contains(id);
	}
    

    
    public static void unlockHero(int heroId) {
        availableHeroes.add(heroId);
        addOwned(heroId);
        
        
        // Uses GameState.gameplayStage on both branches, so a screen must exist.
        if (PetSelectPanel.active) {
			SoundManager.playSound( "hero_unlock");
			// The jump sound is named from the hero's name plus a suffix; with randomFloat in [0,
			// 1) the suffix is 1, 2 or 3.
			SoundManager.playSound(Dimens.animalNames.get(heroId)+"_jump"+MathUtils.floor(GameUtils.randomFloat()*3f+1f));
            GameState.gameplayStage.gameState.particles.refreshButtons();
		} else {
			GameState.gameplayStage.gameState.showPopup(heroId, false, true);
		}
        
        SaveManager.saveProgress();
    }
    
    
    public static boolean hasUnlockable() {
		for (int i = 0; i < Dimens.animalOrder.length; i++) {
			int id = Dimens.animalOrder[i];
			// Only ids from 1 to 999 whose star offset is reached count; returns true as soon as
			// one of them is still not unlockable.
			if (id > 0 && id < 1000 && GameState.sumLevelStars() >= Dimens.scoreOffsets[i]) {
				if (!isUnlockable(id)) return true;
			}
		}
		return false;
	}
    
    
    public static boolean canWatchAd() {
        return PlatformBridge.instance.isLoaded();
    }

    public static int findCheapestLocked() {
		int cheapest = -1;
		int minCost = Integer.MAX_VALUE;
		for (int i = 0; i < Dimens.animalOrder.length; i++) {
			int id = Dimens.animalOrder[i];
			// Keeps the lowest offset among ids above 0 that are not yet affordable; ties keep the
			// earlier entry because the compare is strict, and -1 means none was found.
			if (id > 0 && minCost > Dimens.scoreOffsets[i] && !isAffordable(id)) {
				minCost = Dimens.scoreOffsets[i];
				cheapest = id;
			}
		}
		return cheapest;
	}
    
    public static int getCost(int id) {
		for (int j = 0; j < Dimens.animalOrder.length; j++) {
			if (Dimens.animalOrder[j] == id)
				return Dimens.scoreOffsets[j];
		}
		// -1 when the id is not in animalOrder.
		return -1;
	}
    
    
    
    public static int getNextHero() {
		if (GameState.distance < 1) {
			int pendingSize = pendingIds.size;
		}
		int idx = (currentIndex + 1) % unlockedIds.size;
		return unlockedIds.get(idx);
	}

	
    
    
    
    
    public static int getCurrentHero() {
		// An empty list gets hero 1 first, so the modulo below always has a nonzero size.
		if (unlockedIds.size == 0) resetToLast();
		if (GameState.distance < 1) {
			int pendingSize = pendingIds.size;
		}
		int idx = (currentIndex) % unlockedIds.size;
		return unlockedIds.get(idx);
	}

	public static int[] getHeroData() {
		// Returns the Dimens array itself, so a caller's changes reach Dimens.displayOrder.
		return Dimens.displayOrder;
	}
	
	
    
    public static CharacterBase selectLevelScene(CharacterBase currentChar, Runner mover, boolean skipAnim) {
        // chooseNextHero runs first, so currentHero holds any survival, bonus or pending-swap
        // choice before the actor is compared.
        chooseNextHero();
  
        if (currentHero < 0) {
            // With no choice made, the next owned hero is taken, unless skipAnim is set and a
            // non-snail actor already exists; that actor is then kept.
            if (currentChar == null || !skipAnim || currentChar.characterId == 0) {
                currentIndex++;
                currentHero = getCurrentHero();
            } else {
                return currentChar;
            }
        }
        if (currentChar != null) {
            // The same id means the actor is reused; its pose is reset only when skipAnim is
            // false.
            if (currentChar.characterId == currentHero) {
                if (!skipAnim) currentChar.resetPose();
                return currentChar;
            }
            // The old actor is paused and detached before the new one is added to the runner.
            currentChar.pause();
            currentChar.removeFromParent();
        }
        CharacterBase next = createLevel(currentHero);
        next.initialize();
        mover.addGroup(next);
        next.resetPose();
        next.characterId = currentHero;
        if (!availableHeroes.contains(next.characterId)) {
            availableHeroes.add(currentHero);
        }
        // The snail (id 0) of a bonus round never becomes lastHero.
        if (currentHero > 0) {
            lastHero = currentHero;
        }
        return next;
    }
    
    public static void resetSpeed() {
        speedMultiplier = 1f;
        boostActive = false;
        bonusRound = false;
    }
    
    public static void chooseNextHero() {
        currentHero = -1;

      // World 1000 takes its hero from SurvivalController.currentLevel.
      if (GameState.currentWorld == 1000) {
          currentHero = SurvivalController.currentLevel; 
      } 
        
      else if (bonusRound) {
            // Uses up the bonus flag: hero 0 with the snail booster speed as speed multiplier.
            currentHero = 0;
            bonusRound = false;
            boostActive = true;
            speedMultiplier = Dimens.snailBoosterSpeed;
        } 
      
      else {
            // Normal runs drop any boost. A pending swap picks the owned id whose offset equals
            // the star sum, and stays pending if none matches.
            speedMultiplier = 1f;
            boostActive = false;
            if (pendingSwap) {
                int score = GameState.sumLevelStars();
                for (int i = 0; i < Dimens.animalOrder.length; i++) {
                    int id = Dimens.animalOrder[i];
                    if (Dimens.scoreOffsets[i] == score && isOwned(id)) {
                        currentHero = id;
                        pendingSwap = false;
                        return;
                    }
                }
            }
        }
    }
    
    public static CharacterBase createLevel(int heroIndex) {
    	
        // Ids not listed here, including negative ones, fall back to the same actor class as id 1.
        switch (heroIndex) {
            case 0: return new SnailCharacter();
            case 1: return new EaredCharacter();
            case 2: return new Character02Actor();                        
            case 3: return new Character03Actor();   
            case 4: return new EaredRunnerActor();
            case 5: return new TailedRunnerActor();                          
            case 6: return new EaredCharacterAlt(); 
            case 7: return new FeatheredRunnerActor();              
            case 8: return new Character05Actor();                
            case 9: return new RunnerSkin9();      
            case 10: return new Character04Actor();
            case 11: return new RunnerCharacter11();  
            case 12: return new RunnerCharacter12();
            case 13: return new RunnerCharacter13();
            case 14: return new Character06Actor();   
            case 15: return new RunnerCharacter14();   
            case 16: return new FeatherCharacter17();  
            case 17: return new FeatherCharacter16();  
            case 18: return new RunnerCharacter15();    
            case 19: return new FeatherCharacter18();  
            case 20: return new FeatherCharacter19();  

                
            
            case 1001: return new TailedRunner();
            case 1002: return new FootedRunner();
            case 1003: return new FeatherRunner();
            
            default: return new EaredCharacter();
        }
    }

}
