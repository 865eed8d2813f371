package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;

/**
 * An unresolved name as the parser gives it: a column or pseudocolumn name, or, with children,
 * a function or operator applied to them. An {@link ExpressionResolver} turns it into an
 * expression that can be evaluated.
 */
public class IdentifierExpression extends AbstractExpression
{
    /**
     * Kept as the parser spelled it; the key-column resolver compares it ignoring case.
     */
    private final String m_identifier;

    public IdentifierExpression(String identifier)
    {
        m_identifier = identifier;
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    /**
     * @return null: the type is known once the identifier is resolved.
     */
    @Override
    public AttributeType getValueType()
    {
        return null;
    }

    @Override
    public ExpressionType getExpressionType()
    {
        // Counted as feature-valued because what it names is not known until it is resolved.
        return ExpressionType.FEATURE_VALUED;
    }

    /**
     * @throws UnresolvedExpressionException always: an identifier must be resolved first.
     */
    @Override
    public void evaluate(AllType result)
    {
        throw new UnresolvedExpressionException(m_identifier);
    }

    @Override
    public IExpression getShallowCopy()
    {
        // The copy has no children, so copying a call gives a bare name until its operands are
        // added again.
        return new IdentifierExpression(m_identifier);
    }

    @Override
    protected String getDisplayName()
    {
        return m_identifier;
    }
}
