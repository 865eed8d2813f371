/*
 * Splits styled text into rows, each row being an array of StyledText pieces that keep their own
 * font and locale. The public breakString picks one of two private passes. With no character limit
 * and no usable paper limit, a simple scan breaks only at newline and carriage-return characters.
 * Otherwise a locale-aware BreakIterator yields word segments, which a StyledTextBuffer gathers
 * into the current row while tracking its character count and measured width; a row is emitted
 * when the next word would overflow a limit or when a segment ends in a hard break. Consecutive
 * words with the same font and locale are merged into one piece.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Line-breaks an array of <tt>StyledText</tt>.
 * <p>
 * Newline characters <tt>'\n'</tt> and carriage return characters <tt>'\r'</tt> (or a carriage return
 * followed immediately by a newline character, <tt>'\r\n'</tt>) are always respected. Further line breaks
 * are only inserted when a character length limit or a paper length limit is given.
 */
public class TextLineBreaker {
    /**
     * A segment whose last character is one of these ends in a hard break rather than at an
     * ordinary break opportunity.
     */
    private static final char[] LINE_BREAK_CHARACTERS = {'\n', '\r'};
    /**
     * Used only for font metrics when breaking on paper length; may be null, in which case any
     * paper limit is ignored.
     */
    private final ICanvas m_canvas;

    /**
     * Constructs a new <tt>TextLineBreaker</tt>.
     * @param canvas a <tt>ICanvas</tt>, or <tt>null</tt> if one is not available.
     */
    TextLineBreaker(final ICanvas canvas) {
        m_canvas = canvas;
    }

    /**
     *  Constructs a new <tt>TextLineBreaker</tt>.
     */
    TextLineBreaker() {
        this(null);
    }

    /**
     * Line-breaks an array of <tt>StyledText</tt>. Please see {@link TextLineBreaker} for more details.
     * @param text an array of <tt>StyledText</tt>. Each <tt>StyledText.getText</tt> may
     * contain embedded newline (\n) /carriage return (\r, or \r\n) characters, and the method will always
     * insert a line break following the newline / carriage return.
     * @param maxCharacterLength width limit (number of characters), or <tt>Integer.MAX_VALUE</tt> if there is no
     * such limit.
     * @param maxPaperLength the maximum line length on paper, or <tt>null</tt> if there is no
     * such limit.
     * The paper length will be ignored if either the canvas or <tt>maxPaperLength</tt> is <tt>null</tt>.
     * @param dotsPerInch dots per inch used to convert <tt>maxPaperLength</tt> to points, or <tt>null</tt>.
     * @return the lines, each given as an array of <tt>StyledText</tt>.
     */
    public StyledText[][] breakString(final StyledText[] text, final int maxCharacterLength, final PaperLength maxPaperLength, final Integer dotsPerInch) {
        // Paper-length breaking needs both a limit and a canvas to measure with; if either is
        // null, only the character limit applies.
        final boolean breakOnPaperLength = maxPaperLength != null && m_canvas != null;
        // With neither limit in force, only embedded line-break characters split the text, and the
        // BreakIterator pass is skipped.
        if (maxCharacterLength == Integer.MAX_VALUE && !breakOnPaperLength) {
            return breakString(text);
        }

        // The paper limit is converted to points; when it is not used, the Integer.MAX_VALUE
        // placeholder is never compared, since every paper test is guarded by breakOnPaperLength.
        final double paperLength = breakOnPaperLength ? PaperUnit.convert(maxPaperLength.getValue(), maxPaperLength.getUnit(), PaperUnit.POINT, dotsPerInch) : Integer.MAX_VALUE;

        return breakString(text, maxCharacterLength, paperLength, breakOnPaperLength);
    }

    /**
     * Text left over at the end of one piece stays in curRow, so pieces continue the same row
     * until a line-break character. For example, pieces "ab" and "cd\n" give one row holding two
     * StyledText entries, "ab" and "cd".
     */
    private static StyledText[][] breakString(final StyledText[] styledTextList) {
        final List<StyledText[]> result = new ArrayList<StyledText[]>();
        final List<StyledText> curRow = new ArrayList<StyledText>();

        for(final StyledText curStyledText : styledTextList) {
            final String curString = curStyledText.getText();
            final StringBuilder sb = new StringBuilder(curString.length());
            for(int n = 0; n < curString.length(); n++) {
                final char c = curString.charAt(n);
                switch (c) {
                    case '\n':
                        // Nothing buffered from this piece means an empty line, emitted as a row
                        // with a single null-text StyledText: "a\n\nb" gives the rows [a], [null]
                        // and [b].
                        if (sb.length() == 0) {
                            result.add(new StyledText[] { new StyledText(null, curStyledText.getFont(), curStyledText.getLocale()) });
                        } else {
                            // Trailing whitespace is stripped before the row is closed, and the
                            // piece keeps the current font and locale.
                            curRow.add(new StyledText(StringUtils.stripEnd(sb.toString(), null), curStyledText.getFont(), curStyledText.getLocale()));
                            sb.setLength(0);
                            result.add(curRow.toArray(new StyledText[curRow.size()]));
                            curRow.clear();
                        }
                        break;
                    case '\r':
                        if (sb.length() == 0) {
                            result.add(new StyledText[] { new StyledText(null, curStyledText.getFont(), curStyledText.getLocale()) });
                        } else {
                            curRow.add(new StyledText(StringUtils.stripEnd(sb.toString(), null), curStyledText.getFont(), curStyledText.getLocale()));
                            sb.setLength(0);
                            result.add(curRow.toArray(new StyledText[curRow.size()]));
                            curRow.clear();
                        }

                        // A carriage return directly followed by a newline is consumed as one
                        // break, so "a\r\nb" gives two rows, not three; the index check stops
                        // charAt from reading past the end.
                        if (n != curString.length() - 1 && curString.charAt(n + 1) == '\n') {
                            n++;
                        }
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }

            // Text after the piece's last break is kept in the open row, again with trailing
            // whitespace stripped.
            if (sb.length() != 0) {
                curRow.add(new StyledText(StringUtils.stripEnd(sb.toString(), null), curStyledText.getFont(), curStyledText.getLocale()));
            }
        }

        // The last row needs no closing line-break character to be emitted.
        if (!curRow.isEmpty()) {
            result.add(curRow.toArray(new StyledText[curRow.size()]));
        }

        return result.toArray(new StyledText[result.size()][]);
    }

    /**
     * Each piece is split into segments by a line BreakIterator, and each segment is tested
     * against the character and paper limits of the row held in sb; lastFont and lastLocale decide
     * whether a word extends the previous piece or starts a new one.
     */
    private StyledText[][] breakString(final StyledText[] styledTextList, final int maxCharacterLength, final double maxPaperLength, final boolean breakOnPaperLength) {
        BreakIterator breakIterator = null;
        final List<StyledText[]> result = new ArrayList<StyledText[]>();
        final StyledTextBuffer sb = new StyledTextBuffer();

        IFont lastFont = null;
        Locale lastLocale = null;
        Locale breakLocale = null;
        for(final StyledText curStyledText : styledTextList) {
            final String curString = curStyledText.getText();

            // A new BreakIterator is created only when the locale differs from the previous
            // piece's; consecutive pieces with the same locale reuse it.
            if (breakLocale == null || !breakLocale.equals(curStyledText.getLocale())) {
                breakIterator = BreakIterator.getLineInstance(curStyledText.getLocale());
            }
            breakLocale = curStyledText.getLocale();
            // The buffer starts with no entries, and append(String) reads the last entry, so clear
            // must first install the placeholder; since lastFont starts null, the first piece
            // always does this.
            if (lastFont == null && sb.characterLength() == 0) {
                sb.clear(curStyledText.getFont(), curStyledText.getLocale());
            }

            breakIterator.setText(curString);
            int lastBreakPos = 0;
            // first() returns 0, so the first break position only sets the start; each later
            // position closes a segment that includes any trailing spaces and, for a hard break,
            // the line-break characters.
            for(int breakPos = breakIterator.first(); breakPos != BreakIterator.DONE; breakPos = breakIterator.next()) {
                if (lastBreakPos != breakPos) {
                    final String curWord = curString.substring(lastBreakPos, breakPos);
                    lastBreakPos = breakPos;
                    if (!contains(LINE_BREAK_CHARACTERS, curString.charAt(breakPos - 1))) {
                        boolean doBreak = false;

                        final int curRowCharacterLength = sb.characterLength();
                        final double curRowPaperLength = sb.paperLength();
                        double curStringPaperLength = 0;

                        // A word on an empty row never causes a break, so a word longer than the
                        // limits gets a row to itself instead of leaving an empty row behind.
                        if (curRowCharacterLength == 0) {
                            if (breakOnPaperLength) {
                                curStringPaperLength = m_canvas.getFontMetrics(curStyledText.getFont()).stringWidth(curWord);
                            }
                        } else if (!breakOnPaperLength) {
                            // A break happens only when the word overflows even without its
                            // trailing whitespace; with a limit of 10 and 8 characters in the row,
                            // "cc " (11, or 10 stripped) stays while "ccc " (12, or 11 stripped)
                            // breaks.
                            if (curRowCharacterLength + curWord.length() > maxCharacterLength
                                && curRowCharacterLength + StringUtils.stripEnd(curWord, null).length() > maxCharacterLength) {
                                doBreak = true;
                            }
                        } else {
                            final IFontMetrics fontMetrics = m_canvas.getFontMetrics(curStyledText.getFont());
                            curStringPaperLength = fontMetrics.stringWidth(curWord);

                            // Both limits are tested on the full word first; if it does not fit,
                            // they are tested again without trailing whitespace, and the stripped
                            // width is what gets recorded for the word.
                            if (curRowCharacterLength + curWord.length() <= maxCharacterLength && curRowPaperLength + curStringPaperLength <= maxPaperLength) {
                                // the word fits as it is
                            } else {
                                String trimmedString = StringUtils.stripEnd(curWord, null);
                                curStringPaperLength = fontMetrics.stringWidth(trimmedString);

                                if (curRowCharacterLength + trimmedString.length() > maxCharacterLength
                                    || curRowPaperLength + fontMetrics.stringWidth(trimmedString) > maxPaperLength) {
                                    doBreak = true;
                                }
                            }
                        }

                        // The finished row is emitted, and the word starts a new row in the
                        // placeholder's font and locale, with its leading whitespace stripped by
                        // append.
                        if (doBreak) {
                            result.add(sb.getText());
                            sb.clear(curStyledText.getFont(), curStyledText.getLocale());
                            sb.append(curWord, curStringPaperLength);
                        } else {
                            // whether to append the word to the last StyledText or start a new StyledText
                            if (lastFont == null
                                || !lastFont.equals(curStyledText.getFont())
                                || lastLocale == null
                                || !lastLocale.equals(curStyledText.getLocale())) {
                                // A change of font or locale starts a new piece; otherwise the
                                // word is added to the text of the last piece, so words of one
                                // style share one StyledText.
                                sb.append(new StyledText(curWord, curStyledText.getFont(), curStyledText.getLocale()), curStringPaperLength);

                                lastFont = curStyledText.getFont();
                                lastLocale = curStyledText.getLocale();
                            } else {
                                sb.append(curWord, curStringPaperLength);
                            }
                        }
                    } else {
                        // A segment holding only the line-break character is an empty line and
                        // becomes a row with one null-text StyledText.
                        if (curWord.length() == 1) {
                            result.add(new StyledText[] { new StyledText(null, curStyledText.getFont(), curStyledText.getLocale()) });
                        } else {
                            // Stripping removes the line-break characters and any spaces before
                            // them.
                            final String trimmedString = StringUtils.stripEnd(curWord, null);
                            boolean breakBefore = false;
                            double curStringPaperLength = 0;

                            if (sb.characterLength() != 0) {
                                // Overflow is only tested when the row already has text, the
                                // character limit first and then the measured width.
                                if (sb.characterLength() + trimmedString.length() > maxCharacterLength) {
                                    breakBefore = true;
                                } else if (breakOnPaperLength) {
                                    curStringPaperLength = m_canvas.getFontMetrics(curStyledText.getFont()).stringWidth(trimmedString);
                                    if (sb.paperLength() + curStringPaperLength > maxPaperLength) {
                                        breakBefore = true;
                                    }
                                }
                            } else if (breakOnPaperLength) {
                                curStringPaperLength = m_canvas.getFontMetrics(curStyledText.getFont()).stringWidth(curWord);
                            }

                            // On overflow two rows are emitted, the current row and then the word
                            // alone, and the buffer is reset.
                            if (breakBefore) {
                                result.add(sb.getText());
                                result.add(new StyledText[] { new StyledText(trimmedString, curStyledText.getFont(), curStyledText.getLocale()) });
                                sb.clear(curStyledText.getFont(), curStyledText.getLocale());
                            } else {
                                if (lastFont == null
                                    || !lastFont.equals(curStyledText.getFont())
                                    || lastLocale == null
                                    || !lastLocale.equals(curStyledText.getLocale())) {
                                    sb.append(new StyledText(curWord, curStyledText.getFont(), curStyledText.getLocale()), curStringPaperLength);
                                    lastFont = curStyledText.getFont();
                                    lastLocale = curStyledText.getLocale();
                                } else {
                                    sb.append(trimmedString, curStringPaperLength);
                                }
                                // Otherwise the word joins the row and the hard break closes it at
                                // once.
                                result.add(sb.getText());
                                sb.clear(curStyledText.getFont(), curStyledText.getLocale());
                            }
                        }
                    }
                }
            }

            // This piece's style is recorded so that a next piece with the same font and locale
            // extends the last StyledText instead of starting a new one.
            lastFont = curStyledText.getFont();
            lastLocale = curStyledText.getLocale();
        }

        // Text after the last break forms a final row.
        if (sb.characterLength() != 0) {
            result.add(sb.getText());
        }
        return result.toArray(new StyledText[result.size()][]);
    }

    private static boolean contains(final char[] charArray, final char c) {
        for(final char curChar : charArray) {
            if (curChar == c) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds the row being built; after the first clear its list is never empty, and its first
     * entry may be a null-text placeholder that only carries the font and locale.
     */
    private static class StyledTextBuffer {
        private final List<StyledText> m_styledTextList = new ArrayList<StyledText>();
        private int m_characterLength = 0;
        private double m_paperLength = 0;

        /**
         * Empty text is ignored. On an empty row the leading whitespace is stripped and the text
         * replaces the placeholder's, otherwise it is added to the last entry; the count uses the
         * stripped length and the width is the one the caller measured.
         */
        private void append(String text, final double paperLength) {
            if (text.length() != 0) {
                final StyledText lastText = m_styledTextList.get(m_styledTextList.size() - 1);
                if (m_characterLength == 0) {
                    text = StringUtils.stripStart(text, null);
                    lastText.setText(text);
                } else {
                    lastText.setText(lastText.getText() + text);
                }
                m_characterLength += text.length();
                m_paperLength += paperLength;
            }
        }

        /**
         * A lone null-text placeholder is replaced rather than kept, so a row never begins with an
         * empty piece; a piece with null text adds nothing to the counts.
         */
        private void append(final StyledText text, final double paperLength) {
            String textString = text.getText();
            if (textString != null) {
                if (m_characterLength == 0) {
                    textString = StringUtils.stripStart(textString, null);
                    text.setText(textString);
                }
                m_characterLength += textString.length();
                m_paperLength += paperLength;
            }

            if (m_styledTextList.size() == 1 && m_styledTextList.get(0).getText() == null) {
                m_styledTextList.set(0, text);
            } else {
                m_styledTextList.add(text);
            }
        }
        public int characterLength() {
            return m_characterLength;
        }

        public double paperLength() {
            return m_paperLength;
        }

        /**
         * Clearing resets both counts and leaves exactly one placeholder entry with the given font
         * and locale.
         */
        private void clear(final IFont font, final Locale locale) {
            m_styledTextList.clear();
            m_characterLength = 0;
            m_paperLength = 0;

            m_styledTextList.add(new StyledText(null, font, locale));
        }

        /**
         * The returned array holds the same StyledText objects as the buffer, so every call in
         * breakString is followed by clear before more appends, which keeps later appends from
         * changing an emitted row; trailing whitespace is stripped only when the row has text.
         */
        private StyledText[] getText() {
            if (m_characterLength != 0) {
                StyledText lastText = m_styledTextList.get(m_styledTextList.size() - 1);
                lastText.setText(StringUtils.stripEnd(lastText.getText(), null));
            }
            return m_styledTextList.toArray(new StyledText[m_styledTextList.size()]);
        }
    }
}
