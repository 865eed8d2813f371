package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.mapping.MappingDataAccessUtilities;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.util.AttributeMapping;
import com.zalberio.midev.mapping.util.ExpressionBuilder;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FeatureLabelSource is an ILabelSource that produces labels from a back end data source (an ITable instance).
 */
public final class FeatureLabelSource implements IFeatureLabelSource {

    /**
     * The label source support delegate.
     */
    private final LabelSourceSupport m_labelSourceSupport;

    /**
     * The list of label modifiers.
     * <p>Invariant: non-null.</p>
     */
    private final UniqueIDCollection<IFeatureLabelModifier> m_modifierList = new UniqueIDCollection();

    /**
     * The name of the geometry column.
     */
    private final String m_geometryColumn;

    /**
     * The data source.
     */
    private final ITable m_table;

    /**
     * The internal label info builder.
     */
    private final IFeatureLabelInfoBuilder m_labelInfoBuilder;

    /**
     * The base label properties
     */
    private LabelProperties m_baseLabelProperties;

    /**
     * The geometry expression
     */
    private final IExpression GEOMETRY_EXPRESSION = ExpressionFactory.createIdentifierExpression("Obj");

    /**
     * Constructor to initialise source to a de-facto well defined state.
     *
     * @param table the underlying table instance
     * @param labelInfoBuilder the DB agnostic info builder
     */
    public FeatureLabelSource(ITable table, IFeatureLabelInfoBuilder labelInfoBuilder) {
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("labelInfoBuilder", labelInfoBuilder);

        m_labelSourceSupport = new LabelSourceSupport();
        m_table = table;
        m_labelInfoBuilder = labelInfoBuilder;
        m_geometryColumn = MappingDataAccessUtilities.getGeometryColumn(table, true);
        m_baseLabelProperties = new TextLabelProperties();
    }

    /**
     * Private copy constructor.
     * <p>Only to be used for implementing getCopy().</p>
     *
     * @param toCopy the instance to copy
     */
    private FeatureLabelSource(FeatureLabelSource toCopy) {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);

        m_labelSourceSupport = toCopy.m_labelSourceSupport.getCopy();
        m_table = toCopy.m_table;
        m_geometryColumn = toCopy.m_geometryColumn;
        m_labelInfoBuilder = toCopy.m_labelInfoBuilder.getCopy();
        // The base properties may have been set to null through setBaseProperties, so the copy
        // keeps null instead of calling getCopy on it.
        m_baseLabelProperties = (toCopy.m_baseLabelProperties == null ? null : toCopy.m_baseLabelProperties.getCopy());

        // Modifiers are copied one by one under their existing keys, so the copy keeps the same
        // IDs and iteration order while not sharing modifier instances with the original.
        for (Map.Entry<String, IFeatureLabelModifier> entry : toCopy.m_modifierList.entrySet()) {
            m_modifierList.add(entry.getKey(), entry.getValue().getCopy());
        }
    }

    public FeatureLabelSource getCopy() {
        return new FeatureLabelSource(this);
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.ILabelSource#getName()
     */
    public String getName() {
        return m_labelSourceSupport.getName();
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.ILabelSource#setName(String)
     */
    public void setName(String name) {
        m_labelSourceSupport.setName(name);
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.ILabelSource#setRenderable(boolean)
     */
    public void setRenderable(boolean isRenderable) {
        m_labelSourceSupport.setRenderable(isRenderable);
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.ILabelSource#isRenderable()
     */
    public boolean isRenderable() {
        return m_labelSourceSupport.isRenderable();
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.ILabelSource#getVisibilityConstraints()
     */
    public VisibilityConstraintList getVisibilityConstraints() {
        return m_labelSourceSupport.getVisibilityConstraints();
    }

    /**
     * @return the name of the geometry column
     */
    public String getGeometryColumn() {
        return m_geometryColumn;
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.IFeatureLabelSource#getTable()
     */
    public ITable getTable() {
        return m_table;
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.IFeatureLabelSource#getLabelInfoBuilder()
     */
    public IFeatureLabelInfoBuilder getLabelInfoBuilder() {
        return m_labelInfoBuilder;
    }

    /**
     * Sets the base properties applied to any label produced by the source.
     *
     * @param labelProperties the base label properties
     */
    public void setBaseProperties(LabelProperties labelProperties) {
        m_baseLabelProperties = labelProperties;
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.IFeatureLabelSource#getBaseProperties()
     */
    public LabelProperties getBaseProperties() {
        return m_baseLabelProperties;
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.IFeatureLabelSource#getFeatureLabelModifierList()
     */
    public UniqueIDCollection<IFeatureLabelModifier> getFeatureLabelModifierList() {
        return m_modifierList;
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.ILabelSource#getLabels(com.zalberio.midev.feature.MapView)
     */
    public ILabelInfoIterator getLabels(final MapView mapView) {
        // determine column specs required by the label info builder and all the modifiers
        ExpressionBuilder expressionBuilder = new ExpressionBuilder();
        AttributeMapping builderMapping = expressionBuilder.createMapping(m_labelInfoBuilder.getRequiredExpressions());

        // This list holds one entry per modifier, in the modifier list's order, with null where a
        // modifier has no expressions; the iterator walks it in step with the modifiers.
        List<AttributeMapping> modifierMappingList = new ArrayList();
        if (!m_modifierList.isEmpty()) {
            for (IFeatureLabelModifier featureLabelModifier : m_modifierList) {
                List<IExpression> modifierExpressions = featureLabelModifier.getExpressions();
                if (modifierExpressions.isEmpty()) {
                    modifierMappingList.add(null);
                }
                else {
                    List<IExpression> expressionList = new ArrayList();
                    expressionList.addAll(modifierExpressions) ;
                    // A modifier with expressions also gets the geometry expression added to its
                    // mapping, so the feature it is given can expose the geometry as well.
                    expressionList.add(GEOMETRY_EXPRESSION);
                    modifierMappingList.add(expressionBuilder.createMapping(expressionList));
                }
            }
        }
        IExpression whereClause = null;
        // A table with no geometry column is searched without a where clause, so every row is
        // returned whatever the view.
        if (m_geometryColumn != null) {
            whereClause = MappingDataAccessUtilities.buildWhereClause(m_geometryColumn, mapView.getView());
        }
        // One search fetches the union of the columns needed by the builder and by all modifiers,
        // since every mapping was created through the same ExpressionBuilder.
        MISqlSearch miSqlSearch = MISqlSearch.search( expressionBuilder.getFinalColumnSpecificationList(), whereClause);
        IFeatureIterator featureIterator = m_table.search(miSqlSearch, null);
        // The live modifier list is passed, not a copy, so changes made to it while labels are
        // being read are seen by the iterator.
        return FeatureLabelInfoIteratorFactory.getInstance(featureIterator, m_labelInfoBuilder, builderMapping, m_modifierList, modifierMappingList, m_baseLabelProperties, mapView);
    }

}
