/*
 * Registers the NW grid reader for the "grd" and "grc" extensions and creates one
 * NWGridRasterDataset for each file. Creating the dataset reads the file's header at once, so an
 * unreadable file fails in create with a RasterRuntimeException instead of later.
 */
package com.zalberio.midev.raster.nwgrid;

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
 * A raster handler for NW Grid/ESRI Classified Grid rasters.
 */
public final class NWGridRasterHandler implements IRasterHandler
{

  //
  // IRasterHandler implementation
  //
  @Override
public List<String> getTypes()
  {
    return Arrays.asList( "grd", "grc" );
  }


  @Override
public IRasterDataset create( CoordSys coordSys, RasterRegistrationInfo rasterRegistrationInfo, File file, Charset encoding )
      throws IOException
  {
    return new NWGridRasterDataset( coordSys, rasterRegistrationInfo, file, encoding );
  }

}
