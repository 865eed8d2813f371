/*
 * Reports the dt0, dt1 and dt2 extensions and builds a DtedRasterDataset for a file; the encoding
 * argument is not used.
 */
package com.zalberio.midev.raster.dted;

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
 * This class handles DTED raster formats.
 */
public final class DtedRasterHandler implements IRasterHandler {
    public List<String> getTypes() {
        return Arrays.asList("dt0", "dt1", "dt2");
    }

    @Override
    public IRasterDataset create(CoordSys coordSys, RasterRegistrationInfo rasterRegistrationInfo, File file, Charset encoding) throws IOException {
        // Registration info may be null or an identity transform; the dataset then builds its
        // corner points from the file's DSI record.
        return new DtedRasterDataset(coordSys, rasterRegistrationInfo, file);
    }
}
