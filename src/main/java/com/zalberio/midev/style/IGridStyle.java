package com.zalberio.midev.style;

import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.util.List;

/**
 * Controls the visual appearance in the rendering of a Grid layer.  Properties available include
 * contrast, inflections, opacity, etc.
 */
@PublicAPI
public interface IGridStyle extends IStyle {
  /**
   * Returns the list of inflections for the grid style. An inflection assigns a value to a color
   * and can be considered a subdivision in the color ramp for the grid's elevation colors.
   *
   * @return Returns a list of {@code Inflection} resembling the color ramp.
   */
  List<Inflection> getInflectionList();

  /**
   * Sets the list of inflections for the grid style.
   *
   * @param inflectionList A list of {@code Inflection} used to create the color ramp for the grid.
   */
  void setInflectionList(List<Inflection> inflectionList);


  /**
   * The contrast that is used to draw the grid layer. Contrast is a user-defined numerical value
   * proportionately expanding or reducing the range between the lightest and darkest parts of the grid
   * images.
   *
   * @return Returns grid contrast as a user defined numerical value.
   */
  Number getContrast();

  /**
   * Sets the contrast that will be used to draw the grid layer.  Contrast is a user-defined numerical value
   * proportionately expanding or reducing the range between the lightest and darkest parts of the grid
   * images.
   *
   * @param contrast a user-defined numerical value.
   */
  void setContrast(Number contrast);


  /**
   * The brightness that is used to draw the grid layer. Brightness is a user-defined numerical value usually
   * brightening or dimming a grid by adding or subtracting white or black to the image.
   *
   * @return Returns a user-defined numerical value, brightens or dims grid image.
   */
  Number getBrightness();

  /**
   * Sets the brightness that will be used to draw the grid layer.  Brightness is a user-defined numerical value usually
   * brightening or dimming a grid by adding or subtracting white or black to the image.
   *
   * @param brightness numerical value, brightens or dims grid image.
   */
  void setBrightness(Number brightness);


  /**
   * Opacity is a measure of a degree of transparency.
   *
   * @return Returns a user-defined numerical value, indicating the degree of opacity (or transparency).
   */
  Number getOpacity();

  /**
   * Sets the opacity.
   *
   * @param opacity a user-defined numerical value, indicating the degree of opacity (or transparency).
   */
  void setOpacity(Number opacity);


  /**
   * Specifies whether the grayscale or shade dimension of color is to be rendered, thereby suppressing color values.
   *
   * @return Returns true to indicate grayscaling of image color.
   */
  Boolean getGrayscale();

  /**
   * Specifies whether the grayscale or shade dimension of color is to be rendered, thereby suppressing color values.
   *
   * @param grayscale set to true to grayscale the image.
   */
  void setGrayscale(Boolean grayscale);


  /**
   * Get an indicator as to whether hillshading should be run on the grid.
   *
   * @return Returns true in case hillshading is run on the grid.
   */
  Boolean isShowHillshade();

  /**
   * Set an indicator as to whether to show hillshading.
   *
   * @param showHillshade true in case hillshading should be run on the grid.
   */
  void setShowHillshade(Boolean showHillshade);


  /**
   * Get the color to be used for displaying null values in the grid.
   * If <code>nullTransparent</code> returns true, this color will be ignored.
   *
   * @return Returns the color used for display of null values in the grid.
   */
  Color getNullColor();

  /**
   * Set the color to be used for displaying null values in the grid.
   *
   * @param nullColor the color to use for displaying null values in the grid.
   */
  void setNullColor(Color nullColor);


  /**
   * Returns whether grid cells with null values should be transparent or not.
   *
   * @return Returns true if grid cells with null values are transparent, false otherwise.
   */
  Boolean isNullTransparent();

  /**
   * Sets whether null values in the grid should be drawn transparently.
   *
   * @param nullTransparent If true, grid cells with null values are drawn transparently. If false,
   *                        these grid cells will be drawn with the color returned by getNullColor().
   */
  void setNullTransparent(Boolean nullTransparent);

  /**
   * Get the definition of how to map grid values to a color and its opacity.
   *
   * @return A {@code RenderStyle} used to map grid values to a color and its opacity.
   */
  @PrivateAPI
  RenderStyle getRenderStyle();

  /**
   * Set the definition of how to map grid values to a color and its opacity. See {@code #getRenderStyle()}
   *
   * @param renderStyle A {@code RenderStyle} used to map grid values to a color and its opacity.
   */
  @PrivateAPI
  void setRenderStyle(RenderStyle renderStyle);


  /** Get a clone of this style. Changes to the clone will not be reflected in the original.
   * @return Returns a clone of this style
   */
  @Override
  IGridStyle getCopy();
}
