package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.PrimaryKeyColumnResolver;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IProvider;
import com.zalberio.midev.util.OrderByDirection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class creates <code>AttributeMap</code>s for a provided expression and map's style provider.
 */
public final class BinMapFactory<T> implements Serializable
{

    /** The string form of the expression. */
    private final String m_expressionString;

    /** The parsed expression. */
    private final IExpression m_expression;

    /** The <code>AttributeType</code> of the expression. */
    private final AttributeType m_attributeType;

    /** Provides one style per category. */
    private IProvider<T> m_provider;

    /** The table that the BinMapFactory is styling. */
    private final ITable m_table;

    /** Controls whether the empty string ("") is treated as a special value for string expressions. */
    private boolean m_allowEmptyString;

    /** The attribute value to use for null values. */
    private IAttributeValue m_nullValue;

//---------------------------------------------------------------------------------------------------------------------
//-----------------------------------------------------CONSTRUCTORS----------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Creates an instance of <code>BinMapFactory</code>.
     * <p>The method <code>reset()</code> in the provider will be invoked to ensure that the <code>AttributeMap</code>
     * produced by this <code>BinMapFactory</code> will always use the same style for each map key. </p>
     * @param table the table that the <code>BinMapFactory</code> is styling, not <code>null</code>.
     * @param expression the expression to use for styling, not <code>null</code>.
     * @param styleProvider provides the styles to use for each <code>T</code>, not <code>null</code>.
     */
    public BinMapFactory(final ITable table, final String expression, final IProvider<T> styleProvider)
    {
        ArgumentValidator.assertNotNullReference("expression", expression);
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("styleProvider", styleProvider);

        m_expressionString = expression;
        // Parsing runs first, so a bad expression throws before the table is assigned or the type
        // is resolved.
        m_expression = MISqlParser.parseExpression(expression);
        m_table = table;

        //Attempt to resolve the expression and extract the AttributeType.
        final ExpressionResolver resolver;
        // The same three resolvers are built in getValues; both places must stay in step or the
        // resolved type and the search can disagree.
        resolver = new ExpressionResolver(Arrays.<IResolver>asList(m_table, new PseudocolumnResolver(m_table.getMetadata()
                        .getAttributeDefinitions(), m_table.getMetadata().getPrimaryKeyMetadata()),
                        new PrimaryKeyColumnResolver(m_table.getMetadata().getPrimaryKeyMetadata())));
        // The type is fixed at construction; a later change to the table schema is not reflected
        // here.
        m_attributeType = resolver.resolve(m_expression).getValueType();

        //Store the provider last to ensure that no exceptions were thrown from the above code before changing the
        //state of this class.
        m_provider = styleProvider;
    }

    /**
     * Creates a copy of the provided <code>BinMapFactory</code>.
     */
    public BinMapFactory(final BinMapFactory<T> binMapFactory)
    {
        ArgumentValidator.assertNotNullReference("binMapFactory", binMapFactory);

        m_expressionString = binMapFactory.m_expressionString;

        m_table = binMapFactory.m_table;
        // The parsed expression is deep-copied so that later changes to the copy's tree cannot
        // affect the source factory.
        m_expression = binMapFactory.m_expression == null ? null
                                                            : ExpressionFactory.createCopy(binMapFactory.m_expression);

        m_attributeType = binMapFactory.m_attributeType;

        //Our styles need to be copied as well, otherwise they will be some as the ones that produced the original style
        //map.
        m_provider = binMapFactory.m_provider.getCopy();

        // The special null value is copied deeply; null means no numeric null filter.
        m_nullValue = binMapFactory.m_nullValue == null ? null : binMapFactory.m_nullValue.getCopy();

        m_allowEmptyString = binMapFactory.m_allowEmptyString;
    }

//---------------------------------------------------------------------------------------------------------------------
//------------------------------------------------ACCESSOR METHODS-----------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the <code>ITable</code> that the <code>BinMapFactory</code> is styling.
     * @return The table the <code>BinMapFactory</code> is styling, not <code>null</code>.
     */
    public ITable getTable()
    {
        return m_table;
    }

    /**
     * Returns the <code>IProvider</code> used by this <code>BinMapFactory</code>.
     * <p>If this <code>BinMapFactory</code> returns an <code>AttributeMap</code> then any styling <code>T</code>
     * instances in the <code>IProvider</code>must match thoses used in the <code>AttributeMap</code>.</p>
     * @return the style provider.
     */
    public IProvider<T> getProvider()
    {
        return m_provider;
    }

    /**
     * Sets the <code>IProvider</code> on this <code>BinMapFactory</code>.
     * @param provider a new style provider to use, not <code>null</code>.
     * @see #createBinMap()
     */
    public void setProvider(IProvider<T> provider)
    {
        m_provider = provider;
    }

    /**
     * Generates a new <code>AttributeMap</code> instance using predefined styling methods.
     * @return a newly  generated <code>AttributeMap</code> instance using predefined styling methods.
     *  Not <code>null</code>.
     */
    public AttributeMap<T> createBinMap()
    {
        // A new map is built on every call; the maps already returned are never changed.
        final AttributeMap<T> m_binMap = new AttributeMap<T>();
        // The provider is reset in recomputeStyles, so two calls over the same data give every key
        // the same style.
        recomputeStyles(m_binMap, getValues());
        return m_binMap;
    }

    /**
     * Returns the flag controlling the handling of empty strings.
     * <p>When <code>true</code> and the expression is a string, rows whose value is the empty string are excluded
     * from the <code>AttributeMap</code>.</p>
     * @return the empty string flag.
     */
    public boolean allowEmptyString()
    {
        return m_allowEmptyString;
    }

    /**
     * Sets the flag controlling the handling of empty strings.
     * <p>When <code>true</code> and the expression is a string, rows whose value is the empty string are excluded
     * from the <code>AttributeMap</code>.</p>
     * @param allowEmptyString the new value of the flag.
     */
    public void setAllowEmptyString(boolean allowEmptyString)
    {
        m_allowEmptyString = allowEmptyString;
    }

    /**
     * Returns the attribute value that is treated as <code>NULL</code> for numeric expressions.
     * <p>Rows with this value are excluded from the <code>AttributeMap</code>.</p>
     * @return the attribute value to use for <code>NULL</code>s, may be <code>null</code>.
     */
    public IAttributeValue getNullValue()
    {
        return m_nullValue;
    }

    /**
     * Sets the attribute value that is treated as <code>NULL</code> for numeric expressions.
     * <p>Rows with this value are excluded from the <code>AttributeMap</code>.</p>
     * @param nullValue the attribute value to use for <code>NULL</code>s, may be <code>null</code>.
     */
    public void setNumericNull(IAttributeValue nullValue)
    {
        m_nullValue = nullValue;
    }

    /**
     * Returns the parsed <code>IExpression</code> representing the base expression of this bin map.
     * @return the parsed <code>IExpression</code> representing the base expression of this bin map.
     */
    public IExpression getExpression()
    {
        return m_expression;
    }

    /**
     * Returns the expression that is defining this <code>AttributeMap</code>.
     * @return the expression that is defining this <code>AttributeMap</code>.
     */
    public String getExpressionString()
    {
        return m_expressionString;
    }

    /**
     * Gets the <code>AttributeType</code> of the expression defining this <code>AttributeMap</code> factory and
     * calculated by the constructor.
     * @return the <code>AttributeType</code> of the expression associated with this <code>AttributeMap</code>.
     */
    public AttributeType getAttributeType()
    {
        return m_attributeType;
    }

//---------------------------------------------------------------------------------------------------------------------
//-------------------------------------------------HELPER METHODS------------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Utility method to populate an <code>AttributeMap</code> with a set of style bins.
     * @param binMap an <code>AttributeMap</code> to populate, not <code>null</code>.
     * @param keys a <code>Set</code> of <code>IAttributeValue</code> instances retrieved from the data source.
     *  Cannot be <code>null</code>.
     */
    private void recomputeStyles(AttributeMap<T> binMap, Set<IAttributeValue> keys)
    {
        //Ensure that we are starting with the beginning of the style provider.
        m_provider.reset();

        // Keys come in ascending query order, so the provider's styles are assigned in that order;
        // for example, values 3, 7 and 9 get the provider's first, second and third styles.
        for (IAttributeValue key : keys)
        {
            binMap.put(key, m_provider.next());
        }
    }

    /**
     * Returns the map's distinct attribute values based on the current expression.
     * @return the <code>Set</code> of distinct values, not <code>null</code>. <code>NULL</code> values are not
     *  included in the <code>Set</code>.
     */
    public Set<IAttributeValue> resetValues()
    {
        return getValues();
    }

    /**
     * Returns the set of distinct, non-<code>null</code> values in the layer.
     * @return the ascending ordered <code>Set</code> of distinct, non-<code>null</code> values in the layer.
     *  Not <code>null</code>.
     */
    private Set<IAttributeValue> getValues()
    {
        final ExpressionResolver resolver = new ExpressionResolver(Arrays.<IResolver>asList(m_table,
                        new PseudocolumnResolver(m_table.getMetadata().getAttributeDefinitions(), 
                                m_table.getMetadata().getPrimaryKeyMetadata()),
                        new PrimaryKeyColumnResolver(m_table.getMetadata().getPrimaryKeyMetadata())));
        final List<ColumnSpecification> selectList;
        // Separate copies of the expression are used for the select list and the ordering, so that
        // the two search clauses never share one expression tree.
        selectList = Collections.singletonList(new ColumnSpecification(ExpressionFactory.createCopy(m_expression)));

        final List<OrderBySpecification> orderBy;
        orderBy = Collections.singletonList(new OrderBySpecification(ExpressionFactory.createCopy(m_expression),
                        OrderByDirection.ASCENDING));

        Set<IAttributeValue> result = new LinkedHashSet<IAttributeValue>();

        final MISqlSearch search;
        search = MISqlSearch.search(selectList, createWhereClause(resolver.resolve(m_expression), resolver), orderBy);

        // The iterator is disposed in the finally block, so it is released even if reading a
        // feature throws.
        final IFeatureIterator featureIterator = m_table.search(search, null);

        try
        {
            while (featureIterator.hasNext())
            {
                final IFeature f = featureIterator.next();

                // SQL NULL values are always skipped, so they never get a bin.
                if (!f.isNull(0))
                {
                    final AllType val = new AllType();
                    val.setFromFeature(f, 0, false);

                    // Ordering in the LinkedHashSet keeps the ascending query order, and equal
                    // values collapse into one key.
                    result.add(val);
                }
            }
        }
        finally
        {
            featureIterator.dispose();
        }

        return result;
    }

    /**
     * Creates an expression that filters out the special null value.
     * @return <code>null</code> if no special value applies to the type of the expression, otherwise a
     *  "<code>!=</code>" expression comparing against the special value.
     */
    private IExpression createWhereClause(IExpression resolvedExpression, ExpressionResolver resolver)
    {
        IExpression specialNull;
        // Numeric types are checked before STRING; any other type never gets a where clause.
        if (resolvedExpression.getValueType().isNumeric())
        {
            if (m_nullValue == null)
            {
                return null;
            }

            specialNull = ExpressionFactory.createLiteralValueExpression(m_nullValue);
        }
        else if (resolvedExpression.getValueType() == AttributeType.STRING)
        {
            if (m_allowEmptyString == false)
            {
                return null;
            }

            // For strings the special value is always the empty literal, used only when
            // m_allowEmptyString is true.
            specialNull = ExpressionFactory.createLiteralValueExpression("");
        }
        else
        {
            return null;
        }

        // The "!=" node has the resolved expression as its first child and the special value as
        // its second, and is resolved again so that its own type is set.
        IExpression whereClause = ExpressionFactory.createIdentifierExpression("!=");
        whereClause.getChildren().add(resolvedExpression);
        whereClause.getChildren().add(specialNull);
        whereClause = resolver.resolve(whereClause);

        return whereClause;
    }
}
