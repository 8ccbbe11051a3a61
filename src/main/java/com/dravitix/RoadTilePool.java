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
}
