/*
 * Wraps a provider of fill renditions. Each call to next takes one rendition from it and returns a
 * new Interior holding just that rendition. reset and getCopy pass through to the wrapped
 * provider.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IProvider;

import java.io.Serializable;

/**
 * Hands out interiors, each holding the next rendition of a fill rendition provider.
 */
public final class InteriorProvider implements IProvider<IInterior>, Serializable {
    private static final long serialVersionUID = 1L;

    private final IProvider<IFillRendition> m_fillRenditionProvider;

    public InteriorProvider(IProvider<IFillRendition> fillRenditionProvider) {
        // The argument is checked here, before it is stored for later calls to next.
        ArgumentValidator.assertNotNullReference("fillRenditionProvider", fillRenditionProvider);
        m_fillRenditionProvider = fillRenditionProvider;
    }

    @Override
    public IInterior next() {
        return new Interior(m_fillRenditionProvider.next());
    }

    @Override
    public void reset() {
        m_fillRenditionProvider.reset();
    }

    @Override
    public InteriorProvider getCopy() {
        // The copy wraps a copy of the rendition provider, not the same instance.
        return new InteriorProvider(m_fillRenditionProvider.getCopy());
    }
}
