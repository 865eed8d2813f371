package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPaint;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.IVectorSymbol;
import com.zalberio.midev.style.SymbolPaint;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ISeries;

import java.awt.Color;
import java.util.Arrays;

/**
 * MXJStyleSpreader
 *
 * This utility class provides the ability to "spread" between styles.
 */
public final class MXJStyleSpreader
{

 // ------------------------------------------------------------------------
 // public constructors


    /**
     * Initializes a new instance of the MXJStyleSpreader class with default
     * graduation method.
     */
    public MXJStyleSpreader(){
        // With no argument, numeric properties are graduated by the CONSTANT method.
        this(GraduationMethod.CONSTANT);
    }


    /**
     * Initializes a new instance of the MXJStyleSpreader class.
     *
     * @param graduationMethod The graduation method.
     */
    public MXJStyleSpreader(final GraduationMethod graduationMethod){
        super();
        m_graduationMethod = graduationMethod;
    }


 // ------------------------------------------------------------------------
 // public methods


    /**
     * Spreads two styles into a number of in between styles. This is
     * typically used to create a ramp of continuous styles for the ranges in
     * a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between styles, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     *
     * @exception UnsupportedOperationException If styles types are not
     *            supported or styles are not of the same type.
     */
    public IStyle[] spread(
        final IStyle start,
        final IStyle end,
        final int    numberOfValues){

        final IStyle[] results;
        // The type checks are ordered, so a style implementing more than one style interface is
        // dispatched by the first match. The end style must match that same interface.
        if (start != null && end != null){
            if (start instanceof IPointStyle){
                if (end instanceof IPointStyle){
                    results = this.spread(
                        (IPointStyle)start, (IPointStyle)end, numberOfValues);
                }
                else{
                    throw new UnsupportedOperationException(
                        "Styles are not of the same type.");
                }
            }
            else if (start instanceof ILineStyle){
                if (end instanceof ILineStyle){
                    results = this.spread(
                        (ILineStyle)start, (ILineStyle)end, numberOfValues);
                }
                else{
                    throw new UnsupportedOperationException(
                        "Styles are not of the same type.");
                }
            }
            else if (start instanceof IAreaStyle){
                if (end instanceof IAreaStyle){
                    results = this.spread(
                        (IAreaStyle)start, (IAreaStyle)end, numberOfValues);
                }
                else{
                    throw new UnsupportedOperationException(
                        "Styles are not of the same type.");
                }
            }
            else if (start instanceof ITextStyle){
                if (end instanceof ITextStyle){
                    results = this.spread(
                        (ITextStyle)start, (ITextStyle)end, numberOfValues);
                }
                else{
                    throw new UnsupportedOperationException(
                        "Styles are not of the same type.");
                }
            }
            else if (start instanceof ICompositeStyle){
                if (end instanceof ICompositeStyle) {
                    results = this.spread(
                        (ICompositeStyle)start, (ICompositeStyle)end, numberOfValues);
                }
                else {
                    throw new UnsupportedOperationException(
                        "Styles are not of the same type.");
                }
            }
            else{
                throw new UnsupportedOperationException(
                    "Unknown style type.");
            }
        }
        else{
            // When one style is null, no type checking happens and the non-null style is repeated
            // in every slot as the same shared instance.
            results = new IStyle[numberOfValues];
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two point styles into a number of in between point styles. This
     * is ordinarily used to create a ramp of continuous point styles for the
     * ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between point styles, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     *
     * @exception UnsupportedOperationException If point styles or symbols are
     *            not of the same or supported types, or point styles contain
     *            more than 1 symbol.
     */
    public IPointStyle[] spread(
        final IPointStyle start,
        final IPointStyle end,
        final int         numberOfValues){

        final IPointStyle[] results = new IPointStyle[numberOfValues];

        if (start != null && end != null){
            // Only single-symbol styles can be spread. A style holding several symbols throws,
            // even when the other side also has several.
            if (start.size() == 1 && end.size() == 1){
                final ISymbol startSymbol = start.get(0);
                final ISymbol endSymbol = end.get(0);

                final ISymbol[] symbols;
                // Both symbols must share a concrete kind. A font symbol paired with a vector
                // symbol throws before anything is built.
                if (startSymbol instanceof IFontSymbol){
                    if (endSymbol instanceof IFontSymbol){
                        symbols = this.spread(
                            (IFontSymbol)startSymbol, (IFontSymbol)endSymbol, numberOfValues);
                    }
                    else{
                        throw new UnsupportedOperationException(
                            "Symbols are not of the same type.");
                    }
                }
                else if (startSymbol instanceof IVectorSymbol){
                    if (endSymbol instanceof IVectorSymbol){
                        symbols = this.spread(
                            (IVectorSymbol)startSymbol,
                            (IVectorSymbol)endSymbol,
                            numberOfValues);
                    }
                    else{
                        throw new UnsupportedOperationException(
                            "Symbols are not of the same type.");
                    }
                }
                else{
                    throw new UnsupportedOperationException(
                        "Unknown symbol type.");
                }

                // Index 0 and the last index are plain copies of the endpoints, not spread values.
                // Only the in-between slots take the spread symbol, which replaces the single
                // symbol in a copy of start. With numberOfValues of 2 the loop body never runs.
                results[0] = start.getCopy();
                for (int i = 1; i < numberOfValues - 1; i ++){
                    results[i] = start.getCopy();
                    results[i].set(0, symbols[i]);
                }
                // With numberOfValues of 1 this overwrites slot 0, so the result is a copy of end
                // rather than start. With 0 or fewer, the array creation above has already failed
                // or this index is out of range.
                results[numberOfValues-1] = end.getCopy();
            }
            else{
                throw new UnsupportedOperationException(
                    "Multipass styles unsupported.");
            }
        }
        else{
            // If either endpoint is null, every slot refers to the same non-null instance, without
            // copying it. If both are null, the array is all nulls. The same holds for every
            // overload in this class.
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two line styles into a number of in between line styles. This
     * is ordinarily used to create a ramp of continuous line styles for the
     * ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between line styles, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     *
     * @exception UnsupportedOperationException If line styles are not of the
     *            same type or are greater than 1 pass.
     */
    public ILineStyle[] spread(
        final ILineStyle start,
        final ILineStyle end,
        final int        numberOfValues){

        final ILineStyle[] results = new ILineStyle[numberOfValues];

        if (start != null && end != null){
            // Line styles are spread one rendition deep. Multi-rendition line styles are rejected,
            // matching the point and interior rules.
            if (start.size() == 1 && end.size() == 1){
                final ILineRendition startRendition  = start.get(0);
                final ILineRendition endRendition    = end.get(0);

                final ILineRendition[] renditions = this.spread(
                    startRendition, endRendition, numberOfValues);

                results[0] = start.getCopy();
                for (int i = 1; i < numberOfValues - 1; i ++){
                    results[i] = start.getCopy();
                    results[i].set(0, renditions[i]);
                }
                results[numberOfValues - 1] = end.getCopy();
            }
            else{
                throw new UnsupportedOperationException(
                    "Multipass styles unsupported.");
            }
        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two area styles into a number of in between area styles. This
     * is ordinarily used to create a ramp of continuous area styles for the
     * ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between area styles, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public IAreaStyle[] spread(
        final IAreaStyle start,
        final IAreaStyle end,
        final int        numberOfValues){

        final IAreaStyle[] results = new IAreaStyle[numberOfValues];

        if (start != null && end != null){
            // An area is spread as two independent ramps, interior and border. A null interior or
            // border on either side leaves that part uninterpolated, repeating the non-null one.
            final IInterior startInterior = start.getInterior();
            final IInterior endInterior   = end.getInterior();

            final ILineStyle startBorder = start.getBorder();
            final ILineStyle endBorder = end.getBorder();

            final IInterior[] interiors = this.spread(
                startInterior, endInterior, numberOfValues);

            final ILineStyle[] borders = this.spread(
                startBorder, endBorder, numberOfValues);

            results[0] = start.getCopy();
            for (int i = 1; i < numberOfValues - 1; i ++){
                // A middle area starts as a copy of start, so any attribute other than interior
                // and border always comes from start.
                results[i] = start.getCopy();
                results[i].setInterior(interiors[i]);
                results[i].setBorder(borders[i]);
            }
            results[numberOfValues - 1] = end.getCopy();
        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two text styles into a number of in between text styles. This
     * is ordinarily used to create a ramp of continuous text styles for the
     * ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between text styles, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public ITextStyle[] spread(
        final ITextStyle start,
        final ITextStyle end,
        final int        numberOfValues){

        final ITextStyle[] results = new ITextStyle[numberOfValues];

        if (start != null && end != null){
            final IFont startFont   = start.getFont();
            final IFont endFont     = end.getFont();

            final IFont[] fonts = this.spread(
                startFont, endFont, numberOfValues);

            results[0] = start.getCopy();
            for (int i = 1; i < numberOfValues - 1; i ++){
                results[i] = start.getCopy();
                results[i].setFont(fonts[i]);
            }
            results[numberOfValues - 1] = end.getCopy();

        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two composite styles into a number of in between composite
     * styles. This is ordinarily used to create a ramp of continuous
     * composite styles for the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between composite styles, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public ICompositeStyle[] spread(
        final ICompositeStyle start,
        final ICompositeStyle end,
        final int        numberOfValues){

        final ICompositeStyle[] results = new ICompositeStyle[numberOfValues];

        if (start != null && end != null){
            // Each part of a composite is spread independently. A null part on one side fills that
            // part's ramp with the other side's value, shared across all slots. A mismatch in any
            // part throws for the whole composite.
            final IPointStyle startPoint    = start.getPointStyle();
            final IPointStyle endPoint      = end.getPointStyle();

            final ILineStyle startLine      = start.getLineStyle();
            final ILineStyle endLine        = end.getLineStyle();

            final IAreaStyle startArea      = start.getAreaStyle();
            final IAreaStyle endArea        = end.getAreaStyle();

            final ITextStyle startText      = start.getTextStyle();
            final ITextStyle endText        = end.getTextStyle();


            final IPointStyle[] points = this.spread(
                startPoint, endPoint, numberOfValues);

            final ILineStyle[] lines = this.spread(
                startLine, endLine, numberOfValues);

            final IAreaStyle[] areas = this.spread(
                startArea, endArea, numberOfValues);

            final ITextStyle[] texts = this.spread(
                startText, endText, numberOfValues);


            results[0] = start.getCopy();

            for (int i = 1; i < numberOfValues - 1; i ++){
                // Each middle composite is a fresh copy of start whose four parts are all
                // replaced. Parts that were null in both ends become null here.
                final ICompositeStyle result = start.getCopy();

                result.setPointStyle(points[i]);
                result.setLineStyle(lines[i]);
                result.setAreaStyle(areas[i]);
                result.setTextStyle(texts[i]);

                results[i] = result;
            }

            results[numberOfValues - 1] = end.getCopy();

        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two vector symbols into a number of in between vector symbols.
     * This is ordinarily used to create a ramp of continuous vector symbols
     * for the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between vector symbols, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public IVectorSymbol[] spread(
        final IVectorSymbol start,
        final IVectorSymbol end,
        final int           numberOfValues){

        final IVectorSymbol[] results = new IVectorSymbol[numberOfValues];

        if (start != null && end != null){
            // A vector symbol is spread only through its area style. Every other property of the
            // symbol in between comes from start.
            final IAreaStyle startStyle = start.getAreaStyle();
            final IAreaStyle endStyle   = end.getAreaStyle();

            final IAreaStyle[] styles = this.spread(
                startStyle, endStyle, numberOfValues);

            results[0] = start.getCopy();
            for(int i = 1; i < numberOfValues - 1; i ++){
                results[i] = start.getCopy();
                results[i].setAreaStyle(styles[i]);
            }
            results[numberOfValues - 1] = end.getCopy();
        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two font symbols into a number of in between font symbols.
     * This is ordinarily used to create a ramp of continuous font symbols for
     * the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between font symbols, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public IFontSymbol[] spread(
        final IFontSymbol start,
        final IFontSymbol end,
        final int         numberOfValues){

        final IFontSymbol[] results = new IFontSymbol[numberOfValues];

        if (start != null && end != null){
            // A font symbol is spread only through its font. All other symbol properties in the
            // middle slots are those of start.
            final IFont startFont = start.getFont();
            final IFont endFont   = end.getFont();

            final IFont[] fonts = this.spread(
                startFont, endFont, numberOfValues);

            results[0] = start.getCopy();
            for (int i = 1; i < numberOfValues - 1; i ++){
                results[i] = start.getCopy();
                results[i].setFont(fonts[i]);
            }
            results[numberOfValues - 1] = end.getCopy();
        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two IFont into an array of IFont. This is ordinarily used to
     * create a ramp of continuous IFont for the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between fonts, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public IFont[] spread(
        final IFont start,
        final IFont end,
        final int   numberOfValues){

        final IFont[] results = new IFont[numberOfValues];

        if (start != null && end != null){
            // All five attribute arrays are computed up front, so a mismatch in any one of them
            // aborts the whole spread before any result is built.
            final Object[] paints = this.spreadPaint(
                start.getPaint(), end.getPaint(), numberOfValues);
            final Number[] opacities = this.spread(
                start.getOpacity(), end.getOpacity(), numberOfValues);

            final Object[] effectPaints = this.spreadPaint(
                start.getEffectPaint(), end.getEffectPaint(), numberOfValues);
            final Number[] effectOpacities = this.spread(
                start.getEffectOpacity(), end.getEffectOpacity(), numberOfValues);

            // Sizes must share one paper unit. Otherwise the PaperLength spread throws
            // UnsupportedOperationException.
            final PaperLength[] sizes = this.spread(
                start.getSize(), end.getSize(), numberOfValues);

            // Every in-between font starts as a copy of start, and only paint, effect paint,
            // opacities and size are overwritten. Any other font attribute, such as the family,
            // comes from start for every index except the last.
            results[0] = start.getCopy();
            for (int i = 1; i < numberOfValues - 1; i ++){
                results[i] = start.getCopy();

                // The paint array holds Color or IPaint instances, as produced by spreadPaint. A
                // null entry, which occurs only when both paints are null, falls through to the
                // IPaint overload as a null IPaint.
                if (paints[i] instanceof Color){
                    results[i].setPaint((Color)paints[i]);
                }
                else{
                    results[i].setPaint((IPaint)paints[i]);
                }

                if (effectPaints[i] instanceof Color){
                    results[i].setEffectPaint((Color)effectPaints[i]);
                }
                else{
                    results[i].setEffectPaint((IPaint)effectPaints[i]);
                }

                results[i].setOpacity(opacities[i]);
                results[i].setEffectOpacity(effectOpacities[i]);

                results[i].setSize(sizes[i]);
            }

            results[numberOfValues-1] = end.getCopy();
        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two paper lengths. This is ordinarily used to create a ramp of
     * continuous paper lengths for the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between paper lengths, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    private PaperLength[] spread(
        final PaperLength start,
        final PaperLength end,
        final int         numberOfValues){

        PaperLength[] results = new PaperLength[numberOfValues];

        if (start != null && end != null){
            final PaperUnit unit = start.getUnit();
            // Units are compared by identity, so two lengths in different units throw even when
            // they describe the same physical size. No conversion is attempted.
            if (end.getUnit() == unit) {
                final double fromSize = start.getValue();
                final double toSize = end.getValue();

                // The lengths are spread as plain doubles through the graduation method and then
                // rebuilt with the start unit. That is only meaningful because the unit check
                // above made both ends share one unit. For example, 8 and 12 points over 3 values
                // give 8, 10, 12 points under a constant method, if that method is linear.
                final Number[] temp = this.spread(Double.valueOf(fromSize), Double.valueOf(toSize), numberOfValues);

                // The loop walks temp rather than results. This assumes the number spread always
                // returns exactly numberOfValues entries, which it does since it sizes its own
                // array from that argument.
                for (int i = 0; i < temp.length; i++) {
                    results[i] = new PaperLength(temp[i].doubleValue(), unit);
                }
            }else{
                throw new UnsupportedOperationException("Font size are not in the same unit.");
            }
        }else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two ILineRendition. This is ordinarily used to create a ramp
     * of continuous ILineRendition for the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between renditions, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public ILineRendition[] spread(
        final ILineRendition start,
        final ILineRendition end,
        final int            numberOfValues){

        final ILineRendition[] results = new ILineRendition[numberOfValues];

        if (start != null && end != null){
            // The stroke goes through spreadPaint because it may be either a Color or an IPaint.
            // The Color or IPaint branch below must match what spreadPaint returns.
            final Object[] paints   = this.spreadPaint(
                start.getStroke(), end.getStroke(), numberOfValues);
            final Number[] opacities    = this.spread(
                start.getOpacity(), end.getOpacity(), numberOfValues);

            results[0] = start.getCopy();
            for (int i = 1; i < numberOfValues - 1; i ++){
                results[i] = start.getCopy();

                if (paints[i] instanceof Color){
                    results[i].setStroke((Color)paints[i]);
                }
                else{
                    results[i].setStroke((IPaint)paints[i]);
                }

                results[i].setOpacity(opacities[i]);
            }
            results[numberOfValues-1] = end.getCopy();
        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two interiors. This is ordinarily used to create a ramp of
     * continuous interiors for the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between interiors, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     *
     * @exception UnsupportedOperationException If interior is not of the
     *            same types or is greater than 1 pass.
     */
    public IInterior[] spread(
        final IInterior start,
        final IInterior end,
        final int       numberOfValues){

        final IInterior[] results = new IInterior[numberOfValues];

        if (start != null && end != null){
            // Only single-fill interiors are spread. An interior whose size is not exactly 1
            // throws, even if both sides match.
            if (start.size() == 1 && end.size() == 1){
                final IFillRendition startFill  = start.get(0);
                final IFillRendition endFill    = end.get(0);

                final IFillRendition[] fills = this.spread(
                    startFill, endFill, numberOfValues);

                results[0] = start.getCopy();
                for (int i = 1; i < numberOfValues - 1; i ++){
                    results[i] = start.getCopy();
                    results[i].set(0, fills[i]);
                }
                results[numberOfValues - 1] = end.getCopy();
            }

            else{
                throw new UnsupportedOperationException(
                    "Multipass styles unsupported.");
            }
        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two fill renditions. This is ordinarily used to create a ramp
     * of continuous fill renditions for the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between fill renditions, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public IFillRendition[] spread(
        final IFillRendition start,
        final IFillRendition end,
        final int            numberOfValues){

        final IFillRendition[] results = new IFillRendition[numberOfValues];

        if (start != null && end != null){
            // The fill may be a Color or an IPaint, and mixed types throw in spreadPaint before
            // any copy is made.
            final Object[] fills    = this.spreadPaint(
                start.getFill(), end.getFill(), numberOfValues);
            final Number[] opacities    = this.spread(
                start.getOpacity(), end.getOpacity(), numberOfValues);

            results[0] = start.getCopy();
            for (int i = 1; i < numberOfValues - 1; i ++){
                results[i] = start.getCopy();

                if (fills[i] instanceof Color){
                    results[i].setFill((Color)fills[i]);
                }
                else{
                    results[i].setFill((IPaint)fills[i]);
                }

                results[i].setOpacity(opacities[i]);
            }
            results[numberOfValues - 1] = end.getCopy();
        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two paints. The type of paint is determined dynamically. This
     * is ordinarily used to create a ramp of continuous paints for the ranges
     * in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between paints, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     *
     * @exception UnsupportedOperationException If paint types are not
     *            supported or are not of the same type.
     */
    public Object[] spreadPaint(
        final Object start,
        final Object end,
        final int    numberOfValues){

        final Object[] results;

        if (start != null && end != null){
            // Color is checked first because it is not an IPaint. The result array keeps either
            // Color or IPaint elements, and callers tell them apart with instanceof before
            // choosing a setter.
            if (start instanceof Color){
                if (end instanceof Color){
                    results = this.spread(
                        (Color)start, (Color)end, numberOfValues);
                }
                else{
                    throw new UnsupportedOperationException(
                        "Paints are not of the same type.");
                }
            }
            else if (start instanceof IPaint){
                if (end instanceof IPaint){
                    results = this.spread(
                        (IPaint)start, (IPaint)end, numberOfValues);
                }
                else{
                    throw new UnsupportedOperationException(
                        "Paints are not of the same type.");
                }
            }
            else{
                throw new UnsupportedOperationException(
                    "Unknown paint type.");
            }
        }
        else{
            // When one side is null, every slot holds the other raw paint object, or null when
            // both are null. No type check is made in that case.
            results = new Object[numberOfValues];
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two paints into a number of in between paints. This is
     * ordinarily used to create a ramp of continuous paints for the ranges in
     * a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between paints, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     *
     * @exception UnsupportedOperationException If paints are not of the same
     *            type or are not supported type.
     */
    public IPaint[] spread(
        final IPaint start,
        final IPaint end,
        final int    numberOfValues){

        final IPaint[] results;

        if (start != null && end != null) {
            // SymbolPaint is the only IPaint variant that can be spread. Any other IPaint throws,
            // even when start and end are of the same type.
            if (start instanceof SymbolPaint) {
                if (end instanceof SymbolPaint) {
                    results = this.spread(
                        (SymbolPaint)start, (SymbolPaint)end, numberOfValues);
                }
                else {
                    throw new UnsupportedOperationException(
                        "Paints are not of the same type.");
                }
            }
            else{
                throw new UnsupportedOperationException(
                    "Unknown paint type.");
            }
        }
        else{
            results = new IPaint[numberOfValues];
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two symbol paints into a number of in between symbol paints.
     * This is a specialization of the <tt>spread(IPaint, IPaint,
     * int)</tt> method. This is ordinarily used to create a ramp of
     * continuous symbol paints for the ranges in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between symbol paints, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public SymbolPaint[] spread(
        final SymbolPaint start,
        final SymbolPaint end,
        final int         numberOfValues){

        final SymbolPaint[] results = new SymbolPaint[numberOfValues];

        if (start != null && end != null) {
            // The point styles inside the paints are spread recursively. A multipass or mismatched
            // symbol inside either paint therefore surfaces here as the point-style
            // UnsupportedOperationException.
            final IPointStyle[] styles = this.spread(
                start.getPointStyle(), end.getPointStyle(), numberOfValues);

            // The two endpoints are stored as the given instances, not copies. This differs from
            // the other spread overloads, which call getCopy, so changing an end entry here also
            // changes the caller's paint.
            results[0] = start;
            for (int i = 1; i < numberOfValues - 1; i ++){
                // Every in-between paint takes the tile dimension of start. The tile dimension is
                // never interpolated, and the end's tile dimension only appears in the final
                // element.
                results[i] = new SymbolPaint(styles[i], start.getTileDimension());
            }

            results[numberOfValues - 1] = end;
        }
        else {
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


    /**
     * Spreads two colors into a number of in between colors. This is
     * ordinarily used to create a ramp of continuous colors for the ranges in
     * a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between colors, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     */
    public Color[] spread(
        final Color start,
        final Color end,
        final int   numberOfValues){

        final Color[] results = new Color[numberOfValues];

        if (start != null && end != null){
            // The color series is indexed from 0 to numberOfValues - 1 inclusive, so it must be
            // built with the same count. Otherwise the last index would not line up with end.
            final ISeries<Color> series = new LinearRGBColorSpreader(
                start, end, numberOfValues);

            for (int i = 0; i < numberOfValues; i ++){
                results[i] = series.get(i);
            }

        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;
    }


    /**
     * Spreads two numbers into a number of in between numbers. This is
     * ordinarily used to create a ramp of continuous numbers for the ranges
     * in a thematic map.
     *
     * @param start The starting value of this range.
     * @param end The ending value of this range.
     * @param numberOfValues The number of values to return, including
     *        <tt>START</tt> and <tt>END</tt>. A number greater than two
     *        represents <tt>START</tt>, <tt>END</tt> and the number of values
     *        in between. A number of two represents just <tt>START</tt> and
     *        <tt>END</tt>.
     *
     * @return An array of <em>N</em> in between numbers, including
     *         <tt>START</tt> and <tt>END</tt>, where <em>N</em> is the
     *         parameter named <tt>NUMBER_OF_VALUES</tt>.
     *
     * @exception UnsupportedOperationException If graduation method is
     *            currently not supported.
     */
    public Number[] spread(
        final Number start,
        final Number end,
        final int    numberOfValues){

        final Number[] results = new Number[numberOfValues];

        if (start != null && end != null){
            final ISizeSpreader spreader;
            // The graduation method is fixed per spreader instance, so every numeric property in
            // one ramp is graduated the same way. That covers opacities, effect opacities and font
            // sizes, since they all route through this method. A null method makes this switch
            // throw NullPointerException instead of reaching the default branch.
            switch (m_graduationMethod){
            case CONSTANT:
                // Both ends are reduced to doubles, so Integer, Float and other Number subclasses
                // are treated alike. The results are whatever Number values the size spreader
                // yields, not the caller's original type.
                spreader =
                    new ConstantSizeSpreader(
                        start.doubleValue(),
                        end.doubleValue(),
                        numberOfValues);
                break;

            case LOGARITHM:
                spreader =
                    new LogSizeSpreader(
                        start.doubleValue(),
                        end.doubleValue(),
                        numberOfValues);
                break;

            case SQUARE_ROOT:
                spreader =
                    new SquareRootSizeSpreader(
                        start.doubleValue(),
                        end.doubleValue(),
                        numberOfValues);
                break;

            default:
                throw new UnsupportedOperationException(
                    m_graduationMethod.toString());
            }

            // Every index from 0 to numberOfValues - 1 comes from the spreader, so the endpoints
            // come from it as well and are not forced to equal start and end here. Which values
            // lie in between depends on the graduation method chosen at construction.
            for (int i = 0; i < numberOfValues; i ++){
                results[i] = spreader.get(i);
            }

        }
        else{
            Arrays.fill(results, end != null ? end : start);
        }

        return results;

    }


 // ------------------------------------------------------------------------
 // private fields


    private final GraduationMethod m_graduationMethod;


}
