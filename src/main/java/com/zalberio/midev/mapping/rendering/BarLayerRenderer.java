/*
 * Draws one bar chart per feature of a bar layer onto an IMapCanvas. The public render method
 * queries the layer's table for the category expressions plus the reference geometry inside the
 * current map view. When needed, it fills in a sum-for-size on a copy of the layer, then passes
 * the cursor to a private render loop. That loop turns each row's values into bar heights and
 * anchors them at the geometry's representative point in canvas coordinates. It paints every bar
 * through one shared JFreeChart CategoryPlot via renderBar, with sizes driven by chart type,
 * graduation, independent scale and a scale-based size factor.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.mapping.layers.bar.BarChartType;
import com.zalberio.midev.mapping.layers.bar.IBarLayer;
import com.zalberio.midev.mapping.rendering.jfreechart.JFreeChartUtilities;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.mapping.thematics.Category;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.ChartEffectType;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarPainter;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;

/**
 * 
 *  BarLayerRenderer is responsible for rendering the bar layer.
 *
 */
public final class BarLayerRenderer implements IBarLayerRenderer
{
    /**
     * Canvas that supplies the map view, DPI, coordinate mutator and Graphics2D used by every
     * draw; fixed at construction.
     */
    private final IMapCanvas m_mapCanvas;

    public BarLayerRenderer(IMapCanvas mapCanvas)
    {
        // Rejects a null canvas up front, since every render call dereferences it.
        ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);
        m_mapCanvas = mapCanvas;
    }

    /**
     * Renders the Bar layer
     * 
     * @param layer - the IBarLayer
     */
    @Override
    public void render(IBarLayer layer)
    {
        ITable table = layer.getTable();
        MapView mapView = m_mapCanvas.getMapView();
        Envelope view = mapView.getView();
        SpatialInfo spatialInfo = view.getSpatialInfo();
        String spatialExpression = layer.getReferenceGeometryExpression();

        // The select list puts the category expressions first and the geometry last, so in each
        // returned row columns 0..n-1 hold category values and column n the geometry; the render
        // loop relies on this order. Example: categories A and B with geometry expression obj give
        // "A,B,obj".
        StringBuilder attrList = new StringBuilder();
        CategoryList categoryList = layer.getCategoryList();
        for(Category category : categoryList)
        {
           attrList.append(category.getExpression());
           attrList.append(',');
        }
        attrList.append(spatialExpression);

        // The search is bounded spatially by the view envelope, so only features in the visible
        // area come back.
        ISearch search = RendererUtilities.createSearch(attrList.toString(),
                spatialExpression, m_mapCanvas.getMapView().getView());

        ILineStyle borderStyle = RendererUtilities.updateLineStyle(CanvasSupport.getLineStyle(layer.getBorderStyle()));
        // Per-column maximum absolute values, used later as each column's scale reference under
        // independent scale and by the deltaY calculation.
        double[] maxAbsColumnValues = RendererUtilities.getMaxAbsoluteColumnValuesAsNeeded(layer);

        // Replace the sumForSize with the correct value, if needed
        if (sumForSizeShouldBeCalculated(layer))
        {
            // The computed sum is set on the object returned by getCopy rather than through the
            // caller's reference, and the local layer variable points at that object from here on,
            // so the inner render reads the computed value.
            layer = layer.getCopy();
            layer.setSumForSize(calculateMaximumAbsoluteAttributeValue(layer));
        }

        IAreaStyle areaStyle = new AreaStyle();
        areaStyle.setBorder(borderStyle);

        //draw all the bars for each row
        ICursor cursor = table.search(search, null);
        // The cursor is disposed in finally so it is released even if drawing a row throws.
        try
        {
            render(cursor, layer, categoryList, spatialInfo, maxAbsColumnValues);
        }
        finally
        {
            cursor.dispose();
        }
    }

    /**
     * Returns true if the sum for size should be calculated based on the bar chart type,
     * the independence of the layer scale and whether the rendering should be graduated
     * @param layer the bar layer.
     * @return true if the sum for size should be calculated.
     */
    private boolean sumForSizeShouldBeCalculated(IBarLayer layer)
    {
        // A positive configured sum for size is used as given; zero or negative means it must be
        // derived from the data.
        if (layer.getSumForSize() > 0d)
        {
            return false;
        }

        // Multiple charts need one shared maximum only when columns share a scale; with
        // independent scale each column uses its own entry from maxAbsColumnValues.
        if (layer.getChartType() == BarChartType.MULTIPLE)
        {
            return !layer.isIndependentScale();
        }
        else // STACKED
        {
            // Any type other than MULTIPLE takes this branch, and the sum is derived only for
            // graduated charts, whose bar height depends on it.
            return layer.isGraduated();
        }
    }

    /**
     * Calculates the maximum absolute attribute value for the chart.
     * For stacked charts, the maximum column sum of positive values is returned.
     * For multiple charts, the maximum absolute column value is returned.
     * @param layer the layer.
     * @return the mxaimum absolute attribute value.
     */
    static double calculateMaximumAbsoluteAttributeValue(IBarLayer layer)
    {
        if (layer.getChartType() == BarChartType.MULTIPLE)
        {
            StringBuilder query = new StringBuilder();
            CategoryList categories = layer.getCategoryList();

            for (int i = 0; i < categories.size(); i++)
            {
                // Builds a MAX(expr),MIN(expr) pair per category, so in the aggregate row column
                // 2i holds the maximum and 2i+1 the minimum of category i; at least one category
                // is required, since an empty query reaches deleteCharAt(-1), which throws
                // StringIndexOutOfBoundsException.
                query.append("MAX(")
                     .append(categories.get(i).getExpression())
                     .append("),")
                     .append("MIN(")
                     .append(categories.get(i).getExpression())
                     .append("),");
            }
            // remove trailing comma:
            query.deleteCharAt(query.length() - 1);
            ICursor cursor = layer.getTable().search(RendererUtilities.createSearch(query.toString()));
            // Both start at 0, so the result is never negative and an empty result yields 0.
            double max = 0d;
            double min = 0d;
            try
            {
                if (cursor.hasNext())
                {
                    IFeature feature = cursor.next();
                    for (int i = 0; i < layer.getCategoryList().size(); i++)
                    {
                        max = Math.max(max, feature.getDouble(i * 2));
                        min = Math.min(min, feature.getDouble(i * 2 + 1));
                    }
                }
            }
            finally
            {
                cursor.dispose();
            }
            // Example: maxima 5 and 12 with minima -20 and 3 give max 12 and min -20, so 20 is
            // returned, the largest magnitude on either side of zero.
            return Math.max(max, Math.abs(min));
        }
        else // STACKED
        {
            // The reference comes from calculateMaximumSumOfPositiveValues, in line with the
            // render loop, which clamps negative stacked values to zero before summing.
            return RendererUtilities.calculateMaximumSumOfPositiveValues(layer);
        }
    }

    private void render(ICursor cursor, IBarLayer layer, CategoryList categoryList,
                        SpatialInfo spatialInfo, double[] maxAbsColumnValues)
    {
        BarChartType chartType = layer.getChartType();
        // Chart height and width are converted from layer units to pixels at the canvas DPI, then
        // multiplied by a factor built from the layer's use-scale flag, its map scale and the
        // view's current scale.
        double chartHeight = CanvasSupport.convertToPixels(layer.getChartHeight(), m_mapCanvas.getDPI());
        double chartWidth = CanvasSupport.convertToPixels(layer.getChartWidth(), m_mapCanvas.getDPI());
        double sumAtSize = layer.getSumForSize();
        boolean isIndependentScale = layer.isIndependentScale();

        double sizeScalefactor = RendererUtilities.getSizeScaleFactor(layer.isUseScale(), layer.getMapScale(), m_mapCanvas.getMapView().getScale());
        // apply the size scale factor to both chart height and width
        chartHeight *= sizeScalefactor;
        chartWidth  *= sizeScalefactor;

        // size is both the number of categories and the column index of the geometry in each row.
        int size = categoryList.size();
        // Reused across rows; every slot is overwritten for each drawn row before it is read.
        double[] values = new double[size];
        double sum = 0;
        double deltaY = 0;


        // One plot serves the whole layer; each row swaps in its own dataset, and renderBar paints
        // bar i with series i's settings from this plot's renderer.
        final CategoryPlot plot =
                JFreeChartUtilities.createCategoryPlot(categoryList, null, layer, m_mapCanvas.getDPI());
        Rectangle2D rect = new Rectangle2D.Double();


        IDirectPositionMutator directPositionMutator = null;
        AttributeDefinitionCollection adc = cursor.getAttributeDefinitions();

        while (cursor.hasNext())
        {
            IFeature feature = cursor.next();
            // Rows with a null geometry are skipped without drawing anything.
            if (feature.isNull(size))
            {
                continue;
            }

            final DefaultCategoryDataset dataset = new DefaultCategoryDataset();
            plot.setDataset(dataset);

            sum = 0;
            IFeatureGeometry geometry = feature.getFeatureGeometry(categoryList.size());
            HorizontalAlignment horizontalAlignment = layer.getHorizontalAlignment();
            VerticalAlignment verticalAlignment = layer.getVerticalAlignment();

            // Reset per row because the independent-scale branch below overwrites it with
            // per-column maxima.
            double sumAtSizeTemp = layer.getSumForSize();

            for (int index = 0; index < size; index++)
            {
                // A null category value counts as 0.
                double value = feature.isNull(index) ? 0 : feature.getDouble(index);

                switch (chartType)
                {
                    case MULTIPLE:
                        values[index] = value;
                        break;
                    case STACKED:
                        // Stacked bars cannot show negatives, so they are clamped to 0 before
                        // summing; the dataset also receives the clamped value.
                        if (value < 0.0)
                        {
                            value = 0.0;
                        }
                        sum += value;
                        values[index] = value;
                        break;
                    default:
                        throw new UnsupportedOperationException("Unknown BarChartType: " + chartType);
                }
                // The series key is the attribute name at that column and the category key is the
                // layer id, giving one series per category.
                dataset.addValue(value, adc.get(index).getName(), layer.getLayerId());
            }

            // The mutator is created once from the first drawn row's spatial info and reused for
            // every later row.
            if (null == directPositionMutator)
            {
                directPositionMutator = m_mapCanvas.createDirectPositionMutator(geometry.getSpatialInfo());
            }

            DirectPosition anchorPoint = geometry.getRepresentativePoint();
            // Transforms the representative point in place into canvas coordinates; it anchors all
            // bars of this row.
            directPositionMutator.transform(anchorPoint, anchorPoint);
 
            // rect and deltaY are reset so nothing from the previous row carries into this one.
            rect.setRect(0,0,0,0);
            deltaY = 0.0;
               
           // only calculate the deltaY when the alignment is center and middle
            if(chartType == BarChartType.MULTIPLE
            && horizontalAlignment == HorizontalAlignment.CENTER
            && verticalAlignment == VerticalAlignment.MIDDLE)
            {
                deltaY = RendererUtilities.getDeltaYForMultipleBarChart(layer.getGraduationMethod(),
                                                 chartHeight, sumAtSize, values,
                                                 isIndependentScale, maxAbsColumnValues);
            }

            switch (chartType)
            {
                case MULTIPLE:
                    for (int index = 0; index < size; index++)
                    {
                        if (isIndependentScale)
                        {
                            // With independent scale, each column is sized against its own maximum
                            // absolute value instead of the shared sum for size.
                            sumAtSizeTemp = maxAbsColumnValues[index];
                        }
                        double heightForEachBar = RendererUtilities.getBarHeight(chartType, layer.getGraduationMethod(),
                		                                                         chartHeight, values[index], sumAtSizeTemp);

                        // Fills rect for bar index out of size bars from the anchor, alignments,
                        // bar height, chart width and deltaY; renderBar then paints into it.
                        RendererUtilities.prepareRectangleForMultipleBars(horizontalAlignment, verticalAlignment,
                                anchorPoint, heightForEachBar, chartWidth, deltaY, size, index, rect);
                        renderBar(plot, index, rect, layer, horizontalAlignment, verticalAlignment);
                    }
                    break;
                case STACKED:
                    {
                        // The stack height comes from the row sum measured against sumAtSize; it
                        // is used only for graduated charts, otherwise every stack fills
                        // chartHeight.
                        final double barHeight = RendererUtilities.getBarHeight(chartType, layer.getGraduationMethod(),
                		                                                         chartHeight, sum, sumAtSize);
                        final double totalHeight = layer.isGraduated() ? barHeight : chartHeight;
                        double usedHeight = 0;
                        double totalHeightTemp = totalHeight;

                        for (int index = 0; index < size; index++)
                        {
                            // Each segment takes its share of the stack: totalHeight 60 with
                            // values 10, 20, 30 (sum 60) gives 10, 20 and 30 pixels. A zero sum
                            // gives zero-height segments instead of dividing by zero.
                            final double heightForEachBar = (sum == 0) ? 0 : totalHeight * values[index] / sum;
                            RendererUtilities.prepareRectangleForStackedBars(horizontalAlignment, verticalAlignment,
                                    anchorPoint, heightForEachBar, chartWidth, usedHeight, totalHeightTemp, rect);

                            // Accumulates the segments already placed, so the next one is stacked
                            // after them.
                            usedHeight += heightForEachBar;
                            renderBar(plot, index, rect, layer, horizontalAlignment, verticalAlignment);
                        }
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown BarChartType: " + chartType);
            }
        }
    }

    private void renderBar(CategoryPlot plot, int index, Rectangle2D rect, IBarLayer layer,
                           HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment)
    {
        // The cast requires the plot from createCategoryPlot to carry a BarRenderer; any other
        // renderer type throws ClassCastException.
        BarRenderer renderer = (BarRenderer) plot.getRenderer();

        Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();
        renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // addRenderingHints merges into the canvas Graphics2D, so antialiasing stays on for
        // anything drawn on it afterwards, not just this bar.
        m_mapCanvas.getGraphics2D().addRenderingHints(renderingHints);

        if (layer.getChartEffectType() == ChartEffectType.AS3D)
        {
            // The 3D offset effect is drawn before the bar, so the bar face is painted over it.
            JFreeChartUtilities.draw3DEffect(rect, m_mapCanvas.getGraphics2D(), renderer, index,
                                             layer.getXOffSet(), layer.getYOffSet(),
                                             horizontalAlignment, verticalAlignment);
        }

        BarPainter barPainter = renderer.getBarPainter();
        // Paints series index, category 0, into rect with its base on the LEFT edge, using the
        // renderer's bar painter.
        barPainter.paintBar(m_mapCanvas.getGraphics2D(), renderer,
                            index, 0, rect, RectangleEdge.LEFT);

    }
}
