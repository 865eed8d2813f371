package com.zalberio.midev.language.misql.literal;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.IExpression;

import java.util.Objects;

/**
 * A literal holding any value.
 */
public final class LiteralValueExpression extends AbstractLiteralExpression
{
    public LiteralValueExpression(AllType value)
    {
        super(value);
    }

    @Override
    public IExpression getShallowCopy()
    {
        return new LiteralValueExpression(getValue());
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof LiteralValueExpression && Objects.equals(getValueType(), ((LiteralValueExpression) obj).getValueType())
                && Objects.equals(getValue(), ((LiteralValueExpression) obj).getValue());
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(getValue());
    }
}
