package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MIR_FieldType;
import com.zalberio.midev.raster.mrr.jna.MIR_RasterSupportMode;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.Closeable;

/**
 * A read-only handle to an open raster file. It must be closed after it is no longer needed.
 */
public final class MRRReaderFileHandle implements Closeable
{
  /**
   * Holds 2147483647 until the native open replaces it; close() uses that value to skip handles
   * that were never opened.
   */
  private final LongByReference m_rasterHandle;

  /**
   * Constructor.
   *
   * @param rasterFilePath The absolute path to the file to open.
   */
  public MRRReaderFileHandle(final String rasterFilePath)
  {
    m_rasterHandle = open(rasterFilePath);
  }

  /**
   * Gets the file handle.
   *
   * @return The file handle.
   */
  public LongByReference getHandle()
  {
    return m_rasterHandle;
  }

  /** {@inheritDoc} */
  @Override
  public void close()
  {
    // Closing more than once calls MIR_CloseRaster again, because the handle value is never reset.
    if (m_rasterHandle.getValue() != 2147483647L) {
      MRRUtilities.handleResult(MRRLibrary.MIR_CloseRaster(m_rasterHandle.getValue(), new IntByReference(0), 0L));
    }
  }

  /**
   * Opens the specified raster file.
   *
   * @param rasterFilePath The absolute path to the raster file to open.
   *
   * @return The handle to the opened raster.
   */
  private LongByReference open(final String rasterFilePath)
  {
    // If the open fails, handleResult is expected to throw and the constructor never completes, so
    // there is no handle for the caller to close.
    final LongByReference nRasterHandle = new LongByReference(2147483647L);
    MRRUtilities.handleResult(MRRLibrary.MIR_OpenRasterReadOnly(new WString(rasterFilePath),
                                                                nRasterHandle,
                                                                MIR_RasterSupportMode.MIR_Support_Full.value(),
                                                                MIR_FieldType.DEFAULT.value(),
                                                                0L));
    return nRasterHandle;
  }
}
