/*
 * Parses a whole NITF file from a stream positioned at its start: the header first, then every
 * segment of each kind in the fixed order images, symbols, labels, text, data extensions and
 * reserved extensions. Each segment constructor consumes its bytes from the shared stream, so this
 * order must match the file layout, and leaving out a step would shift every later read. The
 * header's per-kind descriptors supply each segment's subheader and data lengths. A kind whose
 * count is zero leaves its array null rather than empty.
 */
package com.zalberio.midev.raster.nitf;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfFile {

    /**
     * NITF file header
     */
    private final NitfHeader header;

    /**
     * NITF data sections - each sized by its count in the header
     */
    private final NitfImage[] images;
    private final NitfSymbol[] symbols;
    private final NitfLabel[] labels;
    private final NitfText[] textFiles;
    private final NitfDataExt[] dataExtensions;
    private final NitfReservedExt[] reservedExtensions;

    public NitfFile(ImageInputStream iis) throws IOException {
        header = new NitfHeader(iis);

        // The count only decides whether the kind is read; the array length and loop bound come
        // from the descriptor array.
        if (header.getNUMI() > 0) {
            images = new NitfImage[header.IDESC.length];

            for (int nImage = 0; nImage < header.IDESC.length; nImage++)
                images[nImage] = new NitfImage( //
                        iis, //
                        header.getMinorVersion(), //
                        header.IDESC[nImage].getLISH(), //
                        header.IDESC[nImage].getLI());
        } else
            images = null;

        if (header.getNUMS() > 0) {
            symbols = new NitfSymbol[header.SDESC.length];

            for (int nSymb = 0; nSymb < header.SDESC.length; nSymb++)
                symbols[nSymb] = new NitfSymbol(iis, header.SDESC[nSymb].getLSSH(), header.SDESC[nSymb].getLS());
        } else
            symbols = null;

        if (header.getNUML() > 0) {
            labels = new NitfLabel[header.LDESC.length];

            for (int nLabels = 0; nLabels < header.LDESC.length; nLabels++)
                labels[nLabels] = new NitfLabel(iis, header.LDESC[nLabels].getLLSH(), header.LDESC[nLabels].getLL());
        } else
            labels = null;

        if (header.getNUMT() > 0) {
            textFiles = new NitfText[header.TDESC.length];

            for (int nLabels = 0; nLabels < header.TDESC.length; nLabels++)
                textFiles[nLabels] = new NitfText(iis, header.TDESC[nLabels].getLTSH(), header.TDESC[nLabels].getLT());
        } else
            textFiles = null;

        if (header.getNUMDES() > 0) {
            dataExtensions = new NitfDataExt[header.DESDESC.length];

            for (int nDataExt = 0; nDataExt < header.DESDESC.length; nDataExt++)
                dataExtensions[nDataExt] = new NitfDataExt(iis, //
                        header.DESDESC[nDataExt].getLDSH(), //
                        header.DESDESC[nDataExt].getLD());
        } else
            dataExtensions = null;

        if (header.getNUMRES() > 0) {
            reservedExtensions = new NitfReservedExt[header.RESDESC.length];

            for (int nResExt = 0; nResExt < header.RESDESC.length; nResExt++)
                reservedExtensions[nResExt] = new NitfReservedExt(iis, //
                        header.RESDESC[nResExt].getLRSH(), //
                        header.RESDESC[nResExt].getLR());
        } else
            reservedExtensions = null;

    }

    public NitfHeader getHeader() {
        return header;
    }

    /**
     * Returns null, not an empty array, when the header counts no images.
     */
    public NitfImage[] getImages() {
        return images;
    }
}
