package com.zalberio.midev.language.misql;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.IFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of expression nodes: the list of children (which callers may edit), the
 * feature handed down to them and the defaults for width, coordinate system and expression type.
 */
public abstract class AbstractExpression implements IExpression
{
    private final List<IExpression> m_children = new ArrayList<>();

    @Override
    public List<IExpression> getChildren()
    {
        return m_children;
    }

    @Override
    public int getValueWidth()
    {
        return -1;
    }

    @Override
    public CoordSys getValueCSys()
    {
        for (IExpression child : m_children)
        {
            final CoordSys csys = child.getValueCSys();
            if (csys != null)
            {
                return csys;
            }
        }
        return null;
    }

    /**
     * @return FEATURE_VALUED when a child is, else CONSTANT.
     */
    @Override
    public ExpressionType getExpressionType()
    {
        for (IExpression child : m_children)
        {
            if (child.getExpressionType() == ExpressionType.FEATURE_VALUED)
            {
                return ExpressionType.FEATURE_VALUED;
            }
        }
        return ExpressionType.CONSTANT;
    }

    @Override
    public void setFeature(IFeature feature)
    {
        for (IExpression child : m_children)
        {
            child.setFeature(feature);
        }
    }

    /**
     * @return the name shown for this node in {@link #toString()}.
     */
    protected abstract String getDisplayName();

    @Override
    public String toString()
    {
        if (m_children.isEmpty())
        {
            return getDisplayName();
        }
        final StringBuilder sb = new StringBuilder(getDisplayName()).append('(');
        for (int i = 0; i < m_children.size(); i++)
        {
            sb.append(i == 0 ? "" : ", ").append(m_children.get(i));
        }
        return sb.append(')').toString();
    }
}
