/*
 * Opens raster files by their file suffix and wraps them in a JaiRasterDataset, together with the
 * coordinate system and registration info passed in. Common image suffixes are loaded with the JAI
 * FileLoad operation, and anything else goes to ImageUtilities.read. The dataset keeps only the
 * file's base name.
 */
package com.zalberio.midev.raster.jai;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.raster.core.IRasterHandler;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import javax.media.jai.JAI;

public final class JaiRasterHandler implements IRasterHandler {

    public List<String> getTypes() {
        return Arrays.asList("gif", "jpg", "jpeg", "png", "tif", "tiff", "jai");
    }

    @Override
    public JaiRasterDataset create(final CoordSys coordSys, final RasterRegistrationInfo rasterRegistrationInfo,
            final File file, final Charset encoding) throws IOException {
        final String filename = file.getPath();
        // Without a dot, lastIndexOf returns -1, so the whole lowercased path becomes the suffix.
        final String suffix = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        final RenderedImage result;
        
        if ("gif".equals(suffix) || "jpg".equals(suffix)  || "jpeg".equals(suffix) || "png".equals(suffix)  || "tif".equals(suffix) || "tiff".equals(suffix)  ) {
            result = JAI.create("FileLoad", filename);
        } else {
            // The "jai" suffix listed in getTypes, and any unlisted suffix, take this path.
            result = ImageUtilities.read(file);
        }
        return new JaiRasterDataset(coordSys, rasterRegistrationInfo, result, file.getName());
    }
}
