/*
 * Stand-in for the MrSID decoder wrapper (a native engine no registry serves). It has the members
 * the raster code calls and no decoder: opening a file reports the format unsupported.
 */
package com.zalberio.dp.mrsid;

public final class MrSIDImageReader {

    private MrSIDImageReader() {
    }

    /**
     * @throws MrSIDException always: this build has no MrSID decoder.
     */
    public static MrSIDImageReader getReader(String path) throws MrSIDException {
        throw new MrSIDException("MrSID rasters are not supported: no MrSID decoder is installed (" + path + ")");
    }

    public int getWidth() {
        throw new IllegalStateException("No MrSID decoder");
    }

    public int getHeight() {
        throw new IllegalStateException("No MrSID decoder");
    }

    public double getMinMag() {
        throw new IllegalStateException("No MrSID decoder");
    }

    public double getMaxMag() {
        throw new IllegalStateException("No MrSID decoder");
    }

    public int getColorSpace() {
        throw new IllegalStateException("No MrSID decoder");
    }

    public int getBytesPerPixel() {
        throw new IllegalStateException("No MrSID decoder");
    }

    public void fillBuffer(int x, int y, int width, int height, double mag, int[] rgb) throws MrSIDException {
        throw new MrSIDException("No MrSID decoder");
    }

    public void fillBufferGS8(int x, int y, int width, int height, double mag, byte[] grey) throws MrSIDException {
        throw new MrSIDException("No MrSID decoder");
    }

    public void fillBufferGS16(int x, int y, int width, int height, double mag, short[] grey) throws MrSIDException {
        throw new MrSIDException("No MrSID decoder");
    }

    public void close() {
    }
}
