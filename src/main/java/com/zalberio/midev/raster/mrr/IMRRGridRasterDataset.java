package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.grid.core.IGridFormatDataset;

/**
 * An interface representing a MRR Raster Dataset.
 */
public interface IMRRGridRasterDataset extends IGridFormatDataset {

    /**
     * Exposes the MRR raster metadata alongside the grid operations.
     */
    MRRRasterInfo getMRRRasterInfo();
}
