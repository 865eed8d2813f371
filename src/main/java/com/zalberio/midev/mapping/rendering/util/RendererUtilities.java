/*
 * Static helpers for drawing graduated symbols, pie charts and bar charts. They turn a value into
 * a size through a graduation method, pick pie rotation and arc-offset factors from text-style
 * alignments, and fill caller-supplied rectangles for multiple and stacked bars. They also fill in
 * missing line and grid style settings, query per-column maxima from a layer's table, and split a
 * Shape into its subpaths. The bar helpers form a chain: getDeltaYForMultipleBarChart calls
 * getBarHeight, which calls calculateGraduationScaleFactor, and its result feeds the MIDDLE case
 * of prepareRectangleForMultipleBars. No state is shared between calls apart from the exponent
 * constant.
 */
package com.zalberio.midev.mapping.rendering.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.function.Function;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.mapping.IGraduatedSymbolLayer;
import com.zalberio.midev.mapping.MappingDataAccessUtilities;
import com.zalberio.midev.mapping.layers.bar.BarChartType;
import com.zalberio.midev.mapping.layers.bar.IBarLayer;
import com.zalberio.midev.mapping.layers.pie.IChartLayer;
import com.zalberio.midev.mapping.layers.pie.PieChartType;
import com.zalberio.midev.mapping.thematics.Category;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.InvalidStyleException;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.style.StyleUtilities;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasDefaults;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.unit.PaperLength;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RendererUtilities
{
    /**
     * Exponent applied to both value and base size in the SQUARE_ROOT method; because the two
     * powers are divided, a value equal to the base size still yields exactly 1.
     */
    private static final double GRADUATED_ROOT = .571d;

    /**
     * Not instantiable; every member is static.
     */
    private RendererUtilities()
    {

    }

    /**
     * Every method compares value against baseSize, so value == baseSize gives 1 (0 for LOGARITHM
     * when both are at or below 1). Out-of-range input yields 0 rather than an exception. A null
     * scalingMethod fails in the switch with a NullPointerException.
     */
    public static double calculateGraduationScaleFactor(GraduationMethod scalingMethod, double value, double baseSize)
    {
        switch (scalingMethod)
        {
            case CONSTANT:
                // Plain ratio, e.g. value 50 and baseSize 200 give 0.25; a negative value keeps
                // its sign here, while a non-positive baseSize gives 0.
                return Double.compare(baseSize, 0) <= 0 ? 0 : value / baseSize;

            case SQUARE_ROOT:
                // Negative values give 0 here, so signed bars must pass magnitudes (see
                // getBarHeight); e.g. value 16, baseSize 4 gives 4 raised to .571, about 2.21.
                return Double.compare(value, 0) < 0 || Double.compare(baseSize, 0) <= 0 ? 0 : Math.pow(value, GRADUATED_ROOT) / Math.pow(baseSize, GRADUATED_ROOT);

            case LOGARITHM:
                // Values at or below 1 give 0 because their log10 is zero or negative; e.g. value
                // 100, baseSize 1000 gives 2 / 3, about 0.67.
                return Double.compare(value, 1D) <= 0 ? 0 : Math.log10(value) / log10_positive(baseSize);

            default:
                throw new UnsupportedOperationException("UnknownScalingMethod: " + scalingMethod);
        }
    }

    /**
     * Clamps the argument to at least 1.1, so the LOGARITHM denominator is never zero or negative;
     * baseSize 1 becomes log10(1.1), about 0.041.
     */
    private static double log10_positive(double a)
    {
        return Math.log10(a > 1.1D ? a : 1.1D);
    }

    /**
     * LEFT and RIGHT fix the angle whatever the vertical alignment; the vertical alignment is
     * consulted only for CENTER.
     */
    public static double getRotationDegreeForHalfPie(HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment)
    {
        switch (horizontalAlignment)
        {
            case LEFT:
                return -90;

            case RIGHT:
                return 90;

            case CENTER:
                switch (verticalAlignment)
                {
                    case BOTTOM:
                    case MIDDLE:
                    case BASELINE:
                        return 0;
                    case TOP:
                        return 180;

                    default:
                        throw createUnsupportedOperationException(verticalAlignment);
                }

               default:
                   throw createUnsupportedOperationException(horizontalAlignment);
        }
    }

    /**
     * Only a FULL pie is shifted sideways, by a signed unit factor: LEFT +1, RIGHT -1, CENTER 0.
     * HALF returns 0 without reading the alignment, so a null alignment passes there.
     */
    public static double getArcCenterHorizontaAdjustmentFactor(HorizontalAlignment horizontalAlignment, PieChartType pieType)
    {
        switch (pieType)
        {
            case FULL:
                switch (horizontalAlignment)
                {
                    case LEFT:
                        return 1.0;
                    case RIGHT:
                        return -1.0;
                    case CENTER:
                        return 0.0;
                    default:
                        throw new UnsupportedOperationException(horizontalAlignment.name());
                }

            case HALF:
                return 0.0;

            default:
                throw new UnsupportedOperationException(pieType.name());
        }
    }

    /**
     * halign is read only for HALF pies. For FULL, BOTTOM/BASELINE give -1, MIDDLE 0 and TOP +1.
     */
    public static double getArcCenterVerticalAdjustmentFactor(VerticalAlignment verticalAlignment, PieChartType pieType, HorizontalAlignment halign)
    {
        switch (pieType)
        {
            case FULL:
                switch (verticalAlignment)
                {
                    case BOTTOM:
                    case BASELINE:
                        return -1.0;
                    case MIDDLE:
                        return 0.0;
                    case TOP:
                        return 1.0;
                    default:
                        throw new UnsupportedOperationException(verticalAlignment.name());
                }

            // A LEFT or RIGHT half pie uses the same -1/0/+1 as a full pie; a CENTER half pie
            // stays at 0 for BOTTOM/BASELINE and TOP but moves by 0.5 for MIDDLE.
            case HALF:
                switch (verticalAlignment)
                {
                    case BOTTOM:
                    case BASELINE:
                        switch (halign)
                        {
                            case CENTER:
                                return 0.0;
                            case LEFT:
                            case RIGHT:
                                return -1.0;
                            default:
                                throw new UnsupportedOperationException(halign.name());
                        }

                    case MIDDLE:
                        switch (halign)
                        {
                            case CENTER:
                                return 0.5;
                            case LEFT:
                            case RIGHT:
                                return 0.0;
                            default:
                                throw new UnsupportedOperationException(halign.name());
                        }

                    case TOP:
                        switch (halign)
                        {
                            case CENTER:
                                return 0.0;
                            case LEFT:
                            case RIGHT:
                                return 1.0;
                            default:
                                throw new UnsupportedOperationException(halign.name());
                        }

                    default:
                        throw new UnsupportedOperationException(verticalAlignment.name());
                }

            default:
                throw new UnsupportedOperationException(pieType.name());
        }
    }

    /**
     * Overloads build, but do not throw, the exception for an unexpected alignment constant;
     * callers throw the result.
     */
    private static UnsupportedOperationException createUnsupportedOperationException(HorizontalAlignment horizontalAlignment)
    {
        return new UnsupportedOperationException("Unknown HorizontalAlignment: " + horizontalAlignment);
    }

    private static UnsupportedOperationException createUnsupportedOperationException(VerticalAlignment verticalAlignment)
    {
        return new UnsupportedOperationException("Unknown VerticalAlignment: " + verticalAlignment );
    }

    /**
     * True as soon as one category's fill is not the IInterior.NONE instance (compared by
     * identity). An empty list gives false.
     */
    public static boolean isFillable(CategoryList categoryList)
    {
        for (Category category : categoryList)
        {
            if (category.getFill() != IInterior.NONE)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes into bounds the rectangle of bar idx out of nbColumns side-by-side bars. For CENTER
     * the bars stand vertically: width is split into columns and |height| is the bar length. For
     * LEFT and RIGHT the roles swap: width is split into rows of height width / nbColumns, and
     * |height| becomes the horizontal extent. The sign of height picks which side of the anchor
     * the bar occupies.
     */
    public static void prepareRectangleForMultipleBars(HorizontalAlignment horizAlign,
            VerticalAlignment vertAlign,
            DirectPosition anchor,
            double height,
            double width,
            double deltaY,
            int nbColumns,
            int idx,
            Rectangle2D bounds)
    {

        double anchorX = anchor.getX();
        double anchorY = anchor.getY();

        double x;
        double y;
        double h;
        double w;

        switch (horizAlign)
        {
            case LEFT:

                h = width / nbColumns;

                // A negative height starts the bar at anchorX + height so it ends at the anchor; a
                // positive one starts at the anchor. The absolute value below keeps the width
                // non-negative either way.
                x = (height < 0.0) ? anchorX + height : anchorX;

                w = Math.abs(height);

                switch (vertAlign)
                {
                    case BOTTOM:
                    case BASELINE:
                        // we subtract width because the height (which is actually
                        // a width) grows upward.
                        y = anchorY - width + idx * h;
                        break;

                    case MIDDLE:
                        // MIDDLE centres the whole band of rows on anchorY, each row then offset
                        // by idx row heights.
                        y = anchorY - 0.5 * width + idx * h;
                        break;

                    case TOP:
                        // TOP starts the first row at anchorY and stacks later rows in increasing
                        // y.
                        y = anchorY + idx * h;
                        break;

                    default:
                        throw createUnsupportedOperationException(vertAlign);
                }

                break;

            case RIGHT:

                h = width / nbColumns;

                // Mirror of LEFT: a positive height ends at the anchor (x = anchorX - height), a
                // negative one starts at it.
                x = (height < 0.0) ? anchorX : anchorX - height;

                w = Math.abs(height);

                switch (vertAlign)
                {
                    case BOTTOM:
                    case BASELINE:
                        y = anchorY - width + idx * h;
                        break;

                    case MIDDLE:
                        y = anchorY - 0.5 * width + idx * h;
                        break;

                    case TOP:
                        y = anchorY + idx * h;
                        break;

                    default:
                        throw createUnsupportedOperationException(vertAlign);
                }

                break;

            case CENTER:

                w = width / nbColumns;

                // Columns run left to right from anchorX - width/2. E.g. anchor (100, 50), width
                // 30, nbColumns 3, idx 1, height 20, BOTTOM gives w 10, x 95, y 30, i.e. rectangle
                // (95, 30, 10, 20).
                x = anchorX - 0.5 * width + idx * w;

                h = Math.abs(height);

                switch (vertAlign)
                {
                    case BOTTOM:
                    case BASELINE:
                        // Positive heights occupy anchorY - height to anchorY, and negative ones
                        // anchorY to anchorY + |height|, so both grow away from the same baseline.
                        y = (height < 0.0) ? anchorY : anchorY - height;
                        break;

                    case MIDDLE:
                        // deltaY comes from getDeltaYForMultipleBarChart and shifts the baseline
                        // so the set of bars is centred on the anchor.
                        y = (height < 0.0) ? anchorY - deltaY : anchorY - deltaY - height;
                        break;

                    case TOP:
                        // TOP reverses the BOTTOM layout: positive heights start at anchorY, and
                        // negative ones end there.
                        y = (height < 0.0) ? anchorY + height : anchorY;
                        break;

                    default:
                        throw createUnsupportedOperationException(vertAlign);
                }

                break;

            default:
                throw createUnsupportedOperationException(horizAlign);
        }

        // The caller's rectangle is overwritten; no new object is allocated, so one Rectangle2D
        // can be reused across bars.
        bounds.setRect(x, y, w, h);

    }

    /**
     * Computes one segment of a stacked bar. lastHeight is the total length of the segments
     * already placed, so each segment starts where the previous one ended. Unlike the multiple-bar
     * case, height is used as given, without taking its absolute value.
     */
    public static void prepareRectangleForStackedBars(HorizontalAlignment horizAlign,
            VerticalAlignment vertAlign,
            DirectPosition anchor,
            double height,
            double width,
            double lastHeight,
            double deltaY,
            Rectangle2D bounds)
    {

        double anchorX = anchor.getX();
        double anchorY = anchor.getY();

        double x;
        double y;
        double h;
        double w;

        switch (horizAlign)
        {
            case LEFT:

                // LEFT stacks grow rightward: each segment begins lastHeight past anchorX.
                x = anchorX + lastHeight;

                h = width;

                w = height;

                switch (vertAlign)
                {
                    case BOTTOM:
                    case BASELINE:
                        y = anchorY - width;
                        break;

                    case MIDDLE:
                        y = anchorY - 0.5 * width;
                        break;

                    case TOP:
                        y = anchorY;
                        break;

                    default:
                        throw createUnsupportedOperationException(vertAlign);
                }

                break;

            case RIGHT:

                // RIGHT stacks grow leftward: each segment ends lastHeight before anchorX.
                x = anchorX - height - lastHeight;

                h = width;

                w = height;

                switch (vertAlign)
                {
                    case BOTTOM:
                    case BASELINE:
                        y = anchorY - width;
                        break;

                    case MIDDLE:
                        y = anchorY - 0.5 * width;
                        break;

                    case TOP:
                        y = anchorY;
                        break;

                    default:
                        throw createUnsupportedOperationException(vertAlign);
                }

                break;

            case CENTER:

                // Vertical stack centred horizontally on the anchor. E.g. anchor (100, 50), width
                // 10, height 20, lastHeight 15, BOTTOM gives (95, 15, 10, 20), ending at y 35,
                // where the previous segment began.
                x = anchorX - 0.5 * width;

                w = width;

                h = height;

                switch (vertAlign)
                {
                    case BOTTOM:
                    case BASELINE:
                        y = anchorY - height - lastHeight;
                        break;

                    case MIDDLE:
                        // MIDDLE adds half of deltaY to the BOTTOM position before stacking.
                        y = anchorY + 0.5 * deltaY - height - lastHeight;
                        break;

                    case TOP:
                        // TOP stacks grow in increasing y from anchorY.
                        y = anchorY + lastHeight;
                        break;

                    default:
                        throw createUnsupportedOperationException(vertAlign);
                }

                break;

            default:
                throw createUnsupportedOperationException(horizAlign);
        }

        bounds.setRect(x, y, w, h);
    }

    /**
     * Computes each signed bar height with the MULTIPLE rules and returns the vertical offset that
     * centres the group. When isIndependentScale is true, maxAbsColumnValues must hold at least
     * values.length entries, since column i uses entry i as its base.
     */
    public static double getDeltaYForMultipleBarChart(GraduationMethod graduationMethod,
            double cgs,
            double sumAtSize,
            double[] values,
            boolean isIndependentScale,
            double[] maxAbsColumnValues)
    {

        // Seeds for the running maximum and minimum of the bar heights.
        double tempMax = Double.MIN_VALUE;

        double tempMin = Double.MAX_VALUE;

        int valueLenght = values.length;

        double sumAtSizeTemp = sumAtSize;

        for (int i = 0; i < valueLenght; i++)
        {
            // With independent scaling each column is sized against its own maximum absolute value
            // instead of the shared sumAtSize.
            if (isIndependentScale == true)
            {
                sumAtSizeTemp = maxAbsColumnValues[i];
            }

            // Heights are signed: negative values yield negative heights (see getBarHeight).
            double height = getBarHeight(BarChartType.MULTIPLE, graduationMethod, cgs, values[i], sumAtSizeTemp);

            tempMax = Math.max(tempMax, height);
            tempMin = Math.min(tempMin, height);
        }

        // With heights 20 and -10, the mixed-sign branch gives 0.5 * 30 - 20 = -5.
        double deltaY;

        if (tempMax < 0)
        {
            deltaY = -0.5 * tempMin;
        }
        else if (tempMin < 0)
        {
            // There are positive and negative values.
            // We want to verically center the bar on
            // the zero line.
            // tempMax : heigh of the highest positive value.
            // tempMin : depth of the lowest negative value.
            deltaY = (0.5 * (tempMax + Math.abs(tempMin))) - tempMax;
        }
        else
        {
            // All heights non-negative: e.g. heights 10 and 30 give -15, and in
            // prepareRectangleForMultipleBars the tallest bar then spans anchorY - 15 to anchorY +
            // 15.
            deltaY = -0.5 * tempMax;
        }

        return deltaY;
    }

    /**
     * Only MULTIPLE bars keep their sign: the magnitude is scaled and the sign restored, so a
     * negative bar mirrors the positive one. Other types pass the raw value, and SQUARE_ROOT and
     * LOGARITHM map negatives to 0. E.g. MULTIPLE, CONSTANT, size 40, value -25, valueAtHeight 100
     * gives -1 * 0.25 * 40 = -10.
     */
    public static double getBarHeight(BarChartType barType,
            GraduationMethod graduationMehod,
            double chartGrapicSize,
            double value,
            double valueAtHeight)
    {

        double heightMultiplicationFactor = 1;

        if (barType == BarChartType.MULTIPLE)
        {
            if (value < 0)
            {
                value = Math.abs(value);
                heightMultiplicationFactor = -1;
            }
        }

        double scaleFactor = RendererUtilities.calculateGraduationScaleFactor(graduationMehod, value, valueAtHeight);

        return heightMultiplicationFactor * scaleFactor * chartGrapicSize;
    }

    /**
     * Returns 1 unless scaling is requested and the layer scale is positive; e.g. layerScale 50000
     * at mapViewScale 25000 gives 2.
     */
    public static double getSizeScaleFactor(boolean useScale, double layerScale, double mapViewScale)
    {
        double sizeScalefactor = 1.0;
        if (useScale && layerScale > 0.0)
        {
            sizeScalefactor = layerScale / mapViewScale;
        }
        return sizeScalefactor;
    }

    /**
     * True only if negative symbols are switched on and the symbol is not the IPointStyle.NONE
     * instance (identity comparison).
     */
    public static boolean usingNegativeValues(IGraduatedSymbolLayer graduatedSymbolLayer)
    {
        return graduatedSymbolLayer.isNegativeSymbolVisible() && graduatedSymbolLayer.getNegativeSymbol() != IPointStyle.NONE;
    }

    /**
     * Same test as usingNegativeValues, applied to the positive symbol.
     */
    public static boolean usingPositiveValues(IGraduatedSymbolLayer graduatedSymbolLayer)
    {
        return graduatedSymbolLayer.isPositiveSymbolVisible() && graduatedSymbolLayer.getPositiveSymbol() != IPointStyle.NONE;
    }

    /**
     * Acts only on a line style with a non-zero pattern. A null, NONE, patternless or zero-pattern
     * style, or one whose resolved width fails verification, is returned as the same reference.
     * Otherwise a pen is built from the pattern, width and colour and merged with the original.
     */
    public static ILineStyle updateLineStyle(ILineStyle ls)
    {
        int pattern = 0;
        if((ls != null) && (ls != ILineStyle.NONE) && (ls.getPattern() != null))
        {
            pattern = ls.getPattern();
        }
        if(pattern != 0)
        {
            PaperLength width = ls.getWidth();
            Color color = ls.getColor();
            // The first rendition fills only the width and colour the style itself leaves null, so
            // the style's own values take precedence, and canvas defaults are the last resort.
            if(ls.size()>0)
            {
                ILineRendition rend = ls.get(0);
                if(rend != ILineRendition.NONE)
                {
                    if(width == null)
                    {
                        width = rend.getWidth();
                    }
                    if(color == null)
                    {
                        // The rendition's stroke must be a Color here, or the cast throws
                        // ClassCastException.
                        color = (Color)rend.getStroke();
                    }
                }
            }
            if(width == null)
            {
                width = CanvasDefaults.getDefaultWidth();
            }
            if(color == null)
            {
                color = CanvasDefaults.getDefaultColor();
            }
            boolean createPen = true;
            try
            {
                // An invalid width is not propagated; it only suppresses building the pen, leaving
                // ls as given.
                StyleUtilities.verifyPenWidth(width);
            }
            catch(InvalidStyleException ex)
            {
                createPen = false;
            }
            if(createPen)
            {
                ILineStyle updatedls = SimpleStyleFactory.createPen(pattern, width, color);
                // The merged result replaces ls, so the caller receives a different object when a
                // pen is built.
                ls = StyleMergeUtilities.merge(ls, updatedls);
            }
        }
        return ls;
    }

    /**
     * Dispatches on the style's type. Composite and area styles are updated in place and returned
     * as the same object; only a bare line style may come back replaced. Any other type, and null,
     * is returned unchanged.
     */
    public static IStyle updateStyle(IStyle style)
    {
        if (style instanceof ICompositeStyle)
        {
            ILineStyle ls;
            ls = ((ICompositeStyle)style).getLineStyle();
            // Line styles go through updateLineStyle, and the possibly new object is stored back,
            // since updateLineStyle may return a replacement.
            if(ls != null)
            {
                ls = RendererUtilities.updateLineStyle(ls);
                ((ICompositeStyle)style).setLineStyle(ls);
            }
            IAreaStyle as;
            as = ((ICompositeStyle)style).getAreaStyle();
            // The area border is treated like any line style, and the interior goes through
            // StyleUtilities.updateInterior; each result is written back.
            if(as != null)
            {
                if (as.getBorder() != null)
                {
                    ILineStyle border = as.getBorder();
                    border = RendererUtilities.updateLineStyle(border);
                    as.setBorder(border);
                }
                if(as.getInterior() != null)
                {
                    IInterior interior = as.getInterior();
                    interior = StyleUtilities.updateInterior(interior);
                    as.setInterior(interior);
                }
                ((ICompositeStyle)style).setAreaStyle(as);
            }
        }
        else if (style instanceof IAreaStyle)
        {
            // Same border and interior handling as the composite case, applied directly to a
            // stand-alone area style.
            IAreaStyle as = (IAreaStyle)style;
            if (as.getBorder() != null)
            {
                ILineStyle border = as.getBorder();
                border = RendererUtilities.updateLineStyle(border);
                as.setBorder(border);
            }
            if(as.getInterior() != null)
            {
                IInterior interior = as.getInterior();
                interior = StyleUtilities.updateInterior(interior);
                as.setInterior(interior);
            }
        }
        else if (style instanceof ILineStyle)
        {
            style = RendererUtilities.updateLineStyle((ILineStyle)style);
        }
        return style;
    }

    /**
     * Gives a grid style a black null colour and transparent nulls where these are unset; values
     * already set are kept. A composite style forwards its grid style through this same method.
     */
    public static IStyle updateGridStyle(IStyle style)
    {
        if (style instanceof ICompositeStyle)
        {
            IGridStyle gridStyle;
            gridStyle = ((ICompositeStyle)style).getGridStyle();
            if (gridStyle != null)
            {
                // The recursive call hits the IGridStyle branch, so defaults are applied once and
                // the result is written back.
                gridStyle = (IGridStyle)updateGridStyle(gridStyle);
                ((ICompositeStyle)style).setGridStyle(gridStyle);
            }
        }
        else if (style instanceof IGridStyle)
        {
            IGridStyle gridStyle = (IGridStyle)style;
            if (gridStyle.getNullColor() == null)
            {
                gridStyle.setNullColor(Color.BLACK);
            }
            if (gridStyle.isNullTransparent() == null)
            {
                gridStyle.setNullTransparent(Boolean.TRUE);
            }
            style = gridStyle;
        }
        return style;
    }

    /**
     * Only the null-transparency flag is defaulted here, taken from
     * CanvasSupport.DEFAULT_MRR_GRID_STYLE; the null colour is left as is. gridStyle must not be
     * null.
     */
    public static IGridStyle updateMRRGridStyle(IGridStyle gridStyle)
    {
        Boolean isNullTransparent = gridStyle.isNullTransparent();
        if (isNullTransparent == null)
        {
            gridStyle.setNullTransparent(CanvasSupport.DEFAULT_MRR_GRID_STYLE.isNullTransparent());
        }
        return gridStyle;
    }

    /**
     * Returns null unless the layer is a MULTIPLE bar chart with independent scaling. Otherwise it
     * runs a single query with one MAX(ABS(expr)) column per category. Entry i lines up with
     * category i, as getDeltaYForMultipleBarChart expects. Columns whose result is null stay at 0.
     */
    public static double[] getMaxAbsoluteColumnValuesAsNeeded(IBarLayer chartLayer)
    {

        // ensures there is a need to calculate the max values
        if (chartLayer.getChartType() != BarChartType.MULTIPLE)
        {
            return null;
        }
        if (chartLayer.isIndependentScale() == false)
        {
            return null;
        }

        double[] maxAbsColumnValues = new double[chartLayer.getCategoryList().size()];

        ITable table = chartLayer.getTable();

        // The resolver is bound to the layer's table so the category expressions resolve against
        // its columns.
        final ExpressionResolver resolver = new ExpressionResolver(
                Arrays.asList(
                        table
                )
        );

        List<ColumnSpecification> cols = new ArrayList<ColumnSpecification>();

        for (int i = 0; i < maxAbsColumnValues.length; i++)
        {
            // A fresh MAX(ABS(...)) tree is built for each category, using the first signature of
            // each function.
            IExpression maxExpr = ExpressionFactory.createFunctionExpression(Function.MAX.getSignatures()[0]);
            IExpression absExpr = ExpressionFactory.createFunctionExpression(Function.ABS.getSignatures()[0]);
            maxExpr.getChildren().add(absExpr);

            String exprStr = chartLayer.getCategoryList().get(i).getExpression();
            IExpression columnExpr = ExpressionFactory.createIdentifierExpression(exprStr);
            absExpr.getChildren().add(columnExpr);
            cols.add(new ColumnSpecification(resolver.resolve(maxExpr)));
        }

        MISqlSearch miSearch = MISqlSearch.search(cols);
        // The cursor is always disposed in the finally block below, even if reading a value
        // throws.
        ICursor cursor = table.search(miSearch, null);

        try
        {
            // Only the first returned row is read.
            if (cursor.hasNext())
            {
                IFeature feature = cursor.next();
                if (feature != null)
                {
                    for (int i = 0; i < maxAbsColumnValues.length; i++)
                    {
                        if (feature.isNull(i) == false)
                        {
                            maxAbsColumnValues[i] = feature.getDouble(i);
                        }
                    }
                }
            }
        }
        finally
        {
            cursor.dispose();
        }

        return maxAbsColumnValues;
    }

    /**
     * Calculate the maximum of sum of positive values for the table represented <code>chartLayer</code>.
     * Such as : 
     * <pre>
     * <code>
     * MAX(
     * ABS(<column_a>)+<column_a>+
     * ...+
     * ABS(<column_n>)+<column_n>
     * )/2
     * </code>
     * </pre>
     * 
     * @param chartLayer
     * @return double that represents the maximum of sum of positive values.
     */
    public static double calculateMaximumSumOfPositiveValues(IChartLayer chartLayer)
    {
        // MAX(
        // ABS(<column_a>)+<column_a>+
        // ...+
        // ABS(<column_n>)+<column_n>
        // )/2
        StringBuilder query = new StringBuilder("MAX(");
        // For categories A and B this builds "MAX(ABS(A)+A+ABS(B)+B". ABS(x)+x is 2x for positive
        // x and 0 otherwise, so each row sums twice its positive values.
        for (Category category : chartLayer.getCategoryList())
        {
            query.append("ABS(");
            query.append(category.getExpression());
            query.append(")+");
            query.append(category.getExpression());
            query.append("+");
        }
        // Drops the trailing "+" left by the last category before the closing parenthesis.
        query.deleteCharAt(query.length() - 1);
        query.append(")");
        // No spatial filter applies; the select list is parsed through the shared helper.
        final ISearch search = RendererUtilities.createSearch(query.toString());
        ICursor crs = chartLayer.getTable().search(search);
        // Stays 0 when the query returns no row.
        double max = 0;
        try
        {
            if (crs.hasNext())
            {
                IFeature feature = crs.next();
                // Halving undoes the doubling. E.g. a row with A 3 and B -2 gives (6 + 0) / 2 = 3.
                max = feature.getDouble(0) / 2;
            }
        }
        finally
        {
            crs.dispose();
        }
        return max;
    }

    /**
     * Search with a select list only and no where clause.
     */
    public static ISearch createSearch(String selectList)
    {
        return RendererUtilities.createSearch(selectList, null, null);
    }

    /**
     * The select list is wrapped in a full query only so MISqlParser can parse it. Only the
     * resulting select clause is kept, so the table name in the text never reaches the search.
     */
    public static ISearch createSearch(String selectList, String spatialExpression, Envelope view)
    {
        StringBuilder query = new StringBuilder("SELECT ").append(selectList).append(" FROM foo");
        IExpression whereClause = null;
        if (spatialExpression != null)
        {
            // A where clause is built only when a spatial expression is given; view is then passed
            // along with it.
            whereClause = MappingDataAccessUtilities.buildWhereClause(spatialExpression, view);
        }
        final MISqlParser sqlParser = MISqlParser.parseQuery(query.toString());
        return MISqlSearch.search(sqlParser.getSelectClause(), whereClause);
    }

    /**
     * Splits a shape into one GeneralPath per subpath, with no transform applied. A null shape
     * gives an empty list. Subpaths made only of moves, or of a move and a close, produce no path.
     * E.g. two closed rectangles in one shape yield two paths.
     */
    public static List<Shape> normalizeShape(Shape shape)
    {
        List<Shape> shapes = new ArrayList<Shape>();

        if (shape == null)
        {
            return shapes;
        }

        // Holds up to three coordinate pairs, the most any segment (a cubic) supplies.
        float[] current = new float[6];

        PathIterator iter = shape.getPathIterator(null);
        // Means no previous segment, so the first segment is never treated as following a move.
        int prevSegmentType = Integer.MIN_VALUE;
        float moveToX = 0f, moveToY = 0f;
        GeneralPath path = null;
        while (!iter.isDone())
        {
            int currentSegmentType = iter.currentSegment(current);

            switch (currentSegmentType)
            {
                case PathIterator.SEG_MOVETO:
                    // A move ends the current subpath unless it follows another move. For
                    // consecutive moves only the last point is kept.
                    if ((prevSegmentType != PathIterator.SEG_MOVETO) && (path != null))
                    {
                        shapes.add(path);
                        path = null;
                    }

                    moveToX = current[0];
                    moveToY = current[1];
                    break;

                case PathIterator.SEG_LINETO:
                    // A new path starts lazily at the first drawing segment after a move, from the
                    // stored move point. Later segments extend the current path.
                    if (prevSegmentType == PathIterator.SEG_MOVETO)
                    {
                        path = new GeneralPath();
                        path.moveTo(moveToX, moveToY);
                    }
                    path.lineTo(current[0], current[1]);
                    break;

                case PathIterator.SEG_QUADTO:
                    if (prevSegmentType == PathIterator.SEG_MOVETO)
                    {
                        path = new GeneralPath();
                        path.moveTo(moveToX, moveToY);
                    }
                    path.quadTo(current[0], current[1], current[2], current[3]);
                    break;

                case PathIterator.SEG_CUBICTO:
                    if (prevSegmentType == PathIterator.SEG_MOVETO)
                    {
                        path = new GeneralPath();
                        path.moveTo(moveToX, moveToY);
                    }
                    path.curveTo(current[0], current[1], current[2], current[3], current[4], current[5]);
                    break;

                case PathIterator.SEG_CLOSE:
                    // A close right after a move counts as another move, so an empty subpath adds
                    // nothing and the next drawing segment still opens a new path.
                    if (prevSegmentType == PathIterator.SEG_MOVETO)
                    {
                        currentSegmentType = PathIterator.SEG_MOVETO;
                    }
                    else if (prevSegmentType == PathIterator.SEG_CLOSE)
                    {
                        // do not repeat double 'SEG_CLOSE'
                    }
                    else
                    {
                        path.closePath();
                    }
                    break;
                default:
                    break;
            }

            // The previous segment type drives every decision above, including the rewritten type
            // from the close case.
            prevSegmentType = currentSegmentType;
            iter.next();
        }

        // The last subpath has no following move to flush it, so it is added here.
        if (path != null)
        {
            shapes.add(path);
        }

        return shapes;
    }

}
