/*
 * Registers the MIGrid format under the "mig" type and builds a MIGridRasterDataset for each file
 * that is opened.
 */
package com.zalberio.midev.raster.migrid;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.IRasterHandler;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Raster handler for the MIGrid (.mig) raster format.
 */
public final class MIGridRasterHandler implements IRasterHandler {

    @Override
    public List<String> getTypes() {
        // Arrays.asList gives a fixed-size list, so callers cannot add types to it.
        return Arrays.asList("mig");
    }

    @Override
    public IRasterDataset create(final CoordSys coordSys,
                                 final RasterRegistrationInfo rasterRegistrationInfo,
                                 final File file, final Charset encoding) throws IOException {
        // The encoding is unused. A file that cannot be read fails here with
        // RasterRuntimeException from the dataset constructor, not with IOException.
        return new MIGridRasterDataset(coordSys, rasterRegistrationInfo, file);
    }
}
