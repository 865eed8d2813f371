/*
 * JNA structure for one classification entry: three floats (from, to and new grid value), a
 * 255-element wide-character class name, and an int colour. The five-argument constructor checks
 * the name length, and the Pointer constructor maps over existing native memory.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ClassificationInfo extends Structure {

    public float fFromVal;
    public float fToVal;
    public float fNewGridValue;
    /**
     * This buffer holds 255 elements, unlike the 256 in the other name buffers, and the
     * constructor demands exactly that length.
     */
    public char[] newClassName = new char[255];
    public int newClassColor;


    public SMIR_ClassificationInfo() {
        super();
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList("fFromVal",
                "fToVal",
                "fNewGridValue",
                "newClassName",
                "newClassColor");
    }

    /**
     * @param newClassName  must hold exactly 255 characters
     */
    public SMIR_ClassificationInfo(float fFromVal, float fToVal, float fNewGridValue, char[] newClassName, int newClassColor) {
        super();
        this.fFromVal = fFromVal;
        this.fToVal = fToVal;
        this.fNewGridValue = fNewGridValue;
        // The three floats are already assigned when this check runs. A 256-element name, the size
        // used by the other structures, throws IllegalArgumentException here.
        if (newClassName.length != this.newClassName.length) throw new IllegalArgumentException("Wrong array size !");
        this.newClassName = newClassName;
        this.newClassColor = newClassColor;
    }


    public SMIR_ClassificationInfo(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_ClassificationInfo implements Structure.ByReference { }
    public static class ByValue extends SMIR_ClassificationInfo implements Structure.ByValue { }
}
