package com.zalberio.midev.mapping.legend;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Contains the data items to be rendered in a legend.
 */
public final class LegendData implements Iterable<LegendRow> {

    private final String m_title;
    private final List<LegendRow> m_legendRowList;
    private final LegendType m_type;
    private final String m_layerName;

    /**
     * Creates a LegendData corresponding to provided parameter values.
     *
     * @param title         the title
     * @param layerName     the layerName
     * @param legendRowList the LegendRow list
     * @param type          the type of the LegendData
     */
    public LegendData(String title, String layerName, List<LegendRow> legendRowList, LegendType type) {
        // Only the type is required; the title and layer name may be null.
        ArgumentValidator.assertNotNullReference("type", type);
        m_title = title;
        m_layerName = layerName;
        // A null row list becomes an empty list, so iteration never fails. Otherwise the list is
        // wrapped, not copied, so later changes to the caller's list still show through.
        m_legendRowList = (legendRowList == null) ? Collections.<LegendRow>emptyList() : Collections.unmodifiableList(legendRowList);
        m_type = type;
    }

    /**
     * Gets the title of the legend data.
     *
     * @return the legend data's title.
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * Iterator to access elements of the legend data.
     *
     * @return iterator of legend rows
     */
    public Iterator<LegendRow> iterator() {
        return m_legendRowList.iterator();
    }

    /**
     * Gets the type of the LegendData to support grouping rows in the legend window.
     *
     * @return the type of the LegendData to support grouping rows in the legend window
     */
    public LegendType getType() {
        return m_type;
    }

    /**
     * Gets the name of the layer for LegendData to support grouping rows in the legend window.
     *
     * @return the name of the layer for the LegendData
     */
    public String getLayerName() {
        return m_layerName;
    }
}
