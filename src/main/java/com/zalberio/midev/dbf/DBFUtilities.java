package com.zalberio.midev.dbf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.apache.commons.lang3.ArrayUtils;

final class DBFUtilities
{
    /**
     * Private constructor.
     */
    private DBFUtilities()
    {
    }

    /**
     * Reads exactly length bytes, decodes them up to the first zero byte and trims the result;
     * returns null when the first byte is zero.
     */
    public static String readDBFString(ByteBuffer buf, int length, Charset encoding)
    {
        // If length == 0 we just read/skip 0 bytes
        if (length == 0)
            return "";

        final byte[] bytes = new byte[length];
        buf.get(bytes);

        int index = ArrayUtils.indexOf(bytes, (byte) 0);

        // A leading terminator means a null value
        if (index == 0)
            return null;

        if (index == -1)
            index = length;

        // A null encoding falls back to the platform default charset.
        String result = (encoding == null) ? new String(bytes, 0, index) : new String(bytes, 0,
                index, encoding);

        // Strip padding
        return result.trim();
    }
}
