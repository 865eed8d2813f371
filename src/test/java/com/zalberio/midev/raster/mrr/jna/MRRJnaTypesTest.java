package com.zalberio.midev.raster.mrr.jna;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Checks of the MRR library's Java types that need no native library.
 */
class MRRJnaTypesTest {

    /**
     * The input-file-type lookup returns the input file type of the given code.
     */
    @Test
    void inputFileTypeLookupReturnsInputFileType() {
        assertEquals(MIR_InputFileType.MIR_IFT_ASCII_CSV, MIR_InputFileType.type(2));
        assertEquals(MIR_InputFileType.MIR_IFT_ASCII_USER_DELIMITER, MIR_InputFileType.type(5));
    }
}
