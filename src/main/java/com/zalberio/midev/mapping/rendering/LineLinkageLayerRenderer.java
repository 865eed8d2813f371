package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.mapping.rendering.util.StyleMergeUtilities;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;
import com.zalberio.midev.mapping.util.AttributeMapping;
import com.zalberio.midev.mapping.util.ExpressionBuilder;
import com.zalberio.midev.mapping.util.MappedFeature;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.style.rendering.CanvasDefaults;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperPoint;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * <code>LineLinkageLayerRenderer</code> is a default implementation for
 * <code>ILineLinkageLayerRenderer</code>.
 */
public final class LineLinkageLayerRenderer implements
        ILineLinkageLayerRenderer
{
    // field members
    private final IMapCanvas m_mapCanvas;
    /*
     * variable for holding relationship expression
     */
    private String relationshipColumnExpression = null;
    // logger
    private static final Logger LOG = Logger
            .getInstance(LineLinkageLayerRenderer.class);

    /**
     * Creates a <code>LineLinkageLayerRenderer</code>.
     * 
     * @param mapCanvas
     *            the <code>IMapCanvas</code> for rendering the feature.
     */
    public LineLinkageLayerRenderer(IMapCanvas mapCanvas)
    {
        ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);
        m_mapCanvas = mapCanvas;
    }

    /**
     * @see com.zalberio.midev.mapping.rendering.ILineLinkageLayerRenderer#render(com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer)
     */
    @Override
    public void render(ILineLinkageLayer lyr)
    {
        ITable linkageTable = lyr.getLinkageTable();

        // build a list of the visible feature style modifiers. no need to try
        // to apply ones that aren't visible
        List<IFeatureStyleModifier> modifiers = new ArrayList<IFeatureStyleModifier>(
                lyr.getFeatureStyleModifierList().size());

        for (IFeatureStyleModifier modifier : lyr.getFeatureStyleModifierList())
        {
            if (modifier.getVisibilityConstraints().isVisible(
                    m_mapCanvas.getMapView()))
            {
                modifiers.add(modifier);
            }
        }
        // builds the attribute mappings for the expressions used by the modifiers
        ExpressionBuilder expressionBuilder = new ExpressionBuilder();
        if (modifiers.isEmpty() == false)
        {
            // use the builder to add the mappings
            for (IFeatureStyleModifier modifier : modifiers)
            {
                expressionBuilder.createMapping(modifier.getExpressions());
            }
        }
        // a MISql search to query the linkage table and take only the 
        // columns we need
        ExpressionResolver resolver = new ExpressionResolver(Arrays.asList(linkageTable));
        List<ColumnSpecification> selectList = new ArrayList<ColumnSpecification>();

        // The source, destination and metric names are resolved against the linkage table so the
        // search returns only these three columns. The relationship column is not selected here
        // because it belongs to the geometry table.
        IExpression sourceExpr = resolver.resolve(new IdentifierExpression(lyr.getSourceExpression()));
        IExpression destinationExpr = resolver.resolve(new IdentifierExpression(lyr.getDestinationExpression()));
        IExpression matrixExpr = resolver.resolve(new IdentifierExpression(lyr
            .getMetricExpression()));
        // construct the select list to be used for creating search object
        selectList.add(new ColumnSpecification(matrixExpr));
        selectList.add(new ColumnSpecification(sourceExpr));
        selectList.add(new ColumnSpecification(destinationExpr));

        relationshipColumnExpression = lyr.getRelationshipExpression();

        MISqlSearch search = MISqlSearch.search(selectList);
        Map<CursorProperties, Object> cursorProperties = Collections
            .singletonMap(CursorProperties.SCROLLABLE, true);

        // The cursor has to be scrollable because the table is read twice: once to collect names
        // and once to draw. rewind() below relies on this.
        ICursor searchCursor = linkageTable.search(search, cursorProperties);
        try
        {
            // map to store geo-points
            // key - relationshipExpression value to match the geometry column
            // passed by source and destination Expression
            // value - Point
            // Note: order of keys will be not same due to hashmap characteristics
            Map<String, Point> geoPointDataSet = new HashMap<String, Point>();
            // store geo-point data set
            while (searchCursor.hasNext())
            {
                IFeature feature = searchCursor.next();
                String sourceValue = feature.getString(lyr.getSourceExpression());
                // get the destination value of the feature
                String destinationValue = feature
                        .getString(lyr.getDestinationExpression());
                // if not null, add it to the datasets
                // also the points should be different,
                // ignore the points if they are same
                if (sourceValue != null
                        && destinationValue != null
                        && sourceValue.equals(destinationValue) == false)
                {
                    // Only the keys matter here; the null values are placeholders that
                    // populateGeoPointDatasets fills in. A name used by several linkages is stored
                    // once, so it is queried only once.
                    geoPointDataSet.put(sourceValue, null);
                    geoPointDataSet.put(destinationValue, null);
                }
            }

            // if there are no linkages to draw, return
            if (geoPointDataSet.isEmpty() == true)
            {
                // Returning here still disposes the cursor through the finally block. With no
                // names to look up, the IN list built later would be empty.
                return;
            }
            // reterive the geometry for the names from the geometry table
            populateGeoPointDatasets(lyr.getGeometryTable(), geoPointDataSet);

            // rewind the linkage cursor for the drawing pass
            searchCursor.rewind();

            // default line style for rendering
            ILineStyle lineStyle = StyleFactory.createLineStyle(Color.BLACK,
                    new PaperLength(2.0, PaperUnit.PIXEL));

            // mapping built from an empty expression list, used as the base mapping
            List<IExpression> expressions = new ArrayList<IExpression>();
            AttributeMapping builderMapping = expressionBuilder
                    .createMapping(expressions);

            Graphics2D g2d = m_mapCanvas.getGraphics2D();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            while (searchCursor.hasNext())
            {
                IFeature feature = searchCursor.next();

                // get the source point (value) from geoPointDataSet 
                // which is keyed by sourceExpression
                String sourceValue = feature.getString(lyr.getSourceExpression());
                Point sourcePoint = geoPointDataSet.get(sourceValue);
                // get the destination geometry (value) from geoPointDataSet 
                // which is keyed by destinationExpression
                String destinationValue = feature
                        .getString(lyr.getDestinationExpression());
                // A name that is missing from the geometry table, or that was never added (such as
                // a self-linkage), gives null here and is skipped by the checks below.
                Point destinationPoint = geoPointDataSet
                        .get(destinationValue);
                // in-case either source or destination point is null, 
                // ignore that particular feature
                // and move on to look for next feature
                if (sourcePoint == null)
                {
                    LOG
                            .warn(MessageFormat
                                    .format(
                                            "SourcePoint is null for {0} with DestinationPoint {1}",
                                            linkageTable.getDefinition().getName(),
                                            destinationPoint));
                    continue;
                }
                if (destinationPoint == null)
                {
                    LOG
                            .warn(MessageFormat
                                    .format(
                                            "DestinationPoint is null for {0} with SourcePoint {1}",
                                            linkageTable.getDefinition().getName(),
                                            sourcePoint));
                    continue;
                }

                // create mutator for co-ordinate transform from source map to
                // target map
                DirectPosition sourceDirectPosition = sourcePoint.getDirectPosition();
                // One mutator, built from the source point's coordinate system, transforms both
                // ends. This assumes the destination point shares that coordinate system. The
                // transform writes into the same DirectPosition it reads.
                IDirectPositionMutator mutator = m_mapCanvas
                        .createDirectPositionMutator(new SpatialInfo(sourcePoint
                                .getCoordSys()));
                mutator.transform(sourceDirectPosition, sourceDirectPosition);
                DirectPosition destDirectPosition = destinationPoint.getDirectPosition();
                mutator.transform(destDirectPosition, destDirectPosition);
                // draw end points with source and destination styles
                drawEndPoint(sourceDirectPosition, lyr.getSourcePointStyle());
                drawEndPoint(destDirectPosition, lyr.getDestinationPointStyle());

                // in-efficient but, create mapped feature 
                MappedFeature mappedFeature = null;
                // mappedFeature is always null at this point, so a new MappedFeature is created
                // for every row.
                if (mappedFeature == null)
                {
                    mappedFeature = new MappedFeature(feature.getMetadata());
                }
                mappedFeature.setMapping(builderMapping);
                mappedFeature.setUnderlyingFeature(feature);

                // create the styles
                if (modifiers.isEmpty() == true)
                {
                    m_mapCanvas.setStyle(lineStyle);
                }
                else
                {
                    ILineStyle style = getStylesFromModifiers(modifiers,
                            mappedFeature, lineStyle, expressionBuilder);
                    // render the feature with supplied style
                    m_mapCanvas.setStyle(style);
                }
                // render the geometry
                Line2D line2d = new Line2D.Double(sourceDirectPosition.getX(),
                        sourceDirectPosition.getY(), destDirectPosition.getX(),
                        destDirectPosition.getY());
                m_mapCanvas.draw(line2d, PaperUnit.PIXEL);

                // render with direction informations if enabled
                if (lyr.isDirectionArrowOn())
                {
                    // The arrow width comes from the last rendition of whatever style was set
                    // last. That is the line style just set above, because drawEndPoint runs
                    // before it.
                    ILineStyle style = (ILineStyle) m_mapCanvas.getStyle();
                    ILineRendition lineRendition = style.get(style
                            .size() - 1);
                    double width = lineRendition.getWidth().getValue();
                    // Default arrow length (al) is 4 times of line stroke width (sw) 
                    double arrowLength = 4 * width;
                    // angle in radians between arrow line and linkage line
                    double theta = 0.5;
                    // Line length from the source to destination points
                    double lineDistance = Math
                            .sqrt((sourceDirectPosition.getX() - destDirectPosition
                                    .getX())
                                    * (sourceDirectPosition.getX() - destDirectPosition
                                            .getX())
                                    + (sourceDirectPosition.getY() - destDirectPosition
                                            .getY())
                                    * (sourceDirectPosition.getY() - destDirectPosition
                                            .getY()));
                    // cap the arrow length at lineDistance / (4 cos theta)
                    // so the arrow stays short relative to the line
                    if (arrowLength >= lineDistance / (4 * Math.cos(theta)))
                    {
                        arrowLength = lineDistance / (4 * Math.cos(theta));
                    }
                    // draw half the arrow from the mid point of the 
                    // line source and destination points
                    drawArrow(sourceDirectPosition, destDirectPosition,
                            arrowLength, theta);
                }
            }
        }
        finally
        {
            searchCursor.dispose();
        }
    }

    /**
     * Draws a symbol with the given style at the given point
     * 
     * @param position - position of the end point
     * @param style symbol style
     */
    private void drawEndPoint(DirectPosition position, IStyle style)
    {
        // draw end point
        if (style != null && style != PointStyle.NONE)
        {
            // Transformed positions are treated as pixel coordinates on the canvas.
            PaperPoint paperPoint = new PaperPoint(position.getX(), position
                    .getY(), PaperUnit.PIXEL);
            m_mapCanvas.setStyle(style);
            m_mapCanvas.drawSymbol(paperPoint);
        }
    }

    /**
     * Render arrow with half line from the midpoint of the given source and
     * destination points.
     * 
     * @param source source point
     * @param destination destination point
     * @param arrowLength length of arrow
     * @param theta theta
     */
    private void drawArrow(DirectPosition source, DirectPosition destination,
            double arrowLength, double theta)
    {
        // calculate the mid point of the source and destination points
        Point2D center = new Point2D.Double((source.getX() + destination.getX()) / 2, (source
                .getY() + destination.getY()) / 2);
        // alpha - the angle of the line from source to destination with the x axis
        // tan(alpha) = (Ey-Sy)/(Ex-Sx)
        double alpha = Math.atan((destination.getY() - source.getY())
                / (destination.getX() - source.getX()));

        // validate the arrow and direct the arrow towards destination point
        if (!validateArrowDirection(center, source, arrowLength, theta, alpha))
        {
            // A negative length mirrors both barbs through the center, which flips the arrow head
            // toward the destination.
            arrowLength = -arrowLength;
        }
        // draw half line arrows towards destination point.
        // arrow bottom1 = (cx - a cos(alpha + theta) , cy - a sin(alpha + theta)
        // arrow bottom2 = (cx - a cos(alpha - theta) , cy - a sin(alpha - theta)
        // gets the coordinates for half arrow bottom lines
        Point2D back_bottom = new Point2D.Double(center.getX() - arrowLength
                * Math.cos(alpha + theta), center.getY() - arrowLength
                * Math.sin(alpha + theta));
        Point2D back_top = new Point2D.Double(center.getX() - arrowLength
                * Math.cos(alpha - theta), center.getY() - arrowLength
                * Math.sin(alpha - theta));
        // draw half arrow lines from center to center - bottom lines
        m_mapCanvas.draw(new Line2D.Double(center, back_bottom), PaperUnit.PIXEL);
        m_mapCanvas.draw(new Line2D.Double(center, back_top), PaperUnit.PIXEL);
    }

    /**
     * Validate arrow direction by checking whether the midpoint of the arrow
     * base is closer to the source point than the line midpoint is.
     * 
     * @param center mid point of the line
     * @param source source point
     * @param arrowLength length of arrow
     * @param theta angle between arrow line and linkage line
     * @param alpha angle of the linkage line
     * @return <code>true</code> if the arrow points towards the destination
     */
    private boolean validateArrowDirection(Point2D center,
            DirectPosition source, double arrowLength, double theta,
            double alpha)
    {
        // arrow bottom1 = (cx - a cos(alpha + theta), cy - a sin(alpha + theta)
        // arrow bottom2 = (cx - a cos(alpha - theta), cy - a sin(alpha - theta)
        // for a hypothetical arrow - get the coordinates for half arrow bottom
        // lines
        Point2D back_bottom = new Point2D.Double(center.getX() - arrowLength
                * Math.cos(alpha + theta), center.getY() - arrowLength
                * Math.sin(alpha + theta));
        Point2D back_top = new Point2D.Double(center.getX() - arrowLength
                * Math.cos(alpha - theta), center.getY() - arrowLength
                * Math.sin(alpha - theta));
        // Distance of source and center points of lines
        double halfLineLinkageDistance = Point2D.distance(source.getX(),
                source.getY(), center.getX(), center.getY());
        // mid point of arrow line
        Point2D orthoLineCenter = new Point2D.Double(
                (back_bottom.getX() + back_top.getX()) / 2, (back_bottom
                        .getY() + back_top.getY()) / 2);
        // Distance of mid point of arrow line and the source point of lines
        double orthoLineCenterDistance = Point2D.distance(source.getX(), source
                .getY(), orthoLineCenter.getX(), orthoLineCenter.getY());
        // validate the distances and decided whether arrow is aimed to
        // destination or source
        return orthoLineCenterDistance < halfLineLinkageDistance;
    }

    /**
     * Calculate styles using theme modifiers
     * 
     * @param modifiers List of Theme Style Modifiers
     * @param mappedFeature feature the modifiers are evaluated against
     * @param lineStyle Line Style to be used
     * @param expressionBuilder builder for the modifier mappings
     * @return Line Style
     */
    private static ILineStyle getStylesFromModifiers(
            List<IFeatureStyleModifier> modifiers, MappedFeature mappedFeature,
            ILineStyle lineStyle, ExpressionBuilder expressionBuilder)
    {

        // The modifiers work on a copy, so the shared default style passed in is never changed.
        ILineStyle resultLineStyle = lineStyle.getCopy();

        if (modifiers.isEmpty() == false)
        {
            // iterate backwards through the list to build the style
            ListIterator<IFeatureStyleModifier> listIterator = modifiers
                    .listIterator(modifiers.size());
            while (listIterator.hasPrevious())
            {
                IFeatureStyleModifier modifier = listIterator.previous();

                // use the builder to add the mappings
                mappedFeature.setMapping(expressionBuilder.createMapping(modifier
                        .getExpressions()));

                IStyle style = modifier.lookup(mappedFeature);

                ILineStyle modifierLineStyle = null;
                if (style instanceof ICompositeStyle)
                {
                    modifierLineStyle = ((ICompositeStyle) style).getLineStyle();
                }
                else if (style instanceof ILineStyle)
                {
                    modifierLineStyle = (ILineStyle) style;
                }

                if (modifierLineStyle != null)
                {
                    if (modifierLineStyle != null
                            && modifier.getThemeStylePart() != ApplyStylePart.ALL)
                    {
                        if (resultLineStyle == null)
                        {
                            // resultLineStyle comes from getCopy() here; this line only matters if
                            // that copy is null.
                            resultLineStyle = CanvasDefaults.getDefaultLineStyle();
                        }
                        modifierLineStyle = StyleMergeUtilities
                                .applyThemeModifierPart(modifier
                                        .getThemeStylePart(), modifierLineStyle, resultLineStyle);
                    }
                    // merge the style
                    StyleMergeUtilities.merge(resultLineStyle, modifierLineStyle);
                }
            }
        }
        // return the result style
        return resultLineStyle;
    }

    /**
     * Populate the geopointDataset.
     * 
     * @param table the geometry table
     * @param geoPointDataSet map of relationship values to points to fill in
     * @return the last <code>Point</code> processed.
     */
    private Point populateGeoPointDatasets(ITable table,
            Map<String, Point> geoPointDataSet)
    {
        Point point = null;
        IFeatureCollectionMetadata fcmd = table.getMetadata();
        int geometryColumnIndex = FeatureUtilities.getDefaultGeometryIndex(fcmd);
        if (geometryColumnIndex == -1)
        {
            // The message key is passed unchanged as the exception message.
            throw new MappingRuntimeException("MapEx_TableNoGeometryColumn");
        }
        AttributeDefinitionCollection attributeDefinitions = fcmd
                .getAttributeDefinitions();
        // The first default geometry column of the table gives both the selected geometry and the
        // column read back later.
        String referenceGeometryExpression = attributeDefinitions.get(
                geometryColumnIndex).getName();
        // frame sql selecting the relationship and geometry columns,
        // filtered on the relationship values
        StringBuilder sb = new StringBuilder(" SELECT ");
        // The table name in the query text is a fixed placeholder. The search runs directly
        // against the table passed in, so only the select and where clauses of the parsed query
        // are used.
        sb.append(relationshipColumnExpression).append(",").append(
                referenceGeometryExpression).append(" FROM ").append(" foo ")
                .append(" WHERE ").append(relationshipColumnExpression).append(
                        " in ").append("(");

        // The caller guarantees the map is not empty, so at least one literal is appended.
        // Otherwise lastIndexOf would find the comma in the select list and cut the query.
        Set<Map.Entry<String, Point>> entrySet = geoPointDataSet.entrySet();

        for (Map.Entry<String, Point> entry : entrySet)
        {
            // double embedded quotes so the value stays a single literal
            sb.append("'" + entry.getKey().replace("'", "''") + "'").append(",");
        }

        // This removes the trailing comma after the last literal.
        sb.replace(sb.lastIndexOf(","), sb.length(), "");
        sb.append(")");

        // parse the query
        MISqlParser sqlParser = MISqlParser.parseQuery(sb.toString());
        // search the geometry table with the parsed query
        MISqlSearch search = MISqlSearch.search(sqlParser.getSelectClause(),
                sqlParser.getWhereClause());

        // reterive the point for the names from the geometry table
        ICursor cursor = table.search(search, null);
        try
        {
            while (cursor.hasNext())
            {
                IFeature feature = cursor.next();
                IFeatureGeometry featureGeometry = feature
                        .getFeatureGeometry(referenceGeometryExpression);
                // Each geometry is reduced to its representative point and keeps its own spatial
                // info. The coordinate system is needed later to transform the point.
                point = new Point(featureGeometry.getSpatialInfo(),
                        featureGeometry.getRepresentativePoint());
                // replace the value in geopoint datasets
                geoPointDataSet.put(feature
                        .getString(relationshipColumnExpression), point);
            }
        }
        finally
        {
            cursor.dispose();
        }

        // The renderer ignores this return value.
        return point;
    }
}
