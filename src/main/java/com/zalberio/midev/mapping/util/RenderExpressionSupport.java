/*
 * Gathers the filter and the expressions needed to query one feature layer for rendering in a map
 * view. The constructor chooses the geometry column, or the raster column if there is none, and
 * builds a spatial where clause from the search bounds. addAllExpressions must run before the
 * modifier lists and the attribute mapping getters return anything but null. It walks the layer's
 * style modifiers, sorts the visible, renderable ones into dot density themes and other modifiers,
 * and registers their expressions with one shared ExpressionBuilder, which addExpression can
 * extend with aliased expressions.
 */
package com.zalberio.midev.mapping.util;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.MappingDataAccessUtilities;
import com.zalberio.midev.mapping.thematics.DotDensityTheme;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Manages {@link ExpressionBuilder} and feature collection search parameters
 * for use in the rendering process. This includes resolving which modifiers
 * are in use and managing the mapping of attribute expressions to feature
 * properties.
 */
public final class RenderExpressionSupport {
    private final IFeatureLayer m_featureLayer;
    private final MapView m_mapView;
    private final String m_geomColumn;
    private final ExpressionBuilder m_expressionBuilder = new ExpressionBuilder();

    /**
     * Stays null until addAllExpressions runs; holds the non-dot-density modifiers in the layer's
     * own order.
     */
    private List<IFeatureStyleModifier> m_modifiers;
    private List<IFeatureStyleModifier> m_ddtModifiers;
    /**
     * Stays null when the layer has neither a geometry nor a raster column.
     */
    private IExpression m_whereClause;
    private AttributeMapping m_attributeMapping;

    public RenderExpressionSupport(final IFeatureLayer layer, final MapView mapView, final Envelope searchBounds) {
        m_featureLayer = layer;
        m_mapView = mapView;
        // The geometry column wins when both are set.
        m_geomColumn = (layer.getGeometryColumn() != null) ? layer.getGeometryColumn() : layer.getRasterColumn();
        if (m_geomColumn != null) {
            m_whereClause = MappingDataAccessUtilities.buildWhereClause(m_geomColumn, searchBounds);
        }
    }

    public void addAllExpressions() {
        //Collect the renderable, visible modifiers, walking the list from the end
        int size = m_featureLayer.getFeatureStyleModifierList().size();
        m_modifiers = new ArrayList<IFeatureStyleModifier>(size);
        m_ddtModifiers = new ArrayList<IFeatureStyleModifier>();

        // Starting the iterator at size places it after the last element, so previous() walks from
        // the end of the list to the start.
        ListIterator<IFeatureStyleModifier> i = m_featureLayer.getFeatureStyleModifierList().listIterator(size);
        while (i.hasPrevious()) {
            final IFeatureStyleModifier modifier = i.previous();
            if (modifier.isRenderable() &&
                    modifier.getVisibilityConstraints().isVisible(m_mapView)) {
                if (modifier instanceof DotDensityTheme) {
                    //Dot density themes are not collected for raster layers
                    if (m_featureLayer.getRasterColumn() != null) {
                        // This ends the whole walk, not just this step: the theme and every
                        // modifier earlier in the list are neither collected nor mapped.
                        break;
                    }
                    // Inserting at index 0 while walking backwards puts the collected modifiers
                    // back in list order.
                    m_ddtModifiers.add(0, modifier);
                } else {
                    // Once any dot density theme is collected, modifiers earlier in the list are
                    // skipped. For example, [A, D, B] with D a theme gives modifiers [B] and
                    // themes [D], though A's expressions are still mapped below.
                    if (m_ddtModifiers.isEmpty()) {
                        m_modifiers.add(0, modifier);
                    }
                }
                m_expressionBuilder.createMapping(modifier.getExpressions());
            }
        }

        //create an expression for GEOMETRY or RASTER and for style column, if present
        List<IExpression> expressions = new ArrayList<IExpression>();
        expressions.add(ExpressionFactory.createIdentifierExpression(m_geomColumn));
        if (m_featureLayer.getStyleColumn() != null) {
            expressions.add(ExpressionFactory.createIdentifierExpression(m_featureLayer.getStyleColumn()));
        }

        // Only this mapping is kept; the mappings returned for the modifier expressions are
        // discarded.
        m_attributeMapping = m_expressionBuilder.createMapping(expressions);
    }

    public void addExpression(final IExpression expression, final String alias) {
        m_expressionBuilder.addExpression(expression, alias);
    }

    public ExpressionBuilder getExpressionBuilder() {
        return m_expressionBuilder;
    }

    public List<IFeatureStyleModifier> getModifiers() {
        return m_modifiers;
    }

    public List<IFeatureStyleModifier> getDDTModifiers() {
        return m_ddtModifiers;
    }

    public IExpression getWhereClause() {
        return m_whereClause;
    }

    public AttributeMapping getAttributeMapping() {
        return m_attributeMapping;
    }
}
