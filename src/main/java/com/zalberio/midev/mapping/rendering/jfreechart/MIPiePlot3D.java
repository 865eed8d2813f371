package com.zalberio.midev.mapping.rendering.jfreechart;

import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.PieDataset;

/**
 * A 3D pie whose section paints, outline paints and outline strokes can be fixed per key from the
 * drawing supplier, so that every pie drawn with the plot colours a category the same way.
 */
public class MIPiePlot3D extends PiePlot3D implements IPiePlot
{
    private static final long serialVersionUID = 1L;

    public MIPiePlot3D()
    {
        super();
    }

    @Override
    public void initSectionPaintMap()
    {
        PieDataset dataset = getDataset();
        // Without a dataset there are no keys to fix, so the section maps stay as they are.
        if (dataset == null)
        {
            return;
        }
        for (Object key : dataset.getKeys())
        {
            Comparable<?> sectionKey = (Comparable<?>) key;
            // With autoPopulate true, a key lacking an entry takes the next value from the drawing
            // supplier and keeps it, so later draws reuse it.
            lookupSectionPaint(sectionKey, true);
            lookupSectionOutlinePaint(sectionKey, true);
            lookupSectionOutlineStroke(sectionKey, true);
        }
    }
}
