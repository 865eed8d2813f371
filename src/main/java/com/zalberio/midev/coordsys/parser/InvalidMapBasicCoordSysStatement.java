package com.zalberio.midev.coordsys.parser;

/**
 * Thrown to indicate that an invalid MapBasic <code>COORDSYS</code> statement was encountered.
 *
 */
public final class InvalidMapBasicCoordSysStatement extends RuntimeException {


    /**
     * Instantiates a new InvalidMapBasicCoordSysStatement.
     *
     * @param statement the invalid MapBasic <code>COORDSYS</code> statement
     */
    public InvalidMapBasicCoordSysStatement(String statement){
        // The full statement is kept both in the message and as a field, so callers can report it
        // without parsing the message.
        super("Invalid MapBasic COORDSYS statement: " + statement);
        m_statement = statement;
    }



    /**
     * Returns the MapBasic <code>COORDSYS</code> statement that was invalid.
     *
     * @return the MapBasic <code>COORDSYS</code> statement that was invalid
     */
    public String getStatement(){
        // This is the value given to the constructor; it is never normalised.
        return m_statement;
    }


    private final String m_statement;
}
