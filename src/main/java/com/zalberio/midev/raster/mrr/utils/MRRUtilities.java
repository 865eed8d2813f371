/*
 * Wraps the native raster library, called through JNA, in Java methods. They fetch raster, field
 * and band info structures by reading the address the library writes into an out-parameter. They
 * also read class-table label records and decode their bytes by data type, map data types to type
 * names, and check field and band indices against a raster's info. Most native calls returning an
 * error code go through handleResult, which throws a RuntimeException with the library's error
 * text. Methods taking a file path open their own reader handle in try-with-resources so it closes
 * on return or exception; methods taking a LongByReference use a handle the caller already holds.
 */
package com.zalberio.midev.raster.mrr.utils;

import com.zalberio.midev.raster.mrr.BandInfo;
import com.zalberio.midev.raster.mrr.DefaultInfo;
import com.zalberio.midev.raster.mrr.FieldInfo;
import com.zalberio.midev.raster.mrr.MIRasterAPISupport;
import com.zalberio.midev.raster.mrr.MRRRasterInfo;
import com.zalberio.midev.raster.mrr.MRRReaderFileHandle;
import com.zalberio.midev.raster.mrr.MRRReaderInfoHandle;
import com.zalberio.midev.raster.mrr.PointerToStringHandle;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.zalberio.midev.raster.mrr.jna.MIR_ClassTableFieldType;
import com.zalberio.midev.raster.mrr.jna.MIR_DataType;
import com.zalberio.midev.raster.mrr.jna.MIR_FieldType;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.jna.SMIR_BandInfo;
import com.zalberio.midev.raster.mrr.jna.SMIR_FieldInfo;
import com.zalberio.midev.raster.mrr.jna.SMIR_RasterInfo;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class MRRUtilities {

    /**
     * The library stores the structure's address in the reference's memory. getPointer(0) reads
     * that address back, and the result is null when either pointer read is null.
     */
    public static SMIR_RasterInfo getRasterInfo(LongByReference nInfoHandle) {
        PointerByReference ppRasterInfo = new PointerByReference();

        // A nonzero code throws here, so the pointer reads below run only after a successful call.
        MRRUtilities.handleResult(MRRLibrary.MIR_RasterInfo(nInfoHandle.getValue(), ppRasterInfo));

        Pointer pRasterInfo = ppRasterInfo.getPointer();
        if (pRasterInfo == null) {
            return null;
        }

        Pointer pointer = pRasterInfo.getPointer(0);
        if (pointer == null) {
            return null;
        }

        SMIR_RasterInfo rasterInfo = new SMIR_RasterInfo(pointer);
        // Copies the native memory into the Java fields; without it the fields keep their default
        // values.
        rasterInfo.read();
        return rasterInfo;
    }

    /**
     * Follows the same pattern as getRasterInfo for one field; the field index is passed to the
     * library unchanged.
     */
    public static SMIR_FieldInfo getFieldInfo(LongByReference nInfoHandle, int field) {
        PointerByReference ppFieldInfo = new PointerByReference();

        handleResult(MRRLibrary.MIR_FieldInfo(nInfoHandle.getValue(), field, ppFieldInfo));

        Pointer pFieldInfo = ppFieldInfo.getPointer();
        if (pFieldInfo == null) {
            return null;
        }

        Pointer pointer = pFieldInfo.getPointer(0);
        if (pointer == null) {
            return null;
        }

        SMIR_FieldInfo fieldInfo = new SMIR_FieldInfo(pointer);
        fieldInfo.read();
        return fieldInfo;
    }

    /**
     * Follows the same pattern as getRasterInfo for one band of one field.
     */
    public static SMIR_BandInfo getBandInfo(LongByReference nInfoHandle, int field, int band) {
        PointerByReference ppBandInfo = new PointerByReference();

        handleResult(MRRLibrary.MIR_BandInfo(nInfoHandle.getValue(), field, band, ppBandInfo));

        Pointer pBandInfo = ppBandInfo.getPointer();
        if (pBandInfo == null) {
            return null;
        }

        Pointer pointer = pBandInfo.getPointer(0);
        if (pointer == null) {
            return null;
        }

        SMIR_BandInfo bandInfo = new SMIR_BandInfo(pointer);
        bandInfo.read();
        return bandInfo;
    }

    /**
     * STRING and FIXED_STRING decode with the platform default charset, so results can differ
     * between machines. UTF-16 honours a byte order mark and reads big-endian without one. Any
     * other type, such as a numeric one, throws IllegalArgumentException.
     */
    public static String getClassifiedTextRecord(MIR_DataType dataType, byte[] bytesData) {
        if (dataType == MIR_DataType.STRING || dataType == MIR_DataType.FIXED_STRING) {
            return new String(bytesData);
        }

        if (dataType == MIR_DataType.STRING_UTF8) {
            return new String(bytesData, StandardCharsets.UTF_8);
        }

        if (dataType == MIR_DataType.STRING_UTF16) {
            return new String(bytesData, StandardCharsets.UTF_16);
        }

        if (dataType == MIR_DataType.STRING_UTF32) {
            return new String(bytesData, Charset.forName("UTF-32"));
        }

        throw new IllegalArgumentException("Invalid data type: " + dataType);
    }

    /**
     * Each out-parameter is preset to Integer.MAX_VALUE as a sentinel, so the finally block can
     * tell which ones the library overwrote and release only those. The label column is looked up
     * first, and that lookup can throw before the record call. UNDEFINED and NULL records return
     * null.
     */
    public static String classTableGetRecord(LongByReference nRasterHandle, int field, int record) {
        // A pointer whose address is the sentinel value, not real memory; it is never read as
        // data.
        Pointer pointer = new Pointer(Integer.MAX_VALUE);
        PointerByReference ppData = new PointerByReference(pointer);
        IntByReference nDataType = new IntByReference(Integer.MAX_VALUE);
        LongByReference nDataSize = new LongByReference(Integer.MAX_VALUE);

        try {
            int errorCode = MRRLibrary.MIR_ClassTableGetRecord(nRasterHandle.getValue(), field, classTableFindFieldLabel(nRasterHandle, field), record, ppData, nDataType, nDataSize);

            handleResult(errorCode);

            MIR_DataType dataType = MIR_DataType.type(nDataType.getValue());

            if (dataType == MIR_DataType.UNDEFINED || dataType == MIR_DataType.NULL) {
				return null;
            }

            Pointer pData = ppData.getPointer();
            // Follows the address stored in ppData and copies nDataSize bytes; the 64-bit size is
            // narrowed to int.
            byte[] dataBytes = pData.getPointer(0).getByteArray(0, (int) nDataSize.getValue());

            return getClassifiedTextRecord(dataType, dataBytes);

        } finally {
            // The first four bytes of the stored address are compared with the sentinel. If they
            // still match, the library wrote nothing and nothing is released.
            Pointer p = ppData.getPointer();

            if (p.getInt(0) != Integer.MAX_VALUE) {
                releaseHandle(ppData);
            }

            if (nDataType.getValue() != Integer.MAX_VALUE) {
                releaseHandle(nDataType);
            }

            if (nDataSize.getValue() != Integer.MAX_VALUE) {
                releaseHandle(nDataSize);
            }
        }
    }

    /**
     * Asks the library which class-table column holds labels for this field; classTableGetRecord
     * reads its records from that column.
     */
    private static int classTableFindFieldLabel(LongByReference nInfoHandle, int field) {
        IntByReference pTableField = new IntByReference();
        int errorCode = MRRLibrary.MIR_ClassTableFindField(nInfoHandle.getValue(), field, MIR_ClassTableFieldType.MIR_TFT_Label.value(), pTableField);

        handleResult(errorCode);
        return pTableField.getValue();
    }
    
	/**
	 * Same lookup as classTableFindFieldLabel, but for the column holding class values.
	 */
	public static int classTableFindFieldClass(LongByReference nInfoHandle, int field) {
		IntByReference pTableField = new IntByReference();
		int errorCode = MRRLibrary.MIR_ClassTableFindField(nInfoHandle.getValue(), field, MIR_ClassTableFieldType.MIR_TFT_Class.value(), pTableField);
		handleResult(errorCode);
		return pTableField.getValue();
	}

    /**
     * Canonical resolution touches the file system and may throw IOException. The absolute path is
     * built from the path string alone, so it serves as the fallback.
     */
    public static String getPath(File mrrFile) {
        try {
            return mrrFile.getCanonicalPath();
        } catch (IOException e) {
        	return mrrFile.getAbsolutePath();
        }
    }

    /**
     * The return code of MIR_GetErrorText is not checked; passing it to handleResult would call
     * this method again.
     */
    private static String getErrorText(int errorCode) {
        try (PointerToStringHandle stringHandle = new PointerToStringHandle()) {
            MRRLibrary.MIR_GetErrorText(errorCode, stringHandle.getNativeHandle());
            return stringHandle.getString();
        }
    }

    /**
     * One overload exists for each reference type that classTableGetRecord may release; null is
     * ignored.
     */
    private static void releaseHandle(IntByReference nHandle) {
        if (nHandle != null) {
            MRRLibrary.MIR_ReleaseHandle(nHandle);
        }
    }

    /**
     * A colour band index of -1, or a LUT colour layer, yields RGB without opening the raster.
     * Otherwise an info handle is opened and the colour band's data type is read from its band
     * info.
     */
    public static MIR_DataType getColorBandType(String rasterFilePath) {
        DefaultInfo defaultInfo = new DefaultInfo(rasterFilePath);
        int colorBandIndex = defaultInfo.getColorBandIndex();

        if (colorBandIndex == -1) {
            return MIR_DataType.RGB;
        }

        if (defaultInfo.getLayerType() == MIR_AlgLayerType.MIR_ALGLAYERTYPE_LUTCOLOR) {
            return MIR_DataType.RGB;
        }

        try (MRRReaderInfoHandle readerInfoHandle = new MRRReaderInfoHandle(rasterFilePath)) {
            LongByReference nInfoHandle = readerInfoHandle.getHandle();
            SMIR_BandInfo bandInfo = getBandInfo(nInfoHandle, defaultInfo.getFieldIndex(), colorBandIndex);
            return MIR_DataType.type(bandInfo.nDataType);
        }
    }

    /**
     * Zero means success; any other code throws, with the library's text for it in the message.
     */
    public static void handleResult(int errorCode) {
        if (errorCode != 0) {
            throw new RuntimeException("MRR errorCode = " + errorCode + " errorMessage = [" + getErrorText(errorCode) + "]");
        }
    }

    private static void releaseHandle(LongByReference nHandle) {
        if (nHandle != null) {
            MRRLibrary.MIR_ReleaseHandle(nHandle);
        }
    }

    private static void releaseHandle(PointerByReference nHandle) {
        if (nHandle != null) {
            MRRLibrary.MIR_ReleaseHandle(nHandle);
        }
    }

    /**
     * Maps the type code the library writes into nType; nType starts at 0 before the call.
     */
    public static MIR_DataType getBandDataType(LongByReference nRasterHandle, int field, int band) {
        IntByReference nType = new IntByReference();

        MRRLibrary.MIR_GetBandDataType(nRasterHandle.getValue(), field, band, nType);

        return MIR_DataType.type(nType.getValue());
    }

    public static MIR_FieldType getFieldType(LongByReference nRasterHandle, int field) {
        IntByReference nType = new IntByReference();

        MRRLibrary.MIR_GetFieldType(nRasterHandle.getValue(), field, nType);

        return MIR_FieldType.type(nType.getValue());
    }

    /**
     * Opens and closes its own reader handle. fieldIndex is unboxed, so null throws
     * NullPointerException.
     */
    public static MIR_FieldType getFieldType(String rasterFilePath, Integer fieldIndex) {
        try (MRRReaderFileHandle readerHandle = new MRRReaderFileHandle(rasterFilePath)) {
            return getFieldType(readerHandle.getHandle(), fieldIndex);
        }
    }

    /**
     * Java has no unsigned byte.
     * The method converts a byte value to an integer ranging from 0 to 255.
     *
     * @param value a byte value
     * @return an converted integer representing an unsigned byte value
     */
    public static int toInt(byte value) {
        // The byte -1 (0xFF) widens to the int -1; the mask keeps only the low eight bits, giving
        // 255.
        int unsignedMask = 0XFF; // clears the upper bytes
        return value & unsignedMask;
    }

    /**
     * Colour channels map to Integer, while strings and packed colour formats map to String.
     * Complex and binary types throw UnsupportedOperationException. Any constant not listed falls
     * to "Double", and a null argument makes the switch throw NullPointerException.
     */
    public static String getDataType(MIR_DataType dataType) {
        switch (dataType) {
            case UNDEFINED:
                return "Undefined";
            case NULL:
                return "Null";
            case EMPTY:
                return "Empty";
            case BOOLEAN_INT8:
            case BOOLEAN_INT32:
                return "Boolean";
            case SIGNED_INT8:
            case UNSIGNED_INT8:
            case BIT1:
            case BIT2:
            case BIT4:
                return "Byte";
            case UNSIGNED_INT16:
            case SIGNED_INT16:
                return "Short";
            case UNSIGNED_INT32:
            case SIGNED_INT32:
                return "Integer";
            case UNSIGNED_INT64:
            case SIGNED_INT64:
                return "Long";
            case RED:
            case GREEN:
            case BLUE:
            case GREY:
            case ALPHA:
                return "Integer";
            case REAL4:
            case REAL2:
                return "Float";
            case STRING:
            case FIXED_STRING:
            case STRING_UTF8:
            case STRING_UTF16:
            case STRING_UTF32:
            case RGB:
            case BGR:
            case RGBA:
            case BGRA:
            case RED_ALPHA:
            case GREEN_ALPHA:
            case BLUE_ALPHA:
            case GREY_ALPHA:
                return "String";
            case COMPLEX_INT16:
            case COMPLEX_INT32:
            case COMPLEX_REAL4:
            case COMPLEX_REAL8:
            case BINARY_OBJECT:
            case FIXED_BINARY_OBJECT:
                throw new UnsupportedOperationException("Data Type: " + dataType);
            default:
                return "Double";
        }
    }

    /**
     * Opens an info handle, builds the raster info from it, and delegates to the overload below.
     */
    public static void validateFieldAndBand(String rasterFilePath, int field, int band) {
        try (MRRReaderInfoHandle readerInfoHandle = new MRRReaderInfoHandle(rasterFilePath)) {
            LongByReference nInfoHandle = readerInfoHandle.getHandle();
            MRRRasterInfo rasterInfo = MIRasterAPISupport.getRasterInfo(nInfoHandle);
            validateFieldAndBand(rasterInfo, field, band);
        }
    }

    /**
     * Matches each entry's stored index, not its position in the list. For fields indexed 0 and 1,
     * asking for field 2 throws "Invalid field index: 2, field size: 2".
     */
    public static void validateFieldAndBand(MRRRasterInfo rasterInfo, int field, int band) {
        List<FieldInfo> fieldInfos = rasterInfo.getFieldInfos();

        FieldInfo fieldInfo = fieldInfos.stream()
            .filter(v -> v.getIndex() == field)
            .findFirst()
            .orElseThrow(() -> new IndexOutOfBoundsException("Invalid field index: " + field + ", field size: " + fieldInfos.size()));

        List<BandInfo> bandInfos = fieldInfo.getBandInfos();
        // The found band is discarded; only whether it exists matters, and a missing band throws
        // IndexOutOfBoundsException.
        bandInfos.stream()
            .filter(v -> v.getBandIndex() == band)
            .findFirst()
            .orElseThrow(() -> new IndexOutOfBoundsException("Invalid band index: " + band + ", field[" + field + "], band size: " + bandInfos.size()));
    }
}
