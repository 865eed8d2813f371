package com.zalberio.midev.coordsys.wkt.parser;

/**
 * Thrown by the tokenizer of {@link CoordSysWKTParser} when the text holds a character or word
 * that is no token of the WKT grammar.
 */
public class TokenMgrError extends Error {

    private static final long serialVersionUID = 1L;

    /**
     * This is an Error, so it passes through code that catches only Exception.
     */
    public TokenMgrError(String message) {
        super(message);
    }
}
