package com.zalberio.midev.io;

import java.io.File;
import java.nio.ByteBuffer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public final class IOUtilities {
    private IOUtilities() {
    }

    /**
     * Reads in the next byte from the ByteBuffer position as an unsigned value.
     */
    public static short readUnsignedByte(ByteBuffer buffer) {
        // Masking widens the signed byte, so 0xFF reads as 255, not -1.
        return (short) (buffer.get() & 0xFF);
    }

    public static int readUnsignedShort(ByteBuffer buffer) {
        // 0xFFFF masks the sign-extended short, so -1 becomes 65535.
        return buffer.getShort() & 0xFFFF;
    }

    public static long readUnsignedInt(ByteBuffer buffer) {
        // The long mask keeps all 32 bits, so -1 becomes 4294967295.
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public static void skipBytes(ByteBuffer buffer, int skipCount) {
        // No bounds check here; Buffer.position throws IllegalArgumentException if the result is
        // negative or beyond the limit.
        buffer.position(buffer.position() + skipCount);
    }

    /**
     * Replace the extension for the file with the new extension.
     *
     * @param file         The existing file.
     * @param newExtension The new extension.
     * @return The new File with the modified extension, or the existing file if the newExtension is empty.
     */
    public static File replaceExtension(File file, String newExtension) {
        if (StringUtils.isEmpty(newExtension))
            return file;
        // Accepts the extension with or without its leading dot.
        if (newExtension.charAt(0) != '.')
            newExtension = '.' + newExtension;
        // Any current extension is dropped first, so "a.tab" with "dat" gives "a.dat".
        String path = FilenameUtils.removeExtension(file.getPath());
        path += newExtension;
        return new File(path);
    }
}
