/*
 * Owns a ring of pooled RoadTile actors that form the track. spawnRacers takes tiles from
 * ObjectRegistry.roadTilePool as hidden children. placeNext fills them in turn with pieces from
 * LevelManager, wrapping back to index 0. findRacerNear scans for the tile under a runner,
 * starting at the last hit. releaseRacers returns every tile to the pool and empties both racers
 * and the children, so restart rebuilds the ring from scratch.
 */
package com.dravitix;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

public class RacerGroup extends Node {

    //Reference to actual racer track pieces
    public final Array<RoadTile> racers=new Array<>();
    public int nearestIndex=0;

    /**
     * Reserve of tiles kept beyond Dimens.getCapacity; fastForward leaves this many unplaced.
     */
    public int poolSize=30;
    public int nextIndex=0;

    public void spawnRacers() {

        // Set to 35 only when needsRefresh is false and never set back to 30 here, so once 35 it
        // stays 35 until reassigned elsewhere.
        if (!GameMain.instance.needsRefresh){
            poolSize=35;
        }

        RoadTile racer;

        //Create required number of piece items
        for (int i = 0; i < Dimens.getCapacity((int)GameState.distance) + poolSize; ++i) {
            racer = (RoadTile)ObjectRegistry.roadTilePool.obtain();
            addGroup(racer);
            racer.setHidden(true);
            racers.add(racer);
        }
    }

    public void restart() {
        releaseRacers();
        spawnRacers();
    }

    public void releaseRacers() {
        for (int i=0; i<racers.size; i++){
            RoadTile racer=racers.get(i);
            // Each tile is reset and hidden before it returns to roadTilePool.
            racer.onRecycle();
            racer.setHidden(true);
            ObjectRegistry.roadTilePool.free(racer);
        }
        racers.clear();

        //Remove the released pieces from the group
        removeAllChildren();
    }

    public void fastForward(){
        //Place all pieces except the reserve
        for (int i=0; i<getChildren().size-poolSize; i++){
            placeNext();
        }
    }

    public void placeNext() {
        racers.get(nextIndex).setTile(LevelManager.takeNextPiece());
        // Every placed piece also raises GameState.runSpeed by 1.
        GameState.runSpeed+= 1.0f;

        nextIndex++;

        // The wrap uses the child count while racers is indexed with it, so racers and the
        // children must stay the same size.
        if (nextIndex>=getChildren().size){
            nextIndex=0;
        }
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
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


    public RoadTile findRacerNear(Runner runner) {
        RoadTile obstacle;

        //From current index and to the list end
        for (int i = nearestIndex; i < racers.size; i++) {
            obstacle = racers.get(i);

            //Is the piece invisible?
            if (obstacle.isInvisible()) {
                continue;
            }

            // A tile matches when the runner is within just over half its displaySize horizontally
            // and half its visualSize vertically; e.g. displaySize 2 accepts a gap of up to 1.002,
            // so a runner on a shared edge still finds a tile.
            if (Math.abs(runner.getX() - obstacle.getX()) > obstacle.displaySize*0.501f ||
                    Math.abs(runner.getY() - obstacle.getY()) > obstacle.visualSize*0.501f) {
                continue;
            }

            // The hit is remembered so the next call starts its scan here.
            nearestIndex=i;

            return obstacle;
        }

        //From list start to the nearest index
        for (int i = 0; i < nearestIndex; i++) {
            obstacle =  racers.get(i);

            //Is the piece invisible?
            if (obstacle.isInvisible()) {
                continue;
            }

            if (Math.abs(runner.getX() - obstacle.getX()) > obstacle.displaySize*0.501f ||
                Math.abs(runner.getY() - obstacle.getY()) > obstacle.visualSize*0.501f) {
            continue;
            }

            nearestIndex=i;

            return obstacle;
        }

        //Not found
        return null;
    }
}
