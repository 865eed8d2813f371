package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

/**
 * A text style: a font and an optional background box.
 */
@PublicAPI
public interface ITextStyle extends IStyle {
  /**
   * The style that draws nothing; compared by identity.
   */
  ITextStyle NONE = new TextStyle();

  IFont getFont();

  void setFont(IFont font);

  BoxBackground getBackground();

  void setBackground(BoxBackground background);

  /**
   * Narrows the return type so a copy needs no cast; the copy is deep.
   */
  @Override
  ITextStyle getCopy();
}
