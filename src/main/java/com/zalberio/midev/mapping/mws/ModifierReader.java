/*
 * Reads an MXP "FeatureStyleModifierThemeList" element into feature style modifiers keyed by each
 * child's alias attribute. The parse method hands each child to one of four theme readers: style
 * override, individual value, range or dot density. Each reader takes its attributes from the
 * current start tag, then reads visibility, expressions, styles, bins and legend overrides in a
 * fixed document order, and finally builds and configures the theme object. The range reader also
 * picks a ranges builder from optional value constraints and a style spreader from optional style
 * constraints. Static helpers turn attribute or element text into enum values and throw on
 * anything they do not recognise.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.range.BiQuantileRangesBuilder;
import com.zalberio.midev.data.range.EqualCountRangesBuilder;
import com.zalberio.midev.data.range.EqualRangesBuilder;
import com.zalberio.midev.data.range.IRangesBuilder;
import com.zalberio.midev.data.range.NaturalBreakRangesBuilder;
import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.data.range.RangeBin;
import com.zalberio.midev.data.range.RangeBinList;
import com.zalberio.midev.data.range.SimpleRangesBuilder;
import com.zalberio.midev.data.range.StandardDeviationRangesBuilder;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AttributeFactory;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.thematics.AllOthers;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.thematics.AttributeMap;
import com.zalberio.midev.mapping.thematics.BinMapFactory;
import com.zalberio.midev.mapping.thematics.ColorSpreadBy;
import com.zalberio.midev.mapping.thematics.DefaultIndividualStyleProvider;
import com.zalberio.midev.mapping.thematics.DotDensityTheme;
import com.zalberio.midev.mapping.thematics.FeatureStyleOverride;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;
import com.zalberio.midev.mapping.thematics.IndividualValueTheme;
import com.zalberio.midev.mapping.thematics.MXTStyleSpreader;
import com.zalberio.midev.mapping.thematics.RangeTheme;
import com.zalberio.midev.mapping.thematics.SpreadBy;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.StyleReader;
import com.zalberio.midev.util.ColorUtilities;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.RepositoryResourceResolver;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no per-instance state beyond the static namespace constant, so one instance can parse any
 * number of theme lists; T is only carried through to the IFeatureStyleModifier element type of
 * the returned collection.
 */
final class ModifierReader<T> {

    private static final String MXP_NAMESPACE = "http://www.zalberio.com/mxp";

    public ModifierReader() {
    }

    /**
     * Precondition: the reader is on the FeatureStyleModifierThemeList start tag; table is handed
     * to individual value and range themes, whose bins and ranges are computed from it.
     */
    public UniqueIDCollection<IFeatureStyleModifier<T>> parse(IXmlReader r, ITable table) {
        UniqueIDCollection<IFeatureStyleModifier<T>> list = new UniqueIDCollection();
        //collection of FeatureStyleModifiers
        r.readStartElement("FeatureStyleModifierThemeList");
        // After the list's start tag has been consumed, the local name matches the list name again
        // only at its closing tag, so every branch must consume its whole child element or the
        // loop would re-read or misread the next child.
        while (!"FeatureStyleModifierThemeList".equals(r.getLocalName())) {
            // The alias is taken here, before the child reader calls readStartElement, because
            // attributes can only be read while the reader is still on the child's start tag.
            String alias = r.getAttribute("alias");
            if (r.isStartElement("FeatureStyleOverrideTheme", MXP_NAMESPACE)) {
                list.add(alias, parseFeatureStyleOverrideTheme(r));
            } else if (r.isStartElement("FeatureStyleIndividualValueTheme", MXP_NAMESPACE)) {
                list.add(alias, parseFeatureStyleIndividualValueTheme(r, table));
            } else if (r.isStartElement("FeatureStyleRangeTheme", MXP_NAMESPACE)) {
                list.add(alias, parseFeatureStyleRangeTheme(r, table));
            } else if (r.isStartElement("FeatureStyleDensityTheme", MXP_NAMESPACE)) {
                list.add(alias, parseFeatureDotDensityTheme(r));
            } else {
                // A single unrecognised child aborts the whole list, so no partially filled
                // collection is ever returned.
                throw new UnsupportedOperationException("Unable to read FeatureStyleModifier: " + r.getLocalName());
            }
        }
        r.readEndElement();
        return list;
    }

    /**
     * Expects, in order: visibility, DensityValueExpression, ValuePerDot, DotStyle and an optional
     * LegendRowOverride; the id and name attributes must be read before the start tag is consumed.
     */
    private DotDensityTheme parseFeatureDotDensityTheme(IXmlReader r) {
        String id = r.getAttribute("id");
        String name = r.getAttribute("name");
        r.readStartElement("FeatureStyleDensityTheme", MXP_NAMESPACE);

        // visibility
        VisibilityProperties visibilityProperties = CommonReader.parseVisibility(r);

        // value expression
        r.readStartElement("DensityValueExpression", MXP_NAMESPACE);
        CommonReader.ExpressionInfo expressionInfo = CommonReader.parseNumericValueExpression(r);
        r.readEndElement();

        // Kept as text here and converted only when the theme is built, so a missing value fails
        // with NullPointerException and a non-numeric one with NumberFormatException; for example
        // "2500" becomes 2500.0 dots' worth.
        String valuePerDot = r.readElementString("ValuePerDot", MXP_NAMESPACE);

        // dot style
        r.readStartElement("DotStyle");
        IStyle style = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
        r.readEndElement();

        // legend row override
        LegendRowOverride legendRowOverride = null;
        if (r.isStartElement("LegendRowOverride", MXP_NAMESPACE)) {
            legendRowOverride = parseLegendRowOverride(r);
        }

        // Closes the theme element before building; the style read from DotStyle is then cast to
        // IPointStyle, so an area, line or text style here fails with ClassCastException.
        r.readEndElement();

        // build the feature style modifier object
        DotDensityTheme result = new DotDensityTheme(name, expressionInfo.getExpression(), Double.parseDouble(valuePerDot), (IPointStyle) style, legendRowOverride);
        // The same visibility handling is repeated in all four theme readers: renderability is
        // applied only when properties were returned, and a constraint is added only when one
        // exists.
        if (visibilityProperties != null) {
            result.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null) {
                result.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }

        // set the refId
        result.setRefId(id);

        return result;
    }

    /**
     * Reads a theme that applies one style to every feature; the optional mergeStyle attribute
     * defaults to true when absent.
     */
    private FeatureStyleOverride parseFeatureStyleOverrideTheme(IXmlReader r) {
        String id = r.getAttribute("id");
        String name = r.getAttribute("name");
        // Both attributes are read before readStartElement because they belong to the theme's
        // start tag.
        boolean mergeStyle = XmlReaderUtilities.readBooleanAttribute(r, "mergeStyle", true);
        r.readStartElement("FeatureStyleOverrideTheme", MXP_NAMESPACE);

        // visibility
        VisibilityProperties visibilityProperties = CommonReader.parseVisibility(r);
        // style
        IStyle style = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
        // build the feature style override
        FeatureStyleOverride result = new FeatureStyleOverride(name, style);
        result.setMergeStyle(mergeStyle);

        // The end tag can be consumed before visibility is applied, since the remaining steps only
        // touch the built object and not the reader.
        r.readEndElement();

        if (visibilityProperties != null) {
            result.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null) {
                result.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }

        // set the refId
        result.setRefId(id);

        return result;
    }

    /**
     * Expects, in order: visibility, IndividualValueExpression, an optional
     * IndividualValueBaseStyle, then IndividualValueBinSet holding zero or more bins and an
     * optional AllOthersStyle.
     */
    private IndividualValueTheme parseFeatureStyleIndividualValueTheme(IXmlReader r, ITable table) {
        String id = r.getAttribute("id");
        String name = r.getAttribute("name");
        r.readStartElement("FeatureStyleIndividualValueTheme", MXP_NAMESPACE);

        // visibility
        VisibilityProperties visibilityProperties = CommonReader.parseVisibility(r);

        // value expression
        r.readStartElement("IndividualValueExpression", MXP_NAMESPACE);
        CommonReader.ExpressionInfo expressionInfo = CommonReader.parseScalarValueExpressionChoiceGroup(r);
        r.readEndElement();

        // base style
        IStyle baseStyle = null;
        // ALL is used only when the base style element is absent; when present, its applyStylePart
        // attribute is required, because parseThemeApplyStyleType throws on null.
        ApplyStylePart applyStylePart = ApplyStylePart.ALL;
        if (r.isStartElement("IndividualValueBaseStyle", MXP_NAMESPACE)) {
            applyStylePart = parseThemeApplyStyleType(r.getAttribute("applyStylePart"));
            r.readStartElement("IndividualValueBaseStyle", MXP_NAMESPACE);

            // The base style element may be empty; a style is parsed only when a child start tag
            // follows, otherwise baseStyle stays null.
            if(r.isStartElement()){
                baseStyle = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
            }

            r.readEndElement();
        }

        // value bins
        r.readStartElement("IndividualValueBinSet", MXP_NAMESPACE);
        AttributeMap<IStyle> binMap = new AttributeMap();
        Map<IAttributeValue, LegendRowOverride> legendRowOverrideMap = new HashMap();

        // Bins are read until the next element is not an IndividualValueBin; each holds a scalar
        // key, a style and an optional legend override, in that order.
        while (r.isStartElement("IndividualValueBin", MXP_NAMESPACE)) {
            r.readStartElement("IndividualValueBin", MXP_NAMESPACE);

            IAttributeValue key = CommonReader.parseScalarValueChoiceGroup(r);

            //style
            IStyle style = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);

            // Both maps use the same parsed key object, so a bin's style and its legend row
            // override stay linked by value.
            binMap.put(key, style);

            // legend override
            if (r.isStartElement("LegendRowOverride", MXP_NAMESPACE)) {
                // Only bins that carry a LegendRowOverride get an entry; the rest fall back to
                // whatever the theme does without an override.
                legendRowOverrideMap.put(key, parseLegendRowOverride(r));
            }
            r.readEndElement();
        }

        // AllOthers
        AllOthers allOthers = null;
        if (r.isStartElement("AllOthersStyle", MXP_NAMESPACE)) {
            allOthers = parseAllOthers(r);
        }

        r.readEndElement();
        // End of value bin set

        r.readEndElement();
        //End of theme

        //Now build up the theme object
        DefaultIndividualStyleProvider provider = new DefaultIndividualStyleProvider();
        // The base style may be null here when no IndividualValueBaseStyle element was present.
        provider.setBaseStyle(baseStyle);

        // The factory ties the table and the value expression to the provider; the theme receives
        // it together with the explicit value-to-style map.
        BinMapFactory factory = new BinMapFactory(table, expressionInfo.getExpression(), provider);
        IndividualValueTheme result = new IndividualValueTheme(name, factory, binMap);

        // Overrides are copied into the theme's own map after construction, rather than passed to
        // the constructor.
        result.getLegendRowOverride().putAll(legendRowOverrideMap);
        result.setThemeStylePart(applyStylePart);

        if (visibilityProperties != null) {
            result.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null) {
                result.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }

        //set the allOthers
        result.setAllOthers(allOthers);

        //set null/empty behaviour
        result.setAllowEmptyString(expressionInfo.isEmptyStringAsNull());
        // setNullValue is called only when the expression declared a null value, which is first
        // converted to an attribute value.
        if (expressionInfo.getNullValue() != null) {
            result.setNullValue(AttributeFactory.createAttribute(expressionInfo.getNullValue()));
        }

        // set the refId
        result.setRefId(id);

        return result;
    }

    /**
     * Shared by the individual value and range readers: reads AllOthersStyle as one style and an
     * optional legend override, for values that match no bin.
     */
    private static AllOthers parseAllOthers(IXmlReader r) {
        r.readStartElement("AllOthersStyle", MXP_NAMESPACE);
        IStyle allOthersStyle = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
        LegendRowOverride legendRowOverride = null;
        if (r.isStartElement("LegendRowOverride", MXP_NAMESPACE)) {
            legendRowOverride = parseLegendRowOverride(r);
        }
        r.readEndElement();
        return new AllOthers(allOthersStyle, legendRowOverride);
    }

    /**
     * Expects, in order: visibility, RangeValueExpression, an optional RangeThemeBaseStyle,
     * RangeThemeBinSet, then optional value constraints and optional style constraints.
     */
    private RangeTheme parseFeatureStyleRangeTheme(IXmlReader r, ITable table) {
        String id = r.getAttribute("id");
        String name = r.getAttribute("name");
        r.readStartElement("FeatureStyleRangeTheme", MXP_NAMESPACE);

        // visibility
        VisibilityProperties visibilityProperties = CommonReader.parseVisibility(r);

        // value expression
        r.readStartElement("RangeValueExpression", MXP_NAMESPACE);
        CommonReader.ExpressionInfo expressionInfo = CommonReader.parseScalarValueExpressionChoiceGroup(r);
        r.readEndElement();

        // base style
        ApplyStylePart applyStylePart = ApplyStylePart.ALL;
        // Stays null when no base style element exists; that null matters further down, because
        // style constraints without a base style reach the exception at the end of the instanceof
        // chain.
        IStyle rangeThemeBaseStyle;
        if (r.isStartElement("RangeThemeBaseStyle", MXP_NAMESPACE)) {
            applyStylePart = parseThemeApplyStyleType(r.getAttribute("applyStylePart"));

            r.readStartElement("RangeThemeBaseStyle", MXP_NAMESPACE);
            rangeThemeBaseStyle = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
            r.readEndElement();
        } else {
            rangeThemeBaseStyle = null;
        }

        // ranges and styles
        r.readStartElement("RangeThemeBinSet", MXP_NAMESPACE);
        // rangeList and styleList grow together, one entry per bin, so index i in each refers to
        // bin i and their sizes give the range and style counts.
        List<Range> rangeList = new ArrayList();
        List<IStyle> styleList = new ArrayList();
        RangeBinList<IStyle> binList = new RangeBinList();
        Map<Range, LegendRowOverride> legendRowOverrideMap = new HashMap();

        while (r.isStartElement("RangeThemeBin", MXP_NAMESPACE)) {
            // Visibility comes from the bin's start tag, so it must be read before
            // readStartElement; a blank or absent attribute means visible.
            boolean isVisible = isVisible(r);

            r.readStartElement("RangeThemeBin", MXP_NAMESPACE);
            Range range = CommonReader.parseScalarRangeChoiceGroup(r);
            IStyle style = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
            rangeList.add(range);
            styleList.add(style);

            // The bin copies the parsed range's bounds and keeps the parsed style and visibility
            // flag.
            RangeBin<IStyle> rangeBin = new RangeBin(range.getLowerBound(), range.getUpperBound(), style, isVisible);

            if (r.isStartElement("LegendRowOverride", MXP_NAMESPACE)) {
                // Overrides are keyed by the Range object just parsed, not by the RangeBin.
                legendRowOverrideMap.put(range, parseLegendRowOverride(r));
            }
            // every bin is added, visible or not
            binList.add(rangeBin);
            r.readEndElement();
        }
        // AllOthers
        AllOthers allOthers = null;
        if (r.isStartElement("AllOthersStyle", MXP_NAMESPACE)) {
            allOthers = parseAllOthers(r);
        }
        // end of bin set
        r.readEndElement();

        // range bin constraints
        IRangesBuilder rangesBuilder;
        if (r.isStartElement("RangeThemeBinValueConstraints", MXP_NAMESPACE)) {
            // The number of ranges to build equals the number of bins read; for example five
            // RangeThemeBin elements ask the builder for 5 ranges.
            rangesBuilder = parseRangeThemeBinValueConstraints(r, table, expressionInfo.getExpression(), rangeList.size());
        } else {
            // Without value constraints, the ranges read from the file are used as they are, with
            // the same expression and table.
            rangesBuilder = new SimpleRangesBuilder(table, expressionInfo.getExpression(), rangeList);
        }

        MXTStyleSpreader styleSpreader;
        if (r.isStartElement("RangeThemeBinStyleConstraints", MXP_NAMESPACE)) {
            // The spreader is sized by the style count, which equals the bin count.
            styleSpreader = parseRangeThemeBinStyleConstraints(r, styleList.size());
            ICompositeStyle modelStyle;
            // A composite base style is used as the model directly; a single-part style is wrapped
            // into a new CompositeStyle in its matching slot, so an area base style yields a
            // composite with only its area part set.
            if (rangeThemeBaseStyle instanceof ICompositeStyle) {
                modelStyle = (ICompositeStyle) rangeThemeBaseStyle;
            } else {
                modelStyle = new CompositeStyle();
                if (rangeThemeBaseStyle instanceof IAreaStyle) {
                    modelStyle.setAreaStyle((IAreaStyle) rangeThemeBaseStyle);
                } else if (rangeThemeBaseStyle instanceof ILineStyle) {
                    modelStyle.setLineStyle((ILineStyle) rangeThemeBaseStyle);
                } else if (rangeThemeBaseStyle instanceof IPointStyle) {
                    modelStyle.setPointStyle((IPointStyle) rangeThemeBaseStyle);
                } else if (rangeThemeBaseStyle instanceof ITextStyle) {
                    modelStyle.setTextStyle((ITextStyle) rangeThemeBaseStyle);
                } else {
                    // A null base style or an unknown style type fails here, with "null" or the
                    // style's string form as the message.
                    throw new UnsupportedOperationException(String.valueOf(rangeThemeBaseStyle));
                }
            }

            styleSpreader.setModelStyle(modelStyle);
        } else {
            // Without style constraints, a spreader of the same size is built with no spread
            // settings applied by this reader.
            styleSpreader = new MXTStyleSpreader(styleList.size());
        }

        r.readEndElement();
        //End of theme

        RangeTheme result = new RangeTheme(name, rangesBuilder, styleSpreader, binList);
        result.getLegendRowOverride().putAll(legendRowOverrideMap);
        result.setThemeStylePart(applyStylePart);

        //perform the style spreading
        if (styleSpreader.getSpreadBy() != SpreadBy.NONE) {
            // recompute is not called here when the spread method is NONE; it runs before
            // visibility, all-others and refId are set on the theme.
            result.recompute();
        }

        if (visibilityProperties != null) {
            result.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null) {
                result.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }

        // allOthers
        result.setAllOthers(allOthers);

        // set the refId
        result.setRefId(id);

        return result;
    }

    /**
     * Reads an optional visible attribute and optional Text child; Boolean.valueOf gives true only
     * for "true" in any case, so "yes" becomes false, while a blank or absent attribute leaves
     * visibility unset.
     */
    public static LegendRowOverride parseLegendRowOverride(IXmlReader r) {
        LegendRowOverride legendRowOverride = new LegendRowOverride();

        // visible
        String isVisible = r.getAttribute("visible");
        if (StringUtils.isNotBlank(isVisible)) {
            legendRowOverride.setVisible(Boolean.valueOf(isVisible));
        }

        r.readStartElement("LegendRowOverride", MXP_NAMESPACE);

        if (r.isStartElement("Text", MXP_NAMESPACE)) {
            legendRowOverride.setDescription(r.readElementString("Text", MXP_NAMESPACE));
        }

        r.readEndElement();
        return legendRowOverride;
    }

    /**
     * Reads allowEmptyRanges (default true), RangeSpreadMethod and RoundTo, then the quantile
     * expression and CustomRangeLimits, and returns a builder for numRanges ranges over expression
     * in table.
     */
    public static IRangesBuilder parseRangeThemeBinValueConstraints(IXmlReader r, ITable table, String expression, int numRanges) {
        r.readStartElement("RangeThemeBinValueConstraints", MXP_NAMESPACE);

        boolean allowEmptyRanges = XmlReaderUtilities.readBooleanAttribute(r, "allowEmptyRanges", true);
        String spreadMethod = r.readElementString("RangeSpreadMethod", MXP_NAMESPACE);

        String sRoundTo = r.readElementString("RoundTo", MXP_NAMESPACE);

        String quantileExpression = null;

        // The quantile method requires a QuantileExpression or a NumericValueExpression and throws
        // IllegalStateException when neither follows; other methods accept an optional
        // QuantileExpression only so it is consumed from the reader.
        if ("quantile".equals(spreadMethod)) {
            if (r.isStartElement("QuantileExpression", MXP_NAMESPACE)) {
                quantileExpression = parseQuantileExpression(r);
            } else if (r.isStartElement("NumericValueExpression", MXP_NAMESPACE)) {
                quantileExpression = CommonReader.parseNumericValueExpression(r).getExpression();
            } else {
                throw new IllegalStateException();
            }
        } else {
            if (r.isStartElement("QuantileExpression", MXP_NAMESPACE)) {
                quantileExpression = parseQuantileExpression(r);
            }
        }

        // custom range limits are read past but not used
        if (r.isStartElement("CustomRangeLimits", MXP_NAMESPACE)) {
            r.readElementString("CustomRangeLimits", MXP_NAMESPACE);
        }

        r.readEndElement();

        IRangesBuilder rangesBuilder;
        // The spread method text must match one of five exact, case-sensitive names; a missing or
        // unknown method throws UnsupportedOperationException, and only the quantile builder
        // receives quantileExpression.
        if ("equalCount".equals(spreadMethod)) {
            rangesBuilder = new EqualCountRangesBuilder(table, expression, numRanges);
        } else if ("equalSize".equals(spreadMethod)) {
            rangesBuilder = new EqualRangesBuilder(table, expression, numRanges);
        } else if ("naturalBreak".equals(spreadMethod)) {
            rangesBuilder = new NaturalBreakRangesBuilder(table, expression, numRanges);
        } else if ("quantile".equals(spreadMethod)) {
            rangesBuilder = new BiQuantileRangesBuilder(table, expression, numRanges, quantileExpression);
        } else if ("standardDeviation".equals(spreadMethod)) {
            rangesBuilder = new StandardDeviationRangesBuilder(table, expression, numRanges);
        } else {
            throw new UnsupportedOperationException();
        }

        rangesBuilder.setAllowEmptyRanges(allowEmptyRanges);

        // With no RoundTo element setRoundBy is not called; "none" maps to 0.0 and any other text
        // is parsed, so "10" becomes 10.0 and non-numeric text throws NumberFormatException.
        if (sRoundTo != null) {
            if ("none".equals(sRoundTo)) {
                rangesBuilder.setRoundBy(0.0);
            } else {
                rangesBuilder.setRoundBy(Double.parseDouble(sRoundTo));
            }
        }
        return rangesBuilder;
    }

    /**
     * Returns null when the reader is not on a QuantileExpression start tag; otherwise it parses
     * that element as a numeric value expression and keeps only its expression text.
     */
    private static String parseQuantileExpression(IXmlReader r) {
        String expressionInfo = null;
        if (r.isStartElement("QuantileExpression", MXP_NAMESPACE)) {
            expressionInfo = CommonReader.parseNumericValueExpressionType(r).getExpression();
        }
        return expressionInfo;
    }

    /**
     * The spreadMethod attribute must be read from the constraints start tag before it is
     * consumed; color spread defaults to RGB and size spread to SQUARE_ROOT when their elements
     * are absent.
     */
    private static MXTStyleSpreader parseRangeThemeBinStyleConstraints(IXmlReader r, int styleCount) {
        MXTStyleSpreader mxtStyleSpreader = new MXTStyleSpreader(styleCount);

        //spread method
        mxtStyleSpreader.setSpreadBy(parseSpreadMethod(r));

        r.readStartElement("RangeThemeBinStyleConstraints", MXP_NAMESPACE);

        //color spread method
        if (r.isStartElement("ColorSpreadMethod", MXP_NAMESPACE)) {
            mxtStyleSpreader.setColorSpreadBy(parseColorSpreadMethod(r));
        } else {
            mxtStyleSpreader.setColorSpreadBy(ColorSpreadBy.RGB);
        }

        // inflection
        if (r.isStartElement("ColorSpreadInflection", MXP_NAMESPACE)) {
            // The inflection element carries its data in index and color attributes, so these are
            // read from its start tag and then the whole element is skipped.
            mxtStyleSpreader.setInflected(true);
            mxtStyleSpreader.setInflectionIndex(XmlConvert.parseInt(r.getAttribute("index")));
            mxtStyleSpreader.setInflectionColor(ColorUtilities.createColor(r.getAttribute("color")));
            r.skip();
        }

        //size spread method
        if (r.isStartElement("SizeSpreadMethod", MXP_NAMESPACE)) {
            mxtStyleSpreader.setSizeSpreadBy(parseGraduationType(r));
        } else {
            mxtStyleSpreader.setSizeSpreadBy(GraduationMethod.SQUARE_ROOT);
        }

        r.readEndElement();

        return mxtStyleSpreader;
    }

    /**
     * Maps element text exactly: "const", "log" or "sqrt"; any other text, including missing text,
     * throws with that text as the message.
     */
    public static GraduationMethod parseGraduationType(IXmlReader r) {
        // constant gradation
        // logarithmic gradation
        // squareRoot gradation
        String gradTypeText = r.readElementString();
        GraduationMethod method;
        if ("const".equals(gradTypeText)) {
            method = GraduationMethod.CONSTANT;
        } else if ("log".equals(gradTypeText)) {
            method = GraduationMethod.LOGARITHM;
        } else if ("sqrt".equals(gradTypeText)) {
            method = GraduationMethod.SQUARE_ROOT;
        } else {
            throw new UnsupportedOperationException(gradTypeText);
        }
        return method;
    }

    /**
     * Accepts only "rgb" or "hsv", matched case-sensitively; anything else throws with the text
     * read as the message.
     */
    public static ColorSpreadBy parseColorSpreadMethod(IXmlReader r) {
        // hsv
        // rgb
        String strColorSpreadMethod = r.readElementString("ColorSpreadMethod");
        ColorSpreadBy colorSpreadBy;
        if ("rgb".equals(strColorSpreadMethod)) {
            colorSpreadBy = ColorSpreadBy.RGB;
        } else if ("hsv".equals(strColorSpreadMethod)) {
            colorSpreadBy = ColorSpreadBy.HSV;
        } else {
            throw new UnsupportedOperationException(strColorSpreadMethod);
        }
        return colorSpreadBy;
    }

    /**
     * The attribute is required and matched exactly, so "Color" is rejected; a missing attribute
     * throws a RuntimeException naming it.
     */
    public static SpreadBy parseSpreadMethod(IXmlReader r) {
        String strSpreadmethod = r.getAttribute("spreadMethod");
        SpreadBy spreadBy;
        if (strSpreadmethod == null) {
            throw new RuntimeException("spreadMethod attribute not found.");
        } else if (strSpreadmethod.equals("color")) {
            spreadBy = SpreadBy.COLOR;
        } else if (strSpreadmethod.equals("size")) {
            spreadBy = SpreadBy.SIZE;
        } else if (strSpreadmethod.equals("none")) {
            spreadBy = SpreadBy.NONE;
        } else {
            throw new UnsupportedOperationException(strSpreadmethod);
        }
        return spreadBy;
    }

    /**
     * Null or any value other than "color", "size" or "all" throws, so a base style element
     * without applyStylePart stops the parse.
     */
    public static ApplyStylePart parseThemeApplyStyleType(String applyStylePart) {
        ApplyStylePart result;
        if ("color".equals(applyStylePart)) {
            result = ApplyStylePart.COLOR;
        } else if ("size".equals(applyStylePart)) {
            result = ApplyStylePart.SIZE;
        } else if ("all".equals(applyStylePart)) {
            result = ApplyStylePart.ALL;
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * Only a present, non-blank visible attribute is parsed; absence defaults the bin to visible.
     */
    private boolean isVisible(IXmlReader r) {
        String isVisible = r.getAttribute("visible");
        return StringUtils.isBlank(isVisible) || XmlConvert.parseBoolean(isVisible);
    }

}
