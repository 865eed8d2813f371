/*
 * Holds the settings that inflection list factories share, through package-private accessors that
 * match those of IInflectionListFactory. The colour and histogram setters check their arguments
 * for null through ArgumentValidator. The number of inflections has a minimum of 2, and roundBy is
 * reduced to a power of ten. Fields that are never set keep Java defaults: 0 for the count and the
 * rounding step, and null for the colours and the histogram.
 */
package com.zalberio.midev.grid;

import com.zalberio.midev.mapping.util.Histogram;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;

public class InflectionListFactorySupport {

    private int m_numberOfInflections;
    private Color m_startColor;
    private Color m_endColor;
    private double m_roundBy;
    private Histogram m_histogram;

    Color getStartColor() {
        return m_startColor;
    }

    void setStartColor(Color startColor) {
        ArgumentValidator.assertNotNullReference("startColor", startColor);
        m_startColor = startColor;
    }

    Color getEndColor() {
        return m_endColor;
    }

    void setEndColor(Color endColor) {
        ArgumentValidator.assertNotNullReference("endColor", endColor);
        m_endColor = endColor;
    }

    int getNumberOfInflections() {
        return m_numberOfInflections;
    }

    void setNumberOfInflections(int numberOfInflections) {
        ArgumentValidator.assertNotOutOfRangeMinimum("numberOfInflections", numberOfInflections, 2.0);
        m_numberOfInflections = numberOfInflections;
    }

    Histogram getHistogram() {
        return m_histogram;
    }

    void setHistogram(Histogram histogram) {
        ArgumentValidator.assertNotNullReference("histogram", histogram);
        m_histogram = histogram;
    }

    double getRoundBy() {
        return m_roundBy;
    }

    void setRoundBy(double roundBy) {
        // Keeps the largest power of ten not above roundBy: 250 gives 100 and 0.04 gives 0.01.
        // Zero gives 0, since log10 returns -Infinity, and a negative value gives NaN.
        m_roundBy = Math.pow(10, Math.floor(Math.log10(roundBy)));
    }
}
