/*
 * Provider that turns each color from a wrapped color provider into a new fill rendition, leaving
 * its opacity unset; reset and getCopy pass through to the color provider.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IProvider;

import java.awt.Color;
import java.io.Serializable;

/**
 * Hands out solid fill renditions in the colors of a color provider.
 */
public final class FillRenditionProvider implements IProvider<IFillRendition>, Serializable {
    private static final long serialVersionUID = 1L;

    private final IProvider<Color> m_colorProvider;

    public FillRenditionProvider(IProvider<Color> colorProvider) {
        ArgumentValidator.assertNotNullReference("colorProvider", colorProvider);
        m_colorProvider = colorProvider;
    }

    @Override
    public IFillRendition next() {
        FillRendition rendition = new FillRendition();
        // Each call advances the color provider by one, so renditions follow its color order until
        // reset.
        rendition.setFill(m_colorProvider.next());
        return rendition;
    }

    @Override
    public void reset() {
        m_colorProvider.reset();
    }

    @Override
    public FillRenditionProvider getCopy() {
        // The copy gets its own copy of the color provider rather than sharing this one.
        return new FillRenditionProvider(m_colorProvider.getCopy());
    }
}
