/*
 * Converts label-source XML elements into label source objects. A named reference is looked up in
 * the repository, a full LabelSource element is built into a FeatureLabelSource, and a custom
 * label source yields null. Parsing is one forward pass over an IXmlReader cursor: each method
 * expects the cursor at its element's start tag, consumes its optional children in a fixed order,
 * and leaves the cursor past the matching end tag. parseLabelProperties is the shared core, called
 * for the base properties, every theme bin and the all-others properties. The theme parsers apply
 * each bin's properties over a copy of the theme's base properties, then wrap the result in
 * override, individual-value or range modifiers, which are added to the source's modifier list in
 * document order.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.range.EqualCountRangesBuilder;
import com.zalberio.midev.data.range.IRangesBuilder;
import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.data.range.RangeBin;
import com.zalberio.midev.data.range.RangeBinList;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.IVisibilityConstraint;
import com.zalberio.midev.mapping.labeling.AllowDuplicate;
import com.zalberio.midev.mapping.labeling.FeatureLabelInfoBuilder;
import com.zalberio.midev.mapping.labeling.FeatureLabelSource;
import com.zalberio.midev.mapping.labeling.IFeatureLabelModifier;
import com.zalberio.midev.mapping.labeling.IFeatureLabelSource;
import com.zalberio.midev.mapping.labeling.LabelPriorityExpression;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.labeling.LabelRelativeOrientationType;
import com.zalberio.midev.mapping.labeling.LineSpacing;
import com.zalberio.midev.mapping.labeling.MultiLineTextMode;
import com.zalberio.midev.mapping.labeling.RecalculationType;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.mapping.labeling.TextStylesProvider;
import com.zalberio.midev.mapping.labeling.thematics.IndividualValueLabelTheme;
import com.zalberio.midev.mapping.labeling.thematics.LabelStyleOverride;
import com.zalberio.midev.mapping.labeling.thematics.MXTTextLabelPropertiesSpreader;
import com.zalberio.midev.mapping.labeling.thematics.RangeLabelTheme;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.thematics.AttributeMap;
import com.zalberio.midev.mapping.thematics.BinMapFactory;
import com.zalberio.midev.mapping.thematics.ColorSpreadBy;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.repository.utils.RepositoryUtilities;
import com.zalberio.midev.style.BoxBackground;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.Justification;
import com.zalberio.midev.style.MapInfoCodeSpace;
import com.zalberio.midev.style.StyleReader;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ColorUtilities;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.DataSourceDefinitionSet;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;

/**
 * <p><p>
 * Reads LabelSource elements in the mapinfo 
 * MXP namespace (http://www.zalberio.com/mxp) and produces an IFeatureLabelSource.<p>
 *
 */

public final class LabelSourceReader
{
    /**
     * Used only by parseLabelSource, to log an unrecognized element name just before it throws.
     */
    private final static Logger LOG = Logger.getInstance(LabelSourceReader.class);

    /**
     * Resolves the DataSourceRef child of each LabelSource into the table whose features are
     * labeled. The same table is passed to the individual-value and range theme parsers, so their
     * value expressions are bound to it.
     */
    private final DataSourceDefinitionSet m_dataSourceDefinitionSet;


    /**
     * The set is kept as given and consulted once for every LabelSource element parsed.
     */
    public LabelSourceReader(DataSourceDefinitionSet dataSourceDefinitionSet)
    {
        m_dataSourceDefinitionSet = dataSourceDefinitionSet;
    }

    /**
     * Callers must accept a null result, because a CustomLabelSource element is skipped whole and
     * returns null. Any element other than the three recognized names is logged and causes
     * UnsupportedOperationException, and nothing is consumed from the reader.
     */
    public IFeatureLabelSource parseLabelSource(final IXmlReader reader)
    {
        if (reader.isStartElement("CustomLabelSource", "http://www.zalberio.com/mxp"))
        {
            reader.skip();
            return null;
        }
        else if (reader.isStartElement("NamedLabelSourceRef", "http://www.zalberio.com/mxp"))
        {
            return parseLabelSourceRef(reader);
        }
        else if (reader.isStartElement("LabelSource", "http://www.zalberio.com/mxp"))
        {
            return parseLabelSourceElement(reader);
        }
        else
        {
            LOG.error("Unsupported LabelSource type: " + reader.getLocalName());
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The name and maxLabels attributes are read before readStartElement because attributes belong
     * to the current start tag. After that the children are read in this order: optional
     * visibility, DataSourceRef, BaseLabelProperties, then an optional LabelThemeList.
     */
    private IFeatureLabelSource parseLabelSourceElement(final IXmlReader reader)
    {
        final String name = reader.getAttribute("name");

        // maxLabels is compared only with zero. If the attribute is absent the value stays at
        // Integer.MAX_VALUE, so rendering is never disabled by this check.
        int maxLabels = Integer.MAX_VALUE;
        final String maxLabelsString = reader.getAttribute("maxLabels");
        if (maxLabelsString != null)
        {
            maxLabels = XmlConvert.parseInt(maxLabelsString);
        }

        reader.readStartElement("LabelSource", "http://www.zalberio.com/mxp");

        final VisibilityProperties visibilityProperties = CommonReader
                .parseVisibility(reader);

        // The DataSourceRef must be read before BaseLabelProperties, because the
        // FeatureLabelSource built there needs the table.
        final ITable table = m_dataSourceDefinitionSet.parseDataSourceRef(reader);

        final FeatureLabelSource labelSource = parseBaseLabelProperties(reader, table);
        // Element-level visibility is applied after the base properties. Its visible flag
        // therefore replaces the renderable flag taken from the base LabelVisibility, and its
        // constraint is appended, so both constraints can be present.
        if (visibilityProperties != null)
        {
            labelSource.setRenderable(visibilityProperties
                    .isVisible());

            if (visibilityProperties.getVisibilityConstraint() != null)
            {
                labelSource
                        .getVisibilityConstraints()
                        .add(
                                visibilityProperties.getVisibilityConstraint());
            }
        }

        if (reader.isStartElement("LabelThemeList", "http://www.zalberio.com/mxp"))
        {
            reader.readStartElement("LabelThemeList", "http://www.zalberio.com/mxp");
            
            // Each branch consumes exactly one theme element, so the loop always advances. It
            // stops at the LabelThemeList end tag, and an unknown child name throws.
            while (reader.isStartElement())
            {
                // The alias is read before the branch consumes the element, because it is an
                // attribute of the theme's own start tag. If the attribute is absent it is passed
                // to add as null.
                final String alias = reader.getAttribute("alias");
                
                IFeatureLabelModifier modifier;

                if (reader.isStartElement("LabelOverrideTheme", "http://www.zalberio.com/mxp"))
                {
                    modifier = parseLabelOverrideTheme(reader);
                    
                    // Modifiers enter the list in the order their elements appear in the document.
                    labelSource.getFeatureLabelModifierList().add(alias, modifier);

                }
                else if (reader.isStartElement("LabelIndividualValueTheme", "http://www.zalberio.com/mxp"))
                {
                    modifier = parseLabelIndividualValueTheme(reader, table);
                    
                    labelSource.getFeatureLabelModifierList().add(alias, modifier);                    
            
                }
                else if (reader.isStartElement("LabelRangeTheme", "http://www.zalberio.com/mxp"))
                {
                    modifier = parseLabelRangeTheme(reader, table);
                    
                    labelSource.getFeatureLabelModifierList().add(alias, modifier);                        
                    
                }
                else if(reader.isStartElement("LabelSelectionTheme", "http://www.zalberio.com/mxp"))
                {
                    // selection themes are skipped
                    reader.skip();
                }
                else
                {
                    throw new UnsupportedOperationException(reader.getLocalName());
                }
            }
            // Closes LabelThemeList; the readEndElement after this closes LabelSource itself.
            reader.readEndElement();
        }
        reader.readEndElement();

        // This runs after everything else has been read. For example, maxLabels="0" turns
        // rendering off even when the visibility element says visible="true".
        if (maxLabels == 0)
        {
            labelSource.setRenderable(false);
        }

        // The name is set last and is null when the name attribute is absent.
        labelSource.setName(name);
        return labelSource;
    }

    /**
     * The resourceID attribute is read from the start tag before the element is entered, and it
     * serves as the repository key.
     */
    private IFeatureLabelSource parseLabelSourceRef(IXmlReader reader)
    {
        final String name = reader.getAttribute("resourceID");
        
        reader.readStartElement("NamedLabelSourceRef", "http://www.zalberio.com/mxp");
        
        // The cast to IFeatureLabelSource throws ClassCastException if the repository holds some
        // other type of object under that ID.
        final IFeatureLabelSource labelSource = (IFeatureLabelSource)RepositoryUtilities.getResource(name, null);
        

        reader.readEndElement();
    
        return labelSource;
    }

    /**
     * The label expression and priority from the base properties seed the FeatureLabelInfoBuilder,
     * and the full text properties become the source's base properties. The expression is whatever
     * TextLabelProperties holds when no StringTokenList was given. The priority is null when
     * LabelPriority is absent or both of its values are blank.
     */
    private static FeatureLabelSource parseBaseLabelProperties(IXmlReader reader,
            final ITable table)
    {
        reader.readStartElement("BaseLabelProperties", "http://www.zalberio.com/mxp");
        
        final LabelPropertiesInfo labelInfo = parseLabelProperties(reader);        
        
        reader.readEndElement();
        
        final FeatureLabelSource result = new FeatureLabelSource(
                table, new FeatureLabelInfoBuilder(labelInfo.getTextLabelProperties().getExpression(),labelInfo.getPriority()));
        
        
        result.setBaseProperties(labelInfo.getTextLabelProperties());
        
        // Set from the visible attribute of LabelVisibility, which defaults to true when that
        // element or attribute is missing.
        result.setRenderable(labelInfo.isRenderable());

        // This is the VisibleRange constraint from LabelVisibility; when no VisibleRange was given
        // it is null and nothing is added.
        if (labelInfo.m_visibilityConstraint != null)
        {
            result.getVisibilityConstraints().add(labelInfo.m_visibilityConstraint);
        }

        return result;    
    }

    /**
     * 
     * @param reader xml cursor pointed at the start of a LabelOverrideTheme element
     * @return an IFeatureLabelModifier corresponding to the label theme
     */
    private static IFeatureLabelModifier parseLabelOverrideTheme(final IXmlReader reader)
    {              
        // Override themes keep their parsed properties as they are, with no base to merge into.
        // The label-level VisibleRange goes into the LabelStyleOverride constructor, and the
        // theme-level constraint is added to the modifier's own list afterwards.
        final String name = reader.getAttribute("name");
        reader.readStartElement("LabelOverrideTheme", "http://www.zalberio.com/mxp");
        final VisibilityProperties visibilityProperties = CommonReader.parseVisibility(reader);
        final LabelPropertiesInfo labelInfo = parseLabelProperties(reader);
        reader.readEndElement();


        LabelStyleOverride overrideModifier = new LabelStyleOverride(name, labelInfo.getTextLabelProperties(), labelInfo.getVisibilityConstraint());

        if (visibilityProperties != null)
        {
            overrideModifier.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null)
            {
                overrideModifier.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }
        return overrideModifier;
    }


    /**
     * 
     * @param reader xml cursor pointed at the start of a LabelIndividualValueTheme element
     * @return an IFeatureLabelModifier corresponding to the label theme
     */
    private static IFeatureLabelModifier parseLabelIndividualValueTheme(final IXmlReader reader,
            final ITable table)
    {
        
        final String name = reader.getAttribute("name");
        reader.readStartElement("LabelIndividualValueTheme", "http://www.zalberio.com/mxp");
        final VisibilityProperties visibilityProperties = CommonReader.parseVisibility(reader);
        
        
        // The expression parsed here becomes the key expression of the BinMapFactory built below,
        // so bin keys are matched against values of this expression in the same table.
        reader.readStartElement("IndividualValueExpression", "http://www.zalberio.com/mxp");
        final CommonReader.ExpressionInfo valueExpressionInfo = CommonReader.parseScalarValueExpressionChoiceGroup(reader);
        reader.readEndElement();


        LabelPropertiesInfo baseLabelInfo = null;
        // ApplyStylePart stays ALL unless an IndividualValueBaseLabelProperties element is
        // present, because the applyStylePart attribute is read only from that element's start
        // tag.
        ApplyStylePart applyStylePart = ApplyStylePart.ALL;
        if (reader.isStartElement("IndividualValueBaseLabelProperties", "http://www.zalberio.com/mxp"))
        {
            applyStylePart = ModifierReader.parseThemeApplyStyleType(reader.getAttribute("applyStylePart"));
            
            reader.readStartElement("IndividualValueBaseLabelProperties", "http://www.zalberio.com/mxp");
            
            // The base element may be empty; baseLabelInfo then stays null and each bin keeps only
            // its own properties, without merging.
            if (reader.isStartElement("LabelProperties", "http://www.zalberio.com/mxp"))
            {
                baseLabelInfo = parseLabelProperties(reader);
            }
            
            reader.readEndElement();
        } 


        reader.readStartElement("LabelIndividualValueBinSet", "http://www.zalberio.com/mxp");
        
        final AttributeMap<LabelProperties> binMap = new AttributeMap<LabelProperties>();
        
        while (reader.isStartElement("LabelIndividualValueBin", "http://www.zalberio.com/mxp"))
        {
            reader.readStartElement("LabelIndividualValueBin", "http://www.zalberio.com/mxp");
            // Each bin holds a scalar key value followed by a LabelProperties element; an optional
            // LegendRowOverride after them is skipped.
            IAttributeValue key = CommonReader.parseScalarValueChoiceGroup(reader);
    
            final LabelPropertiesInfo labelInfo = parseLabelProperties(reader);
            
            TextLabelProperties labelprops = labelInfo.getTextLabelProperties();


            
            // With a base present, the bin's properties are applied with modifyWith onto the
            // object returned by getCopy, not onto the base object. The base is also handed to the
            // style provider below. Only the text properties go into the map; a bin's visible
            // flag, VisibleRange and priority are not carried into the theme.
            if (baseLabelInfo != null)
            {
                labelprops = baseLabelInfo.getTextLabelProperties().getCopy();
                labelprops.modifyWith(labelInfo.getTextLabelProperties());
            }

            binMap.put(key, labelprops);

            if (reader.isStartElement("LegendRowOverride", "http://www.zalberio.com/mxp"))
            {
                reader.skip();  
            }
            
            reader.readEndElement();
        }

        // AllOthersLabelProperties, if present, sits inside the bin set after the last bin, so it
        // must be read before the bin set is closed.
        final LabelPropertiesInfo allOthersLabelProps = readAllOthersLabelProperties(reader);
        
        // The first call closes LabelIndividualValueBinSet and the second closes
        // LabelIndividualValueTheme.
        reader.readEndElement();
        reader.readEndElement();
        
        final TextStylesProvider provider = new TextStylesProvider();
        // The provider receives a base style only when base properties were given; otherwise it
        // keeps whatever default TextStylesProvider has.
        if (baseLabelInfo!=null)
        {
            TextLabelProperties tlProps = baseLabelInfo.getTextLabelProperties();
            provider.setBaseStyle(tlProps);
        }
        
        final BinMapFactory<LabelProperties> factory = new BinMapFactory<LabelProperties>(table, valueExpressionInfo.getExpression(),
                                                                                          provider);

        // When no all-others element was present, the theme is given null for those properties.
        IndividualValueLabelTheme individualValueModifier = new IndividualValueLabelTheme(name, factory, binMap, 
                allOthersLabelProps == null ? null : allOthersLabelProps.getTextLabelProperties());

        individualValueModifier.setThemeStylePart(applyStylePart);
        
        if (visibilityProperties != null)
        {
            individualValueModifier.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null)
            {
                individualValueModifier.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }
        
        return individualValueModifier;
    }

    /**
     * Returns null when the cursor is not at an AllOthersLabelProperties start tag. Otherwise it
     * parses the nested LabelProperties, skips an optional LegendRowOverride and closes the
     * element, leaving the cursor at the bin set's end tag.
     */
    private static LabelPropertiesInfo readAllOthersLabelProperties(
            final IXmlReader reader)
    {
        LabelPropertiesInfo allOthersLabelProps = null;
        if (reader.isStartElement("AllOthersLabelProperties"))
        {
            reader.readStartElement("AllOthersLabelProperties");
    
            allOthersLabelProps = parseLabelProperties(reader);
    
            if (reader.isStartElement("LegendRowOverride", "http://www.zalberio.com/mxp"))
            {
                reader.skip();  
            }
    
            reader.readEndElement();
        }
        return allOthersLabelProps;
    }


    /**
     * 
     * @param reader xml cursor pointed at the start of a LabelRangeTheme element
     * @return an IFeatureLabelModifier corresponding to the label theme
     */
    private static IFeatureLabelModifier parseLabelRangeTheme(final IXmlReader reader,
            final ITable table)
    {        
        final String name = reader.getAttribute("name");
        reader.readStartElement("LabelRangeTheme", "http://www.zalberio.com/mxp");
        final VisibilityProperties visibilityProperties = CommonReader.parseVisibility(reader);
            
        // This expression drives both the ranges builder and the bin values, against the table
        // passed in.
        reader.readStartElement("RangeValueExpression", "http://www.zalberio.com/mxp");
        final CommonReader.ExpressionInfo valueExpressionInfo = CommonReader.parseScalarValueExpressionChoiceGroup(reader);
        reader.readEndElement();

        LabelPropertiesInfo baseLabelInfo = null;
        ApplyStylePart applyStylePart = ApplyStylePart.ALL;
        // As in the individual-value theme, applyStylePart defaults to ALL and is read only when
        // the base-properties element exists.
        if (reader.isStartElement("RangeThemeBaseLabelProperties", "http://www.zalberio.com/mxp"))
        {
            applyStylePart = ModifierReader.parseThemeApplyStyleType(reader.getAttribute("applyStylePart"));
            
            reader.readStartElement("RangeThemeBaseLabelProperties", "http://www.zalberio.com/mxp");
            
            if (reader.isStartElement("LabelProperties", "http://www.zalberio.com/mxp"))
            {
                baseLabelInfo = parseLabelProperties(reader);
            }
            
            reader.readEndElement();
        }

        reader.readStartElement("LabelRangeThemeBinSet", "http://www.zalberio.com/mxp");
        

        final RangeBinList<TextLabelProperties> binList = new RangeBinList<TextLabelProperties>();

        while (reader.isStartElement("LabelRangeThemeBin", "http://www.zalberio.com/mxp"))
        {
            reader.readStartElement("LabelRangeThemeBin", "http://www.zalberio.com/mxp");
            // Each bin supplies a range whose lower and upper bounds, together with the bin's
            // label properties, form one RangeBin.
            final Range range = CommonReader.parseScalarRangeChoiceGroup(reader);

            final LabelPropertiesInfo labelInfo = parseLabelProperties(reader);
            
            TextLabelProperties labelprops = labelInfo.getTextLabelProperties();
            
            // The same base-then-bin merge as in the individual-value theme: the bin's text
            // properties are applied over the copy returned by getCopy.
            if (baseLabelInfo != null)
            {
                labelprops = baseLabelInfo.getTextLabelProperties().getCopy();
                labelprops.modifyWith(labelInfo.getTextLabelProperties());
            }

            binList.add(new RangeBin(range.getLowerBound(), range.getUpperBound(), labelprops));
            
            if (reader.isStartElement("LegendRowOverride", "http://www.zalberio.com/mxp"))
            {
                reader.skip();
            }
            reader.readEndElement();
        }

        final LabelPropertiesInfo allOthersLabelProps = readAllOthersLabelProperties(reader);

        // Closes LabelRangeThemeBinSet. The optional value-constraint and style-constraint
        // elements follow as children of the theme, and the theme is closed at the final
        // readEndElement.
        reader.readEndElement();

        final IRangesBuilder rangesBuilder;
        // Both builders receive the bin count. For example, 4 parsed bins give a builder for 4
        // ranges. Without a constraints element, an EqualCountRangesBuilder is used over the same
        // table and expression.
        if (reader.isStartElement("RangeThemeBinValueConstraints", "http://www.zalberio.com/mxp"))
        {
            rangesBuilder = ModifierReader.parseRangeThemeBinValueConstraints(reader, table, valueExpressionInfo.getExpression(), binList.size());
        }
        else
        {
            rangesBuilder = new EqualCountRangesBuilder(table, valueExpressionInfo.getExpression(), binList.size());
        }
        
        final MXTTextLabelPropertiesSpreader labelSpreader;
        // With style constraints, the spreader is built from the bin list and then given the base
        // properties as its model. Without them, it is built from the bin count and the base
        // properties, or null when there is no base.
        if (reader.isStartElement("RangeThemeBinStyleConstraints", "http://www.zalberio.com/mxp"))
        {
            labelSpreader = parseRangeLabelThemeBinStyleConstraints(reader, binList);
            
            if(baseLabelInfo != null)
                labelSpreader.setModelLabelProperties(baseLabelInfo.getTextLabelProperties());
        } else {
            labelSpreader = new MXTTextLabelPropertiesSpreader(binList.size(),
                                                               baseLabelInfo != null ? baseLabelInfo.getTextLabelProperties() : null);
        }
        
        reader.readEndElement();

        // Bins, ranges builder and spreader are combined in one theme named by the element's name
        // attribute.
        final RangeLabelTheme rangeLabelThemeModifier = new RangeLabelTheme(name, binList, rangesBuilder, labelSpreader);
        
        rangeLabelThemeModifier.setThemeStylePart(applyStylePart);
        
        if (allOthersLabelProps != null)
        {
            rangeLabelThemeModifier.setAllOthersLabelProperties(allOthersLabelProps.getTextLabelProperties());
        }
        
        // Called only once the bin list, ranges builder, spreader and all-others properties are
        // all in place on the theme.
        rangeLabelThemeModifier.recomputeStyles();
        
        if (visibilityProperties != null)
        {
            rangeLabelThemeModifier.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null)
            {
                rangeLabelThemeModifier.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }
        
        
        return rangeLabelThemeModifier;
    }


    
    /**
     * parseSpreadMethod is called before readStartElement, so it works on the attributes of the
     * RangeThemeBinStyleConstraints start tag. The children are then read in order: color spread
     * method, inflection, size spread method.
     */
    private static MXTTextLabelPropertiesSpreader parseRangeLabelThemeBinStyleConstraints(final IXmlReader reader, 
            final RangeBinList<TextLabelProperties> binList)
    {
        final MXTTextLabelPropertiesSpreader mxtStyleSpreader = new MXTTextLabelPropertiesSpreader(binList);

        mxtStyleSpreader.setSpreadBy(ModifierReader.parseSpreadMethod(reader));
        
        reader.readStartElement("RangeThemeBinStyleConstraints", "http://www.zalberio.com/mxp");
        
        if (reader.isStartElement("ColorSpreadMethod", "http://www.zalberio.com/mxp"))
        {
            mxtStyleSpreader.setColorSpreadBy(ModifierReader.parseColorSpreadMethod(reader));
        }
        else
        {
            // Color spreading defaults to RGB when no ColorSpreadMethod element is present.
            mxtStyleSpreader.setColorSpreadBy(ColorSpreadBy.RGB);
        }
        
        if (reader.isStartElement("ColorSpreadInflection", "http://www.zalberio.com/mxp"))
        {
            mxtStyleSpreader.setInflected(true);
            // The document's index is converted from 1-based to 0-based. For example, index="3"
            // becomes inflection index 2. A missing attribute is passed to XmlConvert.parseInt as
            // null.
            mxtStyleSpreader.setInflectionIndex(XmlConvert.parseInt(reader.getAttribute("index")) - 1);
            mxtStyleSpreader.setInflectionColor(ColorUtilities.createColor(reader.getAttribute("color")));
            
            // Both attributes are already taken, so the whole inflection element, including its
            // end tag, is consumed with skip.
            reader.skip();
        }
            
        if (reader.isStartElement("SizeSpreadMethod", "http://www.zalberio.com/mxp"))
        {
            mxtStyleSpreader.setSizeSpreadBy(ModifierReader.parseGraduationType(reader));
        } 
        else 
        {
            // Size spreading defaults to SQUARE_ROOT when no SizeSpreadMethod element is present.
            mxtStyleSpreader.setSizeSpreadBy(GraduationMethod.SQUARE_ROOT);
        }
            
        reader.readEndElement();
       
        return mxtStyleSpreader;
    }

    /**
     * The optional children are checked once each, in this order: LabelVisibility, LabelText,
     * LabelTextBox, LabelCallout, LabelReferencePosition, LabelLayout, LabelBaseSize,
     * LabelPriority. A child is recognized only at its position in that sequence.
     */
    private static LabelPropertiesInfo parseLabelProperties(final IXmlReader reader)
    {
        reader.readStartElement("LabelProperties", "http://www.zalberio.com/mxp");

        TextLabelProperties labelProps = new TextLabelProperties();

        // These are the defaults when LabelVisibility is absent: visible, no overlap, no
        // out-of-view, and no constraint. The overlap and out-of-view setters are called only
        // inside that element, so otherwise TextLabelProperties keeps its own defaults.
        boolean allowOverlap = false;
        boolean allowOutOfView = false;
        IVisibilityConstraint vc = null;
        boolean visible = true;

        if (reader.isStartElement("LabelVisibility", "http://www.zalberio.com/mxp"))
        {
            visible = XmlReaderUtilities.readBooleanAttribute(reader, "visible", true);
            allowOverlap = XmlReaderUtilities.readBooleanAttribute(reader, "allowOverlap", false);
            allowOutOfView = XmlReaderUtilities.readBooleanAttribute(reader, "allowOutOfView", false);

            // The value is upper-cased and matched to an AllowDuplicate constant by name. A text
            // that names no constant makes valueOf throw IllegalArgumentException. An absent
            // attribute leaves the property untouched.
            String value = reader.getAttribute("allowDuplicates");
            if(value != null)
                labelProps.setAllowDuplicate(AllowDuplicate.valueOf(value.toUpperCase()));

            labelProps.setAllowOverlap(allowOverlap);
            labelProps.setAllowOutOfView(allowOutOfView);

            // All four attributes are read before this call because they belong to the
            // LabelVisibility start tag.
            reader.readStartElement("LabelVisibility", "http://www.zalberio.com/mxp");

            if (reader.isStartElement("VisibleRange", "http://www.zalberio.com/mxp"))
            {
                vc = CommonReader.parseVisibleRange(reader);
            }
            
            reader.readEndElement();
        }


        // A fresh TextStyle is always set, even when LabelText is absent. This ensures getStyle is
        // non-null for the font step and the LabelTextBox background step.
        labelProps.setStyle(new TextStyle());
        
        if (reader.isStartElement("LabelText", "http://www.zalberio.com/mxp"))
        {

            final String justification = reader.getAttribute("justification");
            // parseJustification returns null for an absent or unrecognized value, and that null
            // is passed to the setter.
            labelProps.setJustification(parseJustification(justification));

            reader.readStartElement("LabelText", "http://www.zalberio.com/mxp");

            if (reader.isStartElement("BaseLabelStyle", "http://www.zalberio.com/mxp"))
            {
                reader.readStartElement("BaseLabelStyle", "http://www.zalberio.com/mxp");

                // only the font of the base label style is used
                labelProps.getStyle().setFont(StyleReader.parseFontStyle(reader).getFont());
                reader.readEndElement();
            }

            if (reader.isStartElement("StringTokenList", "http://www.zalberio.com/mxp"))
            {
                // The expression is set only when a StringTokenList is present; an empty list sets
                // an empty string.
                labelProps.setExpression(parseStringTokenList(reader));
            }

            // LabelLengthLimit and LabelCharacterLimit are alternatives, and only the first one
            // present is read. Attributes are taken before readElementString consumes the element.
            // For example, uom plus text "2.5" gives a maximum paper length of 2.5 in the decoded
            // unit, and spacing="1.5" gives ONE_AND_A_HALF.
            if (reader.isStartElement("LabelLengthLimit", "http://www.zalberio.com/mxp"))
            {
                final String uom = reader.getAttribute("uom");
                final String spacingString = reader.getAttribute("spacing");
                
                final String labelLengthLimit = reader.readElementString("LabelLengthLimit", "http://www.zalberio.com/mxp");
                final MultiLineTextMode mtm = new MultiLineTextMode();
                mtm.setMaxPaperLength(new PaperLength(XmlConvert.parseDouble(labelLengthLimit), MapInfoCodeSpace.decodePaperUnit(uom)));
                mtm.setLineSpacing(getLineSpacing(spacingString));
                labelProps.setMultiLineTextMode(mtm);
                
                
            } else if (reader.isStartElement("LabelCharacterLimit", "http://www.zalberio.com/mxp")) {
                final String spacingString = reader.getAttribute("spacing");
                final String labelLengthLimit = reader.readElementString("LabelCharacterLimit", "http://www.zalberio.com/mxp");
                final MultiLineTextMode mtm = new MultiLineTextMode();
                // Here the text is an integer character count, and no unit attribute is read.
                mtm.setMaxCharacterLength(XmlConvert.parseInt(labelLengthLimit));
                mtm.setLineSpacing(getLineSpacing(spacingString));
                labelProps.setMultiLineTextMode(mtm);                
            }
            
            reader.readEndElement();
        }

        //LabelTextBox
        if (reader.isStartElement("LabelTextBox", "http://www.zalberio.com/mxp"))
        {
            // The background replaces any earlier one on the style created above.
            labelProps.getStyle().setBackground(parseLabelTextBox(reader));
        }
        
        //LabelCallout - skipped
        if (reader.isStartElement("LabelCallout", "http://www.zalberio.com/mxp"))
        {
            reader.skip();
        }

        if (reader.isStartElement("LabelReferencePosition", "http://www.zalberio.com/mxp"))
        {
            // Only the exact strings always, outOfView and never are mapped; any other or absent
            // value leaves the recalculation type as it was.
            final String recalculate = reader.getAttribute("recalculate");
            if ("always".equals(recalculate)) {
                labelProps.setRecalculationType(RecalculationType.ALWAYS);
            }
            else if ("outOfView".equals(recalculate))
            {
                labelProps.setRecalculationType(RecalculationType.OUT_OF_VIEW);
            }
            else if ("never".equals(recalculate))
            {
                labelProps.setRecalculationType(RecalculationType.NEVER);

            }

            reader.readStartElement("LabelReferencePosition", "http://www.zalberio.com/mxp");
            // Only one of GeometryAttribute or XYAttributes is skipped, then the optional
            // LineLabelPositionInterval.
            if (reader.isStartElement("GeometryAttribute", "http://www.zalberio.com/mxp"))
            {
                reader.skip();
            } else if (reader.isStartElement("XYAttributes", "http://www.zalberio.com/mxp")) {
                reader.skip();
            }

            if (reader.isStartElement("LineLabelPositionInterval", "http://www.zalberio.com/mxp"))
            {
                // the line label position interval is read but not used
                reader.readElementString("LineLabelPositionInterval", "http://www.zalberio.com/mxp");
            }
            reader.readEndElement();

        }

        //LabelLayout
        if (reader.isStartElement("LabelLayout", "http://www.zalberio.com/mxp"))
        {
            reader.readStartElement("LabelLayout", "http://www.zalberio.com/mxp");

            // parseAlignment may return null; each non-null part overrides its own alignment and
            // leaves the other unchanged.
            final CommonReader.Alignment alignment = CommonReader.parseAlignment(reader);

            if (alignment != null)
            {
                if (alignment.getHorizontalAlignment() != null)
                {
                    labelProps.setHorizontalAlignment(alignment.getHorizontalAlignment());
                }

                if (alignment.getVerticalAlignment() != null)
                {
                    labelProps.setVerticalAlignment(alignment.getVerticalAlignment());
                }
            }

            // offsets are stored as absolute values
            if (reader.isStartElement("Offset", "http://www.zalberio.com/mxp"))
            {
                final String struom = reader.getAttribute("uom");
                // The unit defaults to PIXEL when uom is absent.
                PaperUnit uom = PaperUnit.PIXEL;
                if (struom != null)
                {
                    uom = MapInfoCodeSpace.decodePaperUnit(struom);
                }

                reader.readStartElement("Offset", "http://www.zalberio.com/mxp");
                if (reader.isStartElement("XOffset", "http://www.zalberio.com/mxp"))
                {
                    // For example, text "-4" with no uom gives PaperLength(4.0, PIXEL).
                    final PaperLength xoffset = new PaperLength(Math.abs(XmlConvert.parseDouble(reader.readElementString("XOffset", "http://www.zalberio.com/mxp"))), uom);
                    labelProps.setXOffset(xoffset);
                }

                if (reader.isStartElement("YOffset", "http://www.zalberio.com/mxp"))
                {
                    final PaperLength yoffset = new PaperLength(Math.abs(XmlConvert.parseDouble(reader.readElementString("YOffset", "http://www.zalberio.com/mxp"))), uom);
                    labelProps.setYOffset(yoffset);
                }
                reader.readEndElement();
            }

            if (reader.isStartElement("LabelAngle", "http://www.zalberio.com/mxp"))
            {
                final String units = reader.getAttribute("uom");
                // the origin attribute is read but not used
                reader.getAttribute("origin");

                // The text is parsed with Double.parseDouble, so non-numeric content throws
                // NumberFormatException. The unit is decoded from the uom attribute read above.
                final double angleValue = Double.parseDouble(reader.readElementString("LabelAngle"));
                
                final Angle angle = new Angle(angleValue, MapInfoCodeSpace.decodeAngularUnit(units));
                
                labelProps.setRotation(angle);
            }

            if (reader.isStartElement("LabelRelativeOrientation", "http://www.zalberio.com/mxp"))
            {
                // Values other than parallel and followPath leave the orientation type unchanged.
                final String orientation = reader.readElementString("LabelRelativeOrientation", "http://www.zalberio.com/mxp");

                if ("parallel".equals(orientation))
                {
                    labelProps.setOrientationType(LabelRelativeOrientationType.PARALLEL);
                }
                else if ("followPath".equals(orientation))
                {
                    labelProps.setOrientationType(LabelRelativeOrientationType.FOLLOW_PATH);
                }
            }

            reader.readEndElement();

        }

        if (reader.isStartElement("LabelBaseSize", "http://www.zalberio.com/mxp"))
        {
            // LabelBaseSize is consumed whole with skip so the cursor can reach LabelPriority.
            reader.skip();
        }

        LabelPriorityExpression priority = null;
        if (reader.isStartElement("LabelPriority", "http://www.zalberio.com/mxp"))
        {
            priority = parsePriority(reader);
        }

        reader.readEndElement(); // LabelProperties     
        
        // The visible attribute becomes the renderable flag of the returned info.
        return new LabelPropertiesInfo(labelProps, vc, visible, priority);
    }
    /**
     * Only exact matches are mapped: 1.0 to SINGLE, 1.5 to ONE_AND_A_HALF, 2.0 to DOUBLE. These
     * values are exact in binary, so text such as "1.50" matches 1.5 with ==. Other values, for
     * example 1.25, or an absent attribute give null.
     */
    private static LineSpacing getLineSpacing(final String spacingString)
    {
        LineSpacing result = null;
        
        if (spacingString != null)
        {
            final double spacing = XmlConvert.parseDouble(spacingString);

            if (spacing == 1.0)
            {
                result = LineSpacing.SINGLE;
            }
            else if (spacing == 1.5)
            {
                result = LineSpacing.ONE_AND_A_HALF;
            }
            else if (spacing == 2.0)
            {
                result = LineSpacing.DOUBLE;
            }
        }
        
        return result;
    }
    

    /**
     * Major and minor priorities are kept as expression strings. The result is null when both are
     * absent or blank, so an empty LabelPriority element gives no priority rather than an
     * expression holding two nulls.
     */
    private static LabelPriorityExpression parsePriority(IXmlReader reader)
    {
        // LabelPriority
        reader.readStartElement("LabelPriority", "http://www.zalberio.com/mxp");

        String majorPriority = null;
        String minorPriority = null;
        
        
        if (reader.isStartElement("MajorPriority", "http://www.zalberio.com/mxp"))
        {
            reader.readStartElement("MajorPriority", "http://www.zalberio.com/mxp");
            majorPriority = readNumericValue(reader);
            reader.readEndElement();
        }
        
        if (reader.isStartElement("MinorPriority", "http://www.zalberio.com/mxp"))
        {
            reader.readStartElement("MinorPriority", "http://www.zalberio.com/mxp");
            minorPriority = readNumericValue(reader);
            reader.readEndElement();
        }
        
        LabelPriorityExpression result = null;
        if (majorPriority != null || minorPriority != null)
        {
            result = new LabelPriorityExpression(majorPriority, minorPriority);
        }
        reader.readEndElement(); // LabelPriority
        return result;
    }

    /**
     * 
     * @param reader xml cursor pointed at the start of a NumericValue or NumericValueExpression
     * @return String for the expression, null if neither was present or the value was blank.
     */
    private static String readNumericValue(IXmlReader reader)
    {
        String expr;
        if (reader.isStartElement("NumericValue", "http://www.zalberio.com/mxp"))
        {
            // The literal is trimmed before the blank check. For example, "  5 " returns "5" and "
            // " falls through to null.
            expr = reader.readElementString("NumericValue", "http://www.zalberio.com/mxp").trim();
            if (expr.length() != 0 )
            {
                return expr;
            }
        } else if (reader.isStartElement("NumericValueExpression", "http://www.zalberio.com/mxp")) {
            final CommonReader.ExpressionInfo ei = CommonReader.parseScalarValueExpressionChoiceGroup(reader);
            // The blank check uses the trimmed text, while the returned value is the expression as
            // parsed.
            expr = ei.getExpression().trim();
            if(expr.length() != 0)
            {
                return ei.getExpression();
            }
        }
        return null;
    }

    // label properties together with their visibility constraint, renderable flag and priority
    private static class LabelPropertiesInfo {

        private final IVisibilityConstraint m_visibilityConstraint;
        private final TextLabelProperties m_labelProps;
        /**
         * Taken from the visible attribute of LabelVisibility; it is true when that element is
         * absent.
         */
        private final boolean m_renderable;
        private final LabelPriorityExpression m_priority;
        
        LabelPropertiesInfo(final TextLabelProperties labelProps,
                final IVisibilityConstraint visibilityConstraint,
                final boolean renderable, final LabelPriorityExpression priority) {
            m_labelProps = labelProps;
            m_visibilityConstraint = visibilityConstraint;
            m_renderable = renderable;
            m_priority = priority;
        }
        
        IVisibilityConstraint getVisibilityConstraint() {
            return m_visibilityConstraint;
        }
        
        TextLabelProperties getTextLabelProperties() {
            return m_labelProps;
        }
        
        boolean isRenderable() {
            return m_renderable;
        }
        
        public LabelPriorityExpression getPriority()
        {
            return m_priority;
        }
        
    }

    /**
     * Reads a StringTokenList into a single label expression.
     * 
     * @param reader xml cursor pointing at the start of a StringTokenList
     * @return String, possibly blank, with the tokens separated by + signs
     */
    private static String parseStringTokenList(IXmlReader reader)
    {
        // Each token appends its text followed by '+', and the final '+' is removed at the end.
        // For example, tokens Name and Pop give "Name+Pop". A token with neither an attribute name
        // nor an expression still adds a '+', so A, empty, B gives "A++B". An empty list gives "".
        StringBuilder sb = new StringBuilder();
        reader.readStartElement("StringTokenList", "http://www.zalberio.com/mxp");

        while (reader.isStartElement("StringToken", "http://www.zalberio.com/mxp"))
        {
            reader.readStartElement("StringToken", "http://www.zalberio.com/mxp");

            if (reader.isStartElement("AttributeName", "http://www.zalberio.com/mxp"))
            {
                String attributeName = reader.readElementString("AttributeName", "http://www.zalberio.com/mxp");
                sb.append(attributeName);
            }
            else if (reader.isStartElement("StringValueExpression", "http://www.zalberio.com/mxp") 
                    || reader.isStartElement("NumericValueExpression", "http://www.zalberio.com/mxp")
                    || reader.isStartElement("DateValueExpression", "http://www.zalberio.com/mxp")
                    || reader.isStartElement("DateTimeValueExpression", "http://www.zalberio.com/mxp")
                    || reader.isStartElement("TimeValueExpression", "http://www.zalberio.com/mxp")
                    || reader.isStartElement("BooleanValueExpression", "http://www.zalberio.com/mxp")
            )
            {
                CommonReader.ExpressionInfo expressionInfo = CommonReader.parseScalarValueExpressionChoiceGroup(reader);
                sb.append(expressionInfo.getExpression());
            }

            // the token font style is parsed but not used
            if (reader.isStartElement("FontStyle", "http://www.zalberio.com/mxp"))
            {
                StyleReader.parseFontStyle(reader);
            }

            // The separator is appended after every token, including the last, so that the
            // trailing one can be removed once after the loop.
            sb.append('+');
            reader.readEndElement();

        }
        
        reader.readEndElement();
        
        // The length check keeps substring away from an index of -1 when no token was read.
        return sb.length() == 0 ? "" : sb.substring(0, sb.length()-1);
    }
    
    /**
     * Parses a LabelTextBox element into a box background with its margins and area style.
     * 
     * @param reader xml cursor pointing at the start of a LabelTextBox
     * @return the box background
     */
    private static BoxBackground parseLabelTextBox(IXmlReader reader)
    {
        XmlReaderUtilities.readBooleanAttribute(reader, "visible", true);

        reader.readStartElement("LabelTextBox", "http://www.zalberio.com/mxp");

        final String struom = reader.getAttribute("uom");
        // The margin unit defaults to PIXEL when no uom is found.
        PaperUnit uom = PaperUnit.PIXEL;
        if (struom != null)
        {
            uom = MapInfoCodeSpace.decodePaperUnit(struom);
        }

        IAreaStyle areaStyle = null; 
        // Both margins default to zero in that unit when TextMargin or either of its children is
        // absent.
        PaperLength xMargin = new PaperLength(0.0, uom);
        PaperLength yMargin = new PaperLength(0.0, uom);
        
        if (reader.isStartElement("TextMargin", "http://www.zalberio.com/mxp"))
        {
            reader.readStartElement("TextMargin", "http://www.zalberio.com/mxp");

            if (reader.isStartElement("XMargin", "http://www.zalberio.com/mxp"))
            {
                xMargin = new PaperLength(XmlConvert.parseDouble(reader.readElementString("XMargin")), uom);
            }
            
            if (reader.isStartElement("YMargin", "http://www.zalberio.com/mxp"))
            {
                yMargin = new PaperLength(XmlConvert.parseDouble(reader.readElementString("YMargin")), uom);
            }
            reader.readEndElement();
        }

        if (reader.isStartElement("AreaStyle", "http://www.zalberio.com/mxp"))
        {
            // When AreaStyle is absent, null is passed to BoxBackground as the area style.
            areaStyle = StyleReader.parseAreaStyle(reader);
        } 
        
        reader.readEndElement();
        return new BoxBackground(areaStyle, xMargin, yMargin);
    }
    
    /**
     * The string literal is the receiver of equals, so a null justification compares false and the
     * method returns null instead of throwing.
     */
    private static Justification parseJustification(String justification)
    {
        Justification result = null;
        
        if ("left".equals(justification))
        {
            result = Justification.LEFT;
        }            
        else if ("center".equals(justification))
        {
            result = Justification.CENTER;
        }            
        else if ("right".equals(justification))
        {
            result = Justification.RIGHT;
        }
        
        return result;
    }

}
