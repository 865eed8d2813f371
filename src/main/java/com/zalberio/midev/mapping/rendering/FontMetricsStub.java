/*
 * Supplies fixed font metrics with no font or graphics behind it: each character is 5 wide, and
 * ascent 20 plus descent 5 gives the height of 25. String width and bounds are built from those
 * per-character widths.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

public final class FontMetricsStub implements IFontMetrics
{
    public int charWidth(char ch)
    {
        return 5;
    }

    public int charWidth(int codePoint)
    {
        return 5;
    }

    public int getAscent()
    {
        return 20;
    }

    public int getDescent()
    {
        return 5;
    }

    public int getHeight()
    {
        return 25;
    }

    public int getLeading()
    {
        return 1;
    }

    public int getMaxAdvance()
    {
        return 35;
    }

    public int getMaxAscent()
    {
        return 20;
    }

    public int getMaxDescent()
    {
        return 5;
    }

    public PaperDimension getStringBounds(String str)
    {
        return new PaperDimension(stringWidth(str), getHeight(), PaperUnit.POINT);
    }

    public boolean hasUniformLineMetrics()
    {
        return true;
    }

    public int stringWidth(String str)
    {
        // Sums charWidth over each UTF-16 unit, so "abc" gives 15 and an empty string gives 0.
        int length = 0;
        for (int n = 0; n < str.length(); n++) {
            length += charWidth(str.charAt(n));
        }

        return length;
    }
}
