package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.literal.MapInfoSqlTypeConverter;

import java.util.List;

/**
 * A call of a function of the catalogue: its signature and, as children, its arguments. An
 * optional argument left out takes its signature's default value.
 */
public abstract class AbstractFunctionExpression extends AbstractExpression
{
    private final FunctionSignature m_signature;

    protected AbstractFunctionExpression(FunctionSignature signature)
    {
        m_signature = signature;
    }

    public FunctionSignature getSignature()
    {
        return m_signature;
    }

    /**
     * @return the signature's return type, or, for a signature that returns the type of its
     *         argument (null), the first argument's type.
     */
    @Override
    public AttributeType getValueType()
    {
        // A null return type means the call returns the type of its first argument. With no
        // arguments the result stays null.
        if (m_signature.getReturnType() == null && !getChildren().isEmpty())
        {
            return getChildren().get(0).getValueType();
        }
        return m_signature.getReturnType();
    }

    /**
     * Evaluates an argument (or the default of an optional argument left out) into result and
     * converts a non-null value to the type the signature declares for it.
     *
     * @throws IllegalArgumentException when a required argument is missing
     * @throws InvalidArgumentTypeException when the value cannot be converted
     */
    protected void evaluateAndValidateArgument(int index, AllType result)
    {
        final List<IExpression> children = getChildren();
        final List<ArgumentSignature> arguments = m_signature.getArguments();
        // An index past the signature's arguments has no declared type; its value is evaluated but
        // not converted.
        final ArgumentSignature argument = index < arguments.size() ? arguments.get(index) : null;
        IExpression expression = index < children.size() ? children.get(index) : null;
        // The default is used only when no child sits at this index.
        if (expression == null && argument != null)
        {
            expression = argument.getDefaultValue();
        }
        if (expression == null)
        {
            // The message counts from 1, so index 0 reports "argument 1".
            throw new IllegalArgumentException(m_signature.getName() + ": argument " + (index + 1) + " is missing");
        }
        expression.evaluate(result);
        // A null value is left as it is, not converted.
        if (argument != null && !result.isNull())
        {
            MapInfoSqlTypeConverter.convert(result, argument.getType());
        }
    }

    @Override
    protected boolean isSameNode(AbstractExpression other)
    {
        // Signatures are compared by identity: an equal but distinct signature object makes a
        // different node.
        return m_signature == ((AbstractFunctionExpression) other).m_signature;
    }

    @Override
    protected String getDisplayName()
    {
        return m_signature.getName();
    }
}
