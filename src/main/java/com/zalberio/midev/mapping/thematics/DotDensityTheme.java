package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.FontSymbol;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>A Dot Density theme represents a numeric feature attribute with one or
 * more equal-sized symbols. Each symbol represents a fixed value.</p>
 * 
 * <p>The number of points is calculated according to the value of the thematic
 * attribute, so features with higher values get a higher number of points.</p>
 * 
 * <p>If no point style is given, the style of
 * {@link PointStyleDefaults#DEFAULT} is used.</p>
 */

public final class DotDensityTheme
  implements  IFeatureStyleModifier<IStyle>,
              Serializable  {


  /**
   *  PointStyleDefaults is a non-normative class that describes the default
   * style of a dot density modifier, if none is specifically provided.
   *  The style uses the Symbols font and a filled-in square character.
   */
  public enum PointStyleDefaults {
    /**
     * DEFAULT defines the default dot as a 4 pixel square
     */
    DEFAULT (Color.BLACK,4.0),
    /**
     * SMALL defines a dot density dot as a 3 pixel square
     */
    SMALL (Color.BLACK,3.0),
    /**
     * RED defines a 4 pixel dot density dot in red
     */
    RED (Color.RED,4.0);

    private final IPointStyle m_typePointStyle;

    /**
     * Constructs a default point style from the color and pixel size of
     * the dot
     * @param color the color of the dot
     * @param size the size of the dot in pixels
     */
    PointStyleDefaults(Color color, double size) {
      // Every enum constant builds its own symbol and font. The constants differ only in paint
      // colour and pixel size.
      final IFontSymbol fontSymbol = new FontSymbol();
      FontImpl font=new FontImpl();
      font.setFamily("Symbols");
      fontSymbol.setFont(font);
      fontSymbol.setChars( "\u25A0");  //the filled in square
      // The size is given in paper pixels, so the dot stays the same screen size whatever the map
      // scale.
      font.setSize(new PaperLength(size,PaperUnit.PIXEL));
      font.setPaint(color);

      font.setEffectOpacity(1.0);

      font.setExpanded(false);
      font.setFontFaceStyle(IFont.FontFaceStyle.NORMAL);

      font.setFontWeight(IFont.FontWeight.NORMAL);

      font.setOpacity(1.0);

      font.setShadow(false);

      font.setTextCase(IFont.TextCase.DEFAULT);

      font.setTextDecoration(IFont.TextDecoration.NONE);

      font.setTextEffect(IFont.TextEffect.NONE);


      // The point style holds just this one font symbol, so each dot is drawn as a single glyph.
      m_typePointStyle = new PointStyle(new ISymbol[]{fontSymbol});
    }

    /**
     * Returns a copy of the point style associated with this enum
      * @return the copy of the point style representation
     */
    protected IPointStyle getPointStyle() {
      // Each caller gets its own copy, so changing a theme's style cannot alter the shared enum
      // constant or other themes built from it.
      return m_typePointStyle.getCopy();
    }
  }

  // the IFeatureStyleModifier support object
  private final FeatureStyleModifierSupport<IStyle> m_modifierSupport;
  // the value represented by each rendered symbol
  private double m_valuePerDot;
  // the style applied once for each rendered symbol
  private IStyle m_pointStyle;
  // the textual expression that yields the attribute value for which
  // points are created
  private final String m_expression;
  private final List<String> m_expressionStrings;
  private String m_defaultLegendText;
  final static String DEFAULT_LEGEND_PREFIX = "1 dot = ";

  /**
   * Creates a dot density theme using any point style.
   *
   * @param name             the thematic name
   * @param expression       the textual expression specifying the series for
   *                         dot density
   * @param valuePerDot      the scale indicating how much of the attribute
   *                         value will be represented by each symbol
   * @param symbol           the symbol to render
   * @param legendRowOverride an optional override for the legend row of the
   *                         point style, or null
   * @throws IllegalArgumentException if expression is null
   * @throws IllegalArgumentException if valuePerDot is non-positive
   */
  public DotDensityTheme(String name,
                         String expression,
                         double valuePerDot,
                         IPointStyle symbol,
                         LegendRowOverride legendRowOverride) {
    // Both checks run before any field is assigned, so a rejected argument leaves no partly built
    // theme.
    ArgumentValidator.assertNotNullReference("expression", expression);
    // The minimum is strict, so zero is rejected, and getNumPoints never divides by zero.
    ArgumentValidator.assertNotOutOfRangeStrictMinimum(
            "valuePerDot", valuePerDot, 0.0);
    m_expression = expression;
    // Because expression was checked above, this list always holds exactly that one string.
    m_expressionStrings = (expression == null)
            ? Collections.<String>emptyList()
            : Collections.singletonList(expression);
    m_valuePerDot = valuePerDot;
    m_pointStyle = symbol;
    // A whole-number scale is printed without a fraction, so 1000.0 gives "1 dot = 1000", while
    // 2.5 gives "1 dot = 2.5". The cast to long is taken only when the remainder is zero.
    final String valuePerDotStr = (valuePerDot % 1.0 == 0)
            ? String.valueOf((long)valuePerDot)
            : String.valueOf(valuePerDot);
    m_defaultLegendText = DEFAULT_LEGEND_PREFIX + valuePerDotStr;
    // The expression is parsed here, after the null check, so a null expression fails validation
    // and never reaches the parser. The parsed form is the only expression passed to the support
    // object.
    m_modifierSupport = new FeatureStyleModifierSupport<IStyle>(
      name, Collections.singletonList(MISqlParser.parseExpression(expression)));
    // create a legend row override if you supply one
    if (legendRowOverride != null)
      m_modifierSupport.getLegendRowOverride().put(m_pointStyle, legendRowOverride);
  }

  /**
   * Creates a dot density legend using a PointStyleDefaults type as the
   * style for the dot.
   *
   * @param name             the thematic name
   * @param expression       the textual expression specifying the series for
   *                         dot density
   * @param valuePerDot      the scale indicating how much of the attribute
   *                         value will be represented by each symbol
   * @param type            the symbol type to render
   * @param legendRowOverride an optional override for the legend row of the
   *                         point style, or null
   * @throws IllegalArgumentException if expression is null
   * @throws IllegalArgumentException if valuePerDot is non-positive
   */
  public DotDensityTheme(String name,
                         String expression,
                         double valuePerDot,
                         PointStyleDefaults type,
                         LegendRowOverride legendRowOverride) {
    // The style comes from getPointStyle, so the theme owns a private copy of the enum's style.
    this(name, expression, valuePerDot, type.getPointStyle(),legendRowOverride);
  }

    /**
     * Creates a dot density legend using a PointStyleDefaults.DEFAULT type as the
     * style for the dot.
     *
     * @param name             the thematic name
     * @param expression       the textual expression specifying the series for
     *                         dot density
     * @param valuePerDot      the scale indicating how much of the attribute
     *                         value will be represented by each symbol
     * @param legendRowOverride an optional override for the legend row of the
     *                         point style, or null
     * @throws IllegalArgumentException if expression is null
     * @throws IllegalArgumentException if valuePerDot is non-positive
     */
    public DotDensityTheme(String name,
                             String expression,
                             double valuePerDot,
                             LegendRowOverride legendRowOverride) {
      this(name, expression, valuePerDot, PointStyleDefaults.DEFAULT.getPointStyle(),legendRowOverride);
    }

  private DotDensityTheme(DotDensityTheme toCopy) {
    // The support copy duplicates expressions, visibility constraints and legend overrides, so
    // later edits to the copy do not reach the original.
    m_modifierSupport = new FeatureStyleModifierSupport<IStyle>(toCopy.m_modifierSupport);
    m_expression = toCopy.m_expression;
    m_valuePerDot = toCopy.m_valuePerDot;
    // The style is deep-copied when present. A null style stays null instead of failing.
    m_pointStyle = toCopy.m_pointStyle == null ? null : toCopy.m_pointStyle.getCopy();
    m_defaultLegendText = toCopy.getDefaultLegendText();
    // The expression list is shared rather than copied, which is possible because a singleton list
    // cannot be modified.
    m_expressionStrings = toCopy.m_expressionStrings;
  }

  /** {@inheritDoc} */
  public DotDensityTheme getCopy() {
    return new DotDensityTheme(this);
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
   * @see IFeatureStyleModifier#mergeStyle
   */
  public boolean mergeStyle() {
    // the dot style is never merged with the geometry style
    return false;
  }

  /**
   * @see IFeatureStyleModifier#getExpressions
   */
  public List<IExpression> getExpressions() {
    return m_modifierSupport.getExpressions();
  }

  /** {@inheritDoc} */
  public List<String> getExpressionStrings() {
    return m_expressionStrings;
  }

  /**
   * Returns the expression.
   *
   * @return the dot density expression
   */
  public String getExpression() {
    return m_expression;
  }

  // feature style modifier lookup method
  /**
   * @see IFeatureStyleModifier#lookup
   */
  public IStyle lookup(IFeature feature) {
    // Every feature gets the same style. The feature's value affects only the dot count from
    // getNumPoints, not the style.
    return m_pointStyle;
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
   * Gets the scale indicating how much of the attribute value will be
   * represented by each symbol.
   *
   * @return the number of units per generated dot
   */
  public double getValuePerDot() {
    return m_valuePerDot;
  }

  /**
   * Sets the scale indicating how much of the thematic attribute value is
   * represented by each dot. Lower values cause more dots to be
   * drawn for the same magnitude of the thematic attribute value.
   *
   * @param valuePerDot the scale indicating how much of the attribute value is
   *                    represented by each dot
   * @throws IllegalArgumentException if valuePerDot is non-positive
   */
  public void setValuePerDot(double valuePerDot) {
    // This applies the same strict positive rule as the constructor, so the division in
    // getNumPoints stays defined.
    ArgumentValidator.assertNotOutOfRangeStrictMinimum(
            "valuePerDot", valuePerDot, 0.0);
    m_valuePerDot = valuePerDot;
    m_defaultLegendText = DEFAULT_LEGEND_PREFIX + ((valuePerDot % 1.0 == 0)
            ? String.valueOf((long)valuePerDot)
            : String.valueOf(valuePerDot));
  }

  /**
   * Gets the style for each rendered symbol.
   *
   * @return the dot point style
   */
  public IStyle getPointStyle() {
    return m_pointStyle;
  }

  /**
   * Sets the style for each rendered symbol.
   *
   * @param pointStyle the dot point style
   */
  public void setPointStyle(IPointStyle pointStyle) {
    this.m_pointStyle = pointStyle;
  }


  /**
   * Computes the number of points to be rendered for a particular value of
   * the expression, according to the value-per-dot multiplier.
   *
   * @param featureValue the value of the expression for a feature
   * @return the number of points to be generated, rounded down to the nearest
   *         integer, or 0 for negative values
   */
  public long getNumPoints(double featureValue) {
    // The result is truncated toward zero, so a value of 250 at 100 per dot gives 2 points. Any
    // negative value gives 0, and a value below the scale also gives 0.
    return (featureValue < 0)
            ? 0
            : (long)(featureValue / m_valuePerDot);
  }

   /**
    *  Gets the default legend text
   * @return default the legend text
   */ 
  public String getDefaultLegendText() {
    return m_defaultLegendText;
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
