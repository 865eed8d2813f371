package com.zalberio.midev.raster.mrr.utils;

import com.zalberio.midev.raster.mrr.MRRReaderFileHandle;
import com.zalberio.midev.raster.mrr.PointerToStringHandle;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class GHXUtilities {

	public static final String FIELD = "field";
	public static final String BAND = "band";

	/**
	 * Opens the raster only to get a native handle; the handle is closed before returning.
	 */
	public static boolean ghxExists(String rasterFilePath) {
		// Need to check if the main raster file has accessible geo-info (GHX file).
		try (MRRReaderFileHandle fileHandle = new MRRReaderFileHandle(rasterFilePath)) {
			LongByReference rasterHandle = fileHandle.getHandle();
			return ghxExists(rasterFilePath, rasterHandle);
		}
	}
	
	/**
	 * The GHX file is looked up in the raster's own directory under the name the native library
	 * reports. A path with no parent directory is resolved against the working directory.
	 */
	public static boolean ghxExists(String rasterFilePath, LongByReference rasterHandle) {
		Path filePath = Paths.get(rasterFilePath);
		Path parentPath = filePath.getParent();
		File parentFile = parentPath == null ? null : parentPath.toFile();

		String fileName;
		try (PointerToStringHandle stringHandle = new PointerToStringHandle()) {
			MRRUtilities.handleResult(MRRLibrary.MIR_GetGHXFilename(rasterHandle.getValue(),
					stringHandle.getNativeHandle()));
			fileName = stringHandle.getString();
		}

		File ghxFile = new File(parentFile, fileName);

		// The reported name may differ in case from the file on disk, so the check ignores case.
		return FileUtilities.requiredActualFileExists(ghxFile);
	}
	
	/**
	 * Returns a two-entry map keyed by FIELD and BAND; a non-zero native result throws before the
	 * map is built.
	 */
	public static Map<String, Integer> getGHXFieldAndBand(String rasterFilePath) {
		IntByReference nField = new IntByReference();
		IntByReference nBand = new IntByReference();
		
		int errorCode = MRRLibrary.MIR_GetGHXFieldBandId(new WString(rasterFilePath), nField, nBand);
		MRRUtilities.handleResult(errorCode);
		
		Map<String, Integer> ghxFieldAndBand = new HashMap<>(2);
		ghxFieldAndBand.put(FIELD, nField.getValue());
		ghxFieldAndBand.put(BAND, nBand.getValue());
		
		return ghxFieldAndBand;
	}
}
