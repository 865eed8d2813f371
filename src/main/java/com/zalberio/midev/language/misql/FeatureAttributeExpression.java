/*
 * Reads one attribute value from the feature bound by setFeature, using the index given at
 * construction rather than looking up the name, while type, width and coordinate system come from
 * the attribute definition. A feature must be bound before evaluate is called. Binding is a plain
 * field write, so an instance evaluates for one feature at a time. The node is always feature
 * valued, and its shallow copy carries the definition and index but not the bound feature.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IRasterAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;

/**
 * The value of an attribute of the bound feature, found by its index in the feature's metadata.
 */
public class FeatureAttributeExpression extends AbstractExpression
{
    private final IAttributeDefinition m_attributeDefinition;

    /**
     * The position of the attribute in the feature's metadata. evaluate reads by this position
     * without checking the name, so it must fit every feature bound later.
     */
    private final int m_index;

    /**
     * Set by setFeature and overwritten on each call; null until the first call.
     */
    private IFeature m_feature;

    public FeatureAttributeExpression(IAttributeDefinition attributeDefinition, int index)
    {
        m_attributeDefinition = attributeDefinition;
        m_index = index;
    }

    public IAttributeDefinition getAttributeDefinition()
    {
        return m_attributeDefinition;
    }

    public String getName()
    {
        return m_attributeDefinition.getName();
    }

    public int getIndex()
    {
        return m_index;
    }

    @Override
    public AttributeType getValueType()
    {
        return m_attributeDefinition.getDataType();
    }

    @Override
    public int getValueWidth()
    {
        return m_attributeDefinition.getWidth();
    }

    @Override
    public CoordSys getValueCSys()
    {
        // Geometry and raster definitions both carry spatial info with a coordinate system. Any
        // other attribute returns null, which lets an AbstractExpression parent look to its other
        // children.
        if (m_attributeDefinition instanceof IGeometryAttributeDefinition)
        {
            return ((IGeometryAttributeDefinition) m_attributeDefinition).getSpatialInfo().getCoordSys();
        }
        if (m_attributeDefinition instanceof IRasterAttributeDefinition)
        {
            return ((IRasterAttributeDefinition) m_attributeDefinition).getSpatialInfo().getCoordSys();
        }
        return null;
    }

    @Override
    public ExpressionType getExpressionType()
    {
        return ExpressionType.FEATURE_VALUED;
    }

    /**
     * Replaces the parent version, which passes the feature down to the children; this node keeps
     * the feature instead.
     */
    @Override
    public void setFeature(IFeature feature)
    {
        m_feature = feature;
    }

    /**
     * @throws IllegalStateException when no feature is bound
     */
    @Override
    public void evaluate(AllType result)
    {
        if (m_feature == null)
        {
            throw new IllegalStateException("No feature to read " + getName() + " from");
        }
        result.setFromFeature(m_feature, m_index, false);
    }

    @Override
    public IExpression getShallowCopy()
    {
        // The bound feature is not carried over, so the copy must be bound again before evaluate
        // is called.
        return new FeatureAttributeExpression(m_attributeDefinition, m_index);
    }

    @Override
    protected boolean isSameNode(AbstractExpression other)
    {
        // Requires both the same index and the same name, so same-named attributes at different
        // positions are different nodes; hashCode, which uses the name, stays consistent with
        // this.
        return m_index == ((FeatureAttributeExpression) other).m_index && super.isSameNode(other);
    }

    @Override
    protected String getDisplayName()
    {
        return getName();
    }
}
