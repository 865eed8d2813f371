/*
 * Builds a Grid from its implementation's data, with a settable clip geometry.
 */
package com.zalberio.midev.grid;

import com.zalberio.midev.geometry.IFeatureGeometry;

public interface IGridInterpolator {
    Grid createGrid();
    void setClipGeometry(IFeatureGeometry clipGeometry);
}
