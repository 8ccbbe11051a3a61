/*
 * Mutable holder for an x and y step coordinate; toString prints both, for example FilledStep{x=2,
 * y=5}.
 */
package com.dravitix;

public class FilledStep {
    private int stepX;
    private int stepY;

    public FilledStep(int x, int y){
        this.stepX = x;
        this.stepY = y;
    }

    public int getStepX() {
        return stepX;
    }

    public void setStepX(int stepX) {
        this.stepX = stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public void setStepY(int stepY) {
        this.stepY = stepY;
    }

    @Override
    public String toString() {
        return "FilledStep{" +
                "x=" + stepX +
                ", y=" + stepY +
                '}';
    }
}
