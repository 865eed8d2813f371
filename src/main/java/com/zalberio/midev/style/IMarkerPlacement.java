package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * Where markers are drawn along a line.
 */
@PublicAPI
public interface IMarkerPlacement extends Serializable {
  /**
   * No markers; compared by identity.
   */
  IMarkerPlacement NONE = new IMarkerPlacement() {
    private static final long serialVersionUID = 1L;

    @Override
    public IMarkerPlacement getCopy() {
      // NONE is shared and has no state, so its copy is itself and identity checks stay true.
      return this;
    }
  };

  IMarkerPlacement getCopy();
}
