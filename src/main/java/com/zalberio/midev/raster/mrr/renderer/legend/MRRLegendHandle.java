package com.zalberio.midev.raster.mrr.renderer.legend;

import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.renderer.algorithm.AlgorithmBuilderUtilities;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@code MRRLegendHandle} class creates and destroys a native legend handle
 * for an algorithm builder handle.
 *
 */
final class MRRLegendHandle implements Closeable {

	private static final Logger LOG = LoggerFactory.getLogger(MRRLegendHandle.class);

	private final LongByReference m_nLegendHandle;

	private final LongByReference m_nAlgBldHandle;

	/**
	 * Constructor for {@code MRRLegendHandle} class.
	 *
	 * @param algHandle
	 *            the MIR_Algorithm Handle.
	 * @param componentType
	 *            the MIR_AlgComponentType of the raster file.
	 */
	public MRRLegendHandle(LongByReference algHandle, MIR_AlgComponentType componentType) {
		m_nAlgBldHandle = algHandle;
		m_nLegendHandle = open(algHandle, componentType);
	}

	/**
	 * Returns the Handle to Legend.
	 *
	 * @return the Handle to Legend object.
	 */
	public LongByReference getHandle() {
		return m_nLegendHandle;
	}

	/**
	 * Destroys the Legend handle.
	 */
	@Override
	public void close() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("MIR_Legend_Destroy invoked.");
		}
		// 2147483647 marks a handle that was never set, and destroying such a handle is skipped.
		if ((m_nLegendHandle.getValue() != 2147483647L) && (m_nAlgBldHandle.getValue() != 2147483647L)) {
			MRRUtilities.handleResult(MRRLibrary.MIR_Legend_Destroy(m_nAlgBldHandle, m_nLegendHandle));
		}
	}

	/**
	 * Creates the Handle to Legend for the Algorithm.
	 *
	 * @param nAlgBldHandle
	 *            the MIR_Algorithm Handle.
	 * @param componentType
	 *            the MIR_AlgComponentType of the raster file.
	 * @return a {@link LongByReference} object.
	 */
	private LongByReference open(LongByReference nAlgBldHandle, MIR_AlgComponentType componentType) {
		// The legend handle starts at the unset marker that close checks, so a failed create
		// leaves it recognisable.
		LongByReference nLegendHandle = new LongByReference(2147483647L);
		LongByReference nTrackerHandle = new LongByReference();
		int enabledLayerIndex = AlgorithmBuilderUtilities.getEnabledLayerIndex(nAlgBldHandle);
		// The legend is created for the enabled layer. The result code from this call is not
		// passed to handleResult.
		MRRLibrary.MIR_Legend_Create(nAlgBldHandle, nLegendHandle, new IntByReference(enabledLayerIndex), new IntByReference(componentType.value()));
		// The first int at the tracker handle's memory is read after the create call, and -1 there
		// makes the constructor throw.
		if (nTrackerHandle.getPointer().getInt(0) == -1) {
			throw new RuntimeException("Invalid Tracker");
		}
		return nLegendHandle;
	}
}
