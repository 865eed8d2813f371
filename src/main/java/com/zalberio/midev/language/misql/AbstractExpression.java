package com.zalberio.midev.language.misql;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.IFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The common part of expression nodes: the list of children (which callers may edit), the
 * feature handed down to them and the defaults for width, coordinate system and expression type.
 */
public abstract class AbstractExpression implements IExpression
{
    /**
     * Callers edit this live list directly. Every default below reads the children at call time.
     */
    private final List<IExpression> m_children = new ArrayList<>();

    @Override
    public List<IExpression> getChildren()
    {
        return m_children;
    }

    @Override
    public int getValueWidth()
    {
        // -1 means no width is known; nodes with a width override this.
        return -1;
    }

    @Override
    public CoordSys getValueCSys()
    {
        // Returns the first non-null coordinate system among the children, in child order. A node
        // with no children gets null unless it overrides this.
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
        // A node without children is CONSTANT unless it overrides this.
        return ExpressionType.CONSTANT;
    }

    @Override
    public void setFeature(IFeature feature)
    {
        // Hands the feature down the whole subtree. Nodes that read it override this to keep it.
        for (IExpression child : m_children)
        {
            child.setFeature(feature);
        }
    }

    /**
     * @return the name shown for this node in {@link #toString()}.
     */
    protected abstract String getDisplayName();

    /**
     * @return true when the other node (of the same class) stands for the same thing, children
     *         aside.
     */
    protected boolean isSameNode(AbstractExpression other)
    {
        // Subclasses that override this must still give equal nodes equal display names, or
        // hashCode and equals disagree.
        return getDisplayName().equals(other.getDisplayName());
    }

    /**
     * Two expressions are equal when they are of one class, stand for the same thing and have
     * equal children.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The class check runs before isSameNode, so its cast cannot fail. A subclass instance
        // never equals its parent's.
        return obj != null && obj.getClass() == getClass() && isSameNode((AbstractExpression) obj)
                && m_children.equals(((AbstractExpression) obj).m_children);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getClass(), getDisplayName(), m_children);
    }

    @Override
    public String toString()
    {
        if (m_children.isEmpty())
        {
            return getDisplayName();
        }
        // A node "F" with children a and b prints as "F(a, b)".
        final StringBuilder sb = new StringBuilder(getDisplayName()).append('(');
        for (int i = 0; i < m_children.size(); i++)
        {
            sb.append(i == 0 ? "" : ", ").append(m_children.get(i));
        }
        return sb.append(')').toString();
    }
}
