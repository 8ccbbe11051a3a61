/*
 * Keeps every live Arrow in one static list shared by all instances. addArrowsFor obtains up to
 * two pooled arrows per tile, one for the player and one for friends. updateArrows drives all of
 * them each frame, and removeAll finishes and frees the whole set.
 */
package com.dravitix;

import com.badlogic.gdx.utils.Array;

public class AvatarArrows extends Node {

	/**
	 * Static, so constructing any AvatarArrows empties the list for all of them.
	 */
	public static final Array<Arrow> arrows = new Array<Arrow>();
	
	public AvatarArrows() {
		arrows.clear();
	}
	
	public void init() {}
	
	public void addArrowsFor(RoadTile tile) {
		if (tile.data.hasPlayer) {
			final Arrow arrowForP = (Arrow)ObjectRegistry.arrowPool.obtain();
			arrowForP.attach(tile, true);
			addGroup(arrowForP);
			arrows.add(arrowForP);
		}
		// A friend arrow is made whenever the url list exists, even an empty one; it then shows
		// only the pointer with no trail avatars.
		if (tile.data.avatarUrls != null) {			
			final Arrow arrowForF = (Arrow)ObjectRegistry.arrowPool.obtain();
			arrowForF.attach(tile, false);
			addGroup(arrowForF);
			arrows.add(arrowForF);
		}
	}
	
	public void removeAll() {
		for (int i = 0; i < arrows.size; i++) {

			// finish runs before free so the arrow's avatars are returned first; arrows that
			// already finished are skipped inside finish.
			arrows.get(i).finish();
			ObjectRegistry.arrowPool.free(arrows.get(i));
		}
		arrows.clear();
		
		removeAllChildren();
	}
	
	public void release() {
		removeAll();
	}
	
	public void updateArrows() {

		for (int i = 0; i < arrows.size; i++) {
			arrows.get(i).update();
		}
		
		// At most one arrow leaves the list per call, and only from the front, so a finished arrow
		// further back stays until it reaches index 0.
		if (arrows.size > 0 && arrows.get(0).finished) {
			arrows.removeIndex(0);
		}
	}
}
