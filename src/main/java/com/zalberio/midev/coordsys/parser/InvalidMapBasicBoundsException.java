package com.zalberio.midev.coordsys.parser;

/**
 * Thrown to indicate that an invalid MapBasic bounds was encountered.
 *
 */
public final class InvalidMapBasicBoundsException extends RuntimeException {


    /**
     * Instantiates a new InvalidMapBasicBoundsException.
     *
     * @param bounds the invalid bounds
     */
    public InvalidMapBasicBoundsException(String bounds){
        // The message prefixes the raw bounds text, and that text is also stored unchanged for
        // callers.
        super("Invalid MapBasic BOUNDS statement: " + bounds);
        m_statement = bounds;
    }



    /**
     * Returns the invalid MapBasic bounds statement.
     *
     * @return the invalid MapBasic bounds statement
     */
    public String getStatement(){
        // Returns the text passed to the constructor, unmodified and possibly null.
        return m_statement;
    }


    private final String m_statement;
}
