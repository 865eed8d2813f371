package com.zalberio.repository.jackrabbit.lucene.analysis;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.util.Version;

/**
 * Jackrabbit's search index analyzer with CombineCJTokenFilter: standard tokens, each run of
 * Hangul, hiragana, ideographic or katakana tokens merged into one, lower-cased. Named in
 * repository.xml as the SearchIndex parameter "analyzer".
 */
public final class CombineCJAnalyzer extends Analyzer {

    @Override
    public TokenStream tokenStream(String fieldName, Reader reader) {
        // The tokenizer's tokens are merged into runs first and lower-cased last. Both stages use
        // Lucene 3.6 behaviour.
        return new LowerCaseFilter(Version.LUCENE_36,
                new CombineCJTokenFilter(new StandardTokenizer(Version.LUCENE_36, reader)));
    }
}
