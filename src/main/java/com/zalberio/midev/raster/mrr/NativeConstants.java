package com.zalberio.midev.raster.mrr;

/*
This file contains the definition of constants used with both the Algorithm Builder library
and the renderer library.
*/

public final class NativeConstants {

    //**********  Return Constants  ********************************************************************************************************

    //		This set of constants defines the return codes for most of the MRR API functions

    public static final int MIRSuccess = 0;  // 0 = successful completion
    /**
     * Most MRR API calls return 0 on success and -1 for a closed or unknown handle.
     */
    public static final int MIRInvalidHandle = -1;  // Invalid handle (e.g. closed file handle)


    //**********  Identifier Constants  ****************************************************************************************************

    //		This set of constants defines special values for various identifier handles or counts

    public static final int InvalidTracker = 0;  // 0 = Invalid tracker identifier
    /**
     * A band index of -1 means band remapping is skipped.
     */
    public static final int InvalidBand = -1;  // -1 = Ignore remapping of Band


    //**********  Buffer Size Constants  ***************************************************************************************************

    //		This set of constants defines buffer sizes for various strings returned from the MRR API functions

    public static final long MAX_FILEPATH = 256L;
    /**
     * MAX_FILEPATH and MAX_COORDSYS set the sizes of the string buffers that the MRR API functions
     * fill.
     */
    public static final long MAX_COORDSYS = 256L;
    /**
     * These set the sample count, null value and export decimal count used when no other value is
     * given.
     */
    public static final int DefaultSampleCount = 100;
    public static final double DefaultNullValue = -9999.0;
    public static final int DefaultExportMaxDecimal = 16;

}
