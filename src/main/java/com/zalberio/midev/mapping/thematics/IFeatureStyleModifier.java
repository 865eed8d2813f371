package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.style.IStyle;

import java.util.List;
import java.util.Map;

/**
 * IFeatureStyleModifier defines the methods needed to modify a style associated
 * a features.
 */

public interface IFeatureStyleModifier<T> {


  /**
   * Gets a name/description for the thematic layer.
   *
   * @return the name of the theme (can be used as a legend caption)
   */
  public String getDescription();

  /**
   * Sets a name/description for the thematic layer.
   *
   * @param description the name of the theme (can be used as a legend caption)
   * @throws IllegalArgumentException if name is null
   * @throws IllegalArgumentException if name is the empty string (zero-length)
   */
  public void setDescription(String description);

  /**
   * Sets whether the feature style modifier should be renderable.
   *
   * @param renderable whether the feature style modifier should be renderable
   */
  public void setRenderable(boolean renderable);

  /**
   * Gets whether the feature style modifier is currently renderable.
   *
   * @return <code>true</code> if the feature style modifier is renderable,
   * <code>false</code> otherwise
   */
  public boolean isRenderable();

  /**
   * Indicates whether this modifier provides the basis for the rendered
   * style for a feature (<code>false</code>) or whether the style it
   * generates is combined with the style generated for the geometry of the
   * feature.
   *
   * @return <code>true</code> if the user style returned by {@link #lookup}
   *         is combined with the style generated for the geometry of the
   *         feature; <code>false</code> if the user style is used
   *         exclusively
   */
  public boolean mergeStyle();

  /**
   * Returns the list of the expressions used at theme application.
   *
   * @return a list of <code>IExpression</code>s
   */
  public List<IExpression> getExpressions();

  /**
   * Returns a list of serialized forms of the
   * expressions used by this theme,
   * or an empty list if no expressions are present. This assists applications
   * which only need textual recreations of the expressions and do not
   * need to programmatically inspect the expressions themselves.
   *
   * @return a list of <code>String</code>s carrying serialized forms of expressions
   */
  public List<String> getExpressionStrings();

  /**
   * Gets the style for a feature.
   *
   * @param feature the feature
   * @return the IStyle for the feature, or null if none is defined
   */
  public IStyle lookup(IFeature feature);

  /**
   * Gets the list of visibility constraints active for this feature style
   * modifier.
   *
   * @return the list of visibility constraints
   */
  public VisibilityConstraintList getVisibilityConstraints();

  /**
   * Creates a copy of this modifier
   *
   * @return a copy of this modifier
   */
  public IFeatureStyleModifier getCopy();

  /**
   * Gets a value that determines how a feature style is to be combined with
   * the geometry style by the renderer.
   *
   * @return the value that determines how the theme style is to be combined with the geometry style
   */
  public ApplyStylePart getThemeStylePart();


  /**
   * Gets a map of legend overrides.
   *
   * @return the styles mapped to the corresponding overrides
   */
  Map<T, LegendRowOverride> getLegendRowOverride();

   /**
   * set order holding LegendRows
   */
  void setLegendRowOrder(LegendRowOrder ord);

  /**
  *  get order holding LegendRows
  */
  LegendRowOrder  getLegendRowOrder();

  /**
   * Associates an identifier with this modifier.
   */
  void setRefId(String id);

  /**
   * Returns the modifier's identifier, or null if none is set
   * @return the modifier's identifier
   */
  String getRefId();
}
