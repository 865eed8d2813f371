package com.zalberio.midev.mapping.rendering.jfreechart;

import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.util.Rotation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

/**
 * A 3D pie drawn on half a circle: the sections share the 180 degrees anticlockwise from the start
 * angle, where the renderer's half pie placement expects them. The other half is taken by a section
 * that is not painted (first when the sections run clockwise, last otherwise), and is cut away
 * together with the grey side wall that the 3D plot paints under the whole ellipse.
 */
public class HalfPiePlot3D extends MIPiePlot3D
{
    private static final long serialVersionUID = 1L;

    /** The key of the unpainted half. */
    private static final String EMPTY_HALF_KEY = HalfPiePlot3D.class.getName() + ".emptyHalf";

    private static final Color CLEAR = new Color(0, 0, 0, 0);

    /** Set while draw stands its own dataset and labels in, so that the swaps tell no listener of a change. */
    private transient boolean m_drawing;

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
        doubled.insertValue(getDirection() == Rotation.CLOCKWISE ? 0 : doubled.getItemCount(), EMPTY_HALF_KEY, sum);
        Shape savedClip = g2.getClip();
        Area visible = new Area(plotArea);
        visible.subtract(emptyHalf(plotArea));
        g2.clip(visible);
        PieSectionLabelGenerator labels = getLabelGenerator();
        m_drawing = true;
        setDataset(doubled);
        if (labels != null)
        {
            setLabelGenerator(new HalfLabelGenerator(labels, dataset));
        }
        try
        {
            super.draw(g2, plotArea, anchor, parentState, info);
        }
        finally
        {
            setDataset(dataset);
            setLabelGenerator(labels);
            m_drawing = false;
            g2.setClip(savedClip);
        }
    }

    @Override
    public void notifyListeners(PlotChangeEvent event)
    {
        if (!m_drawing)
        {
            super.notifyListeners(event);
        }
    }

    /**
     * The region of the unpainted half: its wedge on the pie's ellipse, swept down through the depth.
     * The pie's ellipse is placed as the 3D plot places it (insets, gaps, circular shape, link and
     * explode margins).
     */
    private Area emptyHalf(Rectangle2D plotArea)
    {
        Rectangle2D area = (Rectangle2D) plotArea.clone();
        getInsets().trim(area);
        double labelPercent = getLabelGenerator() == null ? 0.0 : getLabelGap() + getMaximumLabelWidth();
        double gapHorizontal = area.getWidth() * (getInteriorGap() + labelPercent) * 2.0;
        double gapVertical = area.getHeight() * getInteriorGap() * 2.0;
        double x = area.getX() + gapHorizontal / 2;
        double y = area.getY() + gapVertical / 2;
        double w = area.getWidth() - gapHorizontal;
        double h = area.getHeight() - gapVertical;
        if (isCircular())
        {
            double min = Math.min(w, h) / 2;
            x = x + w / 2 - min;
            y = y + h / 2 - min;
            w = 2 * min;
            h = 2 * min;
        }
        double hh = w * getLabelLinkMargin();
        double vv = h * getLabelLinkMargin();
        x += hh / 2.0;
        y += vv / 2.0;
        w -= hh;
        h -= vv;
        double percent = getMaximumExplodePercent() / (1.0 + getMaximumExplodePercent());
        x += w * percent / 2.0;
        y += h * percent / 2.0;
        w -= w * percent;
        h -= h * percent;
        int depth = (int) (h * getDepthFactor());

        double start = getStartAngle() + getDirection().getFactor() * 180;
        double extent = 180;
        Area result = new Area();
        for (int t = 0; t <= depth; t++)
        {
            result.add(new Area(new Arc2D.Double(x, y + t, w, h - depth, start, extent, Arc2D.PIE)));
        }
        return result;
    }

    /**
     * Labels the sections from the caller's dataset, so that a share is of the drawn half, and
     * gives the unpainted half no label.
     */
    private static final class HalfLabelGenerator implements PieSectionLabelGenerator
    {
        private final PieSectionLabelGenerator m_labels;
        private final PieDataset m_dataset;

        HalfLabelGenerator(PieSectionLabelGenerator labels, PieDataset dataset)
        {
            m_labels = labels;
            m_dataset = dataset;
        }

        @Override
        public String generateSectionLabel(PieDataset dataset, Comparable key)
        {
            return EMPTY_HALF_KEY.equals(key) ? null : m_labels.generateSectionLabel(m_dataset, key);
        }

        @Override
        public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key)
        {
            return EMPTY_HALF_KEY.equals(key) ? null : m_labels.generateAttributedSectionLabel(m_dataset, key);
        }
    }
}
