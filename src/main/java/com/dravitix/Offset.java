/*
 * An immutable pair of float offsets, set once in the constructor.
 */
package com.dravitix;

public class Offset {
    public final float offsetX;
    public final float offsetY;

    public Offset(final float offsetX, final float offsetY) {
        super();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
