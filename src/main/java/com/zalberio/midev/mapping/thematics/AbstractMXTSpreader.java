package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.graphics.color.MXTDivergingHSVSeries;
import com.zalberio.midev.graphics.color.MXTDivergingRGBSeries;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.ISeries;

import java.awt.Color;

/**
 * Defines a class for generating a series of styles from a pair of start and end styles.
 */
public abstract class AbstractMXTSpreader
{

    /**
     *  Start color. Default is Color.Black.
     */
    public static final Color START_COLOR = Color.BLACK;

    /**
     *  End color. Default is Color.Red.
     */
    public static final Color END_COLOR = Color.RED;
  
    /**
     *  Start size. Default is 12
     */
    public static final int START_SIZE = 12;

    /**
     *  End size. Default is 48
     */
    public static final int END_SIZE = 48;

    /**
     *  Part of the style to be applied. Will effect the recomputeStyles() of the derived class.
     */
    private ApplyStylePart m_applyStylePart = ApplyStylePart.ALL;

    /**
     *  Indicates what parts of the style are affected by this ranger.
     */
    private SpreadBy m_spreadBy = SpreadBy.COLOR;

    /**
     *  Indicates the type of color spreading used.
     */
    private ColorSpreadBy m_colorSpreadBy = ColorSpreadBy.RGB;

    /**
     *  MXT.  Indicates whether or not the color series should be inflected.
     */
    private boolean m_bInflected = false;
 
    /**
     *  MXT. If inflected ranger, indicates the inflected color.
     */
    private Color m_inflectionColor = Color.WHITE;
       
    /**
     *  MXT. If inflected ranger, indicates the inflection index.
     */
    private int m_inflectionIndex = 2;
  
    /**
     *  Indicates how sizes (point, line, text) are computed.
     */
    private GraduationMethod m_sizeSpreadBy = GraduationMethod.SQUARE_ROOT;

    /**
     *  Number of styles spread between start and end.
     */
    private int m_styleCount;

    /**
     *  Starting point color.
     */
    private Color m_pointStartColor = START_COLOR;

    /**
     *  Ending point color.
     */
    private Color m_pointEndColor = END_COLOR;

    /**
     *  Starting point size.
     */
    private int m_pointStartSize = START_SIZE;

    /**
     *  Ending point size.
     */
    private int m_pointEndSize = END_SIZE;

    /**
     *  Starting line color.
     */
    private Color m_lineStartColor = START_COLOR;

    /**
     *  Ending line color.
     */
    private Color m_lineEndColor = END_COLOR;

    /**
     *  Starting line size.
     */
    private int m_lineStartSize = START_SIZE;

    /**
     *  Ending line size.
     */
    private int m_lineEndSize = END_SIZE;

    /**
     *  Starting area color.
     */
    private Color m_areaStartColor = START_COLOR;

    /**
     *  Ending area color.
     */
    private Color m_areaEndColor = END_COLOR;

    /**
     *  Starting text color.
     */
    private Color m_textStartColor = START_COLOR;

    /**
     *  Ending text color.
     */
    private Color m_textEndColor = END_COLOR;

    /**
     *  Starting text size.
     */
    private int m_textStartSize = START_SIZE;

    /**
     *  Ending text size.
     */
    private int m_textEndSize = END_SIZE;

    /**
     *  Constructor that takes the number of styles (greater than zero).
     *  @param styleCount int greater than zero.
     */
    public AbstractMXTSpreader(int styleCount)
    {
        // The count is stored without validation here, unlike setSize, so a zero or negative count
        // passes straight to the spreaders built later.
        m_styleCount = styleCount;
    }

    /**
     *  Copy constructor.
     *  
     *  @param toCopy the object to copy, cannot be <code>null</code>
     */
    protected AbstractMXTSpreader(AbstractMXTSpreader toCopy)
    {
      // Every field is copied by reference; Color and the enums are immutable, so sharing them
      // between the copy and the source is harmless.
      m_applyStylePart = toCopy.m_applyStylePart;
      m_spreadBy = toCopy.m_spreadBy;
      m_colorSpreadBy = toCopy.m_colorSpreadBy;
      m_bInflected = toCopy.m_bInflected;
      m_inflectionColor = toCopy.m_inflectionColor;
      m_inflectionIndex = toCopy.m_inflectionIndex;
      m_sizeSpreadBy = toCopy.m_sizeSpreadBy;
      // The style count is copied along with the settings so the copy builds series of the same
      // length without a recompute.
      m_styleCount = toCopy.m_styleCount;
      m_pointStartColor = toCopy.m_pointStartColor;
      m_pointEndColor = toCopy.m_pointEndColor;
      m_pointStartSize = toCopy.m_pointStartSize;
      m_pointEndSize = toCopy.m_pointEndSize;
      m_lineStartColor = toCopy.m_lineStartColor;
      m_lineEndColor = toCopy.m_lineEndColor;
      m_lineStartSize = toCopy.m_lineStartSize;
      m_lineEndSize = toCopy.m_lineEndSize;
      m_areaStartColor = toCopy.m_areaStartColor;
      m_areaEndColor = toCopy.m_areaEndColor;
      m_textStartColor = toCopy.m_textStartColor;
      m_textEndColor = toCopy.m_textEndColor;
      m_textStartSize = toCopy.m_textStartSize;
      m_textEndSize = toCopy.m_textEndSize;
    }

    /**
     *  Returns the size of the ranger (the number styles).
     *  @return int greater than zero.
     *    
     */
    public int getSize()
    {
        return m_styleCount;
    }

    /**
     *  Sets the size of the ranger and recomputes the styles.
     *  @param size int greater than zero.
     */
    public void setSize(int size)
    {
        // A minimum of 1.0 rejects zero and negative counts before any state changes, so a failed
        // call leaves the old count and styles intact.
        ArgumentValidator.assertNotOutOfRangeMinimum("size", size, 1.0);
        // The count must be stored before recomputeStyles runs, because the spreaders created
        // during the recompute read m_styleCount.
        m_styleCount = size;
        // Styles are rebuilt right away only here; the other setters just store values, and
        // callers must invoke recomputeStyles themselves.
        recomputeStyles();
    }

    /**
     * Gets the part of the style to update.
     * @return the applyStylePart value, not <code>null</code>.
     */
    public ApplyStylePart getApplyStylePart()
    {
      return m_applyStylePart;
    }

    /**
     * Sets the part of the style to update.
     * @param applyStylePart the part of the style to update. Cannot be <code>null</code>.
     */
    public void setApplyStylePart(final ApplyStylePart applyStylePart)
    {
      // No null check is made although null is documented as not allowed; the value is taken as
      // given.
      m_applyStylePart = applyStylePart;
    }

    /**
     * Gets what aspects of the style are affected by this ranger
     * @return the value of  spreadBy, not <code>null</code>.
     */
    public SpreadBy getSpreadBy()
    {
      return m_spreadBy;
    }

    /**
     * Sets which aspects of the style to affect.
     * @param spreadBy the value of spreadBy to set. Cannot be <code>null</code>.
     */
    public void setSpreadBy(SpreadBy spreadBy)
    {
      m_spreadBy = spreadBy;
    }

    /**
     * Gets the type of color series is this ranger
     * @return the type of the color Series produced by this ranger, not <code>null</code>
     */
    public ColorSpreadBy getColorSpreadBy()
    {
      return m_colorSpreadBy;
    }

    /**
     * Sets the the type of color series is this ranger
     * @param colorSpreadBy the colorSpreadBy, cannot be <code>null</code>
     */
    public void setColorSpreadBy(ColorSpreadBy colorSpreadBy)
    {
      // This value picks the color series in createColorSeries; a null here fails there in the
      // switch, not at this point.
      m_colorSpreadBy = colorSpreadBy;
    }

    /**
     * Indicates whether or not the produces color series will be inflected
     * @return <code>true</code> if the produced color series will be inflected otherwise <code>false</code>
     */
    public boolean isInflected()
    {
      return m_bInflected;
    }

    /**
     * Sets whether the color series produced should be inflected or not.
     * @param bInflected <code>true</code> if the generated color series should be inflected.
     */
    public void setInflected(boolean bInflected)
    {
      // The same flag is also written by setbInflected, so either setter changes what
      // createColorSeries passes on.
      m_bInflected = bInflected;
    }

    /**
     * Returns the inflected color (in case the produced color series is inflected)
     * @return the inflection color.
     */
    public Color getInflectionColor()
    {
      return m_inflectionColor;
    }

    /**
     * Sets the inflection color to be used for the produced color series.
     * @param inflectionColor the inflection color, cannot be <code>null</code>
     */
    public void setInflectionColor(Color inflectionColor)
    {
      m_inflectionColor = inflectionColor;
    }

    /**
     * Returns the index of the inflection point for the produced series.
     * @return the index of the inflected color.
     */
    public int getInflectionIndex()
    {
      return m_inflectionIndex;
    }

    /**
     * Sets the index of the inflection point for the produced color series.
     * @param inflectionIndex the index
     */
    public void setInflectionIndex(int inflectionIndex)
    {
      // The index is not checked against the style count here; it is handed unchanged to the
      // diverging color series.
      m_inflectionIndex = inflectionIndex;
    }

    /**
     * Gets the method for creating size series
     * @return the method to be used for creating size series, not <code>null</code>
     */
    public GraduationMethod getSizeSpreadBy()
    {
      return m_sizeSpreadBy;
    }

    /**
     * Sets the method for creating size series
     * @param sizeSpreadBy the size spreading method, cannot be <code>null</code>.
     */
    public void setSizeSpreadBy(GraduationMethod sizeSpreadBy)
    {
      // This value picks the size spreader in createSizeSpreader; a null here fails there in the
      // switch, not at this point.
      m_sizeSpreadBy = sizeSpreadBy;
    }

    /**
     * Gets starting color of the point series.
     * @return the pointbegin color. not <code>null</code>
     */
    public Color getPointStartColor()
    {
      return m_pointStartColor;
    }

    /**
     * Sets the starting color of the point series.
     * @param pointStartColor the new point start color, cannot be <code>null</code>.
     */
    public void setPointStartColor(Color pointStartColor)
    {
      m_pointStartColor = pointStartColor;
    }

    /**
     * Gets the ending color of the point series
     * @return the ending color, not <code>null</code>
     */
    public Color getPointEndColor()
    {
      return m_pointEndColor;
    }

    /**
     * Sets the ending color of the point series.
     * @param pointEndColor the new point end color
     */
    public void setPointEndColor(Color pointEndColor)
    {
      m_pointEndColor = pointEndColor;
    }

    /**
     * Gets the starting size of the point series.
     * @return the starting size, cannot be less than zero
     */
    public int getPointStartSize()
    {
      return m_pointStartSize;
    }

    /**
     * Sets the starting size of the point series
     * @param pointStartSize the new point start size. Cannot be less than zero
     */
    public void setPointStartSize(int pointStartSize)
    {
      m_pointStartSize = pointStartSize;
    }

    /**
     * Gets the ending size of the point series.
     * @return the point end size
     */
    public int getPointEndSize()
    {
      return m_pointEndSize;
    }

    /**
     * SEts the ending size of the point series.
     * @param pointEndSize the new point end size. Cannot be less than zero.
     */
    public void setPointEndSize(int pointEndSize)
    {
      m_pointEndSize = pointEndSize;
    }

    /**
     * Gets the starting color of the line series.
     * @return the starting color of the line series, not <code>null</code>
     */
    public Color getLineStartColor()
    {
      return m_lineStartColor;
    }

    /**
     * Sets the starting color of the line series.
     * @param lineStartColor the cannot be <code>null</code>
     */
    public void setLineStartColor(Color lineStartColor)
    {
      m_lineStartColor = lineStartColor;
    }

    /**
     * Gets the ending color of the line series.
     * @return the ending color of the line series, not <code>null</code>
     */
    public Color getLineEndColor()
    {
      return m_lineEndColor;
    }

    /**
     * Sets the ending color of the line series.
     * @param lineEndColor the new ending color for the line series, cannot be <code>null</code>.
     */
    public void setLineEndColor(Color lineEndColor)
    {
      m_lineEndColor = lineEndColor;
    }

    /**
     * Gets the starting size of the line series
     * @return the starting size, cannot be less than zero.
     */
    public int getLineStartSize()
    {
      return m_lineStartSize;
    }

    /**
     * Sets the starting size of the line series.
     * @param lineStartSize the new starting size, cannot be less than zero
     */
    public void setLineStartSize(int lineStartSize)
    {
      m_lineStartSize = lineStartSize;
    }

    /**
     * Gets the ending size of the line series.
     * @return the ending size, cannot be less than zero
     */
    public int getLineEndSize()
    {
      return m_lineEndSize;
    }

    /**
     * The ending size of the line series.
     * @param lineEndSize the new ending size, cannot be less than zero
     */
    public void setLineEndSize(int lineEndSize)
    {
      m_lineEndSize = lineEndSize;
    }

    /**
     * Gets the starting color of the area series.
     * @return the starting color, not <code>null</code>
     */
    public Color getAreaStartColor()
    {
      return m_areaStartColor;
    }

    /**
     * Sets the starting color of the area series
     * @param areaStartColor the new area-series starting color, cannot be <code>null<code>
     */
    public void setAreaStartColor(Color areaStartColor)
    {
      m_areaStartColor = areaStartColor;
    }

    /**
     * Gets the ending color of the area series.
     * @return the ending color, not <code>null</code>
     */
    public Color getAreaEndColor()
    {
      return m_areaEndColor;
    }

    /**
     * Sets the ending color of the area series
     * @param areaEndColor the new area-series end color, cannot be <code>null<code>
     */
    public void setAreaEndColor(Color areaEndColor)
    {
      m_areaEndColor = areaEndColor;
    }

    /**
     * Indicates whether or not the series is inflected
     * @return <code>true</code> if the series is inflected else <code>false</code>
     */
    public boolean isbInflected()
    {
      // This reads the same field as isInflected; both accessors always agree.
      return m_bInflected;
    }

    /**
     * Sets whether the series is inflected or not
     * @param bInflected <code>true</code> if the series is to be inflected.
     */
    public void setbInflected(boolean bInflected)
    {
      // This writes the same field as setInflected.
      m_bInflected = bInflected;
    }

    /**
     * Gets the starting color of the text series
     * @return the starting color, not <code>null</code>
     */
    public Color getTextStartColor()
    {
      return m_textStartColor;
    }

    /**
     * Sets the starting color of the text series
     * @param textStartColor the new starting color, cannot be <code>null</code>
     */
    public void setTextStartColor(Color textStartColor)
    {
      m_textStartColor = textStartColor;
    }

    /**
     * Gets the ending color of the text series
     * @return the ending color, not <code>null</code>
     */
    public Color getTextEndColor()
    {
      return m_textEndColor;
    }

    /**
     * SEts the ending color of the text series.
     * @param textEndColor the ending color, cannot be <code>null</code>
     */
    public void setTextEndColor(Color textEndColor)
    {
      m_textEndColor = textEndColor;
    }

    /**
     * Gets the starting size of the text series.
     * @return the starting size, cannot be less than zero.
     */
    public int getTextStartSize()
    {
      return m_textStartSize;
    }

    /**
     * Sets the starting size of the text series.
     * @param textStartSize the the starting size, cannot be less than zero
     */
    public void setTextStartSize(int textStartSize)
    {
      m_textStartSize = textStartSize;
    }

    /**
     * Gets the ending size of the text series
     * @return the ending size, cannot be less than zero
     */
    public int getTextEndSize()
    {
      return m_textEndSize;
    }

    /**
     * Sets the ending size of the text series.
     * @param textEndSize the ending size, cannot be less than zero
     */
    public void setTextEndSize(int textEndSize)
    {
      m_textEndSize = textEndSize;
    }

    /**
     *  Sets the starting colors of all styles.
     *  @param start Color for start.
     */
    public void setStartColor(Color start)
    {
        setAreaStartColor(start);
        setLineStartColor(start);
        setPointStartColor(start);
        setTextStartColor(start);
    }

    /**
     *  Sets the ending colors of all styles.
     *  @param end Color for end
     */
    public void setEndColor(Color end)
    {
        setAreaEndColor(end);
        setLineEndColor(end);
        setPointEndColor(end);
        setTextEndColor(end);
    }

    /**
     *  Sets the starting sizes of all styles.
     *  @param start int for start.
     */
    public void setStartSize(int start)
    {
        // Area styles have no size, so only line, point and text sizes are set.
        setLineStartSize(start);
        setPointStartSize(start);
        setTextStartSize(start);
    }

    /**
     *  Sets the ending sizes of all styles.
     *  @param end int for end.
     */
    public void setEndSize(int end)
    {
        setLineEndSize(end);
        setPointEndSize(end);
        setTextEndSize(end);
    }

    /**
     * Sets the total number of styles to compute.
     * @param styleCount total number of styles to compute.
     */
    public void setStyleCount(int styleCount)
    {
      // Unlike setSize, this neither validates the count nor recomputes the styles; callers must
      // call recomputeStyles afterwards.
      m_styleCount = styleCount;
    }

    /**
     *  Recompute the styles based on new properties (e.g., count,
     *  color, etc.)
     */
    public abstract void recomputeStyles();

//----------------------------------------------------------------------------//
//------------------------------ PROTECTED METHODS ---------------------------//
//----------------------------------------------------------------------------//

    /**
     *  Creates a size spreader.
     */
    protected ISeries<Integer> createSizeSpreader(int startSize, int endSize)
    {
        // The spreader is built from the current size method and style count, so any change to
        // either needs a fresh spreader.
        ISeries<Integer> spreader = null;
        // A null m_sizeSpreadBy throws NullPointerException from the enum switch before any case
        // is tried.
        switch (m_sizeSpreadBy)
        {
            case LOGARITHM:
                spreader = new LogSizeSpreader(
                        startSize,
                        endSize,
                        m_styleCount);
                break;
            case CONSTANT:
                spreader = new ConstantSizeSpreader(
                        startSize,
                        endSize,
                        m_styleCount);
                break;
            case SQUARE_ROOT:
                spreader = new SquareRootSizeSpreader(
                        startSize,
                        endSize,
                        m_styleCount);
                break;
            default:
                // This is reached only by an enum constant with no case above, so adding a
                // graduation method without a case fails here at run time.
                throw new UnsupportedOperationException(m_sizeSpreadBy.toString());
        }
        return spreader;
    }

    /**
     *  Creates a color spreader.
     */
    protected ISeries<Color> createColorSeries(
            Color startColor, 
            Color endColor)
    {
        ISeries<Color> spreader = null;
        // A null m_colorSpreadBy throws NullPointerException from the enum switch.
        switch (m_colorSpreadBy)
        {
            case RGB:
                // The inflection settings are passed even when m_bInflected is false; how they are
                // used is left to the series.
                spreader = new MXTDivergingRGBSeries(
                        startColor,
                        endColor,
                        m_styleCount,
                        m_bInflected,
                        m_inflectionIndex,
                        m_inflectionColor);
                break;
            case HSV:
                spreader = new MXTDivergingHSVSeries(
                        startColor,
                        endColor,
                        m_styleCount,
                        m_bInflected,
                        m_inflectionIndex,
                        m_inflectionColor);
                break;
            default:
                // This is reached only by an enum constant with no case above.
                throw new UnsupportedOperationException(m_colorSpreadBy.toString());
        }

        return spreader;
    }

}
