package com.zalberio.midev.mapping.legend;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.image.RenderedImage;

/**
 * Contains the data required to represent a row in the legend.
 */
public final class LegendRow {


    private final RenderedImage m_image;
    private final String m_description;
    private final IAttributeValue m_orderValue;
    private final IStyle m_style;

    /**
     * Creates a LegendRow corresponding to provided parameter values.
     *
     * @param image       the image
     * @param description the description
     */
    public LegendRow(RenderedImage image, String description) {
        this(image, description, null);
    }

    /**
     * Creates a LegendRow corresponding to provided parameter values.
     *
     * @param image       the image
     * @param description the description
     * @param style       the style
     */
    public LegendRow(RenderedImage image, String description, IStyle style) {
        // With no explicit order value, the description is wrapped and used as the sort key, so
        // rows sort by their text.
        this(image, description, style, new AllType(description));
    }

    /**
     * Creates a LegendRow corresponding to provided parameter values.
     *
     * @param image       the image
     * @param description the description
     * @param style       the style
     * @param orderValue  the value that indicates the position of the legendRow
     */
    public LegendRow(RenderedImage image, String description, IStyle style, IAttributeValue orderValue) {
        // The order value must not be null because the comparator compares it directly. The image,
        // description and style may all be null.
        ArgumentValidator.assertNotNullReference("orderValue", orderValue);

        m_image = image;
        m_description = description;
        m_style = style;
        m_orderValue = orderValue;
    }

    /**
     * Gets the image.
     *
     * @return the image
     */
    public RenderedImage getImage() {
        return m_image;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * Gets the style.
     *
     * @return the style
     */
    public IStyle getStyle() {
        return m_style;
    }

    /**
     * Gets the order value.
     *
     * @return the order value
     */
    public IAttributeValue getOrderValue() {
        return m_orderValue;
    }
}
