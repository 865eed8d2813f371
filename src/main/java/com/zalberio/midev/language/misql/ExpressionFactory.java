package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.misql.function.MapInfoSqlFunctionResolver;
import com.zalberio.midev.language.misql.literal.LiteralValueExpression;

/**
 * Builds expression nodes: identifiers (to be resolved), literals, function calls and copies.
 */
public final class ExpressionFactory
{
    /**
     * The integer literal 0.
     */
    public static final IExpression ZERO = createLiteralValueExpression(intValue(0));

    private ExpressionFactory()
    {
    }

    private static AllType intValue(int i)
    {
        final AllType value = new AllType();
        value.setInt(i);
        return value;
    }

    public static IExpression createIdentifierExpression(String identifier)
    {
        return new IdentifierExpression(identifier);
    }

    /**
     * @return a literal of a copy of the value.
     */
    public static IExpression createLiteralValueExpression(IAttributeValue value)
    {
        // The value is copied so that later changes to the caller's value do not change the
        // literal.
        final AllType copy = new AllType();
        copy.setValue(value, true);
        return new LiteralValueExpression(copy);
    }

    public static IExpression createLiteralValueExpression(String value)
    {
        // The holder wraps the given value directly.
        final AllType holder = new AllType();
        holder.setString(value);
        return new LiteralValueExpression(holder);
    }

    public static IExpression createLiteralValueExpression(IFeatureGeometry value)
    {
        final AllType holder = new AllType();
        holder.setFeatureGeometry(value);
        return new LiteralValueExpression(holder);
    }

    /**
     * @return a call of the function without arguments yet, or null when the signature is not
     *         one of the MISQL catalogue.
     */
    public static IExpression createFunctionExpression(FunctionSignature signature)
    {
        return MapInfoSqlFunctionResolver.createFunctionExpression(signature);
    }

    /**
     * @return a deep copy of the tree; the copy shares no node with it.
     */
    public static IExpression createCopy(IExpression expression)
    {
        // getShallowCopy must return a node with no children, or the copied children would be
        // added after any it kept. The recursion goes as deep as the tree.
        final IExpression copy = expression.getShallowCopy();
        for (IExpression child : expression.getChildren())
        {
            copy.getChildren().add(createCopy(child));
        }
        return copy;
    }
}
