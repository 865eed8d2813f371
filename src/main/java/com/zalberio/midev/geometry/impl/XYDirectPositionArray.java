package com.zalberio.midev.geometry.impl;

/**
 * A position list used for plain x/y work (corners of rectangles being transformed), read back by
 * index.
 */
public class XYDirectPositionArray extends DirectPositionArray {

  /**
   * Adds nothing to DirectPositionArray but its type.
   */
  public XYDirectPositionArray(int capacity) {
    super(capacity);
  }
}
