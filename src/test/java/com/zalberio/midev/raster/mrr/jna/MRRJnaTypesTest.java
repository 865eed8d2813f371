package com.zalberio.midev.raster.mrr.jna;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.jna.Native;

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

    /**
     * The line-of-sight output holds a count, a pointer to the native array of point pointers and
     * a flag; a default-constructed structure can be laid out to that size.
     */
    @Test
    void lineOfSightOutputDataHasPointerLayout() {
        assertEquals(3 * Native.POINTER_SIZE, new SMIR_LineOfSightOutputData().size());
    }
}
