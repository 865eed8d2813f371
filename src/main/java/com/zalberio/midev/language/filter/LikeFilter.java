/*
 * Holds the attribute to match, the pattern as an attribute value and an optional escape
 * character, as an immutable value compared on all three.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;
import java.util.Objects;

/**
 * Matches a string attribute against a pattern with the % and _ wildcards.
 */
public final class LikeFilter implements IFilter
{
    private final String m_attributeName;

    /**
     * An IAttributeValue rather than a String, like the arguments of other filters.
     */
    private final IAttributeValue m_patternArgument;

    /**
     * A boxed Character, so it may be null; Objects.equals and Objects.hash below accept null.
     */
    private final Character m_escapeCharacter;

    public LikeFilter(String attributeName, IAttributeValue patternArgument, Character escapeCharacter)
    {
        m_attributeName = attributeName;
        m_patternArgument = patternArgument;
        m_escapeCharacter = escapeCharacter;
    }

    @Override
    public boolean isSpatial()
    {
        return false;
    }

    public String getAttributeName()
    {
        return m_attributeName;
    }

    public IAttributeValue getPatternArgument()
    {
        return m_patternArgument;
    }

    public Character getEscapeCharacter()
    {
        return m_escapeCharacter;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final LikeFilter other = (LikeFilter) obj;
        // The same pattern with a different escape character gives unequal filters.
        return Objects.equals(m_attributeName, other.m_attributeName) && Objects.equals(m_patternArgument, other.m_patternArgument) && Objects.equals(m_escapeCharacter, other.m_escapeCharacter);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_attributeName, m_patternArgument, m_escapeCharacter);
    }

    @Override
    public String toString()
    {
        return "LikeFilter{" + "attributeName=" + m_attributeName + ", " + "patternArgument=" + m_patternArgument + ", " + "escapeCharacter=" + m_escapeCharacter + "}";
    }
}
