package com.zalberio.midev.language.misql;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;

import java.util.List;

/**
 * A node of a MISQL expression tree: a literal, an identifier, an attribute, an operator or a
 * function call, with its operands as children.
 */
public interface IExpression
{
    /**
     * @return the operands of this expression, in order; empty for a leaf.
     */
    List<IExpression> getChildren();

    /**
     * @return the type of the value this expression evaluates to, or null when not yet known.
     */
    AttributeType getValueType();

    /**
     * @return the width of the value (such as the length of a string), or -1 when unknown.
     */
    int getValueWidth();

    /**
     * @return the coordinate system of a geometry value, or null.
     */
    CoordSys getValueCSys();

    /**
     * @return whether the value is constant or depends on the feature.
     */
    ExpressionType getExpressionType();

    /**
     * Evaluates this expression into the given value holder.
     */
    void evaluate(AllType result);

    /**
     * @return a copy of this node without its children.
     */
    IExpression getShallowCopy();

    /**
     * Sets the feature that this expression and its children read their attribute values from
     * when evaluated.
     */
    void setFeature(IFeature feature);
}
