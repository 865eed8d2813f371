/*
 * Registers the mrr raster type with the raster handler framework: it reports "mrr" as its only
 * type name and, after a server-support check for that type, builds an MRRRasterDataset for the
 * given file.
 */
package com.zalberio.midev.raster.mrr;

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

public final class MRRRasterHandler implements IRasterHandler {

  @Override
  public List<String> getTypes() {
    return Arrays.asList("mrr");
  }

  @Override
  public IRasterDataset create(CoordSys coordSys, RasterRegistrationInfo rasInfo, File file, Charset charset)
      throws IOException {
    RasterUtilities.checkServerSupport("mrr");
    return new MRRRasterDataset(coordSys, rasInfo, file);
  }



}
