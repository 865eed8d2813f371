/*
 * Mirrors a native reclassification record for JNA: two fixed 255-char inline wide-character
 * buffers, ints, a one-byte flag and an inline colorInfo record. The constructor checks both
 * buffer lengths before storing them, because each array size is part of the native layout. The
 * nested colorInfo type follows the same pattern, with its own ByReference and ByValue forms.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ReclassInfo extends Structure {
    public char[] szClassLabel = new char[255];
    public int nClassValue;
    public char[] newClassName = new char[255];
    public int nNewClassVal;
    public byte bOutNullClass;
    /**
     * A plain Structure field, so the colour bytes and int sit inline at the end of this record
     * rather than behind a pointer.
     */
    public colorInfo newClassColor;

    public SMIR_ReclassInfo() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"szClassLabel", "nClassValue", "newClassName", "nNewClassVal", "bOutNullClass", "newClassColor"});
    }

    public SMIR_ReclassInfo(char[] szClassLabel, int nClassValue, char[] newClassName, int nNewClassVal, byte bOutNullClass, colorInfo newClassColor) {
        // A 254- or 256-element label throws IllegalArgumentException before any field is
        // assigned; the name buffer below must likewise hold exactly 255 chars.
        if ((szClassLabel.length != this.szClassLabel.length))
            throw new IllegalArgumentException("Wrong array size !");
        this.szClassLabel = szClassLabel;
        this.nClassValue = nClassValue;
        if ((newClassName.length != this.newClassName.length))
            throw new IllegalArgumentException("Wrong array size !");
        this.newClassName = newClassName;
        this.nNewClassVal = nNewClassVal;
        this.bOutNullClass = bOutNullClass;
        this.newClassColor = newClassColor;
    }


    public SMIR_ReclassInfo(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_ReclassInfo implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_ReclassInfo implements Structure.ByValue {
    }


    /**
     * Colour record of three single bytes followed by an int; JNA pads after the bytes so that the
     * int starts at its native alignment.
     */
    public static class colorInfo extends Structure {
        public byte redVal;
        public byte greenVal;
        public byte blueVal;
        public int RGBVal;

        public colorInfo() {
        }

        protected List<String> getFieldOrder() {
            return Arrays.asList(new String[]{"redVal", "greenVal", "blueVal", "RGBVal"});
        }

        public colorInfo(byte redVal, byte greenVal, byte blueVal, int RGBVal) {
            this.redVal = redVal;
            this.greenVal = greenVal;
            this.blueVal = blueVal;
            this.RGBVal = RGBVal;
        }


        public colorInfo(Pointer peer) {
            super(peer);
        }


        public static class ByReference extends SMIR_ReclassInfo.colorInfo implements Structure.ByReference {
        }

        public static class ByValue extends SMIR_ReclassInfo.colorInfo implements Structure.ByValue {
        }
    }
}
