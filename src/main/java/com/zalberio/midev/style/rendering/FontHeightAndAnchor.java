/*
 * Pairs a font height with an anchor position. Both fields are final and set once by the
 * constructor, which stores the given references as they are, with no null checks or copying.
 */
package com.zalberio.midev.style.rendering;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.PaperLength;

/**
 * A POJO storing font height and anchor object information.
 */
public final class FontHeightAndAnchor {
    private final PaperLength m_fontHeight;
    private final DirectPosition m_anchor;

    public FontHeightAndAnchor(PaperLength fontHeight, DirectPosition anchor) {
        m_fontHeight = fontHeight;
        m_anchor = anchor;
    }

    public PaperLength getFontHeight() {
        return m_fontHeight;
    }

    public DirectPosition getAnchor() {
        return m_anchor;
    }
}
