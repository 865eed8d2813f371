package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * The root of the style model. Every style can be copied; copies are deep, so changing a copy
 * leaves the source alone.
 */
@PublicAPI
public interface IStyle extends Serializable {
  /**
   * @return a deep copy of this style.
   */
  IStyle getCopy();
}
