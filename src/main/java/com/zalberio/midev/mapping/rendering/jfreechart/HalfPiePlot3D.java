package com.zalberio.midev.mapping.rendering.jfreechart;

import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A 3D pie drawn on half a circle: the sections share 180 degrees, from the start angle on. The other
 * half is taken by a section that is not painted.
 */
public class HalfPiePlot3D extends MIPiePlot3D
{
    private static final long serialVersionUID = 1L;

    /** The key of the unpainted half. */
    private static final String EMPTY_HALF_KEY = HalfPiePlot3D.class.getName() + ".emptyHalf";

    private static final Color CLEAR = new Color(0, 0, 0, 0);

    public HalfPiePlot3D()
    {
        super();
        setSectionPaint(EMPTY_HALF_KEY, CLEAR);
        setSectionOutlinePaint(EMPTY_HALF_KEY, CLEAR);
    }

    @Override
    public void draw(Graphics2D g2, Rectangle2D plotArea, Point2D anchor, PlotState parentState, PlotRenderingInfo info)
    {
        PieDataset dataset = getDataset();
        if (dataset == null)
        {
            super.draw(g2, plotArea, anchor, parentState, info);
            return;
        }
        DefaultPieDataset doubled = new DefaultPieDataset();
        double sum = 0;
        for (Object key : dataset.getKeys())
        {
            Number value = dataset.getValue((Comparable<?>) key);
            doubled.setValue((Comparable<?>) key, value);
            if (value != null && value.doubleValue() > 0)
            {
                sum += value.doubleValue();
            }
        }
        doubled.setValue(EMPTY_HALF_KEY, sum);
        setNotify(false);
        setDataset(doubled);
        try
        {
            super.draw(g2, plotArea, anchor, parentState, info);
        }
        finally
        {
            setDataset(dataset);
            setNotify(true);
        }
    }
}
