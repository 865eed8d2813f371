package com.zalberio.midev.raster.mrr.jna;

/**
 * Codes fall in separate numeric blocks: internal -1..4, general and image presets 50..58, and
 * TIFF 1000..1028. New constants must keep within their block's range.
 */
public enum MIR_CompressionType {
    // Internal Compression Types
    MIR_NoCompression         (-1),
    MIR_Compression_Zip         (0),
    MIR_Compression_LZMA        (1),      // LZMA
    MIR_Compression_PNG         (2),      // PNG, lossless
    MIR_Compression_JPEG        (3),      // JPEG, lossy
    MIR_Compression_LZ4           (4),

    // General Compression
    MIR_Compression_DataBalanced              (50),
    MIR_Compression_DataSpeed                 (51),    // Fast compression with low compression rates
    MIR_Compression_DataSpace                 (52),    // Slower but smaller results

    // Lossless Image Compression
    MIR_Compression_ImageBalanced             (53),
    MIR_Compression_ImageSpeed                (54),    // Fast compression with low compression rates
    MIR_Compression_ImageSpace                (55),    // Slower but smaller results

    // Lossy Image Compression
    MIR_Compression_ImageLossyBalanced        (56),
    MIR_Compression_ImageLossySpeed           (57),    // Fast compression with low compression rates
    MIR_Compression_ImageLossySpace           (58),    // Slower but smaller results


    // TIFF Compression Types
    MIR_Compression_TIFF_NONE            (1000),	/* dump mode */
    MIR_Compression_TIFF_CCITTRLE        (1001),	/* CCITT modified Huffman RLE */
    MIR_Compression_TIFF_CCITTFAX3       (1002),/* CCITT Group 3 fax encoding */
    MIR_Compression_TIFF_T4				(1003),	/* CCITT T.4 (TIFF 6 name) */
    MIR_Compression_TIFF_CCITTFAX4       (1004),/* CCITT Group 4 fax encoding */
    MIR_Compression_TIFF_CCITT_T6        (1005),	/* CCITT T.6 (TIFF 6 name) */
    MIR_Compression_TIFF_LZW             (1006),		/* Lempel-Ziv  & Welch */
    MIR_Compression_TIFF_OJPEG           (1007),		/* !6.0 JPEG */
    MIR_Compression_TIFF_JPEG            (1008),		/* %JPEG DCT compression */
    MIR_Compression_TIFF_ADOBE_DEFLATE   (1009),		/* Deflate compression, as recognized by Adobe */
    MIR_Compression_TIFF_T85             (1010),		/* !TIFF/FX T.85 JBIG compression */
    MIR_Compression_TIFF_T43             (1011),		/* !TIFF/FX T.43 colour by layered JBIG */
    MIR_Compression_TIFF_NEXT            (1012),			/* NeXT 2-bit RLE */
    MIR_Compression_TIFF_CCITTRLEW       (1013),		/* #1 w/ word alignment */
    MIR_Compression_TIFF_PACKBITS        (1014),		/* Macintosh RLE */
    MIR_Compression_TIFF_THUNDERSCAN     (1015),		/* ThunderScan RLE */
    MIR_Compression_TIFF_IT8CTPAD        (1016),		/* IT8 CT w/padding */
    MIR_Compression_TIFF_IT8LW           (1017),		/* IT8 Linework RLE */
    MIR_Compression_TIFF_IT8MP           (1018),		/* IT8 Monochrome picture */
    MIR_Compression_TIFF_IT8BL           (1019),		/* IT8 Binary line art */
    MIR_Compression_TIFF_PIXARFILM       (1020),		/* Pixar companded 10bit LZW */
    MIR_Compression_TIFF_PIXARLOG        (1021),		/* Pixar companded 11bit ZIP */
    MIR_Compression_TIFF_DEFLATE         (1022),		/* Deflate compression */
    MIR_Compression_TIFF_DCS             (1023),		/* Kodak DCS encoding */
    MIR_Compression_TIFF_JBIG            (1024),		/* ISO JBIG */
    MIR_Compression_TIFF_SGILOG          (1025),		/* SGI Log Luminance RLE */
    MIR_Compression_TIFF_SGILOG24        (1026),		/* SGI Log 24-bit packed */
    MIR_Compression_TIFF_JP2000          (1027),		/* Leadtools JPEG2000 */
    MIR_Compression_TIFF_LZMA            (1028);

    private final int value;

    MIR_CompressionType(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Linear scan over all constants. Gaps such as 5..49 or 59..999 are not defined here and
     * throw.
     */
    public static MIR_CompressionType type(int value) {
        for (MIR_CompressionType type : MIR_CompressionType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
