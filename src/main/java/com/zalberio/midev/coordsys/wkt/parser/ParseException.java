package com.zalberio.midev.coordsys.wkt.parser;

/**
 * Thrown by {@link CoordSysWKTParser} when the WKT text does not follow the grammar.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException() {
        super();
    }

    /**
     * The parser's messages name the token it found and what it expected.
     */
    public ParseException(String message) {
        super(message);
    }
}
