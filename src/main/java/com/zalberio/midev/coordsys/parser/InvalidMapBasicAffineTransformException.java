package com.zalberio.midev.coordsys.parser;

/**
 * Thrown to indicate that an invalid MapBasic affine transform was encountered.
 *
 */
public final class InvalidMapBasicAffineTransformException extends RuntimeException {


    /**
     * Instantiates a new InvalidMapBasicAffineTransformException.
     *
     * @param transform the invalid affine transform
     */
    public InvalidMapBasicAffineTransformException(String transform){
        // The message embeds the offending text, and the same text is also kept separately for
        // getStatement.
        super("Invalid MapBasic TRANSFORM statement: " + transform);
        m_statement = transform;
    }



    /**
     * Returns the invalid MapBasic TRANSFORM statement.
     *
     * @return the invalid MapBasic TRANSFORM statement
     */
    public String getStatement(){
        // This is the exact string passed to the constructor, which may be null.
        return m_statement;
    }


    private final String m_statement;
}
