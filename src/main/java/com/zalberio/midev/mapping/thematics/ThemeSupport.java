/*
 * Serializable holder for a theme's description text, which stays null until set.
 */
package com.zalberio.midev.mapping.thematics;

import java.io.Serializable;

public final class ThemeSupport implements Serializable {

    private String m_description;

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }
}
