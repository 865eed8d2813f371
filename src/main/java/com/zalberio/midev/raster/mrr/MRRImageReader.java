/*
 * Wraps an MRRReader for cell lookups, size, world-to-grid conversion and raster info, and
 * separately holds an MRRReaderFileHandle opened on the file's absolute path. openHandle and
 * closeHandle can each be called repeatedly, because the handle is created only when absent and is
 * cleared after closing; this lets the cache close it more than once. Cell values from the reader
 * are converted to GridData, and null cells keep a typed empty value.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.grid.core.GridData;

import java.awt.Dimension;
import java.io.File;

/**
 * A Wrapper for {@link MRRReader} that also holds a native file handle for the MRR File.
 */
final class MRRImageReader implements ICacheableMRRObject, IMRRImageReader {

    private final MRRReader m_mrrReader;
    /**
     * Null until openHandle runs and null again after closeHandle, which is why it is not final.
     */
    private MRRReaderFileHandle m_fileHandle;
    private final String m_rasterFilePath;

    MRRImageReader(final File mrrFile) {
        m_mrrReader = new MRRReader(mrrFile);
        m_rasterFilePath = mrrFile.getAbsolutePath();
    }

    public void openHandle() {
        if (m_fileHandle == null) {
            m_fileHandle = new MRRReaderFileHandle(m_rasterFilePath);
        }
    }

    @Override
    public void closeHandle() {
        if (m_fileHandle != null) {
            m_fileHandle.close();
            // Clearing the field makes a second close a no-op and lets openHandle create a fresh
            // handle later.
            m_fileHandle = null;
        }
    }

    public GridData getCellValue(final int nCellX, final int nCellY) {
        CellValue cellValue = m_mrrReader.getCellValue(nCellX, nCellY);
        return toGridData(cellValue);
    }

    public GridData getCellValue(final int nCellX, final int nCellY,
                                 final int field, final int band) {
        CellValue cellValue = m_mrrReader.getCellValue(nCellX, nCellY, field, band);
        return toGridData(cellValue);
    }

    public Dimension getDimension() {
        return m_mrrReader.getDimension();
    }

    public boolean isNumeric() {
        return  m_mrrReader.isNumeric();
    }

    public DirectPosition convertWorldToGrid(final DirectPosition source) {
        // Only x and y are passed to the reader; the grid point comes back wrapped in a new
        // DirectPosition.
        MRRPoint mrrPoint = m_mrrReader.convertWorldToGrid(source.getX(), source.getY());
        return new DirectPosition(mrrPoint.getX(), mrrPoint.getY());
    }

    public MRRRasterInfo getRasterInfo() {
        return m_mrrReader.getRasterInfo();
    }

    private GridData toGridData(final CellValue cellValue) {
        // A null result from the reader passes through as null rather than as an empty GridData.
        if (cellValue == null) {
            return null;
        }
        switch (cellValue.getType()) {
            case BYTE:
                // Null cells become a GridData holding only a type and no value.
                if (cellValue.isNull()) {
                    return new GridData(GridData.GridDataType.BYTE);
                } else {
                    return new GridData(cellValue.getByte());
                }
            case SHORT:
                // A null short is typed INT, and null long and float cells below are typed DOUBLE,
                // so the type of a null cell does not always match its source type.
                if (cellValue.isNull()) {
                    return new GridData(GridData.GridDataType.INT);
                } else {
                    return new GridData(cellValue.getShort());
                }
            case INTEGER:
                if (cellValue.isNull()) {
                    return new GridData(GridData.GridDataType.INT);
                } else {
                    return new GridData(cellValue.getInt());
                }
            case LONG:
                if (cellValue.isNull()) {
                    return new GridData(GridData.GridDataType.DOUBLE);
                } else {
                    return new GridData(cellValue.getLong());
                }
            case FLOAT:
                if (cellValue.isNull()) {
                    return new GridData(GridData.GridDataType.DOUBLE);
                } else {
                    return new GridData(cellValue.getFloat());
                }
            case DOUBLE:
                if (cellValue.isNull()) {
                    return new GridData(GridData.GridDataType.DOUBLE);
                } else {
                    return new GridData(cellValue.getDouble());
                }
            case STRING:
                if (cellValue.isNull()) {
                    return new GridData(GridData.GridDataType.STRING);
                } else {
                    return new GridData(cellValue.getString());
                }
            default:
                // Any type not listed above throws rather than returning a value.
                throw new IllegalArgumentException("Invalid Cell Value type: " + cellValue.getType());
        }
    }
}
