/*
 * A literal for a value of any type, which the parser creates for numbers, strings, booleans, NULL
 * and typed date and time literals.
 */
package com.zalberio.midev.language.misql.literal;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.IExpression;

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
}
