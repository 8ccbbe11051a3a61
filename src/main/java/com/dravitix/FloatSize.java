/*
 * Mutable pair of float width and height; the no-argument constructor leaves both at 0.
 */
package com.dravitix;

public class FloatSize {
    public float width;
    public float height;
    public FloatSize(float width, float height){
        this.width = width;
        this.height = height;
    }
    public FloatSize(){

    }

    @Override
    public String toString() {
        return "Size[" + width + ", " + height + "]";
    }
}
