/*
 * Unchecked exception for text that is not a MapInfo codespace definition, reporting the rejected
 * text through getMessage.
 */
package com.zalberio.midev.style;

public class InvalidCodeSpaceException extends RuntimeException {

    private final String m_codeSpace;

    public InvalidCodeSpaceException(String codeSpace) {
        m_codeSpace = codeSpace;
    }

    @Override
    public String getMessage() {
        return String.format("Not a mapinfo codespace definition: %s", m_codeSpace);
    }
}
