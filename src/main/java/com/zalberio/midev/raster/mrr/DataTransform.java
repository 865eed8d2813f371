/*
 * Wraps a native algorithm-builder handle and works on its list of data transforms through
 * MRRLibrary. Each transform sits at an integer index and has a name, a standard transform kind
 * with a colour-break count, and a colour transform type. Most calls pass the native status code
 * to MRRUtilities.handleResult, but findTransformIndex turns any non-zero status into -1. Lookups
 * by name or by kind walk indices 0 to count-1 with one native call per index. The createIfAbsent
 * methods combine a lookup, an add, a second lookup by name and a set.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MIR_DataColorTransformType;
import com.zalberio.midev.raster.mrr.jna.MIR_StandardDataTransform;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import org.apache.commons.lang3.StringUtils;

public class DataTransform {
    /**
     * Passed unchanged to every native call. It is supplied by the caller and is neither opened
     * nor released here.
     */
    private final LongByReference m_algorithmHandle;

    public DataTransform(LongByReference algorithmHandle) {
        this.m_algorithmHandle = algorithmHandle;
    }


    /**
     * Valid indices for the other methods run from 0 to this count minus one.
     */
    public int getTransformCounts() {
        IntByReference transformCount = new IntByReference();
        MRRUtilities.handleResult(
                MRRLibrary.MIR_AlgBld_GetDataTransformCount(m_algorithmHandle, transformCount)
        );
        return transformCount.getValue();
    }


    /**
     * Asks the library directly instead of scanning names in Java. Any non-zero status, including
     * a name that does not exist, becomes -1 without going through handleResult.
     */
    public int findTransformIndex(String transformName) {
        IntByReference transformIndex = new IntByReference();
        int code = MRRLibrary.MIR_AlgBld_FindDataTransform(m_algorithmHandle, new WString(transformName), transformIndex);
        if (code != 0) {
            return -1;
        }
        return transformIndex.getValue();
    }

    /**
     * Sets the standard kind and the colour-break count together at the given index. The index is
     * passed to the library without a check here.
     */
    public void setTransformAtIndex(MIR_StandardDataTransform standardDataTransform,
                                    int transformIndex, int colorBreaks) {
        MRRUtilities.handleResult(
                MRRLibrary.MIR_AlgBld_SetDataTransform(
                        m_algorithmHandle,
                        new IntByReference(transformIndex),
                        new IntByReference(standardDataTransform.value()),
                        new IntByReference(colorBreaks)
                )
        );
    }


    /**
     * The library reports the kind and the colour breaks together. The breaks are thrown away, and
     * only the kind, converted by MIR_StandardDataTransform.type, is returned.
     */
    public MIR_StandardDataTransform getStandardTransformType(int transformIndex) {
        IntByReference colorBreaks = new IntByReference();
        IntByReference standardTransform = new IntByReference();

        MRRUtilities.handleResult(
                MRRLibrary.MIR_AlgBld_GetDataTransform(
                        m_algorithmHandle,
                        new IntByReference(transformIndex),
                        standardTransform,
                        colorBreaks
                )
        );

        MIR_StandardDataTransform standardDataTransform = MIR_StandardDataTransform.type(standardTransform.getValue());
        return standardDataTransform;
    }

    public MIR_DataColorTransformType getColorTransformType(int transformIndex) {
        IntByReference colorTransform = new IntByReference();

        MRRUtilities.handleResult(
                MRRLibrary.MIR_AlgBld_GetDataTransformType(
                        m_algorithmHandle,
                        new IntByReference(transformIndex),
                        colorTransform
                )
        );
        return MIR_DataColorTransformType.type(colorTransform.getValue());
    }

    public void setColorTransformType(MIR_DataColorTransformType colorTransformType, int transformIndex) {
        MRRUtilities.handleResult(
                MRRLibrary.MIR_AlgBld_SetDataTransformType(
                        m_algorithmHandle,
                        new IntByReference(transformIndex),
                        new IntByReference(colorTransformType.value())
                )
        );
    }


    public void addTransform(String transformName) {
        MRRUtilities.handleResult(
                MRRLibrary.MIR_AlgBld_AddDataTransform(
                        m_algorithmHandle,
                        new WString(transformName))
        );
    }


    public boolean isTransformExisting(String transformName) {
        return getTransformNameIndex(transformName) != -1;
    }


    /**
     * Makes one native name fetch per index, so the cost grows with the transform count. When
     * names repeat, the lowest matching index wins. Null or empty names never match, so searching
     * for "" always returns -1.
     */
    public int getTransformNameIndex(String transformName) {
        int transformCounts = getTransformCounts();
        boolean isFound = false;
        for (int i = 0; i < transformCounts; i++) {
            String name = getTransformName(i);
            if (StringUtils.isNotEmpty(name) && name.equals(transformName)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isStandardTransformExisting(MIR_StandardDataTransform transform) {
        return getStandardTransformIndex(transform) != -1;
    }


    /**
     * Returns the lowest index whose kind matches, or -1. Each step makes a native call through
     * getStandardTransformType.
     */
    public int getStandardTransformIndex(MIR_StandardDataTransform transform) {
        int transformCounts = getTransformCounts();
        boolean isFound = false;
        for (int i = 0; i < transformCounts; i++) {
            if (transform == getStandardTransformType(i)) {
                return i;
            }
        }
        return -1;
    }

    public String getTransformName(int transformIndex) {
        // try-with-resources closes the string handle after getString has produced the result, and
        // also when handleResult throws.
        try (PointerToStringHandle stringHandle = new PointerToStringHandle()) {
            MRRUtilities.handleResult(
                    MRRLibrary.MIR_AlgBld_GetDataTransformName(
                            m_algorithmHandle,
                            new IntByReference(transformIndex),
                            stringHandle.getNativeHandle()
                    )
            );
            return stringHandle.getString();
        }
    }


    /**
     * Returns null when no transform has this kind; otherwise returns the name at the first
     * matching index.
     */
    public String getTransformNameByStandardTransformType(MIR_StandardDataTransform transform) {
        int transformIndex = getStandardTransformIndex(transform);
        if (transformIndex != -1) {
            return getTransformName(transformIndex);
        }
        return null;
    }

    /**
     * Existence is judged by kind, not by name. If any transform already has this kind, nothing is
     * added, even when its name differs from transformName. addTransform gives back no index, so
     * the new entry is found again by name and then given this kind with zero colour breaks.
     */
    public void createIfAbsentTransform(MIR_StandardDataTransform standardDataTransform, String transformName) {
        String nameByStandardTransformType = getTransformNameByStandardTransformType(standardDataTransform);
        if (nameByStandardTransformType == null) {
            addTransform(transformName);
            int addedTransformIndex = findTransformIndex(transformName);
            setTransformAtIndex(standardDataTransform, addedTransformIndex, 0);
        }
    }

    /**
     * Existence is judged by name here. The colour type is set in both branches, so a transform
     * that already exists under this name has its colour type overwritten.
     */
    public void createIfAbsentTransform(MIR_DataColorTransformType colorTransformType, String transformName) {
        int transformIndex = findTransformIndex(transformName);
        if (transformIndex == -1) {
            addTransform(transformName);
            transformIndex = findTransformIndex(transformName);
        }
        setColorTransformType(colorTransformType, transformIndex);
    }
}
