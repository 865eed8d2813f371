package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.mapping.rendering.util.StyleMergeUtilities;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IProvider;

import java.io.Serializable;

/**
 * This class provides {@link LabelProperties} instances built from a base {@link TextLabelProperties} and the
 * label properties of an underlying provider.
 */
public final class TextStylesProvider implements IProvider<LabelProperties>, Serializable
{
    private final IProvider<LabelProperties> m_textStyleProvider;
    private final TextLabelProperties m_textLabelProperties;
    /**
     * The base style of this TextStylesProvider instance, set by setBaseStyle.
     */
    private ITextStyle m_baseStyle;

    /**
     * Creates a new TextStylesProvider instance.
     */
    public TextStylesProvider()
    {
        super();
        m_textStyleProvider = new MIProIndividualValueLabelProvider();
        m_textLabelProperties = new TextLabelProperties();
    }

    private TextStylesProvider(TextStylesProvider toCopy)
    {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);
        m_textStyleProvider = toCopy.m_textStyleProvider.getCopy();
        m_textLabelProperties = toCopy.m_textLabelProperties.getCopy();
        m_baseStyle = toCopy.m_baseStyle == null ? null : toCopy.m_baseStyle.getCopy();
    }

    /**
     * Gets a deep copy of this {@link IProvider} instance.
     *
     * @return a deep copy of this {@link TextStylesProvider} instance.
     */
    @Override
    public TextStylesProvider getCopy()
    {
        return new TextStylesProvider(this);
    }

    /**
     * Gets the next label properties from the underlying provider, modified with the base label properties.
     *
     * @return the next label properties.
     */
    @Override
    public LabelProperties next()
    {
        // The properties come from the underlying provider and are then changed in place by the
        // base properties. Non-null base values take priority over the provider's values.
        return createTextStyle(getBaseLabelProperties(), m_textStyleProvider.next());
    }

    private static LabelProperties createTextStyle(LabelProperties baseLabelProperties, LabelProperties textStyle)
    {
        textStyle.modifyWith(baseLabelProperties);
        return textStyle;
    }

    /**
     * Sets the base text style by merging the style of the given TextLabelProperties.
     * @param newLabelProperties the new base TextLabelProperties providing label base setting.
     */
    public void setBaseStyle(TextLabelProperties newLabelProperties)
    {
        // The merge starts from the current style of this instance's label properties.
        m_baseStyle = m_textLabelProperties.getStyle();
        m_baseStyle = StyleMergeUtilities.merge(m_baseStyle, newLabelProperties.getStyle());
    }

    /**
     * Gets the base TextLabelProperties providing basic content setting.
     * @return the base TextLabelProperties.
     */
    public TextLabelProperties getBaseLabelProperties()
    {
        // This instance's base style is written into the properties on every call, which replaces any
        // style set directly on them.
        m_textLabelProperties.setStyle(m_baseStyle);
        return m_textLabelProperties;
    }

    /**
     * Resets the underlying provider.
     */
    @Override
    public void reset()
    {
        m_textStyleProvider.reset();
    }
}
