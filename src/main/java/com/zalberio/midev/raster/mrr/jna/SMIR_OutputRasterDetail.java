package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.Arrays;
import java.util.List;

/**
*  This structure defines the special parameters for building output raster.
 *
 */
public class SMIR_OutputRasterDetail extends Structure {
	/**   File path of the output raster to be built */
	public WString pwsOutputRasterFilePath;
	/**   Specifies driver to be used when creating the raster.
	    ( e.g. L"GTiff" , L"ECW" , L"JP2ECW" ) */
	public WString pwsOutputFileDriver;
	/**   Creation options ( vary from driver to driver ) */
	public SMIR_CreationOptions cCreationOptions;
	/**   Finalisation options ( vary from driver to driver ) */
	public SMIR_FinalisationOptions cFinalisationOptions;

	public SMIR_OutputRasterDetail() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native struct; the two string pointers come before the inline
		// option structures.
		return Arrays.asList("pwsOutputRasterFilePath", "pwsOutputFileDriver", "cCreationOptions", "cFinalisationOptions");
	}

	/**
	* @param pwsOutputRasterFilePath (   File path of the output raster to be built  )<br>
	* @param pwsOutputFileDriver (   Specifies driver to be used when creating the raster.   ( e.g. L"GTiff" , L"ECW" , L"JP2ECW" )  )<br>
	* @param cCreationOptions (   Creation options ( vary from driver to driver )  )<br>
	* @param cFinalisationOptions (   Finalisation options ( vary from driver to driver )  )<br>
	*/
	public SMIR_OutputRasterDetail(WString pwsOutputRasterFilePath, WString pwsOutputFileDriver, SMIR_CreationOptions cCreationOptions, SMIR_FinalisationOptions cFinalisationOptions) {
		// JNA writes these strings to native memory, which lives only as long as the Java
		// structure; the structure must stay reachable while native code uses the strings.
		this.pwsOutputRasterFilePath = pwsOutputRasterFilePath;
		this.pwsOutputFileDriver = pwsOutputFileDriver;
		this.cCreationOptions = cCreationOptions;
		this.cFinalisationOptions = cFinalisationOptions;
	}

	public SMIR_OutputRasterDetail(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_OutputRasterDetail implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_OutputRasterDetail implements Structure.ByValue {
		
	}
}
