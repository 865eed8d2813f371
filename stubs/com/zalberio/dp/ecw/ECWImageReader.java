/*
 * Stand-in for the ECW decoder wrapper (a native engine no registry serves). It has the members
 * the raster code calls and no decoder: opening a file reports the format unsupported.
 */
package com.zalberio.dp.ecw;

public final class ECWImageReader {

    private ECWImageReader() {
    }

    /**
     * @throws ECWException always: this build has no ECW decoder.
     */
    public static ECWImageReader getReader(String path) throws ECWException {
        throw new ECWException("ECW rasters are not supported: no ECW decoder is installed (" + path + ")");
    }

    public int getWidth(int level) {
        throw new IllegalStateException("No ECW decoder");
    }

    public int getHeight(int level) {
        throw new IllegalStateException("No ECW decoder");
    }

    /**
     * Would fill rgb with the region (x1, y1)-(x2, y2) subsampled to width x height, packed
     * 0x00BBGGRR.
     */
    public void fillBuffer(int x1, int y1, int x2, int y2, int width, int height, int[] rgb) throws ECWException {
        throw new ECWException("No ECW decoder");
    }

    public void close() {
    }
}
