/*
 * Turns the program's style and layer settings into JFreeChart objects: drawing suppliers,
 * configured category plots for bar and line charts, bar renderers and pixel strokes. For bar
 * charts, createCategoryPlot builds a supplier that holds one fill paint, outline paint and
 * outline stroke per category, in category order, and picks a 3D bar renderer that takes its
 * series styles from that supplier. Border and BorderBuilder turn a line style into a paint and a
 * stroke, falling back to given defaults when the style has no renditions. For line charts, the
 * layer's plot, grid, axis and line settings are copied onto a new plot with a single-series
 * supplier. draw3DEffect separately fills and outlines the side and top faces of one bar, using
 * the renderer's per-series paints, and the class keeps no mutable state.
 */
package com.zalberio.midev.mapping.rendering.jfreechart;

import com.zalberio.midev.mapping.layers.bar.IBarLayer;
import com.zalberio.midev.mapping.layers.linechart.ChartAxis;
import com.zalberio.midev.mapping.layers.linechart.ChartPlot;
import com.zalberio.midev.mapping.layers.linechart.Grid;
import com.zalberio.midev.mapping.layers.linechart.ILineChartLayer;
import com.zalberio.midev.mapping.rendering.IMapCanvas;
import com.zalberio.midev.mapping.rendering.util.Graphics2DUtilities;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.mapping.thematics.Category;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.style.Dash;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.LineRendition;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.ui.RectangleInsets;

/**
 * <p>
 * A JFreeChart utility class to create <code>CategoryPlot</code> and <code>DrawingSupplier</code> instances.
 */
public final class JFreeChartUtilities
{
    /**
     * Stroke that BorderBuilder assigns when it meets LineRendition.NONE, together with a null
     * paint, so the outline has no width.
     */
    private static final BasicStroke ZERO_WIDTH_STROKE = new BasicStroke(0.0f);
    private static final Paint DEFAULT_OUTLINE_COLOR;
    private static final BasicStroke DEFAULT_OUTLINE_STROKE;
    
    /**
     * Black paint and a 1.0-wide stroke with square caps and bevel joins are the outermost
     * fallback for the chart-wide border in createDrawingSupplier.
     */
    static 
    {
        DEFAULT_OUTLINE_COLOR = Color.BLACK;
        DEFAULT_OUTLINE_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    }
    
    /**
     * Private constructor: every member is static, so instances are never needed.
     */
    private JFreeChartUtilities()
    {
    }

    /**
     * Fills three parallel arrays whose index i belongs to the i-th category in iteration order,
     * so series i of the chart gets category i's styles. Outlines fall back in two levels: the
     * chart border style overrides the black 1.0 defaults, and each category's own border
     * overrides the chart-level result. For example, with a null borderStyle and a category whose
     * border is null, that category's outline stays black with a 1.0 stroke.
     */
    public static DrawingSupplier createDrawingSupplier(ILineStyle borderStyle, CategoryList categoryList, Rectangle2D frame, int dpi)
    {
        Paint paintSequence[] = new Paint[categoryList.size()];
        Paint[] outlinePaintSequence = new Paint[categoryList.size()];
        Stroke[] outlineStrokeSequence = new Stroke[categoryList.size()];

        // The chart-level border is resolved first, and its paint and stroke become the fallback
        // for every category below.
        Border border = new Border.BorderBuilder(frame, dpi, borderStyle, DEFAULT_OUTLINE_COLOR, DEFAULT_OUTLINE_STROKE).build();
        Paint defaultOutlinePaint = border.getBorderPaint();
        BasicStroke defaultBasicStroke = border.getBorderStroke();

        int count = 0;
        for (Category category : categoryList)
        {
            // The updated fill is cast to IAreaStyle, so a category fill of any other style type
            // throws ClassCastException here.
            IAreaStyle areaStyle = (IAreaStyle)RendererUtilities.updateStyle(category.getFill());

            IInterior interior = areaStyle.getInterior();
            // The first fill rendition that yields a non-null paint wins; if none does, null is
            // stored for this category's fill.
            Paint paint = null;
            Iterator<IFillRendition> iter = interior.iterator();
            while (iter.hasNext() && paint == null)
            {
                IFillRendition fillRendition = iter.next();
                paint = Graphics2DUtilities.createPaint(fillRendition.getFill(), frame);
            }

            ILineStyle lineStyle = areaStyle.getBorder();
            // The fallbacks passed here are always the chart-level values, not the previous
            // category's, so one category's border never leaks into the next.
            border = new Border.BorderBuilder(frame, dpi, lineStyle, defaultOutlinePaint, defaultBasicStroke).build();

            paintSequence[count] = paint;
            outlinePaintSequence[count] = border.getBorderPaint();
            // The post-increment moves to the next slot only after all three arrays are filled for
            // this category.
            outlineStrokeSequence[count++] = border.getBorderStroke();

        }
        // Positional arguments of the six-argument constructor: paint, fill paint, outline paint,
        // stroke, outline stroke and shape sequences; only the paint, outline paint and outline
        // stroke slots are supplied.
        return new DefaultDrawingSupplier(
                paintSequence,
                null,
                outlinePaintSequence,
                null,
                outlineStrokeSequence,
                null);
    }
	
    /**
     * The bar plot has a transparent background, no outline and no range gridlines, and the layer
     * opacity is used as foreground alpha, so it applies to the bars themselves. The supplier
     * built here feeds the auto-populating renderer from createRenderer.
     */
    public static CategoryPlot createCategoryPlot(CategoryList categoryList, Rectangle2D frame,
            IBarLayer barLayer, int dpi)
    {
        CategoryPlot plot = new CategoryPlot();
        plot.setInsets(RectangleInsets.ZERO_INSETS);
        plot.setBackgroundAlpha(0.0f);
        plot.setOutlineVisible(false);
        plot.setRangeGridlinesVisible(false);
        DrawingSupplier supplier = createDrawingSupplier(CanvasSupport.getLineStyle(barLayer.getBorderStyle()),
                categoryList, frame, dpi);
        plot.setDrawingSupplier(supplier);
        plot.setForegroundAlpha(barLayer.getOpacity().floatValue());
        plot.setRenderer(createRenderer(barLayer));
        return plot;
    }

    /**
     * Unlike the bar plot, the layer opacity sets background alpha. When the layer has no plot
     * settings, JFreeChart's defaults remain for background paint, gridlines and outline. Both
     * axes are always created and set, configured further only when the layer supplies axis
     * settings.
     */
    public static CategoryPlot createCategoryPlot(Rectangle2D frame, ILineChartLayer lineChartLayer, IMapCanvas mapCanvas)
    {
        // The same variable is reused for the background, grid and axis paints; each later lookup
        // overwrites it.
        Paint paint = null;
        CategoryPlot plot = new CategoryPlot();
        plot.setInsets(RectangleInsets.ZERO_INSETS);
        plot.setBackgroundAlpha(lineChartLayer.getOpacity().floatValue());
        if(lineChartLayer.getPlot() != null)
        {
            ChartPlot chartPlot = lineChartLayer.getPlot();
            IAreaStyle areaStyle = CanvasSupport.getAreaStyle(chartPlot.getPlotStyle());
            Iterator<IFillRendition> iter = areaStyle.getInterior().iterator();

            // the first fill rendition that yields a paint is used
            while (iter.hasNext() && paint == null)
            {
                IFillRendition fillRendition = iter.next();
                paint = Graphics2DUtilities.createPaint(fillRendition.getFill(), frame);
            }
            // Set even when null, which happens when no fill rendition produced a paint.
            plot.setBackgroundPaint(paint);

            Grid grid = chartPlot.getDomainGrid();
            // Gridlines show only when the grid exists and is marked visible; a missing grid
            // counts as hidden.
            if (grid == null || grid.isVisible() == false)
            {
                plot.setDomainGridlinesVisible(false);
            }
            else
            {
                plot.setDomainGridlinesVisible(true);
                paint = getPaint(CanvasSupport.getLineStyle(grid.getGridStyle()), frame);
                plot.setDomainGridlinePaint(paint);
            }

            grid = chartPlot.getRangeGrid();
            if (grid == null || grid.isVisible() == false)
            {
                plot.setRangeGridlinesVisible(false);
            }
            else
            {
                plot.setRangeGridlinesVisible(true);
                paint = getPaint(CanvasSupport.getLineStyle(grid.getGridStyle()), frame);
                plot.setRangeGridlinePaint(paint);
            }

            plot.setOutlineVisible(chartPlot.isOutlineVisible());
        }

        CategoryAxis xAxis = new CategoryAxis();
        // below draws the domain axis labels at a 45 degree angle
        xAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        // Without domain axis settings, only the 45-degree label rotation differs from the
        // CategoryAxis defaults.
        if(lineChartLayer.getDomainAxis() != null)
        {
            ChartAxis chartAxis = lineChartLayer.getDomainAxis();
            if(chartAxis.isAxisVisible())
            {
                paint = getPaint(CanvasSupport.getLineStyle(chartAxis.getAxisStyle()), frame);
                xAxis.setAxisLinePaint(paint);
            }
            else
            {
                xAxis.setAxisLineVisible(false);
            }
            xAxis.setTickLabelsVisible(chartAxis.isLabelVisible());
        }
        plot.setDomainAxis(xAxis);

        // The layer's line style becomes a one-entry supplier, so only the first series gets this
        // paint and stroke.
        DrawingSupplier drawingSupplier = createLineChartDrawingSupplier(CanvasSupport.getLineStyle(lineChartLayer.getLineStyle()),
                frame, mapCanvas.getDPI());
        plot.setDrawingSupplier(drawingSupplier);
        NumberAxis yAxis = new NumberAxis();
        // Auto range that includes zero: data from 50 to 80 yields an axis starting at 0, not at
        // 50.
        yAxis.setAutoRange(true);
        yAxis.setAutoRangeIncludesZero(true);
        if(lineChartLayer.getRangeAxis() != null)
        {
            ChartAxis chartAxis = lineChartLayer.getRangeAxis();
            if(chartAxis.isAxisVisible())
            {
                paint = getPaint(CanvasSupport.getLineStyle(chartAxis.getAxisStyle()), frame);
                yAxis.setAxisLinePaint(paint);
            }
            else
            {
                yAxis.setAxisLineVisible(false);
            }
            yAxis.setTickLabelsVisible(chartAxis.isLabelVisible());
        }
        plot.setRangeAxis(yAxis);
        // Lines on and shapes off for every series; series 0 is also set shape-free explicitly.
        LineAndShapeRenderer renderer = new LineAndShapeRenderer(true, false);
        renderer.setSeriesShapesVisible(0, false);
        renderer.setAutoPopulateSeriesShape(false);
        plot.setRenderer(renderer);
        return plot;
    }
    
    /**
     * Returns black when the style is null or NONE or every rendition is NONE; otherwise the loop
     * overwrites the paint, so the last non-NONE rendition wins. For renditions [red, NONE, blue]
     * the result is blue.
     */
    private static Paint getPaint(ILineStyle lineStyle, Rectangle2D frame)
    {
        Paint paint = Color.BLACK;
        if(lineStyle != null && lineStyle != ILineStyle.NONE)
        {
            for(ILineRendition lineRendition : lineStyle)
            {
                if(lineRendition == LineRendition.NONE)
                {
                    continue;
                }
                paint = Graphics2DUtilities.createPaint(CanvasSupport.getStroke(lineRendition), frame);
            }
        }
        return paint;
    }

    /**
     * Builds one-element paint and stroke sequences from the last non-NONE rendition, which
     * supplies both values; with no usable rendition the series is black with a 1.0 square-capped,
     * bevel-joined stroke. In the five-argument constructor the arguments are paint, outline
     * paint, stroke, outline stroke and shape sequences.
     */
    private static DrawingSupplier createLineChartDrawingSupplier(ILineStyle lineStyle, Rectangle2D frame, int dpi)
    {
        final Paint[] paintSequence = new Paint[1];
        final Stroke[] strokeSequence = new Stroke[1];
        Paint paint = Color.BLACK;
        BasicStroke stroke = new  BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
        if(lineStyle != null && lineStyle != ILineStyle.NONE)
        {
            for(ILineRendition lineRendition : lineStyle)
            {
                if(lineRendition == LineRendition.NONE)
                {
                    continue;
                }
                paint = Graphics2DUtilities.createPaint(CanvasSupport.getStroke(lineRendition), frame);
                stroke = getBasicStroke(lineRendition, dpi);
            }
        }
        paintSequence[0] = paint;
        strokeSequence[0] = stroke;
        return new DefaultDrawingSupplier(paintSequence, null, strokeSequence, null, null);
    }
	
    /**
     * MULTIPLE maps to side-by-side 3D bars and STACKED to stacked 3D bars, both with the layer's
     * x and y offsets as depth; any other chart type throws UnsupportedOperationException.
     */
    private static BarRenderer createRenderer(IBarLayer barLayer)
    {
        BarRenderer barRenderer;
        switch (barLayer.getChartType())
        {
            case MULTIPLE:
                barRenderer = new BarRenderer3D(barLayer.getXOffSet(), barLayer.getYOffSet());
                break;
            case STACKED:
                barRenderer = new StackedBarRenderer3D(barLayer.getXOffSet(), barLayer.getYOffSet());
                break;
            default:
                throw new UnsupportedOperationException("Chart Type: " + barLayer.getChartType().name());
        }
        // Flat fills with no shadow, outlines on, and zero item margin so bars in the same
        // category touch.
        barRenderer.setBarPainter(new StandardBarPainter());
        barRenderer.setShadowVisible(false);
        barRenderer.setDrawBarOutline(true);
        barRenderer.setItemMargin(0.0);

        // The auto-populate flags make the renderer take each series' paints and strokes from the
        // plot's DrawingSupplier, which is why that supplier's category order matters.
        barRenderer.setAutoPopulateSeriesStroke(true);
        barRenderer.setAutoPopulateSeriesOutlineStroke(true);
        barRenderer.setAutoPopulateSeriesPaint(true);
        barRenderer.setAutoPopulateSeriesFillPaint(true);
        barRenderer.setAutoPopulateSeriesOutlinePaint(true);
        barRenderer.setAutoPopulateSeriesShape(true);

        return barRenderer;
    }

    /**
     * Draws the 3D effect for a bar.
     *
     * @param bar  the bar bounds.
     * @param g2 the graphics device.
     * @param renderer the bar renderer.
     * @param column the column index.
     * @param xOffset the x-offset for the 3D effect.
     * @param yOffset the y-offset for the 3D effect.
     * @param alignment the horizontal bar alignment.
     * @param verticalAlignment the vertical bar alignment.
     */
    public static void draw3DEffect(Rectangle2D bar, Graphics2D g2, BarRenderer renderer,
        int column, double xOffset, double yOffset, HorizontalAlignment alignment, VerticalAlignment verticalAlignment)
    {
        // Each branch derives two quadrilaterals from the bar bounds shifted by the offsets, which
        // are then filled and, if enabled, outlined. Branches are tested in order: RIGHT wins
        // whatever the vertical alignment, CENTER needs TOP, then LEFT, and every other
        // combination, such as CENTER with BOTTOM, takes the final branch.
        GeneralPath side = null;
        GeneralPath top = null;
        // The side face sits on the minX edge and is shifted left by xOffset and toward larger y
        // by yOffset. For a bar x 10..20, y 30..50 with offsets 4 and 3, the side is
        // (10,50)(6,53)(6,33)(10,30) and the top face is (10,50)(6,53)(16,53)(20,50).
        if (alignment == HorizontalAlignment.RIGHT)
        {
            double x0 = bar.getMinX();
            double x1 = bar.getMinX() - xOffset;
            double x2 = bar.getMaxX();
            double x3 = bar.getMaxX() - xOffset;
            double y0 = bar.getMinY() + yOffset;
            double y1 = bar.getMinY();
            double y2 = bar.getMaxY() + yOffset;
            double y3 = bar.getMaxY();
            side = new GeneralPath();
            side.moveTo((float) x0, (float) y3);
            side.lineTo((float) x1, (float) y2);
            side.lineTo((float) x1, (float) y0);
            side.lineTo((float) x0, (float) y1);
            side.closePath();
            top = new GeneralPath();
            top.moveTo((float) x0, (float) y3);
            top.lineTo((float) x1, (float) y2);
            top.lineTo((float) x3, (float) y2);
            top.lineTo((float) x2, (float) y3);
            top.closePath();
        }
        else if (alignment == HorizontalAlignment.CENTER && verticalAlignment == VerticalAlignment.TOP)
        {
            double x0 = bar.getMinX();
            double x1 = bar.getMinX() + xOffset;
            double x2 = bar.getMaxX();
            double x3 = bar.getMaxX() + xOffset;
            double y0 = bar.getMinY() + yOffset;
            double y1 = bar.getMinY();
            double y2 = bar.getMaxY() + yOffset;
            double y3 = bar.getMaxY();
            side = new GeneralPath();
            side.moveTo((float) x2, (float) y3);
            side.lineTo((float) x3, (float) y2);
            side.lineTo((float) x3, (float) y0);
            side.lineTo((float) x2, (float) y1);
            side.closePath();
            top = new GeneralPath();
            top.moveTo((float) x0, (float) y3);
            top.lineTo((float) x1, (float) y2);
            top.lineTo((float) x3, (float) y2);
            top.lineTo((float) x2, (float) y3);
            top.closePath();
        }
        else if (alignment == HorizontalAlignment.LEFT)
        {
            double x0 = bar.getMinX();
            double x1 = bar.getMinX() + xOffset;
            double x2 = bar.getMaxX();
            double x3 = bar.getMaxX() + xOffset;
            double y0 = bar.getMinY() + yOffset;
            double y1 = bar.getMinY();
            double y2 = bar.getMaxY() + yOffset;
            double y3 = bar.getMaxY();
            side = new GeneralPath();
            side.moveTo((float) x2, (float) y1);
            side.lineTo((float) x2, (float) y3);
            side.lineTo((float) x3, (float) y2);
            side.lineTo((float) x3, (float) y0);
            side.closePath();
            top = new GeneralPath();
            top.moveTo((float) x0, (float) y3);
            top.lineTo((float) x1, (float) y2);
            top.lineTo((float) x3, (float) y2);
            top.lineTo((float) x2, (float) y3);
            top.closePath();
        }
        else
        {
            // Here yOffset is subtracted, so both faces extend toward smaller y. For a bar x
            // 10..20, y 30..50 with offsets 4 and 3, the side is (20,50)(20,30)(24,27)(24,47) and
            // the top is (10,30)(14,27)(24,27)(20,30).
            double x0 = bar.getMinX();
            double x1 = bar.getMinX() + xOffset;
            double x2 = bar.getMaxX();
            double x3 = bar.getMaxX() + xOffset;
            double y0 = bar.getMinY() - yOffset;
            double y1 = bar.getMinY();
            double y2 = bar.getMaxY() - yOffset;
            double y3 = bar.getMaxY();
            side = new GeneralPath();
            side.moveTo((float) x2, (float) y3);
            side.lineTo((float) x2, (float) y1);
            side.lineTo((float) x3, (float) y0);
            side.lineTo((float) x3, (float) y2);
            side.closePath();
            top = new GeneralPath();
            top.moveTo((float) x0, (float) y1);
            top.lineTo((float) x1, (float) y0);
            top.lineTo((float) x3, (float) y0);
            top.lineTo((float) x2, (float) y1);
            top.closePath();
        }

        // The column argument is passed as the renderer's series index, with item 0. Only a Color
        // paint is darkened; any other paint leaves the faces filled with whatever paint g2
        // already holds.
        Paint itemPaint = renderer.getItemPaint(column, 0);
        if (itemPaint instanceof Color)
        {
            g2.setPaint(((Color) itemPaint).darker());
        }
        g2.fill(side);
        g2.fill(top);

        // The outline uses the same series' outline stroke and paint, which come from the
        // supplier's outline sequences.
        if (renderer.isDrawBarOutline())
        {
            g2.setStroke(renderer.getItemOutlineStroke(column, 0));
            g2.setPaint(renderer.getItemOutlinePaint(column, 0));
            g2.draw(side);
            g2.draw(top);
        }
    }

    /**
     * Converts the rendition's width, dash lengths and dash offset from their paper unit to pixels
     * at the given dpi. With Dash.NONE the dash array stays null and the offset 0, which gives a
     * solid line.
     */
    private static BasicStroke getBasicStroke(ILineRendition lineRendition, int dpi)
    {
        float[] dashes = null;
        float offset = 0.0f;

        Dash dash = CanvasSupport.getDash(lineRendition);
        if (dash != Dash.NONE)
        {
            dashes = CanvasSupport.convertToPixels(dash.getDashes(), dash.getUnit(), dpi);
            offset = (float)PaperUnit.convert(dash.getDashOffset(), dash.getUnit(), PaperUnit.PIXEL, dpi);
        }

        return new BasicStroke(
                (float) CanvasSupport.convertToPixels(CanvasSupport.getWidth(lineRendition), dpi),
                Graphics2DUtilities.getBasicStrokeLineCap((CanvasSupport.getLineCap(lineRendition))),
                Graphics2DUtilities.getBasicStrokeLineJoin(CanvasSupport.getLineJoin(lineRendition)),
                CanvasSupport.getMiterLimit(lineRendition).floatValue(),
                dashes,
                offset);
    }

    /**
     * Paint and stroke pair produced by BorderBuilder; the private constructor means instances
     * come only from build().
     */
    static class Border
    {
        private Paint m_borderPaint;
        private BasicStroke m_borderStroke;

        private Border(BorderBuilder builder)
        {
            m_borderPaint = builder.m_borderPaint;
            m_borderStroke = builder.m_borderStroke;
        }

        Paint getBorderPaint()
        {
            return m_borderPaint;
        }

        BasicStroke getBorderStroke()
        {
            return m_borderStroke;
        }

        /*
            Helper class that constructs a Border from a line style by iterating through
            the line renditions and converting each ILineRendition into a paint and a stroke
         */
        static class BorderBuilder
        {
            /**
             * The paint and stroke fields start as the caller's fallbacks and are overwritten by
             * build() as renditions are read.
             */
            private Rectangle2D m_chartArea;
            private int m_dpi;
            private ILineStyle m_lineStyle;
            private Paint m_borderPaint;
            private BasicStroke m_borderStroke;


            BorderBuilder(Rectangle2D chartArea, int dpi, ILineStyle lineStyle, Paint borderPaint, BasicStroke borderStroke)
            {
                m_chartArea = chartArea;
                m_dpi = dpi;
                m_lineStyle = lineStyle;
                m_borderPaint = borderPaint;
                m_borderStroke = borderStroke;
            }

            /**
             * Walks every rendition, so the last one decides the result. A NONE rendition sets a
             * null paint and a zero-width stroke, but a later real rendition overrides it; a style
             * of only [NONE] yields no visible border. A null or NONE style returns the fallbacks
             * unchanged.
             */
            Border build()
            {
                if (m_lineStyle != null && m_lineStyle != ILineStyle.NONE)
                {
                    for (ILineRendition lineRendition : m_lineStyle)
                    {
                        if (lineRendition == LineRendition.NONE)
                        {
                            m_borderPaint = null;
                            m_borderStroke = ZERO_WIDTH_STROKE;
                            continue;
                        }
                        m_borderPaint = Graphics2DUtilities.createPaint(CanvasSupport.getStroke(lineRendition), m_chartArea);
                        m_borderStroke = getBasicStroke(lineRendition, m_dpi);
                    }
                }
                return new Border(this);
            }
        }
    }
}
