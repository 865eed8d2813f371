/*
 * Makes MrSID rasters available through the raster handler set by claiming the "sid" type. Its
 * create method first runs the server support check for that type, then opens a MrSIDRasterDataset
 * on the given file with the supplied coordinate system and registration info.
 */
package com.zalberio.midev.raster.mrsid;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.IRasterHandler;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.core.RasterUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Raster handler that creates MrSIDRasterDataset instances for "sid" files.
 */
public final class MrSIDRasterHandler implements IRasterHandler {

    @Override
    public List<String> getTypes() {
        return Arrays.asList("sid");
    }

    @Override
    public IRasterDataset create(final CoordSys coordSys, final RasterRegistrationInfo rasterRegistrationInfo,
            final File file, final Charset encoding) throws IOException {
        RasterUtilities.checkServerSupport("sid");
        return new MrSIDRasterDataset(coordSys, rasterRegistrationInfo, file);
    }
}
