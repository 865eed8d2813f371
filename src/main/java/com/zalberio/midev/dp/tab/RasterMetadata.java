/*
 * Holds a raster's pixel width and height, a grid flag and an extra info object of type T;
 * RasterTableHandler builds it with the two-argument constructor, then fills the grid flag and
 * info through the package-private setters.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.raster.core.IRasterMetadata;

public final class RasterMetadata<T> implements IRasterMetadata {

  private final int m_width;
  private final int m_height;
  private boolean m_grid;
  private T m_rasterInfo;

  /**
   * Defaults to a non-grid raster with no extra info.
   */
  RasterMetadata(final int width, final int height) {
    this(width, height, false, null);
  }

  public RasterMetadata(final int width, final int height, final boolean isGrid, final T rasterInfo) {
    m_width = width;
    m_height = height;
    m_grid = isGrid;
    m_rasterInfo = rasterInfo;
  }

  @Override
  public int getWidth() {
    return m_width;
  }

  @Override
  public int getHeight() {
    return m_height;
  }

  @Override
  public boolean isGrid() {
    return m_grid;
  }
  
  void setGrid(final boolean isGrid) {
    m_grid = isGrid;
  }

  @Override
  public T getRasterInfo() {
    return m_rasterInfo;
  }
  
  void setRasterInfo(final T rasterInfo) {
    m_rasterInfo = rasterInfo;
  }

}
