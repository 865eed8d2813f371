package com.zalberio.midev.grid.idw;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.grid.GridCell;
import com.zalberio.midev.grid.GridCellCollection;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a GridCellCollection from the specified Table.
 */
public final class GridCellCollectionBuilder
{
    /**
     * Column positions in the search built by build(): the values expression is listed first, then
     * the spatial expression.
     */
    private static final int VALUE_INDEX = 0;
    private static final int GEOMETRY_INDEX = 1;
    /**
     * Code space used to look up the coordinate system code passed as a literal to MI_Transform.
     */
    private static final String CODE_SPACE = "mapinfo";
    private final ITable m_table;
    private final String m_spatialExpression;
    private final Length m_cellWidth;
    private final IGridAggregatorFactory m_aggregatorFactory;
    private final ExpressionResolver m_resolver;
    private final IExpression m_parsedGeometryBoundsExpression;
    private final IExpression m_parsedValuesExpression;
    private final IExpression m_parsedSpatialExpression;
    /**
     * Stored and returned by the accessors only; build() does not read it.
     */
    private IAttributeValue m_nullValue;
    private boolean m_ignoreNullEnabled;
    private Envelope m_envelope;

    /**
     * Create a new GridCellCollectionBuilder.
     * @param table the source table. Must not be null.
     * @param valuesExpression the expression representing the values column in the resulting grid. Must not be null.
     * @param spatialExpression the expression representing the spatial column in the table. Must not be null.
     * @param cellWidth the width of each cell. Must not be null.
     * @param aggregatorFactory the factory for creating grid cell value aggregators.
     */
    public GridCellCollectionBuilder(
            ITable table, String valuesExpression, String spatialExpression, Length cellWidth,
            IGridAggregatorFactory aggregatorFactory
    )
    {
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("valuesExpression", valuesExpression);
        ArgumentValidator.assertNotNullReference("spatialExpression", spatialExpression);
        ArgumentValidator.assertNotNullReference("cellWidth", cellWidth);
        m_table = table;
        m_spatialExpression = spatialExpression;
        m_cellWidth = cellWidth;
        m_aggregatorFactory = aggregatorFactory;
        m_nullValue = null;
        m_ignoreNullEnabled = false;
        m_envelope = null;
        // Identifiers resolve first against the table's columns, then against its pseudocolumns,
        // in that order.
        m_resolver = new ExpressionResolver(Arrays.<IResolver>asList(
                m_table,
                new PseudocolumnResolver(
                        m_table.getMetadata().getAttributeDefinitions(),
                        m_table.getMetadata().getPrimaryKeyMetadata()
                )
        ));
        // The expressions are parsed once here and resolved against the table each time build()
        // runs.
        m_parsedGeometryBoundsExpression = MISqlParser.parseExpression("MI_AggregateEnvelope(" + m_spatialExpression + ")");
        m_parsedValuesExpression = MISqlParser.parseExpression(valuesExpression);
        m_parsedSpatialExpression = MISqlParser.parseExpression(spatialExpression);
    }

    /**
     * Value to use when there is no other value available.
     * @return the value to use or null.
     */
    public IAttributeValue getNullValue()
    {
        return m_nullValue;
    }

    /**
     * Value to use when there is no other value available.
     * @param nullValue the value to use or null.
     */
    public void setNullValue(IAttributeValue nullValue)
    {
        m_nullValue = nullValue;
    }

    /**
     * Indicate that the null value must be ignored.
     * @return true if the null value must be ignored.
     */
    public boolean isIgnoreNullEnabled()
    {
        return m_ignoreNullEnabled;
    }

    /**
     * Indicate that the null value must be ignored.
     * @param ignoreNullEnabled true to ignore the null value.
     */
    public void setIgnoreNullEnabled(boolean ignoreNullEnabled)
    {
        m_ignoreNullEnabled = ignoreNullEnabled;
    }

    /**
     * The fixed envelope to use when building the grid.
     * @return the envelope
     */
    public Envelope getEnvelope()
    {
        return m_envelope;
    }

    /**
     * The fixed envelope to use when building the grid. Defaults to null in which case an
     * envelope will be generated automatically from the data.
     * @param envelope the envelope
     */
    public void setEnvelope(Envelope envelope)
    {
        m_envelope = envelope;
    }

    /**
     * Build the final result.
     * The number of rows in the table must not be so large that the grid cells won't be able to fit in the memory
     * available for this VM.
     * @return a non-null instance.
     */
    public GridCellCollection build()
    {
        // Resolving first gives access to the coordinate system of the spatial values, which a
        // fixed envelope is compared against.
        IExpression resolvedSpatialExpression = m_resolver.resolve(m_parsedSpatialExpression);

        // calculate bounds for the grid.
        Envelope bounds = null;
        if (m_envelope != null) {
            bounds = m_envelope;
            CoordSys tableCoordSys = resolvedSpatialExpression.getValueCSys();
            CoordSys responseCoordSys = m_envelope.getSpatialInfo().getCoordSys();
            // When the systems differ, geometries are wrapped in MI_Transform so their points land
            // in the envelope's coordinate system before being mapped to cells.
            if (!tableCoordSys.equivalent(responseCoordSys)) {
                IExpression transformedExpression = ExpressionFactory.createIdentifierExpression("MI_Transform");
                transformedExpression.getChildren().add(resolvedSpatialExpression);
                transformedExpression.getChildren().add(ExpressionFactory.createLiteralValueExpression(responseCoordSys.getCodes().getFirstCode(CODE_SPACE).toString()));
                resolvedSpatialExpression = m_resolver.resolve(transformedExpression);
            }
        } else {
            // A plain column reference may have a bounds known from table metadata, which avoids
            // scanning all rows.
            if (resolvedSpatialExpression instanceof FeatureAttributeExpression) {
                bounds = m_table.getMetadata().getEnvelope(m_spatialExpression);
            }
            // Otherwise, the bounds come from one aggregate row holding the envelope of every
            // geometry.
            if (bounds == null) {
                IExpression resolvedGeometryBoundsExpression = m_resolver.resolve(m_parsedGeometryBoundsExpression);
                MISqlSearch search = MISqlSearch.search(Arrays.asList(new ColumnSpecification(resolvedGeometryBoundsExpression)));
                ICursor cursor = m_table.search(search);
                try {
                    IFeature boundsFeature = cursor.next();
                    // A null aggregate envelope means no geometries were found, and no grid can be
                    // sized from that.
                    if (boundsFeature.isNull(0)) {
                        throw new RuntimeException("The spatial column has no bounds. Does it have any geometries?");
                    }
                    bounds = boundsFeature.getFeatureGeometry(0).getEnvelope();
                } finally {
                    cursor.dispose();
                }
            }
        }

        // calculate the number of pixels covered by the width of a cell
        Rectangle2D boundsInPixels = calculatePixelBounds(bounds);

        // create the world to pixel transform
        MapView mapView = new MapView(bounds, new PaperDimension(boundsInPixels.getWidth(), boundsInPixels.getHeight(), PaperUnit.PIXEL));
        // Maps world positions to cell positions so that each cell is one pixel of the map view.
        AffineTransform transform = mapView.getTransform();

        IExpression resolvedValuesExpression = m_resolver.resolve(m_parsedValuesExpression);

        MISqlSearch search = MISqlSearch.search(Arrays.asList(
                new ColumnSpecification(resolvedValuesExpression),
                new ColumnSpecification(resolvedSpatialExpression)));
        Map<Point, IGridAggregator> accumulatedValues = new HashMap<Point, IGridAggregator>();

        // scan the table and accumulate the values in each cell.
        ICursor cursor = m_table.search(search);
        try {
            DirectPosition destination = new DirectPosition();
            while (cursor.hasNext()) {
                IFeature feature = cursor.next();
                // Rows missing either a geometry or a value are skipped, so they add nothing to
                // any cell.
                if (!feature.isNull(GEOMETRY_INDEX) && !feature.isNull(VALUE_INDEX)) {
                    IFeatureGeometry sourcePoint = feature.getFeatureGeometry(GEOMETRY_INDEX);
                    transform.transform(sourcePoint.getRepresentativePoint(), destination);
                    // A fixed envelope may not cover every geometry; those lying outside it are skipped.
                    if (m_envelope != null && (destination.getX() < 0 || destination.getY() < 0
                            || destination.getX() > boundsInPixels.getWidth() || destination.getY() > boundsInPixels.getHeight())) {
                        continue;
                    }
                    // Truncating to int puts every point falling in the same pixel into the same
                    // cell key; a point on the right or bottom edge of the bounds belongs to the
                    // last column or row.
                    Point point = new Point(Math.min((int)destination.getX(), (int)boundsInPixels.getWidth() - 1),
                            Math.min((int)destination.getY(), (int)boundsInPixels.getHeight() - 1));
                    IGridAggregator accumulator = accumulatedValues.get(point);
                    // An aggregator is created lazily, so only cells that receive at least one
                    // value appear in the result.
                    if (accumulator == null) {
                        accumulator = m_aggregatorFactory.createAggregator();
                        accumulatedValues.put(point, accumulator);
                    }
                    // The value is read as a double whatever its column type.
                    accumulator.aggregate(new AllType(feature.getDouble(VALUE_INDEX)));
                }
            }
        } finally {
            cursor.dispose();
        }

        // convert the mapping of cells to aggregators into a list of cells.
        List<GridCell> gridCells = new ArrayList<GridCell>(accumulatedValues.size());
        for (Map.Entry<Point, IGridAggregator> entry : accumulatedValues.entrySet()) {
            Point location = entry.getKey();
            IGridAggregator accumulator = entry.getValue();
            gridCells.add(new GridCell((int)location.getX(), (int)location.getY(), accumulator.getResult()));
        }
        // The pixel size is truncated, so a partial cell at the right or bottom edge is dropped
        // from the reported width and height.
        return new GridCellCollection(gridCells, bounds, (int)boundsInPixels.getWidth(), (int)boundsInPixels.getHeight());
    }

    /**
     * Calculate the  pixel bounds for the given bounds.
     * This keeps the width and height of each pixel the same.
     * @param bounds the bounds in map units.
     * @return the bounds in pixels where the origin is 0,0.
     */
    private Rectangle2D calculatePixelBounds(Envelope bounds)
    {
        // Width is measured along the horizontal centre line and height along the vertical one,
        // both in the cell width's unit, so the cells stay square in real distance.
        double y = bounds.getCenter().getY();
        DirectPosition ll = new DirectPosition(bounds.getLLX(), y);
        DirectPosition ur = new DirectPosition(bounds.getURX(), y);
        double width = CoordSysUtilities.cartesianDistance(
                bounds.getSpatialInfo().getCoordSys(), ll, ur, m_cellWidth.getUnit());
        double x = bounds.getCenter().getX();
        ll = new DirectPosition(x, bounds.getLLY());
        ur = new DirectPosition(x, bounds.getURY());
        double height = CoordSysUtilities.cartesianDistance(
                bounds.getSpatialInfo().getCoordSys(), ll, ur, m_cellWidth.getUnit());
        // Example: a width of 10 km with 500 m cells gives 20 pixels; a height of 5 km then gives
        // 20 × 5 / 10 = 10 pixels.
        double widthInPixels = width / m_cellWidth.getValue();
        double heightInPixels = widthInPixels * height / width;
        return new Rectangle2D.Double(0, 0, widthInPixels, heightInPixels);
    }
}
