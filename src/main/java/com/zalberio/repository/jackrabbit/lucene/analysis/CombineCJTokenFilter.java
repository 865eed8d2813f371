/*
 * Merges each run of consecutive tokens whose type is one of four listed types into a single token
 * of type "<CJ>", whose text is the run's texts concatenated and whose offsets span the run's
 * first start to its last end. A run is complete only when a token of another type arrives. That
 * token is then stashed, the merged token is returned, and the next call returns the stashed
 * token. A run still buffered when the input ends is returned as a final token.
 */
package com.zalberio.repository.jackrabbit.lucene.analysis;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.CharTermAttributeImpl;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

public final class CombineCJTokenFilter extends TokenFilter {
    /**
     * Type set on every merged token, replacing the original per-token types.
     */
    private static final String CJ_TYPE = "<CJ>";
    /**
     * Types that start or extend a run; List.contains compares them to the incoming type string by
     * exact equality.
     */
    private static final List<String> CJ_TYPES = Arrays.asList("<HANGUL>", "<HIRAGANA>", "<IDEOGRAPHIC>", "<KATAKANA>");

    public CombineCJTokenFilter(TokenStream in) {
        super(in);
    }

    private final CharTermAttribute charTermAttr = addAttribute(CharTermAttribute.class);
    private final TypeAttribute typeAtt = addAttribute(TypeAttribute.class);
    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);

    /**
     * True while a run is being buffered, and also left true after a run is returned together with
     * a stashed token, so that the next call replays the stash instead of reading input.
     */
    private boolean CJKTokenCached = false;

    /**
     * Collects the run's term text and is cleared only after the merged token has been returned.
     */
    private CharTermAttribute buffer_charTermAttr = new CharTermAttributeImpl();
    private int buffer_startOffset = 0;
    private int buffer_endOffset = 0;

    /**
     * Copy of the token that ended a run, kept because the shared attributes are overwritten by
     * the merged token.
     */
    private CharTermAttribute token_charTermAttr = new CharTermAttributeImpl();
    private int token_startOffset = 0;
    private int token_endOffset = 0;
    private String token_type = null;

    @Override
    public final boolean incrementToken() throws java.io.IOException {

        // handle token cached.
        if (CJKTokenCached && token_charTermAttr.length() > 0) {
            charTermAttr.setEmpty();
            charTermAttr.append(token_charTermAttr);
            typeAtt.setType(token_type);
            offsetAtt.setOffset(token_startOffset, token_endOffset);

            CJKTokenCached = false;
            return true;
        }

        while (input.incrementToken()) {
            // check the token type.
            if (CJ_TYPES.contains(typeAtt.type())) {

                // Every listed-type token is appended and moves the end offset; the start offset
                // is taken only from the run's first token below.
                buffer_charTermAttr.append(charTermAttr);
                buffer_endOffset = offsetAtt.endOffset();

                if (!CJKTokenCached) {
                    buffer_startOffset = offsetAtt.startOffset();
                    CJKTokenCached = true;
                    continue;
                }
            } else {
                if (!CJKTokenCached) {
                    // With no run pending, a token of another type passes through with its
                    // attributes unchanged.
                    return true;
                }

                // cache the next token.
                token_charTermAttr.setEmpty();
                token_charTermAttr.append(charTermAttr);
                token_type = typeAtt.type();
                token_startOffset = offsetAtt.startOffset();
                token_endOffset = offsetAtt.endOffset();

                // return cached CJK token.
                charTermAttr.setEmpty();
                charTermAttr.append(buffer_charTermAttr);
                typeAtt.setType(CJ_TYPE);
                offsetAtt.setOffset(buffer_startOffset, buffer_endOffset);

                // The flag stays true here so that the next call takes the replay branch.
                buffer_charTermAttr.setEmpty();
                return true;
            }
        }

        // check the cached CJK token at the end
        if (CJKTokenCached) {
            charTermAttr.setEmpty();
            charTermAttr.append(buffer_charTermAttr);
            typeAtt.setType(CJ_TYPE);
            offsetAtt.setOffset(buffer_startOffset, buffer_endOffset);

            buffer_charTermAttr.setEmpty();
            CJKTokenCached = false;
            return true;
        }

        return false;
    }
}
