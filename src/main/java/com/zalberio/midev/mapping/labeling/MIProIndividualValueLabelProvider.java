/*
 * Hands out one new text label property set per next call. Each set wraps a new font painted with
 * the next colour of the wrapped colour provider. reset restarts that colour sequence, and getCopy
 * wraps the provider's copy instead of sharing it.
 */
package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.mapping.thematics.MIProIndividualValueColorProvider;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.util.IProvider;

import java.io.Serializable;

/**
 * Hands out text label properties whose font is coloured with the colour sequence MIPro used for
 * individual value themes ({@link MIProIndividualValueColorProvider}).
 */
final class MIProIndividualValueLabelProvider implements IProvider<LabelProperties>, Serializable
{
    private final MIProIndividualValueColorProvider m_colorProvider;

    MIProIndividualValueLabelProvider()
    {
        // A fresh colour provider makes the sequence start at its first colour.
        this(new MIProIndividualValueColorProvider());
    }

    private MIProIndividualValueLabelProvider(MIProIndividualValueColorProvider colorProvider)
    {
        m_colorProvider = colorProvider;
    }

    @Override
    public LabelProperties next()
    {
        FontImpl font = new FontImpl();
        // Each call advances the colour sequence by one, so consecutive labels get successive
        // colours.
        font.setPaint(m_colorProvider.next());
        TextStyle style = new TextStyle();
        style.setFont(font);
        TextLabelProperties properties = new TextLabelProperties();
        properties.setStyle(style);
        return properties;
    }

    @Override
    public void reset()
    {
        m_colorProvider.reset();
    }

    @Override
    public MIProIndividualValueLabelProvider getCopy()
    {
        // The copy gets its own colour provider, so calling next on it does not advance this
        // provider's sequence.
        return new MIProIndividualValueLabelProvider(m_colorProvider.getCopy());
    }
}
