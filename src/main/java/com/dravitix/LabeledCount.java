package com.dravitix;

/** Container for a label and a count. */
public class LabeledCount {
  /** Label of data item. */
  public final String label;

  /** Amount. */
  public final int count;

  /**
   * An immutable label paired with a count.
   */
  public LabeledCount(final String label, final int count) {
    this.label = label;
    this.count = count;
  }
}
