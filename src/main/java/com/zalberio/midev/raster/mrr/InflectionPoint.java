/*
 * Pairs a colour with either a numeric or a text position, tagged by InflectionPointType. Only the
 * getter that matches the tag returns; the other throws IllegalStateException. All fields are
 * final, so a point never changes kind after it is built.
 */
package com.zalberio.midev.raster.mrr;

import java.awt.Color;

public final class InflectionPoint {
    private final String m_stringValue;
    private final double m_doubleValue;
    private final InflectionPointType m_type;
    private final Color m_color;

    public InflectionPoint(double value, Color color) {
        this.m_color = color;
        this.m_doubleValue = value;
        this.m_stringValue = null;
        this.m_type = InflectionPointType.DOUBLE;
    }

    public InflectionPoint(String value, Color color) {
        this.m_color = color;
        // String points store 0.0 in the unused numeric slot, and toString shows that 0.0.
        this.m_doubleValue = (double) 0.0F;
        this.m_stringValue = value;
        this.m_type = InflectionPointType.STRING;
    }

    /**
     * Throws for STRING points even though 0.0 is stored, so callers must check getType first.
     */
    public double getDouble() {
        if (this.m_type != InflectionPointType.DOUBLE) {
            throw new IllegalStateException();
        } else {
            return this.m_doubleValue;
        }
    }

    public String getString() {
        if (this.m_type != InflectionPointType.STRING) {
            throw new IllegalStateException();
        } else {
            return this.m_stringValue;
        }
    }

    public InflectionPointType getType() {
        return this.m_type;
    }

    public Color getColor() {
        return this.m_color;
    }

    @Override
    public String toString() {
        return "InflectionPoint{m_stringValue='" + this.m_stringValue + '\'' + ", m_doubleValue=" + this.m_doubleValue + ", m_type=" + this.m_type + ", m_color=" + this.m_color + '}';
    }

    public enum InflectionPointType {
        DOUBLE,
        STRING;

        private InflectionPointType() {
        }
    }
}
