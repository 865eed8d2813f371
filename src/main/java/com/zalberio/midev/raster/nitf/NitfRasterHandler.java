/*
 * Opens NITF files as raster datasets by wrapping a NitfImageReader over the file in a
 * NitfPlanarImage and handing it to JaiRasterDataset, along with the coordinate system and
 * registration info.
 */
package com.zalberio.midev.raster.nitf;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.IRasterHandler;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.jai.JaiRasterDataset;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public final class NitfRasterHandler implements IRasterHandler {

    public List<String> getTypes() {
        // The only type this handler reports is "ntf".
        return Arrays.asList(new String[]{"ntf"});
    }

    @Override
    public IRasterDataset create(
            CoordSys coordSys, RasterRegistrationInfo rasterRegistrationInfo, File file,
            Charset encoding) throws IOException {

        // The file name becomes the dataset's name.
        return new JaiRasterDataset(
                coordSys, rasterRegistrationInfo,
                new NitfPlanarImage(new NitfImageReader(file)),
                file.getName());
    }
}
