/*
 * Wraps a Graphics2D together with the output resolution in dots per inch and a FontCache. Each
 * constructor adds antialiasing, text antialiasing and bicubic interpolation hints to the
 * graphics. toJavaFont then resolves style fonts through the cache at that resolution.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.style.IFont;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

public final class Graphics2DWithDPI
{
    private final Graphics2D m_graphics;
	private final int m_dpi;
    private final FontCache m_fontCache;

    public Graphics2DWithDPI(Graphics2D graphics, int dpi, FontCache fontCache)
    {
        this.m_graphics = graphics;
		this.m_dpi = dpi;
        // A null cache is replaced by a new one, so toJavaFont always has a cache to use.
        this.m_fontCache = fontCache != null ? fontCache : new FontCache();
        setRenderingHints();
    }

	public Graphics2DWithDPI(Graphics2D graphics, int dpi)
	{
		this.m_graphics = graphics;
		this.m_dpi = dpi;
        this.m_fontCache = new FontCache();
        setRenderingHints();
	}

    private void setRenderingHints() {
        Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();
        renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        m_graphics.addRenderingHints(renderingHints);
    }

    public Graphics2D getGraphics() {
        return m_graphics;
    }

    public int getDPI()
    {
        return m_dpi;
    }

    public Font toJavaFont(IFont font) {
        // The cache is queried with both the style font and this resolution, so the same IFont can
        // give different Java fonts at different DPI.
        return m_fontCache.getFont(font, m_dpi);
    }

    public FontCache getFontCache() {
        return m_fontCache;
    }

    /**
     * Disposes the wrapped Graphics2D itself, so nothing may draw through this wrapper afterwards.
     */
    public void dispose() {
        m_graphics.dispose();
    }
    
}
