package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

/**
 * A symbol drawn as characters of a font.
 */
@PublicAPI
public interface IFontSymbol extends ISymbol {
  /**
   * The symbol that draws nothing; compared by identity.
   */
  IFontSymbol NONE = new FontSymbol();

  String getChars();

  void setChars(String chars);

  IFont getFont();

  void setFont(IFont font);

  /**
   * Narrows the return type so a copy of a font symbol needs no cast.
   */
  @Override
  IFontSymbol getCopy();
}
