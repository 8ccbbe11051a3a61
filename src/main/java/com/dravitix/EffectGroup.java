/*
 * Keeps pooled Particle effects as children. addEffect takes one from ObjectRegistry.effectPool,
 * resets it, sizes it from a sprite name and adds it. removeHiddenEffect hands the first child
 * back to that pool once it is hidden. clear and clearAll drop children without returning them to
 * any pool.
 */
package com.dravitix;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.SnapshotArray;

public class EffectGroup extends Node {
    public void resetTimer(){
        setLocalDepth(4.0f);
    }

    @Override
    public void clear() {
        removeAllChildren();
    }

    public void clearAll(){
        clear();
    }

    public Particle addEffect(String spriteName, float scale){
            // Comes from effectPool, so it must go back to that pool, as removeHiddenEffect
            // does.
            Particle effect = (Particle)ObjectRegistry.effectPool.obtain();
            effect.resetDefaults();
            GameAssets.sizeActor(effect, spriteName, scale, true, 0.5f, 0.5f);
            addGroup(effect);
        return effect;
    }

    public void removeHiddenEffect(){
        if (getChildren().size>0){
            // Only the first child is checked, so one call frees at most one effect, and a hidden
            // effect behind a visible first child stays until the first one hides.
            if(!getChildren().first().isVisible()){
                ObjectRegistry.effectPool.free((Particle)getChildren().first());
                removeActor(getChildren().first());
            }
        }
    }

    public void moveChildren(float deltaX, float deltaY) {
        SnapshotArray<Actor> activePieces = this.getChildren();
        int pieceCount = activePieces.size;
        Actor piece;
        for (int i = 0; i < pieceCount; i++) {
            piece = activePieces.get(i);
            piece.setX(piece.getX() + deltaX);
            piece.setY(piece.getY() + deltaY);
        }
    }

    public void onHide(){

    }

}
