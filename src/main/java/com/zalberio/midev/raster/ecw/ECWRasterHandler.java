package com.zalberio.midev.raster.ecw;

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
 * This class handles ECW (Enhanced Compression Wavelet)  raster formats.
 * Server support for ECW is checked before a dataset is created.
 */
public final class ECWRasterHandler implements IRasterHandler {
	
	public List<String> getTypes() {
        return Arrays.asList("ecw");
    }

	@Override
	public IRasterDataset create(CoordSys coordSys, RasterRegistrationInfo rasterRegistrationInfo, File file, Charset encoding) throws IOException {
		// Runs before any native reader is opened, so a server without ECW support fails before
		// touching the file.
		RasterUtilities.checkServerSupport("ecw");
		// The encoding argument is not used for this binary format.
		return new ECWRasterDataset(coordSys, rasterRegistrationInfo, file);
	}
}
