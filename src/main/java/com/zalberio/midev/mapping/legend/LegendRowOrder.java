package com.zalberio.midev.mapping.legend;

import java.util.List;

/**
 * contains the custom order and sort option of order list.
 */
public final class LegendRowOrder {

    /**
     * The flag defaults to false, so a new order is descending until it is set. The custom order
     * stays null until it is set.
     */
    private boolean m_isAscending;

    private List<Integer> m_customOrder;

    /**
     * Sets the legendOrder for each item of collection.
     *
     * @param customOrderMap a custom order list.
     */
    public void setCustomOrder(List<Integer> customOrderMap) {
        // The list is stored by reference, not copied, so changes made by the caller are visible
        // here.
        m_customOrder = customOrderMap;
    }

    /**
     * Gets the custom order.
     */
    public List<Integer> getCustomOrder() {
        return m_customOrder;
    }

    /**
     * Set the isAscending.
     *
     * @param isAscending a boolean value.
     */
    public void setIsAscending(boolean isAscending) {
        m_isAscending = isAscending;
    }

    /**
     * Gets the isAscending information.
     */
    public boolean isAscending() {
        return m_isAscending;
    }


}
