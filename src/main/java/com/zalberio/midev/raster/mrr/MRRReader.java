package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MIR_DataType;
import com.zalberio.midev.raster.mrr.jna.MIR_FieldType;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.jna.SMIR_FieldInfo;
import com.zalberio.midev.raster.mrr.utils.GHXUtilities;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.ShortByReference;

import java.awt.Dimension;
import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads cell values and raster information from a raster file. If a GHX file exists for the raster,
 * the default field and band are taken from it.
 */
final class MRRReader implements ICacheableMRRObject
{
  private static final Logger LOGGER = LoggerFactory.getLogger(MRRReader.class);

  /**
   * Row and column bounds passed to the native begin-read and string-read calls span the full int
   * range, so no cell is excluded by the range.
   */
  private static final NativeLong MIN_VALUE = new NativeLong(Integer.MIN_VALUE);
  private static final NativeLong MAX_VALUE = new NativeLong(Integer.MAX_VALUE);
  /**
   * Resolution level passed to every native read and conversion; 0 is used throughout this class.
   */
  private static final int RESOLUTION = 0;

  private final String                  m_rasterFilePath;
  private final Dimension               m_dimension;
  private final int                     m_nField;
  /**
   * Not final because the constructor resets it to 0 for IMAGE fields after reading it from the
   * GHX file.
   */
  private       int                     m_nBand;
  private final MRRRasterInfo           m_rasterInfo;
  /**
   * Null until openHandle() is called and again after closeHandle(); the read methods open their
   * own short-lived handles instead of using this one.
   */
  private       MRRReaderFileHandle     m_fileHandle;
  private final MIR_FieldType           m_FieldType;

  /**
   * Constructor.
   *
   * @param mrrFile The instance of {@link File} representing the raster file for which to create this object.
   */
  MRRReader(final File mrrFile)
  {
    m_rasterFilePath = MRRUtilities.getPath(mrrFile);
    // The handle is only needed while the constructor reads metadata and is closed on leaving this
    // block; later reads reopen the file.
    try (final MRRReaderFileHandle fileHandle = new MRRReaderFileHandle(m_rasterFilePath)) {
      final LongByReference rasterHandle = fileHandle.getHandle();

      // Without a GHX file the reader defaults to field 0, band 0.
      if (!GHXUtilities.ghxExists(m_rasterFilePath, rasterHandle)) {
        m_nField = 0;
        m_nBand = 0;
      } else {
        final Map<String, Integer> ghxFieldAndBandMap = GHXUtilities.getGHXFieldAndBand(m_rasterFilePath);
        // Unboxing throws NullPointerException if the map lacks "field" or "band".
        m_nField = ghxFieldAndBandMap.get("field");
        m_nBand = ghxFieldAndBandMap.get("band");
      }
      // The info handle must be released before the file handle closes, which the nested try order
      // guarantees.
      try (final MRRReaderInfoHandle readerInfoHandle = new MRRReaderInfoHandle(rasterHandle)) {
        final LongByReference nInfoHandle = readerInfoHandle.getHandle();
        final SMIR_FieldInfo fieldInfo = MRRUtilities.getFieldInfo(nInfoHandle, m_nField);
        m_FieldType = MIR_FieldType.type(fieldInfo.nType);
        // An IMAGE field always reads band 0, whatever band the GHX file names.
        if (m_FieldType == MIR_FieldType.IMAGE) {
          m_nBand = 0;
        }

        m_dimension = MIRasterAPISupport.getDimension(nInfoHandle);

        m_rasterInfo = MIRasterAPISupport.getRasterInfo(nInfoHandle);
      }
    }
    LOGGER.debug("Instantiated MRRReader {}", this);
  }

  @Override
  public void openHandle()
  {
    // Repeated calls keep the existing handle instead of opening the file again.
    if (m_fileHandle == null) {
      m_fileHandle = new MRRReaderFileHandle(m_rasterFilePath);
    }
  }

  @Override
  public void closeHandle()
  {
    if (m_fileHandle != null) {
      m_fileHandle.close();
      // Cleared so that a later openHandle() reopens the file and a second closeHandle() does
      // nothing.
      m_fileHandle = null;
    }
  }

  /**
   * Gets the value of the cell at the specified position.
   *
   * @param nCellX The x position in the raster grid.
   * @param nCellY The y position in the raster grid.
   *
   * @return The value of the cell at the specified position.
   */
  public CellValue getCellValue(final int nCellX, final int nCellY)
  {
    // Uses the default field and band chosen at construction.
    return getCellValue(nCellX, nCellY, m_nField, m_nBand);
  }

  /**
   * Gets the value of the cell at the specified position.
   *
   * @param nCellX The x position in the raster grid.
   * @param nCellY The y position in the raster grid.
   * @param field  The field number from which to get values.
   * @param band   The band number from which to get values.
   *
   * @return The value of the cell at the specified position.
   */
  public CellValue getCellValue(final int nCellX, final int nCellY, final int field, final int band)
  {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("getCellValue() for field {}, band {} for cell [{}, {}] called on raster {}",
                    field, band, nCellX, nCellY, m_rasterFilePath);
    }
    // Checks field and band against the cached raster info before any native handle is opened.
    MRRUtilities.validateFieldAndBand(m_rasterInfo, field, band);

    // Each call opens and closes the raster itself, so every call pays the cost of opening the
    // file.
    try (final MRRReaderFileHandle fileHandle = new MRRReaderFileHandle(m_rasterFilePath)) {
      final LongByReference nRasterHandle = fileHandle.getHandle();
      final MIR_DataType bandDataType = MRRUtilities.getBandDataType(nRasterHandle, field, band);
      final MIR_FieldType fieldType = MRRUtilities.getFieldType(nRasterHandle, field);

      // 2147483647 marks an iterator that was never started; the finally block ends the iterator
      // only when BeginRead has replaced this value.
      final LongByReference nItHandle = new LongByReference(2147483647L);
      try {
        MRRUtilities.handleResult(MRRLibrary.MIR_RCI_BeginRead(nRasterHandle.getValue(),
                                                               nItHandle,
                                                               field,
                                                               MIN_VALUE,
                                                               MAX_VALUE,
                                                               RESOLUTION,
                                                               false));
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("getCellValue() returned {} for grid coord - [{}, {}] ", nItHandle.getValue(), nCellX, nCellY);
        }

        boolean fetchClassifiedText = false;
        if (fieldType == MIR_FieldType.CLASSIFIED) {
          final int classBand = MRRUtilities.classTableFindFieldClass(nRasterHandle, field);
          // Class text is fetched only when the requested band is the field's class band; other
          // bands of a classified field return numbers.
          fetchClassifiedText = band == classBand;
        }

        // Returns null when the native read fails, so callers must handle null as well as an
        // invalid cell.
        return getCellValue(nRasterHandle, nItHandle.getValue(), field, band, nCellX, nCellY, bandDataType, fetchClassifiedText);
      } finally {
        // If handleResult throws while ending the iterator, that exception replaces any exception
        // raised in the try block.
        if (nItHandle.getValue() != 2147483647L) {
          final int errorCode = MRRLibrary.MIR_RCI_End(nItHandle.getValue());
          MRRUtilities.handleResult(errorCode);
        }
      }
    }
  }

  /**
   * Returns a {@link Dimension} instance specifying the number of columns and rows in the raster.
   *
   * @return A {@link Dimension} instance specifying the number of columns and rows in the raster.
   */
  public Dimension getDimension()
  {
    return m_dimension;
  }

  /**
   * If this {@link MRRReader} corresponds to a raster file whose field type is numeric this method will return true else it will return false.
   *
   * @return True if this {@link MRRReader} corresponds to a raster file whose field type is numeric
   * else false.
   */
  public boolean isNumeric()
  {
    // A single classified, image or palette field makes the whole raster count as non-numeric; a
    // raster with no fields counts as numeric.
    for (final FieldInfo fieldInfo: m_rasterInfo.getFieldInfos()) {
      final String fieldType = fieldInfo.getType();
      if (fieldType.equalsIgnoreCase(MIR_FieldType.CLASSIFIED.toString())
          || fieldType.equalsIgnoreCase(MIR_FieldType.IMAGE.toString())
          || fieldType.equalsIgnoreCase(MIR_FieldType.IMAGE_PALETTE.toString())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Gets the coordinates of the specified world coordinates within the raster.
   *
   * @param x The x coordinate in world coordinate system.
   * @param y The y coordinate in world coordinate system.
   *
   * @return The coordinate of the specified world coordinates within the raster.
   */
  public MRRPoint convertWorldToGrid(final double x, final double y)
  {
    try (final MRRReaderFileHandle fileHandle = new MRRReaderFileHandle(m_rasterFilePath)) {
      final LongByReference nRasterHandle = fileHandle.getHandle();
      final DoubleByReference sWorldX = new DoubleByReference(x);
      final DoubleByReference sWorldY = new DoubleByReference(y);
      final DoubleByReference dGridX = new DoubleByReference();
      final DoubleByReference dGridY = new DoubleByReference();

      // Converts using the default field, whatever field later reads use.
      MRRUtilities.handleResult(MRRLibrary.MIR_ConvertWorldToCell(nRasterHandle.getValue(),
                                                                  m_nField,
                                                                  RESOLUTION,
                                                                  sWorldX,
                                                                  sWorldY,
                                                                  dGridX,
                                                                  dGridY));
      // Grid coordinates come back as doubles, so a world point can fall partway through a cell.
      final MRRPoint destination = new MRRPoint(dGridX.getValue(), dGridY.getValue());
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("World coord {} , {} converted to grid coordinate destination {}", x, y, destination);
      }
      return destination;
    }
  }

  /**
   * Gets the MRRRasterInfo corresponding to this file
   *
   * @return MRRRasterInfo
   */
  public MRRRasterInfo getRasterInfo()
  {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Get Raster Info called for {}", m_rasterFilePath);
    }
    return m_rasterInfo;
  }

  @Override
  public String toString()
  {
    return "MRRReader{" +
      "m_rasterFilePath='" + m_rasterFilePath + '\'' +
      ", m_dimension=" + m_dimension +
      ", m_nField=" + m_nField +
      ", m_nBand=" + m_nBand +
      ", RESOLUTION=" + RESOLUTION +
      ", m_rasterInfo=" + m_rasterInfo +
      ", m_fileHandle=" + m_fileHandle +
      ", m_FieldType=" + m_FieldType +
      '}';
  }

  /**
   * Returns the value of the cell in the raster at the given coordinates.
   *
   * @param nRasterHandle  A handle to the open raster.
   * @param nItHandle      The handle to the iterator that can be used to read values from the raster.
   * @param field          The field number.
   * @param band           The band number.
   * @param nCellX         The x position in the raster grid.
   * @param nCellY         The y position in the raster grid.
   * @param bandDataType   The data type of the value read.
   * @param fetchClassifiedText when set to true will return the text of the field value for a classified field or numeric value for other types of field.
   *
   * @return The value of the cell in the raster at the given coordinates.
   */
  private CellValue getCellValue(final LongByReference nRasterHandle, final long nItHandle, final int field, final int band, final int nCellX,
                                 final int nCellY, final MIR_DataType bandDataType, final boolean fetchClassifiedText)
  {
    // The native calls set this to 1 when the cell holds data; any other value produces a typed
    // empty CellValue.
    final IntByReference bValid = new IntByReference();
    switch (bandDataType) {
      case SIGNED_INT8: {
        final ByteByReference bValue = new ByteByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellI1(nItHandle, band, nCellX, nCellY, bValue, bValid);
        return getCellValue(nRasterHandle, field, bValue.getValue(), bValid, isSuccessful, fetchClassifiedText);
      }

      case UNSIGNED_INT8: {
        final ByteByReference ubValue = new ByteByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellUI1(nItHandle, band, nCellX, nCellY, ubValue, bValid);
        return getCellValue(nRasterHandle, field, ubValue.getValue() & 0xFF, bValid, isSuccessful, fetchClassifiedText);
      }

      case SIGNED_INT16: {
        final ShortByReference sValue = new ShortByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellI2(nItHandle, band, nCellX, nCellY, sValue, bValid);
        return getCellValue(nRasterHandle, field, sValue.getValue(), bValid, isSuccessful, fetchClassifiedText);
      }

      case UNSIGNED_INT16: {
        final ShortByReference usValue = new ShortByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellUI2(nItHandle, band, nCellX, nCellY, usValue, bValid);
        return getCellValue(nRasterHandle, field, usValue.getValue(), bValid, isSuccessful, fetchClassifiedText);
      }

      case SIGNED_INT32: {
        final IntByReference iValue = new IntByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellI4(nItHandle, band, nCellX, nCellY, iValue, bValid);
        return getCellValue(nRasterHandle, field, iValue.getValue(), bValid, isSuccessful, fetchClassifiedText);
      }

      // Colour channel bands are read as unsigned 32-bit values.
      case RED:
      case GREEN:
      case BLUE:
      case GREY:
      case ALPHA:
      case UNSIGNED_INT32: {
        final IntByReference uiValue = new IntByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellUI4(nItHandle, band, nCellX, nCellY, uiValue, bValid);
        return getCellValue(nRasterHandle, field, uiValue.getValue(), bValid, isSuccessful, fetchClassifiedText);
      }

      // These types are read through the string API on the raster handle, not through the
      // iterator, and a nonzero result code gives null rather than an exception.
      case RED_ALPHA:
      case GREEN_ALPHA:
      case BLUE_ALPHA:
      case GREY_ALPHA:
      case RGB:
      case RGBA:
      case BGR:
      case BGRA:
      case STRING:
      case STRING_UTF8:
      case STRING_UTF16:
      case STRING_UTF32: {
        try (final PointerToStringHandle stringHandle = new PointerToStringHandle()) {
          final int result = MRRLibrary.MIR_ReadGridCell_st(nRasterHandle.getValue(), stringHandle.getNativeHandle(), bValid, nCellX, nCellY, field, band,
                                                             RESOLUTION, MIN_VALUE, MAX_VALUE);
          return getCellValue(stringHandle, result, bValid);
        }
      }

      case SIGNED_INT64: {
        final LongByReference lValue = new LongByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellI8(nItHandle, band, nCellX, nCellY, lValue, bValid);
        return getCellValue(lValue.getValue(), isSuccessful, bValid);
      }

      case UNSIGNED_INT64: {
        final LongByReference udValue = new LongByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellUI8(nItHandle, band, nCellX, nCellY, udValue, bValid);
        return getCellValue(udValue.getValue(), isSuccessful, bValid);
      }

      // REAL2 is read through the 4-byte float call.
      case REAL2:
      case REAL4: {
        final FloatByReference fValue = new FloatByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellR4(nItHandle, band, nCellX, nCellY, fValue, bValid);
        return getCellValue(fValue.getValue(), isSuccessful, bValid);
      }
      case COMPLEX_INT16:
      case COMPLEX_INT32:
      case COMPLEX_REAL4:
      case COMPLEX_REAL8:
      case BINARY_OBJECT:
      case FIXED_BINARY_OBJECT:
        throw new UnsupportedOperationException("Band Data Type: " + bandDataType);
      // All other types, including REAL8, are read as double.
      default: {
        final DoubleByReference dValue = new DoubleByReference();
        final boolean isSuccessful = MRRLibrary.MIR_RCI_GetCellR8(nItHandle, band, nCellX, nCellY, dValue, bValid);
        return getCellValue(dValue.getValue(), isSuccessful, bValid);
      }
    }
  }

  /**
   * Builds and returns a byte value.
   *
   * @param value               A byte.
   * @param isValid             Indicates whether the specified value is valid.
   * @param isSuccessful        Indicates whether the operation that read the specified value was successful.
   * @param fetchClassifiedText when set to true will return the text of the field value for a classified field or numeric value for other types of field.
   *
   * @return The cell value, or null if the read was not successful.
   */
  private CellValue getCellValue(final LongByReference nRasterHandle, final int field, final byte value, final IntByReference isValid,
                                 final boolean isSuccessful, final boolean fetchClassifiedText)
  {
    if (!isSuccessful) {
      return null;
    }

    // For classified text the class-table lookup takes the place of the typed validity check; the
    // byte widens to int, so a signed byte such as -1 stays -1.
    if (fetchClassifiedText) {
      return getClassifiedTextValue(nRasterHandle, field, value, isValid);
    }

    // A successful read of an invalid cell returns an empty CellValue of the band's type, not
    // null.
    if (isValid.getValue() != 1) {
      return new CellValue(CellValue.CellValueType.BYTE);
    }

    return new CellValue(value);
  }

  /**
   * Builds and returns a short value.
   *
   * @param value               A short.
   * @param isValid             Indicates whether the specified value is valid.
   * @param isSuccessful        Indicates whether the operation that read the specified value was successful.
   * @param fetchClassifiedText when set to true will return the text of the field value for a classified field or numeric value for other types of field.
   *
   * @return The cell value, or null if the read was not successful.
   */
  private CellValue getCellValue(final LongByReference nRasterHandle, final int field, final short value, final IntByReference isValid,
                                 final boolean isSuccessful, final boolean fetchClassifiedText)
  {
    if (!isSuccessful) {
      return null;
    }

    if (fetchClassifiedText) {
      return getClassifiedTextValue(nRasterHandle, field, value, isValid);
    }

    if (isValid.getValue() != 1) {
      return new CellValue(CellValue.CellValueType.SHORT);
    }

    return new CellValue(value);
  }

  /**
   * Builds and returns an int value.
   *
   * @param value               An int.
   * @param isValid             Indicates whether the specified value is valid.
   * @param isSuccessful        Indicates whether the operation that read the specified value was successful.
   * @param fetchClassifiedText when set to true will return the text of the field value for a classified field or numeric value for other types of field.
   *
   * @return The cell value, or null if the read was not successful.
   */
  private CellValue getCellValue(final LongByReference nRasterHandle, final int field, final int value, final IntByReference isValid,
                                 final boolean isSuccessful, final boolean fetchClassifiedText)
  {
    if (!isSuccessful) {
      return null;
    }

    if (fetchClassifiedText) {
      return getClassifiedTextValue(nRasterHandle, field, value, isValid);
    }

    if (isValid.getValue() != 1) {
      return new CellValue(CellValue.CellValueType.INTEGER);
    }

    return new CellValue(value);
  }

  /**
   * Builds and returns a long value.
   *
   * @param value        A long.
   * @param isSuccessful Indicates whether the operation that read the specified value was successful.
   * @param isValid      Indicates whether the specified value is valid.
   *
   * @return The cell value, or null if the read was not successful.
   */
  private CellValue getCellValue(final long value, final boolean isSuccessful, final IntByReference isValid)
  {
    if (!isSuccessful) {
      return null;
    }

    if (isValid.getValue() != 1) {
      return new CellValue(CellValue.CellValueType.LONG);
    }

    return new CellValue(value);
  }

  /**
   * Builds and returns a string value.
   *
   * @param stringHandle The string pointer handle associated with the string to read.
   * @param result       The operation result code.
   * @param isValid      Indicates whether the read string is valid.
   *
   * @return The cell value, or null if the result code is not zero.
   */
  private CellValue getCellValue(final PointerToStringHandle stringHandle, final int result, final IntByReference isValid)
  {
    if (result != 0) {
      return null;
    }

    if (isValid.getValue() != 1) {
      return new CellValue(CellValue.CellValueType.STRING);
    }

    return new CellValue(stringHandle.getString());
  }

  /**
   * Builds and returns a float value.
   *
   * @param cellValue     The float.
   * @param isSuccessful Indicates whether the operation that read the specified value was successful.
   * @param isValid      Indicates whether the specified value is valid.
   *
   * @return The cell value, or null if the read was not successful.
   */
  private CellValue getCellValue(final float cellValue, final boolean isSuccessful, final IntByReference isValid)
  {
    if (!isSuccessful) {
      return null;
    }

    if (isValid.getValue() != 1) {
      return new CellValue(CellValue.CellValueType.FLOAT);
    }

    return new CellValue(cellValue);
  }

  /**
   * Builds and returns a double value.
   *
   * @param cellValue The double.
   * @param isSuccessful Indicates whether the operation that read the specified value was successful.
   * @param isValid      Indicates whether the specified value is valid.
   *
   * @return The cell value, or null if the read was not successful.
   */
  private CellValue getCellValue(final double cellValue, final boolean isSuccessful, final IntByReference isValid)
  {
    if (!isSuccessful) {
      return null;
    }

    if (isValid.getValue() != 1) {
      return new CellValue(CellValue.CellValueType.DOUBLE);
    }

    return new CellValue(cellValue);
  }

  /**
   * If available returns the associated text value of a classified field value.
   *
   * @param nRasterHandle A handle to the open raster file
   * @param field         The field number
   * @param recordField   The field value.
   * @param isValid       Indicates whether the field value is valid.
   *
   * @return A cell value containing the associated text value of the classified field value, or the field value itself if no text exists.
   */
  private CellValue getClassifiedTextValue(final LongByReference nRasterHandle, final int field, final int recordField, final IntByReference isValid)
  {
    // An invalid classified cell returns an empty STRING value rather than a numeric one.
    if (isValid.getValue() != 1) {
      return new CellValue(CellValue.CellValueType.STRING);
    }

    // Looks up the text for this class value in the field's class table.
    final String textRecord = MRRUtilities.classTableGetRecord(nRasterHandle, field, recordField);
    if (textRecord != null) {
      return new CellValue(textRecord);
    }

    // When the class table has no text for the value, the numeric value is returned instead.
    return new CellValue(recordField);
  }
}
