package com.zalberio.midev.raster.core;

import com.zalberio.midev.coordsys.CoordSys;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Opens the raster files of one format.
 */
public interface IRasterHandler
{
    /**
     * @return the file extensions (lower case, without the dot) this handler opens.
     */
    List<String> getTypes();

    /**
     * Opens a raster file.
     *
     * @param coordSys the coordinate system of the raster
     * @param rasterRegistrationInfo the registration of the raster; may be null where the format
     *        holds its own
     * @param file the raster file
     * @param encoding the character set of the raster's text
     * @return the data set
     * @throws IOException if the file can't be read
     */
    IRasterDataset create(CoordSys coordSys, RasterRegistrationInfo rasterRegistrationInfo, File file, Charset encoding)
            throws IOException;
}
