/*
 * Selects the field and band that supply opacity and writes that choice into an algorithm builder
 * handle. setStyleInHandle enables the opacity component through ComponentSupport, validates and
 * writes the field and band, and then copies the handle's raster source name onto the component.
 * Equality and hashing use only the field and band.
 */
package com.zalberio.midev.raster.mrr.components;

import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.renderer.algorithm.AlgorithmBuilderUtilities;
import com.sun.jna.ptr.LongByReference;

import java.util.Objects;

/**
 * Opacity component.
 */
public class OpacityComponent implements IComponent
{

	private final int m_field;
	private final int m_band;

	/**
     * Constructor.
	 * 
	 * @param field field index.
     * @param band band index.
     */
	public OpacityComponent(int field, int band){
		this.m_field = field;
		this.m_band = band;
	}

	public int getField() {
		return m_field;
	}

	public int getBand() {
		return m_band;
	}
	
	@Override
	public void setStyleInHandle(LongByReference algorithmHandle)
	{
		final ComponentSupport componentSupport = new ComponentSupport(algorithmHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_OPACITY);
		// Field and band are validated and written before the raster source name is read from the
		// handle and set.
		componentSupport.withSetEnable(true).withFieldAndBand(m_field, m_band).withRasterSourceName(AlgorithmBuilderUtilities.getRasterSourceName(algorithmHandle));
		
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		OpacityComponent that = (OpacityComponent) o;
		return m_field == that.m_field &&
				m_band == that.m_band;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_field, m_band);
	}

	@Override
	public String toString() {
		return "OpacityComponent{" +
				"field=" + m_field +
				", band=" + m_band +
				'}';
	}
}
