package com.dravitix;

/**
 * Holds a grid cell's fixed x and y position, a mutable selected flag, and two boxed counters for
 * hints and flags that both start at 0. Because the counters are Integer, a setter can store null,
 * and the getter then returns null.
 */
public class GridCell {
    private int cellX;
    private int cellY;
    private boolean selected;
    private Integer hintCount = 0;
    private Integer flagCount = 0;
    public GridCell(int cellX, int cellY){
        this.cellX = cellX;
        this.cellY = cellY;
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Integer getHintCount() {
        return hintCount;
    }

    public void setHintCount(Integer hintCount) {
        this.hintCount = hintCount;
    }

    public Integer getFlagCount() {
        return flagCount;
    }

    public void setFlagCount(Integer flagCount) {
        this.flagCount = flagCount;
    }
}
