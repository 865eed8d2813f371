package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractOperatorCapability;
import com.zalberio.midev.util.OrderByDirection;

/**
 * The table can order the features of a filter search in the given directions.
 */
public final class OrderByFilterCapability extends AbstractOperatorCapability<OrderByDirection>
{
    private final OrderByDirection m_defaultDirection;

    /**
     * @param defaultDirection the direction used when a search names none; it is supported too
     * @param otherDirections the other supported directions
     */
    public OrderByFilterCapability(OrderByDirection defaultDirection, OrderByDirection[] otherDirections)
    {
        // The superclass gets the merged array, so the default direction is always among the
        // supported ones.
        super(merge(defaultDirection, otherDirections));
        m_defaultDirection = defaultDirection;
    }

    /**
     * The default goes to index 0 and the others follow in their order. For example, two other
     * directions give an array of 3. A default that is also listed among the others appears twice.
     */
    private static OrderByDirection[] merge(OrderByDirection defaultDirection, OrderByDirection[] otherDirections)
    {
        OrderByDirection[] all = new OrderByDirection[otherDirections.length + 1];
        all[0] = defaultDirection;
        System.arraycopy(otherDirections, 0, all, 1, otherDirections.length);
        return all;
    }

    public OrderByDirection getDefaultDirection()
    {
        return m_defaultDirection;
    }
}
