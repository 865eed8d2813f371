package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.mapping.IVisibilityConstraint;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.legend.LegendRowOverrideSupport;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Support class for <code>IFeatureStyleModifier</code> implementations.
 *
 *
 * @exclude_from_ui
 */
public final class FeatureStyleModifierSupport<T> implements Serializable {

  private String m_name;
  private final List<IExpression> m_expressions;
  private final VisibilityConstraintList m_visibilityConstraints = new VisibilityConstraintList();
  private boolean m_isRenderable;
  private LegendRowOverrideSupport<T> m_legendRowOverrideSupport;
  private LegendRowOrder m_legendRowOrder;
  private String m_refId;

  /**
   * Constructs an instance with the supplied parameters.
   *
   * @param name        a name describing the theme
   * @param expressions the expressions used to generate styles, or null for none
   */
  public FeatureStyleModifierSupport(String name, List<IExpression> expressions) {
    m_name = name;
    // A null list becomes an empty list, and a supplied list is wrapped read-only, so callers of
    // getExpressions cannot add to it. The wrapper still reflects later changes to the caller's
    // original list.
    m_expressions = (expressions == null)
            ? Collections.<IExpression>emptyList()
            : Collections.unmodifiableList(expressions);
    // A new modifier starts out renderable.
    m_isRenderable = true;
    m_legendRowOverrideSupport = new LegendRowOverrideSupport<T>();
  }

  public FeatureStyleModifierSupport(FeatureStyleModifierSupport<T> toCopy) {
    m_name = toCopy.m_name;
    // The copy builds a fresh, modifiable list of copied expressions, so it shares no expression
    // objects with the original.
    m_expressions = new ArrayList<IExpression>(toCopy.m_expressions.size());
    for (IExpression expression : toCopy.m_expressions) {
      m_expressions.add(ExpressionFactory.createCopy(expression));
    }
    // Visibility constraints are copied one by one into this instance's own list. The final field
    // is initialised empty before this constructor body runs.
    for (IVisibilityConstraint visibilityConstraint : toCopy.m_visibilityConstraints) {
      m_visibilityConstraints.add(visibilityConstraint.getCopy());
    }
    m_isRenderable = toCopy.m_isRenderable;
    // Legend row overrides are copied, while the legend row order and the ref id are shared by
    // reference.
    m_legendRowOverrideSupport = toCopy.m_legendRowOverrideSupport.getCopy();
    m_legendRowOrder = toCopy.m_legendRowOrder;
    m_refId = toCopy.m_refId;
  }

  /**
   * Returns the name of the theme.
   *
   * @return the name of the theme
   */
  public String getDescription() {
    return m_name;
  }

  /**
   * Sets the name of this theme.
   *
   * @param name the name of the theme.
   * @throws IllegalArgumentException if name is null
   * @throws IllegalArgumentException if name is the empty string (zero-length)
   */
  public void setDescription(String name) {
    // Null and zero-length names are rejected. The constructor stores its name without this check,
    // so only names set later are guaranteed non-empty.
    ArgumentValidator.assertNotEmptyString("name", name);
    this.m_name = name;
  }

  /**
   * Gets whether the feature style modifier is currently renderable.
   *
   * @return <code>true</code> if the feature style modifier is renderable,
   * <code>false</code> otherwise
   */
  public boolean isRenderable() {
    return m_isRenderable;
  }

  /**
   * Sets whether the feature style modifier should be renderable.
   *
   * @param renderable whether the feature style modifier should be renderable
   */
  public void setRenderable(boolean renderable) {
    m_isRenderable = renderable;
  }

  /**
   * Returns the list of the expressions used to create the styles.
   *
   * @return a list of <code>IExpression</code>s
   */
  public List<IExpression> getExpressions() {
    return m_expressions;
  }

  /**
   * Gets the list of visibility constraints active for this feature style
   * modifier.
   *
   * @return the list of visibility constraints
   */
  public VisibilityConstraintList getVisibilityConstraints() {
    return m_visibilityConstraints;
  }

  /**
   * Returns the styles mapped to their legend row overrides.
   *
   * @return the map of legend row overrides
   */
  public Map<T, LegendRowOverride> getLegendRowOverride() {
    return m_legendRowOverrideSupport.getLegendRowOverride();
  }

  /**
   * Returns the LegendRowOrder.
   * @return the LegendRowOrder.
   */
  public LegendRowOrder getLegendRowOrder() {
    return m_legendRowOrder;
  }

  /**
   * Sets the LegendRowOrder.
   * @param ord the LegendRowOrder.
   */
  public void setLegendRowOrder(LegendRowOrder ord) {
    m_legendRowOrder = ord;
  }

  /**
   * @see IFeatureStyleModifier#getRefId
   */ 
  public String getRefId() {
    return m_refId;
  }

  /**
   * @see IFeatureStyleModifier#setRefId
   */
  public void setRefId(String id) {
    m_refId = id;
  }
}
