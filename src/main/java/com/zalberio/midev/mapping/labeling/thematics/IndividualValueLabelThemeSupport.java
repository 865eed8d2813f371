package com.zalberio.midev.mapping.labeling.thematics;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.PrimaryKeyColumnResolver;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.thematics.AttributeMap;
import com.zalberio.midev.mapping.thematics.FeatureStyleModifierSupport;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Support class to manage IndividualValueLabelTheme state
 */
final class IndividualValueLabelThemeSupport implements Serializable {
	/**
	 * Holds the label theme state: the expression bound to the table, the value to properties bins
	 * and the null handling rules.
	 */
	private final ITable m_table;
	private final String m_expression;
	private final FeatureStyleModifierSupport m_modifierSupport;
	private final AttributeMap<LabelProperties> m_binMap;
	private final AttributeType m_attributeType;
	private boolean m_allowEmptyString;
	private boolean m_hasNumericNull;
	private double m_numericNull = 0.0;
	private LabelProperties m_allOthers;

	/**
	 * Constructor
	 *
	 * @param name Id of the theme
	 * @param table source of the features that the modifier will be used on
	 * @param expression string expression
	 * @param binMap map that contains LabelProperties as its value for each bin
	 */
	IndividualValueLabelThemeSupport(String name, ITable table, String expression, AttributeMap<LabelProperties> binMap) {
		ArgumentValidator.assertNotNullReference("expression", expression);
		ArgumentValidator.assertNotNullReference("table", table);
		// A null bin map becomes an empty map, so every lookup falls through to the all others
		// properties.
		if (binMap == null) {
			binMap = new AttributeMap<LabelProperties>();
		}
		m_table = table;
		m_expression = expression;
		IExpression exp = MISqlParser.parseExpression(expression);

		final ExpressionResolver resolver = new ExpressionResolver(Arrays.asList(new IResolver[]{table,
				new PseudocolumnResolver(table.getMetadata().getAttributeDefinitions(), table.getMetadata().getPrimaryKeyMetadata()),
				new PrimaryKeyColumnResolver(m_table.getMetadata().getPrimaryKeyMetadata())})); 

		// The attribute type is fixed here from the parsed expression and decides which special
		// null check applies.
		m_attributeType = resolver.resolve(exp).getValueType();

		m_modifierSupport = new FeatureStyleModifierSupport<LabelProperties>(name, Collections.singletonList(exp));
		m_hasNumericNull = false;
		m_allowEmptyString = false;
		m_allOthers = null;
		m_binMap = binMap;
		
	}

	/**
	 * Copy constructor
	 *
	 * @param toCopy instance to copy
	 */
	IndividualValueLabelThemeSupport(IndividualValueLabelThemeSupport toCopy) {
		ArgumentValidator.assertNotNullReference("toCopy", toCopy);
		m_modifierSupport = new FeatureStyleModifierSupport<LabelProperties>(toCopy.m_modifierSupport);
		m_binMap = new AttributeMap<LabelProperties>(toCopy.m_binMap.size());
		for (Map.Entry<IAttributeValue, LabelProperties> entry : toCopy.m_binMap.entrySet()) {
			// Properties are deep copied, while the keys and the table are shared with the
			// original.
			m_binMap.put(entry.getKey(), entry.getValue().getCopy());
		}

		m_attributeType = toCopy.m_attributeType;
		m_table = toCopy.m_table;
		m_expression = toCopy.m_expression;
		m_allowEmptyString = toCopy.m_allowEmptyString;
		m_hasNumericNull = toCopy.m_hasNumericNull;
		m_numericNull = toCopy.m_numericNull;
		m_allOthers = toCopy.m_allOthers == null ? null : toCopy.m_allOthers.getCopy();
	}

	/**
	 * Returns the source table of the features
	 *
	 * @return table object
	 */
	public ITable getTable() {
		return m_table;
	}

	/**
	 * Returns expression string
	 * @return Expression string
	 */
	public String getExpression() {
		return m_expression;
	}

	/**
	 * Returns whether an empty string attribute value is treated as null
	 * @return True if empty string should be treated as null
	 */
	public boolean allowEmptyString() {
		// True means an empty string value is treated as null.
		return m_allowEmptyString;
	}

	/**
	 * Sets whether an empty string attribute value is treated as null
	 * @param allowEmptyString true to treat empty strings as null
	 */
	public void setAllowEmptyString(boolean allowEmptyString) {
		m_allowEmptyString = allowEmptyString;
	}

	/**
	 * Returns if the modifier should treat a specific double value as null
	 * @return true if there is a numeric null to check for
	 */
	public boolean hasNumericNull() {
		return m_hasNumericNull;
	}

	/**
	 * Sets if there is a numeric null to check for
	 * @param hasNumericNull true to treat data of a specific double value the same as null, false to not
	 */
	public void setHasNumericlNull(boolean hasNumericNull) {
		m_hasNumericNull = hasNumericNull;
	}

	public double getNumericNull() {
		return m_numericNull;
	}

	/**
	 * Sets the value to check for if hasNumericNull is true.
	 * @param numericNull value to treat as null
	 */
	public void setNumericNull(double numericNull) {
		m_numericNull = numericNull;
	}

	/**
	 * Sets the LabelProperties to return when no bins match
	 * @param allOthers  LabelProperties
	 */
	public void setAllOthersLabelProperties(LabelProperties allOthers) {
		// Setting the same instance again does nothing.
		if (m_allOthers == allOthers) {
			return;
		}

		m_allOthers = allOthers;
	}

	/**
	 * Gets the LabelProperties to return when no bins match
	 * @return LabelProperties
	 */
	public LabelProperties getAllOthersLabelProperties() {
		return m_allOthers;
	}

	/**
	 * Gets the map from attribute values to LabelProperties
	 * @return the map from attribute values to LabelProperties
	 */
	public AttributeMap<LabelProperties> getValueBinMap() {
		return m_binMap;
	}

	/**
	 * Returns the modifier's description
	 * @return the modifier's description
	 */
	public String getName() {
		return m_modifierSupport.getDescription();
	}

	/**
	 * Sets the modifier's description
	 * @param name the new description
	 */
	public void setName(String name) {
		m_modifierSupport.setDescription(name);
	}

	/**
	 * Whether the feature should get rendered
	 *
	 * @return true if features with given attribute values should be rendered
	 */
	public boolean isRenderable() {
		return m_modifierSupport.isRenderable();
	}

	/**
	 * Set to true if features with given attribute value should be rendered, false otherwise.
	 *
	 * @param isRenderable true if render, false if not
	 */
	public void setRenderable(boolean isRenderable) {
		m_modifierSupport.setRenderable(isRenderable);
	}

	/**
	 * List of expressions that the style depend on
	 * @return an unmodifiable view of the underlying list
	 */
	public List<IExpression> getExpressions() {
		return m_modifierSupport.getExpressions();
	}


	/**
	 * VisibilityConstraints for this Theme
	 * @return VisibilityConstraintList
	 */
	public VisibilityConstraintList getVisibilityConstraints() {
		return m_modifierSupport.getVisibilityConstraints();
	}
	
	/**
	 * Looks up the LabelProperties that should be applied to feature
	 * @param feature the feature to look up
	 * @return LabelProperties assigned to a feature
	 */
	public LabelProperties lookup(IFeature feature) {
		ArgumentValidator.assertNotNullReference("feature", feature);
		// A feature with no attributes gets null, not the all others properties.
		AttributeDefinitionCollection attributeDefs = feature.getMetadata().getAttributeDefinitions();

		if (attributeDefs == null || attributeDefs.isEmpty()) {
			return null;
		}

		LabelProperties labelProperties = null;

		// Column 0 is taken to hold the theme expression value.
		if (feature.isNull(0)) {
			labelProperties = getAllOthersLabelProperties();
		} else {
			IAttributeValue lookupKey = new FeatureAttributeValue(feature, 0);

			if (isSpecialNull(lookupKey)) {
				labelProperties = getAllOthersLabelProperties();
			} else {
				// Any value with no bin falls back to the all others properties, which may be
				// null.
				labelProperties = m_binMap.get(lookupKey);
				if (labelProperties == null) {
					labelProperties = getAllOthersLabelProperties();
				}
			}
		}

		return labelProperties;
	}

	/**
	 * Looks up if the value stored in the AttributeValue should be considered null (or "false null")
	 *
	 * @return true if value should be treated as null
	 */
	private boolean isSpecialNull(IAttributeValue lookupKey) {
		//numerics
		if (m_attributeType.isNumeric()) {
			if (m_hasNumericNull) {
				// Exact double equality, so a value such as 0.1 matches only when stored with the
				// same bits.
				return m_numericNull == lookupKey.getDouble();
			}
			// string
		} else if (m_attributeType == AttributeType.STRING && m_allowEmptyString) {
			// Empty strings count as null only for STRING type and only when m_allowEmptyString is
			// set.
			return "".equals(lookupKey.getString());
		}

		return false;
	}


}
