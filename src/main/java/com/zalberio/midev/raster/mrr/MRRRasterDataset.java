/*
 * Exposes one raster file as a grid dataset by passing every data query to a reader from
 * MRRImageReaderCache for the stored file, and every drawing request to a renderer from
 * MRRImageRendererCache for that file plus a layer built from the grid style. The dataset keeps
 * only the coordinate system, registration info and file given at construction. Readers and
 * renderers are looked up again on each call and are never kept in fields. The methods that guard
 * their work rethrow runtime exceptions unchanged and wrap any other throwable in a
 * RasterRuntimeException whose message ends with the file path.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.grid.core.GridData;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.core.RasterRuntimeException;
import com.zalberio.midev.raster.mrr.renderer.layer.IMRRLayer;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.List;

final class MRRRasterDataset implements IMRRGridRasterDataset {

  private final CoordSys m_coordSys;
  private final RasterRegistrationInfo m_rasterRegistrationInfo;
  private final File m_file;


  /**
   * Package Private constructor to be called by MRRRasterHandler
   */
  MRRRasterDataset(CoordSys coordSys, RasterRegistrationInfo rasInfo, File file) {
    m_coordSys = coordSys;
    m_rasterRegistrationInfo = rasInfo;
    m_file = file;

  }

  public CoordSys getCoordSys() {
    return m_coordSys;
  }

  public RasterRegistrationInfo getRasterRegistrationInfo() {
    return m_rasterRegistrationInfo;
  }

  public Dimension getDimension() {
    IMRRImageReader reader = MRRImageReaderCache.getReader(m_file);
    return reader.getDimension();
  }

  public GridData getCellValue(int row, int column) {
    try {
      IMRRImageReader reader = MRRImageReaderCache.getReader(m_file);
      return reader.getCellValue(row, column);
    } catch (RuntimeException ex) {
      throw ex;
    } catch (Throwable ex) {
      // If the cause has no message, this gives text such as "null, Raster File: /data/dem.mrr",
      // so the file path is still reported.
      String errorMessage = ex.getMessage() + ", Raster File: " + m_file.getPath();
      throw new RasterRuntimeException(errorMessage, ex);
    }
  }

  public GridData getCellValue(int row, int column, final int field, final int band) {
    try {
      IMRRImageReader reader = MRRImageReaderCache.getReader(m_file);
      return reader.getCellValue(row, column, field, band);
    } catch (RuntimeException ex) {
      throw ex;
    } catch (Throwable ex) {
      String errorMessage = ex.getMessage() + ", Raster File: " + m_file.getPath();
      throw new RasterRuntimeException(errorMessage, ex);
    }

  }

  public void render(Graphics2D g, DoubleRect src, DoubleRect dst, IGridStyle gridStyle, RasterInterpolationMode mode) {
    try {

      // The layer is null when the style or its render style is null, when the render type is not
      // handled, or when the component that type needs is missing; it is passed to the renderer
      // lookup either way.
      IMRRLayer mrrLayer = MRRUtils.convertToMRRLayer(gridStyle);

      IMRRImageRenderer imageRenderer = MRRImageRendererCache.getRenderer(m_file, mrrLayer);
      
      
      RenderedImage image = imageRenderer.getRenderedImage(src, dst, gridStyle);
      
      // An identity transform draws the image at the origin of g's current user space, so
      // placement depends on the transform already set on g and on the image the renderer
      // produced.
      g.drawRenderedImage(image, new AffineTransform());
    } catch (RuntimeException ex) {
      throw ex;
    } catch (Throwable ex) {
      String errorMessage = ex.getMessage() + ", Raster File: " + m_file.getPath();
      throw new RasterRuntimeException(errorMessage, ex);
    }
  }

  public String getFileName() {
    return m_file.getName();
  }

  public void dispose() {
  }

  public boolean isNumeric() {
    IMRRImageReader reader = MRRImageReaderCache.getReader(m_file);
    return reader.isNumeric();

  }

  public void transform(DirectPosition src, DirectPosition dst) {
    try {
      IMRRImageReader reader = MRRImageReaderCache.getReader(m_file);
      // Only the x and y of the converted grid position are copied into dst; this method does not
      // modify src.
      DirectPosition gridCoord = reader.convertWorldToGrid(src);
      dst.setXY(gridCoord.getX(), gridCoord.getY());
    } catch (RuntimeException ex) {
      throw ex;
    } catch (Throwable ex) {
      String errorMessage = ex.getMessage() + ", Raster File: " + m_file.getPath();
      throw new RasterRuntimeException(errorMessage, ex);
    }
  }

  public List<Inflection> getInflections(final IGridStyle gridStyle) {

    // Builds the layer the same way render does for this style, so the inflections come from the
    // renderer that would draw it.
    IMRRLayer mrrLayer = MRRUtils.convertToMRRLayer(gridStyle);
    IMRRImageRenderer imageRenderer = MRRImageRendererCache.getRenderer(m_file, mrrLayer);
    return imageRenderer.getInflectionList();

  }

  @Override
  public MRRRasterInfo getMRRRasterInfo() {
    IMRRImageReader reader = MRRImageReaderCache.getReader(m_file);
    return reader.getRasterInfo();
  }

}
