package com.zalberio.midev.mapping.labeling.thematics;

import com.zalberio.midev.data.range.RangeBin;
import com.zalberio.midev.data.range.RangeBinList;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.mapping.thematics.AbstractMXTSpreader;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.ISeries;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A labels style spreader which spreads a {@link TextLabelProperties} style by color or size.
 */
public final class MXTTextLabelPropertiesSpreader extends AbstractMXTSpreader
{

    private TextLabelProperties m_modelTextProperties = null;
    private List<TextLabelProperties> m_textLabelPropertiesList;
    private RangeBinList<TextLabelProperties> m_binList;

    /**
     * Constructs a new instance of a labels style spreader.
     *
     * @param numberOfStylesInSeries This value is used to determine how many styles will be created within the labels style spreader.
     */
    public MXTTextLabelPropertiesSpreader(int numberOfStylesInSeries)
    {
        // Delegates with no model; the three-argument constructor substitutes a default
        // TextLabelProperties, so the model is never null after construction.
        this(numberOfStylesInSeries, null);
    }

    /**
     * Sizes the series from the bin list, so an empty list gives a spreader of size zero and a
     * null list throws before any field is set.
     */
    public MXTTextLabelPropertiesSpreader(RangeBinList<TextLabelProperties> binList)
    {
        super(binList.size());
        m_modelTextProperties = new TextLabelProperties();
        m_binList = binList;
        // Styles are computed immediately, so m_binList must be assigned first: the NONE spread
        // path reads it.
        recomputeStyles();
    }

    /**
     * Constructs a new instance of a labels style spreader.
     *
     * @param numberOfStylesInSeries This value is used to determine how many styles will be created within the labels style spreader.
     * @param modelLabelProperties The base style for this labels style spreader.
     */
    public MXTTextLabelPropertiesSpreader(int numberOfStylesInSeries, TextLabelProperties modelLabelProperties)
    {
        // m_binList stays null here, so this spreader works with SIZE or COLOR spreads; a NONE
        // spread with a size above zero would dereference the null bin list.
        super(numberOfStylesInSeries);
        m_modelTextProperties = modelLabelProperties;
        if (modelLabelProperties == null)
        {
            m_modelTextProperties = new TextLabelProperties();
        }
        recomputeStyles();
    }

    /**
     * A copy constructor.
     *
     * @param toCopy The object to copy
     */
    private MXTTextLabelPropertiesSpreader(MXTTextLabelPropertiesSpreader toCopy)
    {
        super(toCopy);

        // Deep copy: the model, every bin bound and style, and each spread style are copied, so
        // changes to the copy never reach the source spreader.
        m_modelTextProperties = toCopy.m_modelTextProperties.getCopy();
        if (toCopy.m_binList != null)
        {
            m_binList = new RangeBinList<TextLabelProperties>();
            for (RangeBin<TextLabelProperties> binToCopy : toCopy.m_binList)
            {
                RangeBin<TextLabelProperties> rangeBin = new RangeBin<TextLabelProperties>(binToCopy.getLowerBound().getCopy(), binToCopy.getUpperBound().getCopy());
                // Assumes every source bin has a style; a bin with a null style fails here.
                rangeBin.setStyle(binToCopy.getStyle().getCopy());
                m_binList.add(rangeBin);
            }
        }
        // Copies the already-spread list instead of calling recomputeStyles, so the copy keeps the
        // same styles even if spread settings would now produce different ones.
        m_textLabelPropertiesList = new ArrayList<TextLabelProperties>(toCopy.m_textLabelPropertiesList.size());
        for (TextLabelProperties propToCopy : toCopy.m_textLabelPropertiesList)
        {
            m_textLabelPropertiesList.add(propToCopy.getCopy());
        }
    }

    @Override
    public void recomputeStyles()
    {
        // The list is replaced, not cleared, so a list previously returned by
        // getLabelPropertiesList keeps its old contents.
        m_textLabelPropertiesList = new ArrayList<TextLabelProperties>(getSize());
        List<TextLabelProperties> textLabelPropertiesList = createTextLabelProperties();
        // A null result (no model or size zero) leaves the list empty rather than null, so callers
        // can always iterate it.
        if (textLabelPropertiesList != null)
        {
            for (TextLabelProperties textLabelProperties : textLabelPropertiesList)
            {
                m_textLabelPropertiesList.add(textLabelProperties);
            }
        }
    }

    /**
     * Retrieves a list of the spreader's labels styles.
     *
     * @return A list of labels styles. May be empty if no styles could be spread.
     */
    public List<TextLabelProperties> getLabelPropertiesList()
    {
        // Returns the internal list itself; edits by a caller change the spreader's styles until
        // the next recomputeStyles.
        return m_textLabelPropertiesList;
    }

    /**
     * Retrieves the model labels style used in an instance of the labels style spreader.
     *
     * @return The model labels style.
     */
    public TextLabelProperties getModelLabelProperties()
    {
        // A copy is returned so callers cannot alter the model in place.
        return m_modelTextProperties.getCopy();
    }

    /**
     * Sets the model labels style to be used in an instance of the labels style spreader.
     * @param modelTextLabelProperties The model labels style.
     */
    public void setModelLabelProperties(TextLabelProperties modelTextLabelProperties)
    {
        // Stores a copy, and does not respread: call recomputeStyles for the new model to take
        // effect. A null argument throws.
        m_modelTextProperties = modelTextLabelProperties.getCopy();
    }


     /**
     * Internal function used to set the Labels style based on input data.
      *
     * @return A list of new labels styles.
     */
    private List<TextLabelProperties> createTextLabelProperties()
    {
        switch (getSpreadBy())
        {
            case SIZE:
            {
                // Start and end sizes must be taken from the bins before the series is built,
                // since the series reads them.
                setStartAndEndSize();
                return spreadTextStylesBySize();
            }
            case COLOR:
            {
                setStartAndEndColor();
                return spreadTextStylesByColor();
            }
            case NONE:
            {
                // NONE reuses the bin styles as they are, without copying, so a style object is
                // shared between the bin and this list. It needs m_binList to hold at least
                // getSize() bins.
                List<TextLabelProperties> labelPropertiesList = new ArrayList<TextLabelProperties>(getSize());
                final int len = getSize();
                for (int i = 0; i < len; i++)
                {
                    TextLabelProperties labelProperties = m_binList.get(i).getStyle();
                    labelPropertiesList.add(labelProperties);
                }
                return labelPropertiesList;
            }
            default:
            {
                // Any spread mode other than SIZE, COLOR or NONE is rejected.
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Internal function used to spread styles by size
     * @return A list of new labels styles
     */
    private List<TextLabelProperties> spreadTextStylesBySize()
    {
        if (m_modelTextProperties == null || getSize() == 0)
        {
            return null;
        }
        // The series interpolates getSize() integer sizes between the start and end sizes; index i
        // gives the size for bin i.
        ISeries<Integer> spreader = createSizeSpreader(getTextStartSize(), getTextEndSize());

        List<TextLabelProperties> labelProperties = new ArrayList<TextLabelProperties>(getSize());
        final int len = getSize();

        for(int i = 0; i < len; i++)
        {
            // Each bin gets its own copy of the model so spreading one property does not touch the
            // model or the other bins.
            TextLabelProperties labelProp = m_modelTextProperties.getCopy();
            // A missing style or font is filled with a default so the size or color can always be
            // set.
            if (labelProp.getStyle() == null)
            {
                labelProp.setStyle(new TextStyle());
            }
            if (labelProp.getStyle().getFont() == null)
            {
                labelProp.getStyle().setFont(new FontImpl());
            }
            // The new size keeps the unit of the model font; only the numeric value comes from the
            // series.
            labelProp.getStyle().getFont().setSize(new PaperLength(spreader.get(i).intValue(), labelProp.getStyle().getFont().getSize().getUnit()));
            labelProperties.add(labelProp);
        }
        return labelProperties;

    }

    /**
     * Internal function used to spread styles by color
     * @return A list of new labels styles
     */
    private List<TextLabelProperties> spreadTextStylesByColor()
    {
        if (m_modelTextProperties == null || getSize() == 0)
        {
            return null;
        }

        // Interpolates getSize() colors from start to end color; index i gives the color for bin
        // i.
        ISeries<Color> spreader = createColorSeries(getTextStartColor(), getTextEndColor());

        List<TextLabelProperties> labelProperties = new ArrayList<TextLabelProperties>(getSize());
        final int len = getSize();
        for (int i = 0; i < len; i++)
        {
            TextLabelProperties labelProp = m_modelTextProperties.getCopy();
            if (labelProp.getStyle() == null)
            {
                labelProp.setStyle(new TextStyle());
            }
            if (labelProp.getStyle().getFont() == null)
            {
                labelProp.getStyle().setFont(new FontImpl());
            }
            labelProp.getStyle().getFont().setPaint(spreader.get(i));
            labelProperties.add(labelProp);
        }
        return labelProperties;
    }


    /**
     * Creates a copy of this spreader.
     * @return Copy of spreader
     */
    public MXTTextLabelPropertiesSpreader getCopy()
    {
        return new MXTTextLabelPropertiesSpreader(this);
    }

    /**
     * Internal function used to set the proper start and end color for a color
     * spread, based on the first and last bins of the bin list
     */
    private void setStartAndEndColor()
    {
        // Needs at least two bins to have distinct ends; with zero or one bin the spreader keeps
        // its current start and end colors.
        if (m_binList != null && m_binList.size() > 1)
        {
            ITextStyle startStyle = m_binList.get(0).getStyle().getStyle();
            if (startStyle != null && startStyle.getFont() != null)
            {
                // Font paint is cast to Color, so a non-Color paint in the first or last bin
                // throws ClassCastException.
                setStartColor((Color) startStyle.getFont().getPaint());
            }
            final int lastBinIdx = m_binList.size() - 1;
            ITextStyle endStyle = m_binList.get(lastBinIdx).getStyle().getStyle();
            if (endStyle != null && endStyle.getFont() != null)
            {
                setEndColor((Color)endStyle.getFont().getPaint());
            }
        }
    }

    /**
     * Internal function used to set the proper start and end size for a size
     * spread, based on the first and last bins of the bin list
     */
    private void setStartAndEndSize()
    {
        // As with colors, fewer than two bins leaves the current start and end sizes unchanged.
        if (m_binList != null && m_binList.size() > 1)
        {
            ITextStyle startStyle = m_binList.get(0).getStyle().getStyle();
            if (startStyle != null && startStyle.getFont() != null)
            {
                // The font size value is truncated to an int, so 10.7 becomes 10; its unit is
                // dropped.
                setStartSize((int)startStyle.getFont().getSize().getValue());
            }
            final int lastBinIdx = m_binList.size() - 1;
            ITextStyle endStyle = m_binList.get(lastBinIdx).getStyle().getStyle();
            if (endStyle != null && endStyle.getFont() != null)
            {
                setEndSize((int)endStyle.getFont().getSize().getValue());
            }
        }
    }
}
