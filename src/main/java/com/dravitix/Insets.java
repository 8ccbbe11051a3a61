/*
 * Immutable left, top, right and bottom integer offsets, set once in the constructor and read only
 * through getters.
 */
package com.dravitix;

public class Insets {
    private int left;
    private int top;
    private int right;
    private int bottom;
    public Insets(int left, int top, int right, int bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
