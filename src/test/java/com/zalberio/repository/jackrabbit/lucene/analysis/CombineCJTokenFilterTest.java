/*
 * Checks that CombineCJTokenFilter over a StandardTokenizer turns each run of ideographs into one
 * token typed <CJ> and leaves the Latin word as <ALPHANUM>. The stream's shared term and type
 * attributes are read after each incrementToken.
 */
package com.zalberio.repository.jackrabbit.lucene.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.Version;
import org.junit.jupiter.api.Test;

class CombineCJTokenFilterTest {

    @Test
    void runsOfIdeographsBecomeOneToken() throws Exception {
        TokenStream tokens = new CombineCJTokenFilter(
                new StandardTokenizer(Version.LUCENE_36, new StringReader("地図 map 東京")));
        // The attribute objects are updated in place by each incrementToken, so fetching them once
        // before the loop is enough.
        CharTermAttribute term = tokens.getAttribute(CharTermAttribute.class);
        TypeAttribute type = tokens.getAttribute(TypeAttribute.class);
        List<String> seen = new ArrayList<>();
        // The TokenStream contract calls for reset before the first incrementToken.
        tokens.reset();
        while (tokens.incrementToken()) {
            seen.add(term + " " + type.type());
        }
        assertEquals(List.of("地図 <CJ>", "map <ALPHANUM>", "東京 <CJ>"), seen);
    }
}
