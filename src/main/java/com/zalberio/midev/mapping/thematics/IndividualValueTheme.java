package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IProvider;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines how to draw Spatial and Scatter data containing any attribute type based on styles for individual attributes
 * values.
 * <p>
 * Refer to {@link RangeTheme} for details on the nuances with hierarchical rendering vs. in the order that features are
 * presented to the {@link IFeatureStyleModifier#lookup}.
 */
public final class IndividualValueTheme implements IFeatureStyleModifier<IAttributeValue>, Serializable
{
    /**
     * Holds the value expression, provider, null settings and attribute type; a copy of the theme
     * copies the factory rather than sharing it.
     */
    private final BinMapFactory<IStyle> m_binMapFactory;

    /**
     * Stays null until first use when built through the three-argument constructor with no initial
     * map; getValueBinMap fills it lazily, and lookup and recomputeStyles read it through that
     * method.
     */
    private AttributeMap<IStyle> m_binMap;

    /**
     * When null, features with a null value, the special null value or an unbinned value get no
     * style (null) from lookup.
     */
    private AllOthers m_allOthers;

    private final FeatureStyleModifierSupport<IAttributeValue> m_modifierSupport;

    private ApplyStylePart m_applyStylePart = ApplyStylePart.ALL;

    /**
     * Constructs and {@code IndividualValueTheme} based on {@link BinMapFactory}.
     * 
     * @param description updatable description for this theme. can be {@code null}.
     * @param binMapFactory the {@link BinMapFactory}.
     */
    public IndividualValueTheme(final String description, final BinMapFactory<IStyle> binMapFactory)
    {
        // The three-argument constructor runs first so the factory is validated and the modifier
        // support is built before recompute reads the factory.
        this(description, binMapFactory, null);
        // Builds the bin map from the factory at once, so lookup can read m_binMap directly.
        recompute();
    }

    /**
     * Constructs and {@code IndividualValueTheme} based on {@link BinMapFactory}.
     * 
     * @param description updatable description for this theme. can be {@code null}.
     * @param binMapFactory the {@link BinMapFactory}.
     * @param initialBinMap {@link AttributeMap} of {@link IStyle} objects built from input data. can be {@code null}.
     */
    public IndividualValueTheme(final String description, final BinMapFactory<IStyle> binMapFactory,
            final AttributeMap<IStyle> initialBinMap)
    {
        ArgumentValidator.assertNotNullReference("binMapFactory", binMapFactory);
        this.m_binMapFactory = binMapFactory;
        this.m_binMap = initialBinMap;
        // The single expression list comes from the factory at construction time; replacing the
        // factory's expression later does not change this list, though getExpressionStrings reads
        // the factory each time.
        this.m_modifierSupport = new FeatureStyleModifierSupport<IAttributeValue>(description, Collections.singletonList(m_binMapFactory.getExpression()));
    }

    /**
     * Constructs and {@code IndividualValueTheme} as a deep copy of the provided object..
     * 
     * @param toCopy the {@code IndividualValueTheme} to copy.
     */
    private IndividualValueTheme(final IndividualValueTheme toCopy)
    {
        this.m_applyStylePart = toCopy.m_applyStylePart;
        this.m_modifierSupport = new FeatureStyleModifierSupport<IAttributeValue>(toCopy.m_modifierSupport);
        this.m_binMapFactory = new BinMapFactory<IStyle>(toCopy.m_binMapFactory);

        // Copied rather than shared so that a later change to the all-others style on one theme
        // leaves the copy alone.
        this.m_allOthers = (toCopy.m_allOthers == null ? null : toCopy.m_allOthers.getCopy());

        // A null map stays null in the copy, so the copy also builds its map lazily.
        if (toCopy.m_binMap != null)
        {
            this.m_binMap = new AttributeMap<IStyle>(toCopy.m_binMap.size());
            for (Map.Entry<IAttributeValue, IStyle> entry : toCopy.m_binMap.entrySet())
            {
                // Keys and styles are both copied so the two themes share no mutable entries.
                this.m_binMap.put(entry.getKey().getCopy(), entry.getValue().getCopy());
            }
        }
    }

    @Override
    public IndividualValueTheme getCopy()
    {
        return new IndividualValueTheme(this);
    }

    /**
     * Gets the underlying BinMapFactory.
     * 
     * @return the BinMapFactory.
     */
    public BinMapFactory<IStyle> getBinMapFactory()
    {
        return m_binMapFactory;
    }

    public boolean allowEmptyString()
    {
        return m_binMapFactory.allowEmptyString();
    }

    /**
     * Set whether to allow the empty string to be used as a special null value.
     * 
     * @param allowEmptyString the new state.
     */
    public void setAllowEmptyString(final boolean allowEmptyString)
    {
        m_binMapFactory.setAllowEmptyString(allowEmptyString);
    }

    public IAttributeValue getNullValue()
    {
        return m_binMapFactory.getNullValue();
    }

    /**
     * Set the special numeric value to treat as null. Null will be tested (in addition to MIF null).
     * 
     * @param nullValue the new value.
     */
    public void setNullValue(IAttributeValue nullValue)
    {
        m_binMapFactory.setNumericNull(nullValue);
    }

    /**
     * Sets the default style for the all others attribute.
     * 
     * @param allOthersStyle the style for the all others attribute.
     */
    public void setAllOthers(final AllOthers allOthersStyle)
    {
        this.m_allOthers = allOthersStyle;
    }

    public AllOthers getAllOthers()
    {
        return m_allOthers;
    }

    /**
     * Set the style provider for this theme.
     * 
     * @param styleProvider the new {@link IProvider} for styles.
     */
    public void setStyleProvider(final IProvider<IStyle> styleProvider)
    {
        ArgumentValidator.assertNotNullReference("styleProvider", styleProvider);
        m_binMapFactory.setProvider(styleProvider);
    }

    /**
     * Get provider being used to provide styles for this theme.
     * 
     * @return the current style provider.
     */
    public IProvider<IStyle> getStyleProvider()
    {
        return m_binMapFactory.getProvider();
    }

    /**
     * Add a new bin based on another iteration of the underlying style provider.
     * 
     * @param key the key for this bin.
     * @return the style created or {@code null} if the bin already exists.
     */
    public IStyle addBin(final IAttributeValue key)
    {
        // An existing key returns null without calling the provider, so the provider sequence does
        // not advance for duplicates.
        if (getValueBinMap().containsKey(key))
        {
            return null;
        }

        // Each new bin takes the next style in the provider's sequence, so the order of addBin
        // calls decides which style each value gets.
        IStyle style = m_binMapFactory.getProvider().next();
        getValueBinMap().put(key, style);
        return style;
    }

    /**
     * Gets the Value to provider map.
     * 
     * @return the map from Attribute value to the style for that attribute value.
     */
    public AttributeMap<IStyle> getValueBinMap()
    {
        if (this.m_binMap == null)
        {
            m_binMap = m_binMapFactory.createBinMap();
        }

        return this.m_binMap;
    }

    public void recompute()
    {
        // Replaces any bins added or styled by hand with a fresh map from the factory.
        this.m_binMap = m_binMapFactory.createBinMap();
    }

    public void recomputeStyles()
    {
        // Builds the map lazily if it has not been built yet.
        recomputeStyles(getValueBinMap().keySet());
    }

    @Override
    public String getDescription()
    {
        return this.m_modifierSupport.getDescription();
    }

    @Override
    public void setDescription(final String description)
    {
        this.m_modifierSupport.setDescription(description);
    }

    @Override
    public boolean isRenderable()
    {
        return m_modifierSupport.isRenderable();
    }

    @Override
    public void setRenderable(boolean isRenderable)
    {
        m_modifierSupport.setRenderable(isRenderable);
    }

    /**
     * Specifies whether more than one feature style modifier can be merged.
     * 
     * @return true.
     */
    @Override
    public boolean mergeStyle()
    {
        return true;
    }

    /**
     * Get the {@link IExpression}s associated with this theme.
     * 
     * @return the expression associated with this theme.
     */
    @Override
    public List<IExpression> getExpressions()
    {
        return m_modifierSupport.getExpressions();
    }

    @Override
    public List<String> getExpressionStrings()
    {
        return Collections.singletonList(this.m_binMapFactory.getExpressionString());
    }

    /**
     * Get the merged style for the provided feature.
     * 
     * @param feature the feature to lookup style for.
     * @return the merged style for the feature.
     */
    @Override
    public IStyle lookup(final IFeature feature)
    {
        ArgumentValidator.assertNotNullReference("feature", feature);

        AttributeDefinitionCollection attributeDefs = feature.getMetadata().getAttributeDefinitions();
        // Features with no attributes get no style, not even the all-others style.
        if ((attributeDefs == null) || attributeDefs.isEmpty())
        {
            return null;
        }

        // Only attribute 0 is tested, on the assumption that it holds the value of the theme
        // expression.
        if (feature.isNull(0))
        {
            return getAllOthersStyle();
        }
        IAttributeValue lookupKey = new FeatureAttributeValue(feature, 0);

        // Values configured as null share the all-others style, just as real nulls do, before any
        // bin is looked up.
        if (this.isSpecialNull(lookupKey))
        {
            return getAllOthersStyle();
        }

        // Reads through getValueBinMap, so the map is built lazily if needed.
        IStyle style = getValueBinMap().get(lookupKey);
        return (style == null ? getAllOthersStyle() : style);
    }

    private IStyle getAllOthersStyle()
    {
        return m_allOthers == null ? null : this.m_allOthers.getStyle();
    }

    /**
     * Get the set of {@link VisibilityConstraint}s that control display of the elements of this theme.
     * 
     * This collection is not checked during the merge algorithm so this collection list should be expected to be used
     * for querying only.
     * 
     * @return the constraint collection. Whilst not {@code null}, this function can return an empty collection.
     */
    @Override
    public VisibilityConstraintList getVisibilityConstraints()
    {
        return this.m_modifierSupport.getVisibilityConstraints();
    }

    /**
     * Tests whether the key matches the special null value configured on the bin map factory.
     * 
     * @param lookupKey the value to test.
     * @return true if the value is to be treated as null.
     */
    private boolean isSpecialNull(final IAttributeValue lookupKey)
    {
        IAttributeValue nullValue = m_binMapFactory.getNullValue();
        if (nullValue == null)
        {
            return false;
        }
        // Numeric types compare by value against the configured null, so a different numeric
        // representation of the same number still matches.
        if (m_binMapFactory.getAttributeType().isNumeric())
        {
            return Compare.Compare(lookupKey, nullValue) == CompareResult.EQUAL;
        }
        else if ((m_binMapFactory.getAttributeType() == AttributeType.STRING) && m_binMapFactory.allowEmptyString())
        {
            // For strings the configured null value itself is never compared; only the empty
            // string counts, and only while allowEmptyString is set.
            return "".equals(lookupKey.getString());

        }
        else
        {
            return false;
        }
    }

    /**
     * Recomputes the styles for the provided set of values.
     * 
     * @param values the values to recompute the styles for.
     */
    private void recomputeStyles(final Set<IAttributeValue> values)
    {
        // Resetting first makes the styles repeat the provider's sequence from the start, in the
        // set's iteration order.
        m_binMapFactory.getProvider().reset();

        for (IAttributeValue value : values)
        {
            // Writing into the map while iterating its own keySet replaces only existing values,
            // so the key set is not changed structurally.
            m_binMap.put(value, m_binMapFactory.getProvider().next());
        }
    }

    @Override
    public ApplyStylePart getThemeStylePart()
    {
        return m_applyStylePart;
    }

    public void setThemeStylePart(final ApplyStylePart applyStylePart)
    {
        ArgumentValidator.assertNotNullReference("applyStylePart", applyStylePart);

        this.m_applyStylePart = applyStylePart;
    }

    /**
     * @see IFeatureStyleModifier#getLegendRowOverride()
     */
    @Override
    public Map<IAttributeValue, LegendRowOverride> getLegendRowOverride()
    {
        return m_modifierSupport.getLegendRowOverride();
    }

    /**
     * @see IFeatureStyleModifier#getLegendRowOrder()
     */
    @Override
    public LegendRowOrder getLegendRowOrder()
    {
        return m_modifierSupport.getLegendRowOrder();
    }

    /**
     * @see IFeatureStyleModifier#setLegendRowOrder(LegendRowOrder)
     */
    @Override
    public void setLegendRowOrder(LegendRowOrder legendRowOrder)
    {
        m_modifierSupport.setLegendRowOrder(legendRowOrder);
    }

    @Override
    public String getRefId()
    {
        return m_modifierSupport.getRefId();
    }

    @Override
    public void setRefId(String refId)
    {
        m_modifierSupport.setRefId(refId);
    }
}
