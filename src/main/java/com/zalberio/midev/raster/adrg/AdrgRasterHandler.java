/*
 * Plugs this reader into the raster framework for files of type "gen". create opens a reader on
 * the file, wraps it in an AdrgPlanarImage and hands that to a JaiRasterDataset along with the
 * coordinate system, the registration info and the file's name.
 */
package com.zalberio.midev.raster.adrg;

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

public final class AdrgRasterHandler implements IRasterHandler
{
    public List<String> getTypes()
    {
        return Arrays.asList( new String[] { "gen" } );
    }

    public IRasterDataset create(final CoordSys coordSys, final RasterRegistrationInfo rasterRegistrationInfo, final File file, final Charset encoding) throws IOException
    {
        return new JaiRasterDataset( coordSys,
                rasterRegistrationInfo,
                new AdrgPlanarImage( new AdrgImageReader( file ) ), file.getName() );
    }
}
