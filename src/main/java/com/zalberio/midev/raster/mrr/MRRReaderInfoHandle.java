package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.ptr.LongByReference;

import java.io.Closeable;

/**
 * An open information handle to a raster file.
 */
public final class MRRReaderInfoHandle implements Closeable
{
  private final LongByReference m_infoHandle;

  /**
   * Constructor.
   *
   * @param rasterFilePath The absolute path to the raster file from which to read information.
   */
  public MRRReaderInfoHandle(final String rasterFilePath)
  {
    m_infoHandle = open(rasterFilePath);
  }

  /**
   * Constructor.
   *
   * @param rasterHandle A valid handle to the open raster file for which to read information.
   */
  public MRRReaderInfoHandle(final LongByReference rasterHandle)
  {
    m_infoHandle = open(rasterHandle);
  }

  /**
   * Gets the information handle.
   *
   * @return The information handle.
   */
  public LongByReference getHandle()
  {
    return m_infoHandle;
  }

  /** {@inheritDoc} */
  @Override
  public void close()
  {
    // 2147483647 means no info was obtained, so there is nothing to release.
    if (m_infoHandle.getValue() != 2147483647L) {
      final int errorCode = MRRLibrary.MIR_ReleaseRasterInfo(m_infoHandle.getValue());
      MRRUtilities.handleResult(errorCode);
    }
  }

  private LongByReference open(final String rasterFilePath)
  {
    // The raster file is closed before the info handle is used; the info handle must therefore
    // remain valid after its raster is closed.
    try (final MRRReaderFileHandle fileHandle = new MRRReaderFileHandle(rasterFilePath)) {
      final LongByReference rasterHandle = fileHandle.getHandle();
      return open(rasterHandle);
    }
  }

  private LongByReference open(final LongByReference rasterHandle)
  {
    // Keeps the 2147483647 sentinel if MIR_GetOpenInfo leaves the handle unset.
    final LongByReference nInfoHandle = new LongByReference(2147483647L);
    final int errorCode = MRRLibrary.MIR_GetOpenInfo(rasterHandle.getValue(), nInfoHandle, 0L);
    MRRUtilities.handleResult(errorCode);
    return nInfoHandle;
  }
}
