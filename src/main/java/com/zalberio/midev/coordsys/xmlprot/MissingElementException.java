package com.zalberio.midev.coordsys.xmlprot;

import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * An element was expected but not found.
 */
public final class MissingElementException extends RuntimeException {

    /**
     * A set of the identifiers that were expected for the missing element.
     */
    private final Set<Pair<String, String>> m_expectedElementNames;
    /**
     * The local name of the element actually found, with no namespace. It may be the name of an
     * end element if the parent closed early.
     */
    private final String m_localName;
    private final String m_message;

    /**
     * Constructor.
     * @param expectedElementNames The identifiers that one could be expected.
     * @param localName The name of the incorrect element.
     */
    public MissingElementException(Set<Pair<String, String>> expectedElementNames, String localName) {
        m_expectedElementNames = expectedElementNames;
        m_localName = localName;
        // Built once in the constructor. The text reads "Expected elements {ns} A, {ns} B not
        // found: X". Set iteration order is not fixed, so the order of the names may vary.
        String message = "Expected elements ";
        for (Pair<String, String> expectedElementName : expectedElementNames) {
            String expectedNamedspace = expectedElementName.getLeft();
            String expectedLocalName = expectedElementName.getRight();
            message += "{" + expectedNamedspace + "} " + expectedLocalName + ", ";
        }
        // Drops the trailing ", ". An empty set would leave only "Expected elements" here, and
        // this line would cut its last two characters.
        m_message = message.substring(0, message.length() - 2) + " not found: " + localName;
    }

    @Override
    public String getMessage() {
        return m_message;
    }

    /**
     * Gets the names the expected missing element could have had.
     * @return  The names the expected missing element could have had.
     */
    public Set<Pair<String, String>> getExpectedElementNames() {
        // Returns the set given to the constructor without copying it. The callers shown here pass
        // an unmodifiable view.
        return m_expectedElementNames;
    }

    /**
     * Gets the name of the incorrect missing element.
     * @return  The name of the incorrect missing element.
     */
    public String getLocalName() {
        return m_localName;
    }



}
