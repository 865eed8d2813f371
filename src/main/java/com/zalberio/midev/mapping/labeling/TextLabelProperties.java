package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.mapping.rendering.util.StyleMergeUtilities;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.Justification;

/**
 * This class represents a specialization of the {@link LabelProperties} class that can be used to define label
 * properties specific to text labels.
 */
public final class TextLabelProperties extends LabelProperties
{
    private Justification m_justification;
    private ITextStyle m_style;
    private MultiLineTextMode m_multiLineTextMode;
    /**
     * This field hides the base class expression. The getExpression and setExpression overrides
     * use only this field, so the base class field stays null for this type.
     */
    private String m_expression;

    /**
     * Get the justification for the text label.
     *
     * @return the justification value.
     */
    public Justification getJustification()
    {
        return m_justification;
    }

    /**
     * Set the justification to be applied to the text label.
     *
     * @param justification
     *            The justification to be applied.
     */
    public void setJustification(Justification justification)
    {
        this.m_justification = justification;
    }

    /**
     * Get the style to be applied to the text label's textual contents.
     *
     * @return the style of this text.
     */
    public ITextStyle getStyle()
    {
        return m_style;
    }

    /**
     * Sets the style to apply to the text label.
     *
     * @param style
     *            The style to be set.
     */
    public void setStyle(ITextStyle style)
    {
        this.m_style = style;
    }

    /**
     * Get the multiline mode of the text.
     *
     * @return the multiline mode of the text.
     */
    public MultiLineTextMode getMultiLineTextMode()
    {
        return m_multiLineTextMode;
    }

    /**
     * Set the multiline mode of the text.
     *
     * @param multiLineTextMode
     *            The multiline mode of the text label.
     */
    public void setMultiLineTextMode(MultiLineTextMode multiLineTextMode)
    {
        this.m_multiLineTextMode = multiLineTextMode;
    }

    /**
     * {@link LabelProperties#getExpression()}
     */
    @Override
    public String getExpression()
    {
        return m_expression;
    }

   /**
     * {@link LabelProperties#setExpression(String)}
     */
    @Override
    public void setExpression(String expression)
    {
        m_expression = expression;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TextLabelProperties getCopy()
    {
        TextLabelProperties result = new TextLabelProperties();

        IFeatureGeometry geometry = this.getReferenceGeometry();
        // Only transient geometry is copied. Geometry that is not transient is shared between the
        // original and the copy.
        if(geometry != null && geometry.isTransient())
        {
            geometry = geometry.getCopy();
        }
        result.setReferenceGeometry(geometry);
        result.setHorizontalAlignment(this.getHorizontalAlignment());
        result.setVerticalAlignment(this.getVerticalAlignment());
        result.setXOffset(this.getXOffset());
        result.setYOffset(this.getYOffset());
        result.setRotation(this.getRotation());
        result.setAllowOverlap(this.allowOverlap());
        result.setAllowOutOfView(this.allowOutOfView());
        result.setRecalculationType(this.getRecalculationType());
        result.setOrientationType(this.getOrientationType());
        result.setAllowDuplicate(this.allowDuplicate());
        // This call already goes through the override to m_expression, so the assignment below
        // writes the same value.
        result.setExpression(this.getExpression());
        result.m_justification = this.m_justification;
        // The style and the multi-line mode are copied, while the justification is shared.
        result.m_style = this.m_style == null? null : this.m_style.getCopy();
        result.m_multiLineTextMode = this.m_multiLineTextMode == null? null : getCopy(this.m_multiLineTextMode);
        result.m_expression = this.m_expression;

        return result;
    }

    /**
     * {@link LabelProperties#modifyWith(LabelProperties)}
     */
    @Override
    public void modifyWith(LabelProperties labelProperties)
    {
        // The base properties are applied first. The text-specific values below apply only when
        // the argument is a TextLabelProperties.
        super.modifyWith(labelProperties);

        if (labelProperties instanceof TextLabelProperties)
        {
            TextLabelProperties textLable = (TextLabelProperties)labelProperties;
            if (textLable.getJustification() != null)
            {
                m_justification = textLable.getJustification();
            }

            ITextStyle style = textLable.getStyle();
            // The style is merged rather than replaced, and this happens even when the argument's
            // style is null.
            m_style = StyleMergeUtilities.merge(m_style, style);

            if (textLable.getMultiLineTextMode() != null)
            {
                m_multiLineTextMode = textLable.getMultiLineTextMode();
            }

            if(textLable.getExpression() != null)
            {
                m_expression = textLable.getExpression();
            }
        }
    }

    /**
     * A new MultiLineTextMode is filled from its three values: maximum character length, maximum
     * paper length and line spacing.
     */
    private static MultiLineTextMode getCopy(MultiLineTextMode multiLineTextMode)
    {
        MultiLineTextMode result = new MultiLineTextMode();
        result.setMaxCharacterLength(multiLineTextMode.getMaxCharacterLength());
        result.setMaxPaperLength(multiLineTextMode.getMaxPaperLength());
        result.setLineSpacing(multiLineTextMode.getLineSpacing());
        return result;
    }
}
