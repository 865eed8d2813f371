/*
 * Builds a list of inflections from settings exposed as properties: the number of inflections, the
 * start and end colours, a value histogram and a rounding step. build returns the resulting list.
 */
package com.zalberio.midev.grid;

import com.zalberio.midev.mapping.util.Histogram;
import com.zalberio.midev.style.Inflection;

import java.awt.Color;
import java.util.List;

public interface IInflectionListFactory {
    List<Inflection> build();

    int getNumberOfInflections();
    void setNumberOfInflections(int numberOfInflections);

    Color getStartColor();
    void setStartColor(Color startColor);

    Color getEndColor();
    void setEndColor(Color endColor);

    Histogram getHistogram();
    void setHistogram(Histogram histogram);

    double getRoundBy();
    void setRoundBy(double roundBy);
}
