package com.zalberio.midev.style;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The {@code GridStyle} class controls the visual appearance in the rendering of a Grid layer.
 * <p>
 * Included are properties such as contrast, brightness, opacity, inflections and so on.
 * <p>
 * It also includes definitions defining a {@code RenderStyle} which control the mapping from grid values
 * to color and opacity values.
 */
public final class GridStyle implements IGridStyle {
  /**
   * Starts as an empty list, but the setter accepts null, so readers cannot assume the list is
   * non-null.
   */
  private List<Inflection> m_inflectionList = new ArrayList<>();

  private Number m_contrast;

  private Number m_brightness;

  private Number m_opacity;

  private Boolean m_grayscale;

  private Boolean m_showHillshade;

  /**
   * Specifies the color used to represent grid cells that contain a null value.
   */
  private Color m_nullColor;

  /**
   * Specifies whether null values in the grid are drawn transparently.
   */
  private Boolean m_nullTransparent;

  /**
   * Shared by reference on copy; RenderStyle is mutable through its setters.
   */
  private RenderStyle m_renderStyle;

  /**
   * Empty constructor.
   */
  public GridStyle() {
  }

  /**
   * Copies the inflection list so that adding or removing entries on the copy leaves the source
   * alone. The Inflection elements, the null color and the render style are still shared
   * references, so changing a shared RenderStyle affects both styles.
   */
  private GridStyle(GridStyle style) {
    // Keeps null as null instead of replacing it with an empty list, so a copy still equals its
    // source.
    this.m_inflectionList = style.m_inflectionList == null ? null : new ArrayList<>(style.m_inflectionList);
    this.m_contrast = style.m_contrast;
    this.m_brightness = style.m_brightness;
    this.m_opacity = style.m_opacity;
    this.m_grayscale = style.m_grayscale;
    this.m_showHillshade = style.m_showHillshade;
    this.m_nullColor = style.m_nullColor;
    this.m_nullTransparent = style.m_nullTransparent;
    this.m_renderStyle = style.m_renderStyle;
  }

  /**
   * Returns the list of inflections for the grid style. An inflection assigns a value to a color
   * and can be considered a subdivision in the color ramp for the grid's elevation colors.
   *
   * @return Returns A list of {@code Inflection}.
   */
  @Override
  public List<Inflection> getInflectionList() {
    return m_inflectionList;
  }

  /**
   * Sets the list of inflections for the grid style.
   *
   * @param inflectionList A list of {@code Inflection} used to create the color ramp for the grid.
   */
  @Override
  public void setInflectionList(List<Inflection> inflectionList) {
    // Stores the caller's list itself, so later changes to that list show up in this style and
    // change its hash.
    m_inflectionList = inflectionList;
  }

  /**
   * The contrast that is used to draw the grid layer. Contrast is a user-defined numerical value
   * proportionately expanding or reducing the range between the lightest and darkest parts of the grid
   * images.
   *
   * @return Returns grid contrast as a user-defined numerical value.
   */
  @Override
  public Number getContrast() {
    return m_contrast;
  }

  /**
   * Sets the contrast that will be used to draw the grid layer.  Contrast is a user-defined numerical value
   * proportionately expanding or reducing the range between the lightest and darkest parts of the grid
   * images.
   *
   * @param contrast the contrast.
   */
  @Override
  public void setContrast(Number contrast) {
    m_contrast = contrast;
  }

  /**
   * The brightness that is used to draw the grid layer. Brightness is a user-defined numerical value usually
   * brightening or dimming a grid by adding or subtracting white or black to the image.
   *
   * @return Returns grid brightness as a user-defined numerical value.
   */
  @Override
  public Number getBrightness() {
    return m_brightness;
  }

  /**
   * Sets the brightness that will be used to draw the grid layer.  Brightness is a user-defined numerical value usually
   * brightening or dimming a grid by adding or subtracting white or black to the image.
   *
   * @param brightness the brightness.
   */
  @Override
  public void setBrightness(Number brightness) {
    m_brightness = brightness;
  }

  /**
   * Opacity is a measure of a degree of transparency.
   *
   * @return Returns a user-defined numerical value, indicating the degree of opacity (or transparency).
   */
  @Override
  public Number getOpacity() {
    return m_opacity;
  }

  /**
   * Sets the opacity.
   *
   * @param opacity sets a user-defined numerical value, indicating the degree of opacity (or transparency).
   */
  @Override
  public void setOpacity(Number opacity) {
    m_opacity = opacity;
  }

  /**
   * Specifies whether the grayscale or shade dimension of color is to be rendered, thereby suppressing color values.
   *
   * @return Returns true to indicate grayscaling of image color.
   */
  @Override
  public Boolean getGrayscale() {
    return m_grayscale;
  }

  /**
   * Specify whether the grayscale or shade dimension of color is to be rendered, thereby suppressing color values.
   *
   * @param grayscale set to true to grayscale the image.
   */
  @Override
  public void setGrayscale(Boolean grayscale) {
    m_grayscale = grayscale;
  }

  /**
   * Indicator to whether to show hillshading.
   *
   * @return Returns as true in case hillshading is run on the grid.
   */
  @Override
  public Boolean isShowHillshade() {
    return m_showHillshade;
  }

  /**
   * Sets this indicator to whether to show hillshading.
   *
   * @param showHillshade set this to true in case hillshading should be run on the grid.
   */
  @Override
  public void setShowHillshade(Boolean showHillshade) {
    m_showHillshade = showHillshade;
  }

  /**
   * Returns color used for display of null values in the grid.
   * If <code>nullTransparent</code> returns true, this color will be ignored.
   *
   * @return Returns this color used for display of null values in the grid.
   */
  @Override
  public Color getNullColor() {
    return m_nullColor;
  }

  /**
   * Sets this color to be used for display of null values in the grid.
   *
   * @param nullColor the color to use for displaying null values in the grid.
   */
  @Override
  public void setNullColor(Color nullColor) {
    m_nullColor = nullColor;
  }

  /**
   * Returns whether grid cells with null values should be transparent or not.
   *
   * @return Returns true if grid cells with null values are transparent, false otherwise.
   */
  @Override
  public Boolean isNullTransparent() {
    return m_nullTransparent;
  }

  /**
   * Sets whether null values in the grid should be drawn transparently.
   *
   * @param nullTransparent If true, grid cells with null values are drawn transparently. If false,
   *                        these grid cells will be drawn with the color returned by getNullColor().
   */
  @Override
  public void setNullTransparent(Boolean nullTransparent) {
    m_nullTransparent = nullTransparent;
  }

  /**
   * Returns the {@code RenderStyle} which maps grid values to a display color, for example for a
   * geopackage raster table.
   */
  @Override
  public RenderStyle getRenderStyle() {
    return m_renderStyle;
  }

  /**
   * Sets the {@code RenderStyle} which maps grid values to a display color, for example for a
   * geopackage raster table.
   *
   */
  @Override
  public void setRenderStyle(RenderStyle renderStyle) {
    m_renderStyle = renderStyle;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GridStyle gridStyle = (GridStyle) o;
    // All nine properties take part, so two styles differing only in a property that has no effect
    // on the rendered result are still unequal.
    return Objects.equals(m_inflectionList, gridStyle.m_inflectionList)
            && Objects.equals(StyleUtilities.opacityValue(m_contrast), StyleUtilities.opacityValue(gridStyle.m_contrast))
            && Objects.equals(StyleUtilities.opacityValue(m_brightness), StyleUtilities.opacityValue(gridStyle.m_brightness))
            && Objects.equals(StyleUtilities.opacityValue(m_opacity), StyleUtilities.opacityValue(gridStyle.m_opacity))
            && Objects.equals(m_grayscale, gridStyle.m_grayscale)
            && Objects.equals(m_showHillshade, gridStyle.m_showHillshade)
            && Objects.equals(m_nullColor, gridStyle.m_nullColor)
            && Objects.equals(m_nullTransparent, gridStyle.m_nullTransparent)
            && Objects.equals(m_renderStyle, gridStyle.m_renderStyle);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields as equals; it changes whenever any setter runs, so do not mutate
    // a style while it is a key in a hashed collection.
    return Objects.hash(m_inflectionList, StyleUtilities.opacityValue(m_contrast), StyleUtilities.opacityValue(m_brightness), StyleUtilities.opacityValue(m_opacity), m_grayscale, m_showHillshade, m_nullColor, m_nullTransparent, m_renderStyle);
  }

  @Override
  public IGridStyle getCopy() {
    return new GridStyle(this);
  }
}
