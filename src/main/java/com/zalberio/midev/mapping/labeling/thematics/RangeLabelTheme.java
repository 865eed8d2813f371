package com.zalberio.midev.mapping.labeling.thematics;

import com.zalberio.midev.data.range.IRangesBuilder;
import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.data.range.RangeBin;
import com.zalberio.midev.data.range.RangeBinList;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.labeling.IFeatureLabelModifier;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.thematics.FeatureStyleModifierSupport;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.List;

/**
 * An implementation of labels theme using standard range-based grouping method to set labels styles.
 * The theme uses feature attributes to group features into bins by attribute range and to
 * render each of the resulting bins with a different labels style. The basis for grouping
 * data is a ranges builder, which splits numerical feature attribute data into numeric
 * ranges; a style spreader assigns labels styles to these ranges.
 * Access to styles can be gained through {@link RangeBinList}.
 */
public final class RangeLabelTheme implements IFeatureLabelModifier, Serializable
{
    private IRangesBuilder m_rangesBuilder;
    private MXTTextLabelPropertiesSpreader m_styleSpreader;
    private final RangeBinList<TextLabelProperties> m_initialBins;
    private final FeatureStyleModifierSupport<TextLabelProperties> m_modifierSupport;
    private TextLabelProperties m_allOthersStyle;
    private int m_numberOfBins;
    private ApplyStylePart m_applyStylePart = ApplyStylePart.ALL;
    
    /**
     * Constructs a Ranges Theme.
     * @param rangesBuilder a range builder which is responsible for splitting data into bins by selected range
     * @param styleSpreader a labels style spreader, for assigning labels styles to bins
     * @param name a unique theme name
     * @param numofBins The number of bins to seed this range labels theme instance with.
     */
    public RangeLabelTheme(String name, IRangesBuilder rangesBuilder, MXTTextLabelPropertiesSpreader styleSpreader, int numofBins)
    {
        // Both collaborators are required; recompute below uses them at once.
        ArgumentValidator.assertNotNullReference("rangesBuilder", rangesBuilder);
        ArgumentValidator.assertNotNullReference("styleSpreader", styleSpreader);

        m_rangesBuilder = rangesBuilder;
        m_initialBins = new RangeBinList<TextLabelProperties>();
        m_styleSpreader = styleSpreader;
        // The expressions are fixed from the builder given here; a later setRangesBuilder does not
        // update them.
        m_modifierSupport = new FeatureStyleModifierSupport<TextLabelProperties>(name, rangesBuilder.getResolvedExpressions());
        // Zero bins means take the count from the ranges builder when recompute runs; any other
        // value is pushed into the builder.
        m_numberOfBins = numofBins;
        recompute();
    }

    /**
     * Constructs a Ranges Theme.
     *
     * This constructor does not compute the bins; call
     * {@link RangeLabelTheme#recompute()} to compute them from the ranges builder.
     * @param name A unique theme name
     * @param initialBins the initial bin list for this range theme. If null, an empty bin list is used.
     * @param rangesBuilder a range builder which is responsible for splitting data into bins by selected range
     * @param styleSpreader a labels style spreader, for assigning labels styles to bins
     */
    public RangeLabelTheme(String name, RangeBinList<TextLabelProperties> initialBins, IRangesBuilder rangesBuilder, MXTTextLabelPropertiesSpreader styleSpreader)
    {
        ArgumentValidator.assertNotNullReference("rangesBuilder", rangesBuilder);
        ArgumentValidator.assertNotNullReference("styleSpreader", styleSpreader);

        m_initialBins = initialBins != null ? initialBins : new RangeBinList<TextLabelProperties>();
        m_rangesBuilder = rangesBuilder;
        m_styleSpreader = styleSpreader;
        m_modifierSupport = new FeatureStyleModifierSupport<TextLabelProperties>(name, rangesBuilder.getResolvedExpressions());
        // The bin count follows the supplied bins, so a later recompute asks the builder for that
        // many ranges, or for the builder's own count if the list is empty.
        m_numberOfBins = m_initialBins.size();
    }

    /**
     * Constructs a new theme based on an existing one.
     *
     * @param toCopy the theme to copy
     */
    private RangeLabelTheme(RangeLabelTheme toCopy)
    {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);

        m_rangesBuilder = toCopy.m_rangesBuilder.getCopy();
        m_styleSpreader = toCopy.m_styleSpreader.getCopy();
        // Kept null-tolerant although both public constructors always set a non-null bin list.
        if (toCopy.m_initialBins == null)
        {
            m_initialBins = null;
        }
        else
        {
            m_initialBins = new RangeBinList<TextLabelProperties>();

            for(RangeBin<TextLabelProperties> rangeBin : toCopy.m_initialBins)
            {
                TextLabelProperties textLabelProperties = rangeBin.getStyle();
                // Null bin styles are allowed here and stay null in the copy.
                if (textLabelProperties != null)
                {
                    textLabelProperties = textLabelProperties.getCopy();
                }
                m_initialBins.add(new RangeBin<TextLabelProperties>(rangeBin.getLowerBound().getCopy(), rangeBin.getUpperBound().getCopy(), textLabelProperties));
            }
        }

        // Ranges builder, spreader, bins and styles are all copied, so the new theme shares no
        // mutable state with the source.
        m_modifierSupport = new FeatureStyleModifierSupport<TextLabelProperties>(toCopy.m_modifierSupport);
        m_allOthersStyle = toCopy.m_allOthersStyle == null?null:toCopy.m_allOthersStyle.getCopy();
        m_numberOfBins = toCopy.m_numberOfBins;
        m_applyStylePart = toCopy.m_applyStylePart;
    }

    /**
     * Get the copy of the theme. All reference types are copied.
     *
     * @return the copy of this theme.
     */
    @Override
    public RangeLabelTheme getCopy()
    {
        return new RangeLabelTheme(this);
    }

    /**
     * Gets the theme description. Description is used to identify this theme.
     * @return the theme description
     */
    @Override
    public String getDescription()
    {
        return m_modifierSupport.getDescription();
    }

    /**
     * Sets the theme description. Description is used to identify this theme.
     * @param name the theme description
     */
    @Override
    public void setDescription(String name)
    {
        m_modifierSupport.setDescription(name);
    }

    /**
     * Sets the labels style which is used when a feature's attribute value does not
     * fall into any bin. If the allOthersStyle is null, no labels style is returned in that case.
     * @param allOthersStyle a labels style, allOthersStyle
     */
    public void setAllOthersLabelProperties(TextLabelProperties allOthersStyle)
    {
        // Stored without copying; later changes to the argument affect this theme.
        m_allOthersStyle = allOthersStyle;
    }

    /**
     * Returns allOthersStyle.
     * @return the labels used for attribute values that do not fall into a bin
    */
    public TextLabelProperties getAllOthersLabelProperties()
    {
        return m_allOthersStyle;
    }

    /**
     * Returns the theme's labels RangeBinList model.
     * @return the labels RangeBinList used to do data bin splitting
     */
    public RangeBinList<TextLabelProperties> getRangeLabelBinList()
    {
        // Returns the live bin list; changes through it alter lookups directly.
        return m_initialBins;
    }

    /**
     * Returns the theme's labels style spreader model.
     * @return styleSpreader a labels style spreader
     */
    public MXTTextLabelPropertiesSpreader getStyleSpreader()
    {
        return m_styleSpreader;
    }

    /**
     * Sets the theme's labels style spreader model, replacing the current
     * labels style spreader in RangeLabelTheme. A labels style spreader describes how to vary
     * the attributes of a copy of a style called a Model, as a function of
     * a range bin number.
     * @param styleSpreader a labels style spreader
     */
    public void setStyleSpreader(MXTTextLabelPropertiesSpreader styleSpreader)
    {
        ArgumentValidator.assertNotNullReference("styleSpreader", styleSpreader);
        // Replacing the spreader does not restyle the bins; call recomputeStyles afterwards.
        m_styleSpreader = styleSpreader;
    }

    /**
     * Update the range builder model, but does not call recompute() after the new ranges builder is set.
     * @param rangesBuilder a range builder to assign to this range theme
     */
    public void setRangesBuilder(IRangesBuilder rangesBuilder)
    {
        ArgumentValidator.assertNotNullReference("rangesBuilder", rangesBuilder);
        m_rangesBuilder = rangesBuilder;
    }

    /**
     * Returns the theme's range builder model. It is used to do data newRanges building.
     * @return rangesBuilder a range builder
     */
    public IRangesBuilder getRangesBuilder()
    {
        return m_rangesBuilder;
    }

    /**
     * Determines whether the theme is being rendered on the map.
     * @return renderable whether theme is rendered on the map
     */
    @Override
    public boolean isRenderable()
    {
        return m_modifierSupport.isRenderable();
    }

    /**
     * Sets theme's renderable attribute.
     * @param isRenderable Whether to render this theme on map
     */
    @Override
    public void setRenderable(boolean isRenderable)
    {
        m_modifierSupport.setRenderable(isRenderable);
    }

    /**
     * Returns the expressions that need to be evaluated.
     * @return expressions the all expressions used in this range theme
     */
    @Override
    public List<IExpression> getExpressions()
    {
        return m_modifierSupport.getExpressions();
    }

    /**
     * Gets the zoom visibility constraints.
     * @return visibilityConstraints the visibility constraints
     * @see VisibilityConstraintList
     */
    @Override
    public VisibilityConstraintList getVisibilityConstraints()
    {
        return m_modifierSupport.getVisibilityConstraints();
    }


    /**
     * Applies the labels theme to a given feature then returns the attribute-based
     * labels. It returns the all others style if the attribute is not inside a bin,
     * and null if the feature has no attribute definitions.
     * @param feature the feature to be rendered using this labels theme
     * @return The labels style based on which bin the provided feature attribute falls in
     */
    @Override
    public LabelProperties lookup(IFeature feature)
    {
        ArgumentValidator.assertNotNullReference("feature", feature);
        AttributeDefinitionCollection attributeDefs = feature.getMetadata().getAttributeDefinitions();
        if (attributeDefs == null || attributeDefs.isEmpty())
        {
            return null;
        }

        // Only the first attribute, index 0, of the feature selects the bin.
        RangeBin<TextLabelProperties> bin = m_initialBins.lookup(new FeatureAttributeValue(feature, 0));
        // A value outside every bin gets the all-others style, which may be null.
        if (bin == null) // either not in bins or all others bin.
        {
            return m_allOthersStyle;
        }
        
        return bin.getStyle();
    }

    /**
     * Re-buckets the bins based on the rangesBuilder and then recomputes their styles.
     */
    public void recompute()
    {
        // A zero count adopts the builder's range count so later recomputes stay consistent with
        // it.
        if (m_numberOfBins == 0)
        {
            m_numberOfBins = m_rangesBuilder.getNumRanges();
        }
        else
        {
            m_rangesBuilder.setNumRanges(m_numberOfBins);
        }

        List<Range> ranges = m_rangesBuilder.compute();
        // Existing bins and their styles are discarded; the new bins start with no style until
        // recomputeStyles assigns them.
        m_initialBins.clear();

        for(Range range : ranges)
        {
            RangeBin<TextLabelProperties> rangeStyleBin = new RangeBin<TextLabelProperties>(range.getLowerBound(), range.getUpperBound());
            m_initialBins.add(rangeStyleBin);
        }
        recomputeStyles();
    }

    /**
     * Generates a new labels style to each bucket, if a valid
     * labels style spreader is defined.
     * You should call this method after you change the labels style model.
     * @see MXTTextLabelPropertiesSpreader
     */
    public void recomputeStyles()
    {
        if (m_styleSpreader != null)
        {
            // Setting the size is expected to respread the styles to m_numberOfBins entries before
            // the list is read.
            m_styleSpreader.setSize(m_numberOfBins);
            List<TextLabelProperties> newStyles = m_styleSpreader.getLabelPropertiesList();
            final int len = Math.min(newStyles.size(), m_initialBins.size());
            // Assigns style i to bin i; extra styles are ignored, and if there are fewer styles
            // than bins, the remaining bins keep their previous style.
            for(int i = 0; i < len; i++)
            {
                m_initialBins.get(i).setStyle(newStyles.get(i));
            }
        }
    }

    /**
     * Sets the number of bins. A new set of bins will not be computed until recompute is called.
     * @param numberOfBins the number of bins
     */
    public void setNumberOfBins(int numberOfBins)
    {
        // Only stored; bins and the ranges builder are unchanged until recompute runs.
        m_numberOfBins = numberOfBins;
    }

    /**
     * Gets the number of bins.
     * @return m_numberOfBins the number of bins
     */
    public int getNumberOfBins()
    {
        return m_numberOfBins;
    }

    /**
     * Gets the ApplyStylePart. By default the part is ALL.
     * @return the Apply Style Part
     */
    @Override
    public ApplyStylePart getThemeStylePart()
    {
        return m_applyStylePart;
    }

    /**
     * Sets the theme style part.
     * @param applyStylePart the style part type
     */
    public void setThemeStylePart(ApplyStylePart applyStylePart)
    {
        // Null is rejected so getThemeStylePart never returns null.
        ArgumentValidator.assertNotNullReference("applyStylePart", applyStylePart);
        m_applyStylePart = applyStylePart;
    }
}
