/*
 * Holds an immutable column and row pair, both set once in the constructor.
 */
package com.dravitix;

public class GridCell2 {
  public final int column;
  public final int row;

  public GridCell2(int col, int row) {
    this.column = col;
    this.row = row;
  }
}
