package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A label made of text parts, each with an optional font of its own.
 */
public final class TextLabelInfo implements ILabelInfo
{
    private final StyledText[] m_text;

    private final TextLabelProperties m_properties;

    /**
     * Unlike the text and properties, the priority can be replaced after construction; null means
     * none.
     */
    private LabelPriority m_priority;

    /**
     * @param text the text parts, not null
     * @param properties the label properties, not null
     * @param priority the priority, may be null
     */
    public TextLabelInfo(StyledText[] text, TextLabelProperties properties, LabelPriority priority)
    {
        ArgumentValidator.assertNotNullReference("text", text);
        ArgumentValidator.assertNotNullReference("properties", properties);
        // The array is kept as passed and getText returns that same array, so changes to it reach
        // this label.
        m_text = text;
        m_properties = properties;
        m_priority = priority;
    }

    public StyledText[] getText()
    {
        return m_text;
    }

    @Override
    public TextLabelProperties getProperties()
    {
        return m_properties;
    }

    @Override
    public LabelPriority getPriority()
    {
        return m_priority;
    }

    @Override
    public void setPriority(LabelPriority priority)
    {
        m_priority = priority;
    }

    /**
     * Copies the text parts and the properties; the priority is immutable and shared.
     */
    @Override
    public TextLabelInfo getCopy()
    {
        StyledText[] text = new StyledText[m_text.length];
        for (int i = 0; i < text.length; i++)
        {
            StyledText part = m_text[i];
            // Each part is rebuilt with a copy of its font, so fonts changed on the copy leave
            // this label alone; a null font stays null.
            text[i] = new StyledText(part.getText(), part.getFont() == null ? null : part.getFont().getCopy(), part.getLocale());
        }
        return new TextLabelInfo(text, m_properties.getCopy(), m_priority);
    }
}
