package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.grid.core.GridData;

import java.awt.Dimension;

/**
 * Reads the cells and facts of an MRR raster.
 */
interface IMRRImageReader
{
    Dimension getDimension();

    /**
     * Cell indexes are grid positions. Map positions must go through convertWorldToGrid first.
     */
    GridData getCellValue(int nCellX, int nCellY);

    GridData getCellValue(int nCellX, int nCellY, int field, int band);

    boolean isNumeric();

    /**
     * @return the grid cell position of a map position.
     */
    DirectPosition convertWorldToGrid(DirectPosition source);

    MRRRasterInfo getRasterInfo();
}
