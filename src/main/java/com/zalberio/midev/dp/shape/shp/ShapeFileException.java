package com.zalberio.midev.dp.shape.shp;

import java.io.File;

/**
 * A shp, shx or qix file could not be read.
 */
public final class ShapeFileException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ShapeFileException(File file, String message)
    {
        super(file + ": " + message);
    }

    public ShapeFileException(File file, Throwable cause)
    {
        // The message is just the file path; the cause carries the detail.
        super(String.valueOf(file), cause);
    }
}
