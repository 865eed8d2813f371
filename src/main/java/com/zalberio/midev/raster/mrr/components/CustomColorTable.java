/*
 * Builds a user-defined colour ramp inside a native algorithm builder: a colour table holding the
 * given colours and a non-linear data transform that maps data values to positions in that table.
 * The constructor only checks the list sizes. All native work happens in setStyleInHandle, which
 * fills the table, binds the table and the transform to the colour component through
 * ComponentSupport, writes the break points, and finally sets colour and intensity interpolation
 * to nearest. ColorComponent calls this before applying its own interpolation, so the component's
 * interpolation takes effect over this one.
 */
package com.zalberio.midev.raster.mrr.components;

import com.zalberio.midev.raster.mrr.DataTransform;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MIR_DataColorTransformType;
import com.zalberio.midev.raster.mrr.jna.MIR_InterpolationMethod;
import com.zalberio.midev.raster.mrr.jna.MIR_StandardDataTransform;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.WString;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.util.List;
import java.util.Objects;

public class CustomColorTable implements IColorTable {

    /**
     * Both lists are stored as passed, not copied, so later changes to the caller's lists change
     * what setStyleInHandle writes and what equals compares.
     */
    private final List<Integer> m_colorList;
    private final List<Double> m_rangePoints;

    public CustomColorTable(List<Integer> colorList, List<Double> rangePoints) {
        if (colorList == null || colorList.isEmpty() ) {
            throw new IllegalArgumentException("Color list is empty");
        }
        if (rangePoints == null || rangePoints.isEmpty() ) {
            throw new IllegalArgumentException("Range list is empty");
        }
        // Range points are break values, with one more point than there are colours: three colours
        // need four points, and any other count throws.
        if (rangePoints.size() != (colorList.size() + 1) ) {
            throw new IllegalArgumentException("Range list should have one element more than color list. ");
        }
        this.m_colorList = colorList;
        this.m_rangePoints = rangePoints;
    }


    @Override
    public void setStyleInHandle(LongByReference nAlgBldHandle) {
        // Binding component support.
        final ComponentSupport componentSupport = new ComponentSupport(nAlgBldHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_COLOR);

        // Add colour table
        final IntByReference nTable = new IntByReference();
        final IntByReference nColor1 = new IntByReference(m_colorList.get(0));
        final IntByReference nColor2 = new IntByReference(m_colorList.get(m_colorList.size() - 1));
        final IntByReference nColorCount = new IntByReference(m_colorList.size());
        final IntByReference bInterpolateInHSLColorSpace = new IntByReference(0);
        // The table and transform names are fixed literals, so FindColorTable and
        // getTransformNameIndex look them up by the same name on every call.
        final String colorTableName = "LUT01";

        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_AddColorTable(nAlgBldHandle, new WString(colorTableName)));

        // Find the colour table index, set the first and last colours and
        // interpolate the remaining colours in RGB colour space.
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_FindColorTable(nAlgBldHandle, new WString(colorTableName), nTable));
        // MakeColorTable seeds the table from the first colour to the last; the loop below then
        // overwrites every entry with the exact listed colour, replacing the interpolated middle
        // entries.
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_MakeColorTable(nAlgBldHandle, nTable, nColor1, nColor2, nColorCount, bInterpolateInHSLColorSpace));

        for (int i = 0; i < m_colorList.size(); i++) {
            final Integer color = m_colorList.get(i);
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetColorTableColor(nAlgBldHandle, nTable, new IntByReference(i), new IntByReference(color)));
        }
        // set colour table in color component
        componentSupport.setComponentColorTableName(colorTableName);

        final String transformName = "Transform01";
        final DataTransform transform = new DataTransform(nAlgBldHandle);
        transform.addTransform(transformName);

        final int transformIndex = transform.getTransformNameIndex(transformName);
        final IntByReference nTransform = new IntByReference(transformIndex);
        // Marks the transform non-standard, passing the colour count, and then gives it the user
        // non-linear table colour type.
        transform.setTransformAtIndex(MIR_StandardDataTransform.MIR_SDT_NONSTANDARD, transformIndex, m_colorList.size() );
        transform.setColorTransformType(MIR_DataColorTransformType.MIR_DCTTYPE_UserNonLinearTable, transformIndex);
        // An IntByReference created without a value holds 0.
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetDataTransformInterpolateColor(nAlgBldHandle, nTransform, new IntByReference()));
        componentSupport.setComponentTransform(transformName);

        // The transform table has one slot per range point, that is, the colour count plus one.
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetDataTransformTableSize(nAlgBldHandle, nTransform, new IntByReference(this.m_rangePoints.size())));
        for (int nData = 0; nData <= this.m_rangePoints.size() - 1; nData++) {
            final double dValue = this.m_rangePoints.get(nData);
            // Each point's index is its position divided by the last colour index, and the final
            // point is pinned to 1. With three colours and points 10, 20, 30, 40, the indices are
            // 0, 0.5, 1.0 and 1, so both 30 and 40 map to the last colour.
            final double dIndex =  nData != this.m_rangePoints.size() - 1 ?  (double)nData / (m_colorList.size() - 1) :  1;

            // Set data transform index value
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetDataTransformIndex(nAlgBldHandle, nTransform, new IntByReference(nData), new DoubleByReference(dIndex)));
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetDataTransformValue(nAlgBldHandle, nTransform, new IntByReference(nData), new DoubleByReference(dValue)));

        }

        // Nearest interpolation keeps the colour bands crisp instead of blending them. The owning
        // ColorComponent sets its own colour interpolation, if it has one, after this.
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetAlgInterpForColor(nAlgBldHandle, new IntByReference(MIR_InterpolationMethod.Interp_Nearest.value())));
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetAlgFinalInterpForColor(nAlgBldHandle, new IntByReference(1)));

        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetAlgInterpForIntensity(nAlgBldHandle, new IntByReference(MIR_InterpolationMethod.Interp_Nearest.value())));
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetAlgFinalInterpForIntensity(nAlgBldHandle, new IntByReference(1)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomColorTable that = (CustomColorTable) o;
        return Objects.equals(m_colorList, that.m_colorList) && Objects.equals(m_rangePoints, that.m_rangePoints);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_colorList, m_rangePoints);
    }

    @Override
    public String toString() {
        return "CustomColorTable{" +
                "m_colorList=" + m_colorList +
                ", m_rangePoints=" + m_rangePoints +
                '}';
    }
}
