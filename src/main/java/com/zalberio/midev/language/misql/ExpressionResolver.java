package com.zalberio.midev.language.misql;

import com.zalberio.midev.language.misql.function.MapInfoSqlFunctionResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a whole expression tree, bottom up: the children of a node first, then the node. An
 * identifier becomes an operator when it names one for its number of operands, else what the
 * first of the given resolvers makes of it (columns, pseudocolumns...), else a function of the
 * MISQL catalogue matched on its resolved arguments. The given tree is left unchanged.
 */
public class ExpressionResolver implements IResolver
{
    private final List<IResolver> m_resolvers;

    public ExpressionResolver(List<? extends IResolver> resolvers)
    {
        // The list is copied; its order sets priority, and the first resolver that succeeds wins.
        m_resolvers = new ArrayList<>(resolvers);
    }

    /**
     * @throws UnresolvedExpressionException when an identifier names nothing known, or a function
     *         with no overload for its arguments
     */
    @Override
    public IExpression resolve(IExpression expression)
    {
        // Children are resolved first, so operator lookup and function overload matching see
        // resolved arguments.
        final List<IExpression> children = new ArrayList<>(expression.getChildren().size());
        for (IExpression child : expression.getChildren())
        {
            children.add(resolve(child));
        }
        if (!(expression instanceof IdentifierExpression))
        {
            if (children.isEmpty())
            {
                // A leaf that is not an identifier is returned as it is. The result may therefore
                // share such leaves with the given tree.
                return expression;
            }
            // A copy gets the resolved children, so the given node keeps its own.
            final IExpression copy = expression.getShallowCopy();
            copy.getChildren().addAll(children);
            return copy;
        }
        final String name = ((IdentifierExpression) expression).getIdentifier();
        // A fresh identifier holds the resolved children, so the given identifier is never
        // changed.
        final IdentifierExpression identifier = new IdentifierExpression(name);
        identifier.getChildren().addAll(children);

        // The lookup uses both the name and the operand count, so one name can give different
        // operators for different numbers of operands.
        final OperatorExpression.Operator operator = OperatorExpression.Operator.forIdentifier(name, children.size());
        if (operator != null)
        {
            final OperatorExpression result = new OperatorExpression(operator);
            result.getChildren().addAll(children);
            return result;
        }
        for (IResolver resolver : m_resolvers)
        {
            // A resolver that returns null, or still an identifier, counts as not resolving the
            // name.
            final IExpression result = withChildren(resolver.resolve(identifier), identifier);
            if (result != null)
            {
                return result;
            }
        }
        // The catalogue is tried last, so a column or pseudocolumn of the same name hides a
        // function.
        final IExpression result = withChildren(MapInfoSqlFunctionResolver.instance().resolve(identifier), identifier);
        if (result != null)
        {
            return result;
        }
        throw new UnresolvedExpressionException(identifier.toString());
    }

    /**
     * @return null when the resolver left the identifier unresolved, else its result with the
     *         identifier's arguments (a function expression is made without them).
     */
    private static IExpression withChildren(IExpression result, IdentifierExpression identifier)
    {
        if (result == null || result instanceof IdentifierExpression)
        {
            return null;
        }
        // Arguments are added only to a result that has no children; one that already has children
        // keeps them. The added child nodes are shared with the identifier, not copied.
        if (result.getChildren().isEmpty())
        {
            result.getChildren().addAll(identifier.getChildren());
        }
        return result;
    }
}
