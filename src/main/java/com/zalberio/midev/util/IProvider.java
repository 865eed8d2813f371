package com.zalberio.midev.util;

/**
 * An endless supply of values handed out one after the other, such as the colours of an
 * individual value theme.
 *
 * @param <T> the type of the values.
 */
public interface IProvider<T> {
  /**
   * @return the next value.
   */
  T next();

  /**
   * Starts the supply again from its first value.
   */
  void reset();

  /**
   * @return an independent copy, positioned where this provider is.
   */
  IProvider<T> getCopy();
}
