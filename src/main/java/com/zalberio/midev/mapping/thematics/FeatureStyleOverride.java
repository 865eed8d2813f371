/*
 * Gives every feature the same fixed style, whatever the feature holds. The name, renderable flag,
 * visibility constraints, legend row overrides and order, and reference id all live in a
 * FeatureStyleModifierSupport, and the matching methods here pass straight through to it. The
 * support is built with no expressions, so both expression getters return empty lists. getCopy
 * copies the support object and the style through their own copy methods.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.style.IStyle;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A style override that has independent legend row override and order settings.
 * It applies the same style to every feature.
 */
public final class FeatureStyleOverride
  implements
  IFeatureStyleModifier<IStyle>,
  Serializable {

  /**
   * Created with a null expression list, which the support turns into an empty list.
   */
  private final FeatureStyleModifierSupport<IStyle> m_modifierSupport;
  /**
   * Returned for every feature by lookup; it may be null, and lookup then returns null.
   */
  private IStyle m_style;
  /**
   * Starts as true, so the style is combined with the feature's geometry style; false makes it the
   * only style used.
   */
  private boolean m_mergeStyle;

  public FeatureStyleOverride(String name, IStyle style) {
    // The name is stored without any check here, unlike setDescription, which rejects a null or
    // empty name.
    m_modifierSupport = new FeatureStyleModifierSupport<IStyle>(name, null);
    m_style = style;
    m_mergeStyle = true;
  }

  private FeatureStyleOverride(FeatureStyleOverride toCopy) {
    m_modifierSupport = new FeatureStyleModifierSupport<IStyle>(toCopy.m_modifierSupport);
    // A null style stays null; otherwise the copy gets the result of the style's getCopy rather
    // than the same style object.
    m_style = (toCopy.m_style == null) ? null : toCopy.m_style.getCopy();
    m_mergeStyle = toCopy.m_mergeStyle;
  }

  /** {@inheritDoc} */
  public FeatureStyleOverride getCopy() {
    return new FeatureStyleOverride(this);
  }

  /**
   * The legend row override map is untouched here, so entries keyed by the old style stay under
   * that key.
   */
  public void setStyle(IStyle style) {
    m_style = style;
  }

  public IStyle getStyle() {
    return m_style;
  }

  public boolean mergeStyle() {
    return m_mergeStyle;
  }

  public void setMergeStyle(boolean mergeStyle) {
    m_mergeStyle = mergeStyle;
  }


  // methods deferred to the private support object

  /**
   * @see IFeatureStyleModifier#getDescription
   */
  public String getDescription() {
    return m_modifierSupport.getDescription();
  }

  /**
   * @see IFeatureStyleModifier#setDescription
   */
  public void setDescription(String description) {
    m_modifierSupport.setDescription(description);
  }

  /**
   * @see IFeatureStyleModifier#isRenderable
   */
  public boolean isRenderable() {
    return m_modifierSupport.isRenderable();
  }

  /**
   * @see IFeatureStyleModifier#setRenderable
   */
  public void setRenderable(boolean isRenderable) {
    m_modifierSupport.setRenderable(isRenderable);
  }



  /**
   * @see IFeatureStyleModifier#getExpressions
   */
  public List<IExpression> getExpressions() {
    return m_modifierSupport.getExpressions();
  }

  /** {@inheritDoc} */
  public List<String> getExpressionStrings() {
    // an override is built without expressions
    return Collections.emptyList();
  }

  // feature style modifier lookup method
  /**
   * @see IFeatureStyleModifier#lookup
   */
  public IStyle lookup(IFeature feature) {
    // The feature is ignored, and every call returns the same style object, not a copy.
    return getStyle();
  }

  /**
   * @see IFeatureStyleModifier#getVisibilityConstraints
   */
  public VisibilityConstraintList getVisibilityConstraints() {
    return m_modifierSupport.getVisibilityConstraints();
  }

  /**
   *  @see IFeatureStyleModifier#getThemeStylePart()
   */

  public ApplyStylePart getThemeStylePart() {
    return ApplyStylePart.ALL;
  }

   /**
   * @see IFeatureStyleModifier#getLegendRowOverride()
   */
  public Map<IStyle, LegendRowOverride> getLegendRowOverride() {
    return m_modifierSupport.getLegendRowOverride();
  }

  /**
   * @see IFeatureStyleModifier#getLegendRowOrder()
   */
  public LegendRowOrder getLegendRowOrder() {
    return m_modifierSupport.getLegendRowOrder();
  }

  /**
   * @see IFeatureStyleModifier#setLegendRowOrder(LegendRowOrder)
   */
  public void setLegendRowOrder(LegendRowOrder ord) {
    m_modifierSupport.setLegendRowOrder(ord);
  }

  /**
   * @see IFeatureStyleModifier#getRefId()
   */ 
  public String getRefId() {
    return m_modifierSupport.getRefId();
  }

  /**
   * @see IFeatureStyleModifier#setRefId
   */
  public void setRefId(String id) {
    m_modifierSupport.setRefId(id);
  }
}
