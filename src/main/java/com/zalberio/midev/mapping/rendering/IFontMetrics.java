/*
 * Font measurements a canvas returns for a style font, as integer sizes and string bounds in paper
 * dimensions.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.unit.PaperDimension;

public interface IFontMetrics
{
    int getMaxAscent();

    int getMaxDescent();

    int getAscent();

    int getDescent();

    int getMaxAdvance();

    boolean hasUniformLineMetrics();

    int stringWidth(String str);

    PaperDimension getStringBounds(String str);

    int charWidth(char c);

    int charWidth(int i);

    int getHeight();

    int getLeading();
  
}
