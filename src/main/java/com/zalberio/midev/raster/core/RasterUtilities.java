package com.zalberio.midev.raster.core;

import com.zalberio.midev.io.FileUtilities;

/**
 * Checks shared by the raster handlers.
 */
public final class RasterUtilities
{
    private RasterUtilities()
    {
    }

    /**
     * The formats read through native libraries (mrr, ecw, sid) are served only on amd64 Windows
     * or Linux servers, for which those libraries are built.
     *
     * @param type the raster type (file extension)
     * @throws RasterRuntimeException on any other server
     */
    public static void checkServerSupport(String type)
    {
        // The decision depends only on the server kind. The type appears only in the message, so
        // every native-library type is refused alike.
        if (FileUtilities.isNonAMD64AndUnixServer()) {
            throw new RasterRuntimeException("The raster type '" + type
                    + "' is not supported on the server's operating system or architecture.");
        }
    }
}
