package com.zalberio.midev.mapping.legend;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;

/**
 * Data to represent layer legend row overrides for the MapLayers in a map.
 */
public final class LegendRowOverride implements Serializable {

    private String m_description;
    private boolean m_visible;

    public LegendRowOverride() {
        // A default override keeps the row visible and leaves its description null.
        m_visible = true;
    }

    public LegendRowOverride(String description, boolean visible) {
        m_description = description;
        m_visible = visible;
    }

    private LegendRowOverride(LegendRowOverride toCopy) {
        // The null check comes before any field is read, so it fails with a clear message instead
        // of a NullPointerException.
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);

        m_description = toCopy.m_description;
        m_visible = toCopy.m_visible;
    }

    /**
     * Returns a deep copy of this legend row override.
     *
     * @return a deep copy of this legend row override
     */
    public LegendRowOverride getCopy() {
        return new LegendRowOverride(this);
    }

    public String getDescription() {
        return m_description;
    }

    /**
     * Sets the description of the legend row override.
     *
     * @param description the new description for the legend row override
     */
    public void setDescription(String description) {
        m_description = description;
    }

    public boolean isVisible() {
        return m_visible;
    }

    /**
     * Sets the visibility of the legend row override.
     *
     * @param visible whether the legend row override is visible
     */
    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LegendRowOverride that = (LegendRowOverride) o;

        if (m_visible != that.m_visible) {
            return false;
        }
        // A null description equals only another null description.
        if (m_description != null ? !m_description.equals(that.m_description) : that.m_description != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so equal overrides produce the same hash code.
        int result = (m_description != null ? m_description.hashCode() : 0);
        result = 31 * result + (m_visible ? 1 : 0);
        return result;
    }
}
