package com.zalberio.midev.mapping.labeling.thematics;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.labeling.IFeatureLabelModifier;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.thematics.AttributeMap;
import com.zalberio.midev.mapping.thematics.BinMapFactory;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.List;

/**
 * A modifier that changes the label properties based on attribute values of a feature.
 *
 */
public final class IndividualValueLabelTheme implements IFeatureLabelModifier{
	/**
	 * The state lives in the support object so the copy constructor can deep copy it.
	 */
	private final IndividualValueLabelThemeSupport m_themeSupport;
	private ApplyStylePart m_applyStylePart = ApplyStylePart.ALL;
	/**
	 * Set only by the factory constructor; null for instances from the other constructors.
	 */
	private BinMapFactory<LabelProperties> m_binMapFactory;
	private AttributeMap<LabelProperties> m_binMap;

	/**
	 * Constructor
	 *
	 * @param name Id of the theme
	 * @param binMapFactory binMapFactory object
	 * @param binMap map that contains LabelProperties as its value for each bin
	 * @param allOthersLabelProperties The label properties to use if nothing else works
	 */
	public IndividualValueLabelTheme(String name, BinMapFactory<LabelProperties> binMapFactory, AttributeMap<LabelProperties> binMap,
	  LabelProperties allOthersLabelProperties) {
		// The given binMap is used as is, and a null one is replaced with an empty map by the
		// support class.
		m_themeSupport = new IndividualValueLabelThemeSupport(name, binMapFactory.getTable(), binMapFactory.getExpressionString(), binMap);
		m_themeSupport.setAllOthersLabelProperties(allOthersLabelProperties);
	}

	/**
	 * Constructor
	 *
	 * @param name The name of the modifier
	 * @param binMapFactory binMapFactory object
	 */
	public IndividualValueLabelTheme(String name, BinMapFactory<LabelProperties> binMapFactory) {
		m_binMapFactory = binMapFactory;
		// Must run before the support object is built because it fills m_binMap, which is passed
		// in.
		recompute();
		m_themeSupport = new IndividualValueLabelThemeSupport(name, binMapFactory.getTable(), binMapFactory.getExpressionString(), m_binMap);
	}

	private IndividualValueLabelTheme(IndividualValueLabelTheme toCopy) {
		ArgumentValidator.assertNotNullReference("toCopy", toCopy);
		// The copy gets no bin map factory, so getValueBinMap on it throws if the support map is
		// null.
		m_themeSupport = new IndividualValueLabelThemeSupport(toCopy.m_themeSupport);
		m_applyStylePart = toCopy.m_applyStylePart;
	}


	@Override
	public IFeatureLabelModifier getCopy() {
		return new IndividualValueLabelTheme(this);
	}


	@Override
	public String getDescription() {
		return m_themeSupport.getName();
	}


	@Override
	public void setDescription(String name) {
		m_themeSupport.setName(name);
	}


	@Override
	public void setRenderable(boolean isRenderable) {
		m_themeSupport.setRenderable(isRenderable);
	}


	@Override
	public boolean isRenderable() {
		return m_themeSupport.isRenderable();
	}


	@Override
	public VisibilityConstraintList getVisibilityConstraints() {
		return m_themeSupport.getVisibilityConstraints();
	}


	/**
	 * Returns table object
	 * @return Table that is the source of the feature that this modifier is applied to
	 */
	public ITable getTable() {
		return m_themeSupport.getTable();
	}


	/**
	 * Returns labelProperties for features that do not match any bins' values
	 * @return A LabelProperties object
	 */
	public LabelProperties getAllOthersLabelProperties() {
		return m_themeSupport.getAllOthersLabelProperties();
	}


	/**
	 * Sets labelProperties for features that do not match any bins' values
	 * @param labelProperties A LabelProperties object
	 */
	public void setAllOthersLabelProperties(LabelProperties labelProperties) {
		m_themeSupport.setAllOthersLabelProperties(labelProperties);
	}


	/**
	 * Returns the expression used to calculate the attribute value
	 * @return Expression
	 */
	public String getExpression() {
		return m_themeSupport.getExpression();
	}


	@Override
	public List<IExpression> getExpressions() {
		return m_themeSupport.getExpressions();
	}


	@Override
	public LabelProperties lookup(IFeature feature) {
		return m_themeSupport.lookup(feature);
	}


	/**
	 * Returns the map of attribute values to label properties. The key is the feature's attribute value. The value is the LabelProperties
	 * @return A Map that maps attribute values to LabelProperties.
	 */
	public AttributeMap<LabelProperties> getValueBinMap() {
		// Falls back to the factory only when the support map is null, which the support
		// constructor never allows.
		m_binMap = m_themeSupport.getValueBinMap();
		if (m_binMap == null) {
			m_binMap = m_binMapFactory.createBinMap();
		}

		return m_binMap;
	}

	private void recompute() {
		m_binMap = m_binMapFactory.createBinMap();
	}

	@Override
	public ApplyStylePart getThemeStylePart() {
		return m_applyStylePart;
	}

	
	public void setThemeStylePart(ApplyStylePart applyStylePart) {
		ArgumentValidator.assertNotNullReference("applyStylePart", applyStylePart);
		m_applyStylePart = applyStylePart;		
	}
}
