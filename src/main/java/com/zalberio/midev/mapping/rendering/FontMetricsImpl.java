package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.style.IFont;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Adapts AWT FontMetrics and pads each vertical and horizontal measure by the stroke width so
 * outlined or haloed text is not clipped.
 */
public final class FontMetricsImpl implements IFontMetrics
{
    private final Graphics2D m_graphics;
    private final FontMetrics m_fontMetrics;
    private final float m_strokeWidth;

    /**
     * Returns the stroke width for the given <code>{@link IFont.TextEffect}</code>.
     * <p/>
     * The <code>{@link IFont.TextEffect#GLYPH_OUTLINE}</code> and
     * <code>{@link IFont.TextEffect#HALO}</code> text effects will return an
     * actual stroke width.  All other text effects will return 0 as the stroke width.
     * <p/>
     * @param textEffect the text effect
     * @return the stroke width for the given text effect
     */
    public static Number getStrokeWidth(IFont.TextEffect textEffect)
    {
        // Outline and halo draw a stroke around each glyph, so they need a 1-unit margin; every
        // other effect, including null, gets 0.
        return textEffect == IFont.TextEffect.GLYPH_OUTLINE || textEffect == IFont.TextEffect.HALO ? 1f : 0f;
    }

    public FontMetricsImpl(Graphics2D graphics, Font font, Number strokeWidth)
    {
        m_graphics = graphics;
        m_fontMetrics = m_graphics.getFontMetrics(font);
        // A null stroke width is treated as zero padding.
        m_strokeWidth = strokeWidth != null ? strokeWidth.floatValue() : 0f;  // handle null (no stroke width)
    }

    public int charWidth(char ch)
    {
        return m_fontMetrics.charWidth(ch);
    }

    public int charWidth(int codePoint)
    {
        return m_fontMetrics.charWidth(codePoint);
    }

    public int getAscent()
    {
        return (int) (m_fontMetrics.getAscent() + m_strokeWidth);
    }

    public int getDescent()
    {
        // abs() guards against a negative descent so that padding only ever enlarges the value.
        return (int) (Math.abs(m_fontMetrics.getDescent()) + m_strokeWidth);
    }

    public int getHeight()
    {
        // The stroke is counted twice, once above the ascent and once below the descent, e.g.
        // leading 2 + ascent 10 + descent 3 + 2×1 = 17.
        return (int) (m_fontMetrics.getLeading() + m_fontMetrics.getAscent() + Math.abs(m_fontMetrics.getDescent()) + (m_strokeWidth * 2));
    }

    public int getLeading()
    {
        return m_fontMetrics.getLeading();
    }

    public int getMaxAdvance()
    {
        return m_fontMetrics.getMaxAdvance();
    }

    public int getMaxAscent()
    {
        return (int) (m_fontMetrics.getMaxAscent() + m_strokeWidth);
    }

    public int getMaxDescent()
    {
        return (int) (Math.abs(m_fontMetrics.getMaxDescent()) + m_strokeWidth);
    }

    public PaperDimension getStringBounds(String str)
    {
        Rectangle2D result = m_fontMetrics.getStringBounds(str, m_graphics);
        // The width and height are padded on both sides; the result is labelled in points even
        // though it comes from Graphics2D user-space bounds.
        return new PaperDimension((float) result.getWidth() + (m_strokeWidth * 2), (float) result.getHeight() + (m_strokeWidth * 2), PaperUnit.POINT);
    }

    public boolean hasUniformLineMetrics()
    {
        return m_fontMetrics.hasUniformLineMetrics();
    }

    public int stringWidth(String str)
    {
        return (int) (m_fontMetrics.stringWidth(str) + (m_strokeWidth * 2));  // multiplied by 2 to account for the text to the left and right
    }
}
