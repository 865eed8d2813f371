/*
 * Modifier that gives every feature the same LabelProperties, whatever the feature holds. The name
 * and properties are required, and the visibility list holds at most the one constraint passed in.
 * Copies get their own properties and constraint list through getCopy. The expression list is
 * rebuilt from the properties' expression string on each call.
 */
package com.zalberio.midev.mapping.labeling.thematics;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.mapping.IVisibilityConstraint;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.labeling.IFeatureLabelModifier;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class LabelStyleOverride implements IFeatureLabelModifier {
	private String m_name = null; // name of the modifier
	private boolean m_renderable = true; // is the modifier renderable?
	/**
	 * Starts empty and holds the constructor's constraint only when one was given.
	 */
	private final VisibilityConstraintList m_visibilityConstraintList; // scale related ranges for modifier
	private LabelProperties m_labelProperties;

	/**
	 * Creates a new LabelStyleOverride that allows all label styling to be overridden.
	 * @param name The name of the modifier.
	 * @param labelProperties The rendering properties used to render the labels associated with the label source.
	 * @param vcs The visibility range of the theme.
	 */
	public LabelStyleOverride(String name, LabelProperties labelProperties, IVisibilityConstraint vcs) {
		// Name and properties must be non-null, but a null constraint is accepted and just leaves
		// the list empty.
		ArgumentValidator.assertNotNullReference("Name", name);
		ArgumentValidator.assertNotNullReference("LabelProperties", labelProperties);

		m_name = name;
		m_labelProperties = labelProperties;
		m_visibilityConstraintList = new VisibilityConstraintList();
		if(vcs != null) {
			m_visibilityConstraintList.add(vcs);
		}
	}

	private LabelStyleOverride(LabelStyleOverride toCopy) {
		ArgumentValidator.assertNotNullReference("toCopy", toCopy);
		m_name = toCopy.m_name;
		m_renderable = toCopy.m_renderable;
		// getCopy on both objects keeps the copy's properties and constraint list apart from this
		// instance's.
		m_labelProperties = toCopy.m_labelProperties.getCopy();
		m_visibilityConstraintList = toCopy.m_visibilityConstraintList.getCopy();
	}


	@Override
	public IFeatureLabelModifier getCopy() {
		return new LabelStyleOverride(this);
	}


	@Override
	public String getDescription() {
		return m_name;
	}


	@Override
	public void setDescription(String name) {
		m_name = name;
	}


	@Override
	public void setRenderable(boolean isRenderable) {
		m_renderable = isRenderable;
	}


	@Override
	public boolean isRenderable() {
		return m_renderable;
	}


	@Override
	public VisibilityConstraintList getVisibilityConstraints() {
		return m_visibilityConstraintList;
	}


	public LabelProperties getLabelProperties() {
		return m_labelProperties;
	}


	@Override
	public List<IExpression> getExpressions() {
		// A null or empty string yields an empty list, since StringUtils.isEmpty covers both.
		// Otherwise the string is parsed again on every call, and parse errors propagate to the
		// caller.
		String strExp = m_labelProperties.getExpression();
		if (!StringUtils.isEmpty(strExp)) {
			IExpression expression = MISqlParser.parseExpression(strExp);
			return Collections.singletonList(expression);
		}

		return Collections.emptyList();
	}


	@Override
	public LabelProperties lookup(IFeature feature) {
		// The feature is ignored and every caller gets this same object, so changes made to it
		// affect all features.
		return m_labelProperties;
	}
	
	@Override
	public ApplyStylePart getThemeStylePart() {
		// Always ALL: this modifier applies the whole style and offers no setter to change that.
		return ApplyStylePart.ALL;
	}
}
