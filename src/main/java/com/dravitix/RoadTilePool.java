package com.dravitix;

/**
 * Source of reusable RoadTiles, each reinitialised through setTile.
 */
public class RoadTilePool extends ObjectPool {
    @Override
    public Object newObject() {
        return create();
    }

    public RoadTile create() {
        return new RoadTile();
    }

    public RoadTilePool() {
        super(50);
    }

    /**
     * A tile takes its gem sprites from the world when it is built, so the free tiles of the last
     * world are dropped.
     */
    public void onStageChanged() {
        clear();
    }
}
