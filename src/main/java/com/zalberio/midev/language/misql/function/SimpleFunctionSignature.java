package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ArgumentSignature;
import com.zalberio.midev.language.misql.FunctionSignature;

/**
 * A signature of a scalar function whose work is a {@link FunctionEvaluator}.
 */
final class SimpleFunctionSignature extends FunctionSignature implements MapInfoSQLFunctionSignature
{
    private final FunctionEvaluator m_evaluator;

    private final boolean m_nullIfArgumentNull;

    /**
     * -1 means no width argument; a string result then takes the width of the first argument.
     */
    private int m_widthArgument = -1;

    /**
     * @param nullIfArgumentNull true when the result is null as soon as an argument is null, so
     *        the evaluator sees only non-null values
     */
    SimpleFunctionSignature(String name, AttributeType returnType, boolean nullIfArgumentNull,
            FunctionEvaluator evaluator, ArgumentSignature... arguments)
    {
        super(name, returnType, arguments);
        m_evaluator = evaluator;
        m_nullIfArgumentNull = nullIfArgumentNull;
    }

    FunctionEvaluator getEvaluator()
    {
        return m_evaluator;
    }

    /**
     * Makes the width of a string result the value of a constant argument (such as LEFT's
     * length).
     *
     * @return this signature
     */
    SimpleFunctionSignature widthFrom(int argument)
    {
        m_widthArgument = argument;
        // Returning this lets the width be set in the same expression that builds the signature.
        return this;
    }

    int getWidthArgument()
    {
        return m_widthArgument;
    }

    boolean isNullIfArgumentNull()
    {
        return m_nullIfArgumentNull;
    }

    @Override
    public AbstractFunctionExpression createFunctionExpression()
    {
        // Every call gets a new expression, while all of them share this signature.
        return new SimpleFunctionExpression(this);
    }
}
