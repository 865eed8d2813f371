package com.zalberio.midev.raster.nwgrid;

import java.awt.Color;

/**
 * One class of a classified grid: the integer value is what byte and short cells are matched
 * against, the text is the label reported for a cell.
 */
class GridColorClassification {
	private String m_text;
	private double m_num;
	private Color m_color;
	private int m_value;
	
	/**
	 * Classification value, used for byte and short cell types
	 * @return value
	 */
	public int getValue()
	{
		return m_value;
	}
	
	/**
	 * Must equal the raw cell value exactly, since lookups compare for equality.
	 */
	public void setValue(int value)
	{
		m_value = value;
	}
	
	/**
	 * get classfication color
	 * @return color
	 */
	public Color getColor() {
		return m_color;
	}
	
	/**
	 * Set classification color
	 * @param color color
	 */
	public void setColor(Color color) {
		m_color = color;
	}
	
	/**
	 * get text
	 * @return text
	 */
	public String getText()
	{
		return m_text;
	}
	
	/**
	 * set text 
	 * @param text
	 */
	public void setText(String text)
	{
		m_text =text;
	}
	
	/**
	 * get numeric value
	 * @return value
	 */
	public double getNum()
	{
		return m_num;
	}
	
	/**
	 * set numeric value
	 * @param value
	 */
	public void setNum(double value)
	{
		m_num = value;
	}


}
