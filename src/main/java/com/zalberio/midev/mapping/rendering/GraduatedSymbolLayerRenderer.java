package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.mapping.IGraduatedSymbolLayer;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.util.DecimalFormatUtility;

import java.text.DecimalFormat;

public final class GraduatedSymbolLayerRenderer implements IGraduatedSymbolLayerRenderer
{
    private final IMapCanvas m_canvas;

    public GraduatedSymbolLayerRenderer(IMapCanvas mapCanvas)
    {
        m_canvas = mapCanvas;
    }

    public void render(IGraduatedSymbolLayer graduatedSymbolLayer)
    {
        // If the graduation method takes neither sign, no value can be drawn, so the query is
        // skipped entirely.
        if (!RendererUtilities.usingPositiveValues(graduatedSymbolLayer) && !RendererUtilities.usingNegativeValues(graduatedSymbolLayer)) {
            // don't render this layer if the graduation method doesn't pick up anything
            return;
        }

        ITable table = graduatedSymbolLayer.getTable();
        MapView mapView = m_canvas.getMapView();
        Envelope view = mapView.getView();

        String valueExpression = graduatedSymbolLayer.getValueExpression();
        String spatialExpression = graduatedSymbolLayer.getSpatialExpression();

        // build the search for rendering
        StringBuilder query = new StringBuilder("SELECT ").append(valueExpression).append(',').append(spatialExpression).append(" FROM foo WHERE ").append(spatialExpression).append(" EnvelopesIntersect MI_BOX(").append(getFormattedBoundingValue(view.getLLX())).append(',').append(getFormattedBoundingValue(view.getLLY())).append(',').append(getFormattedBoundingValue(view.getURX())).append(',').append(getFormattedBoundingValue(view.getURY())).append(",'").append(view.getSpatialInfo().getCoordSys().getCodes().getFirstCode("mapinfo").toString()).append("')");

        // The ignored value is appended as raw number text, so the expression type must compare
        // with a numeric literal.
        if (graduatedSymbolLayer.isIgnoreEnabled()) {
            // add a where clause to exclude values equal to the value being ignored
            query.append(" AND ").append(valueExpression).append(" != ").append(graduatedSymbolLayer.getIgnoredValue());
        }

        /*
         * Now, build logic so that if the graduation method uses both positive and negative values
         * we don't apply any where clause to filter positive versus negative values.  If we're only
         * using positive values build a where clause that filters out anything <0 and <=0 if we're
         * ignoring zero values.  And if we're only using negative values, build a where clause that
         * filters out anything >=0.
         */
        if (RendererUtilities.usingPositiveValues(graduatedSymbolLayer) != RendererUtilities.usingNegativeValues(graduatedSymbolLayer)) {  // we either use positive or negative values

            // check if we use positive values
            if (RendererUtilities.usingPositiveValues(graduatedSymbolLayer)) {
                // check if we exclude zeros...
                if (graduatedSymbolLayer.isIgnoreEnabled() && Double.compare(graduatedSymbolLayer.getIgnoredValue(), 0) == 0) {  // exclude zeros as well
                    // With zero ignored, the ignore clause already removes zeros; the strict
                    // comparison keeps the query consistent either way.
                    query.append(" AND ").append(valueExpression).append(" > 0");
                } else {
                    // allow zeros, including if there's no ignore value
                    query.append(" AND ").append(valueExpression).append(" >= 0");
                }
            } else if (RendererUtilities.usingNegativeValues(graduatedSymbolLayer)) {
                query.append(" AND ").append(valueExpression).append(" < 0");
            }
        }

        MISqlParser sqlParser = MISqlParser.parseQuery(query.toString());
        MISqlSearch search = MISqlSearch.search(sqlParser.getSelectClause(), sqlParser.getWhereClause());
        final IFeatureIterator featureIterator = table.search(search, null);
        try {
            while (featureIterator.hasNext()) {
                IFeature feature = featureIterator.next();
                // Index 1 is the spatial expression and index 0 the value, following the SELECT
                // column order.
                IFeatureGeometry geometry = feature.getFeatureGeometry(1);
                // Features with no geometry, empty geometry or a null value are skipped without
                // drawing.
                if (geometry != null && !geometry.isEmpty() && !feature.isNull(0)) {
                    double value = feature.getDouble(0);
                    DirectPosition dp = geometry.getRepresentativePoint();

                    // set the proper symbol model on the map canvas for rendering
                    if (Double.compare(value, 0) < 0) {
                        m_canvas.setStyle(graduatedSymbolLayer.getNegativeSymbol());
                    } else {
                        m_canvas.setStyle(graduatedSymbolLayer.getPositiveSymbol());
                    }

                    // The magnitude is used so negative values scale by their size, while their
                    // sign only chooses the symbol.
                    double heightScaleFactor = RendererUtilities.calculateGraduationScaleFactor(graduatedSymbolLayer.getGraduationMethod(), Math.abs(value), graduatedSymbolLayer.getValueAtSize());
                    
                    if (graduatedSymbolLayer.isReferenceScaleEnabled()) {
                        double scale = mapView.getScale();
                        double referenceScale = graduatedSymbolLayer.getReferenceScale();

                        // compute the scale factor
                        heightScaleFactor *= referenceScale / scale;
                    }
                    m_canvas.drawSymbol(new Point(geometry.getSpatialInfo(), dp), heightScaleFactor);
                }
            }
        } finally {
            // The iterator is disposed even if drawing throws.
            featureIterator.dispose();
        }
    }

    private String getFormattedBoundingValue(double doubleValue)
    {
        String doubleStrVal = Double.valueOf(doubleValue).toString();
        // Double.toString gives forms like 1.0E-5 for very small or large values, which the query
        // parser may not accept in MI_BOX.
        if (doubleStrVal != null && doubleStrVal.indexOf('E') > 0) { // a scientific notation detected
            // write the value in plain notation with 12 decimal places
            DecimalFormat myFormatter = DecimalFormatUtility.toDecimalFormat("0.000000000000");
            doubleStrVal = myFormatter.format(doubleValue);
        }
        return doubleStrVal;
    }
}
