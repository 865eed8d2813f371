package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.unit.PaperLength;

/**
 * How a label text is broken into lines: at most a number of characters or a paper length per line,
 * and the spacing between the lines. Unset values are null.
 */
public final class MultiLineTextMode
{
    private LineSpacing m_lineSpacing;

    /**
     * Nothing here checks that a limit is positive, nor stops both limits being set at once; null
     * means no limit of that kind.
     */
    private Integer m_maxCharacterLength;

    private PaperLength m_maxPaperLength;

    public LineSpacing getLineSpacing()
    {
        return m_lineSpacing;
    }

    public void setLineSpacing(LineSpacing lineSpacing)
    {
        m_lineSpacing = lineSpacing;
    }

    public Integer getMaxCharacterLength()
    {
        return m_maxCharacterLength;
    }

    public void setMaxCharacterLength(Integer maxCharacterLength)
    {
        m_maxCharacterLength = maxCharacterLength;
    }

    public PaperLength getMaxPaperLength()
    {
        return m_maxPaperLength;
    }

    public void setMaxPaperLength(PaperLength maxPaperLength)
    {
        m_maxPaperLength = maxPaperLength;
    }
}
