/*
 * Registers two file extensions for one raster handler. Its create opens the file with
 * RpfImageReader, wraps it in IIOPlanarImage and returns a JaiRasterDataset labelled with the file
 * name.
 */
package com.zalberio.midev.raster.cib;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.IRasterHandler;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.jai.IIOPlanarImage;
import com.zalberio.midev.raster.jai.JaiRasterDataset;
import com.zalberio.midev.raster.rpf.RpfImageReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public final class CibRasterHandler implements IRasterHandler {
    public List<String> getTypes() {
        return Arrays.asList("i12", "i22");
    }

    @Override
    public IRasterDataset create(final CoordSys coordSys, final RasterRegistrationInfo rasterRegistrationInfo, final File file, final Charset encoding) throws IOException {
        // Uses the same reader chain as CadrgRasterHandler; only the extension list in getTypes
        // differs.
        return new JaiRasterDataset(coordSys, rasterRegistrationInfo, new IIOPlanarImage(new RpfImageReader(file)), file.getName());
    }
}
