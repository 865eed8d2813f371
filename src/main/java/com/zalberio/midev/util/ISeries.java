package com.zalberio.midev.util;

/**
 * A fixed, indexed series of values, such as a colour ramp or a run of symbol sizes.
 *
 * @param <T> the type of the values.
 */
public interface ISeries<T> extends Iterable<T> {
  /**
   * @param index a position from 0 to {@code size() - 1}.
   * @return the value at that position.
   */
  T get(int index);

  /**
   * @return the number of values in the series.
   */
  int size();
}
