package com.zalberio.midev.data;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when features or values do not fit the attribute definitions they are given to.
 */
public class MetadataMismatchException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    private final AttributeDefinitionCollection m_expected;

    private final AttributeDefinitionCollection m_found;

    public MetadataMismatchException()
    {
        // No definitions to report, so getExpected and getFound return null.
        this("The metadata does not match", null, null);
    }

    /**
     * @param expected the attribute definitions wanted
     * @param found the attribute definitions given
     */
    public MetadataMismatchException(String message, AttributeDefinitionCollection expected, AttributeDefinitionCollection found)
    {
        // Only the message goes to the superclass; there is no cause.
        super(message);
        m_expected = expected;
        m_found = found;
    }

    /**
     * May be null, as with the no-argument constructor.
     */
    public AttributeDefinitionCollection getExpected()
    {
        return m_expected;
    }

    public AttributeDefinitionCollection getFound()
    {
        return m_found;
    }
}
