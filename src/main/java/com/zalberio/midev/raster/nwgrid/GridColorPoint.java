/*
 * Pairs one numeric grid value with a color, used as a color stop for float-cell grids.
 */
package com.zalberio.midev.raster.nwgrid;

import java.awt.Color;

class GridColorPoint {
	public Color getColor() {
		return m_color;
	}
	public void setColor(Color color) {
		m_color = color;
	}
	public double getValue() {
		return m_value;
	}
	public void setValue(double value) {
		m_value = value;
	}
	private Color m_color;
	private double m_value;
}
