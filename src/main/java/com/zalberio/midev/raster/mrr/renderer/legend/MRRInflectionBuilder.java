package com.zalberio.midev.raster.mrr.renderer.legend;

import com.zalberio.midev.raster.mrr.InflectionPoint;
import com.zalberio.midev.raster.mrr.components.ComponentSupport;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.zalberio.midev.raster.mrr.jna.MIR_FieldType;
import com.zalberio.midev.raster.mrr.renderer.algorithm.AlgorithmBuilderUtilities;
import com.zalberio.midev.raster.mrr.renderer.algorithm.MRRAlgorithmHandle;
import com.zalberio.midev.raster.mrr.renderer.layer.IMRRLayer;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.ptr.LongByReference;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MRRInflectionBuilder {

	private static final Logger LOG = LoggerFactory.getLogger(MRRInflectionBuilder.class);

	/**
	 * Continuous legends with more items than this are thinned to exactly this many inflection
	 * points.
	 */
	private static final int DEFAULT_NUM_INFLECTIONS = 7;

	private final MIR_FieldType m_fieldType;

	private final List<InflectionPoint> m_inflectionPoints;

	/**
	 * Constructor for {@code MRRInflectionBuilder} class.
	 *
	 * @param rasterFilePath
	 *            the file path to the raster file.
	 */
	public MRRInflectionBuilder(String rasterFilePath) {
		this(rasterFilePath, (IMRRLayer) null);
	}

	/**
	 * Constructor for {@code MRRInflectionBuilder} class.
	 *
	 * @param rasterFilePath
	 *            the file path to the raster file.
	 * @param style
	 *            the {@link IMRRLayer} object.
	 */
	public MRRInflectionBuilder(String rasterFilePath, IMRRLayer style) {
		Objects.requireNonNull(rasterFilePath);

		// The handle is built only for this constructor and is closed before it returns, so
		// nothing kept by this object may refer to it.
		try (MRRAlgorithmHandle algorithmHandle = new MRRAlgorithmHandle(rasterFilePath, style)) {
			MIR_FieldType fieldType = getFieldType(rasterFilePath, algorithmHandle);
			// The field type has to be validated and stored before getLegendList runs, because
			// that method and createInflectionPoint branch on m_fieldType.
			validateFieldType(fieldType);
			m_fieldType = fieldType;
			m_inflectionPoints = getLegendList(algorithmHandle);
		}
	}

	/**
	 * Constructor for {@code MRRInflectionBuilder} class.
	 *
	 * @param rasterFilePath
	 *            the file path to the raster file. If null, file path is retrieved from algorithm handle
	 * @param algorithmHandle
	 *            the MIR_Algorithm handle.
	 */
	public MRRInflectionBuilder(String rasterFilePath, MRRAlgorithmHandle algorithmHandle) {
		// The caller owns this handle; it is not closed here.
		Objects.requireNonNull(algorithmHandle);

		// A null path is resolved from the handle so that the field type can still be looked up.
		String rasterPath = rasterFilePath == null ? AlgorithmBuilderUtilities.getRasterFilePath(algorithmHandle) : rasterFilePath;
		MIR_FieldType fieldType = getFieldType(rasterPath, algorithmHandle);
		validateFieldType(fieldType);
		m_fieldType = fieldType;
		m_inflectionPoints = getLegendList(algorithmHandle);
	}

	/**
	 * Returns the list of Inflection Points.
	 *
	 * @return the list of Inflection Points.
	 */
	public List<InflectionPoint> getInflections() {
		return m_inflectionPoints;
	}

	/**
	 * Returns the MIR_FieldType for a given raster and its Algorithm Handle.
	 *
	 * @param rasterFilePath
	 *            the file path to the raster file.
	 * @param algorithmHandle
	 *            the MIR_Algorithm handle.
	 * @return MIR_FieldType for a given raster and its Algorithm Handle.
	 */
	private MIR_FieldType getFieldType(String rasterFilePath, MRRAlgorithmHandle algorithmHandle) {
		// The key is the field index and the value is the band; only the field feeds the type
		// lookup, and the band is just logged.
		AbstractMap.SimpleEntry<Integer, Integer> componentFieldAndBand = getFieldAndBand(algorithmHandle.getHandle());
		
		Integer fieldIndex = componentFieldAndBand.getKey();
		
		LOG.debug("Field: " + fieldIndex + " Band: " +componentFieldAndBand.getValue());
		
		return MRRUtilities.getFieldType(rasterFilePath, fieldIndex);
	}
	
	/**
	 * Returns the field and band for a given raster and its Algorithm Handle.
	 *
	 * @param algHandle
	 *            the MIR_Algorithm handle.
	 * @return field and band for a given raster and its Algorithm Handle.
	 */
	private AbstractMap.SimpleEntry<Integer, Integer> getFieldAndBand(LongByReference algHandle) {
		// Only the first algorithm layer, index 0, decides which component supplies the field and
		// band.
		MIR_AlgLayerType layerType =  AlgorithmBuilderUtilities.getAlgLayerType(algHandle, 0);
		
		switch (layerType) {
		
			case MIR_ALGLAYERTYPE_IMAGE :
				return new ComponentSupport(algHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_IMAGE).getComponentFieldAndBand();
				
			case MIR_ALGLAYERTYPE_LUTCOLOR :
				return new ComponentSupport(algHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_COLOR).getComponentFieldAndBand();
								
			case MIR_ALGLAYERTYPE_RGBCOLOR :
				return new ComponentSupport(algHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_PRIMARYCOLOR).getComponentFieldAndBand();
			
			default :
				// Any other layer type has no field to look up, so construction fails here.
				throw new RuntimeException("Can not fetch field and band for Algorithm Layer " + layerType);
		}
	}
	

	/**
	 * Validates the MIR_FieldType type.
	 *
	 * @param fieldType
	 *            the MIR_FieldType of the raster file.
	 * @throws UnsupportedOperationException
	 *             the field type is neither continuous nor classified.
	 */
	private void validateFieldType(MIR_FieldType fieldType) {
		boolean isContinuous = (fieldType == MIR_FieldType.CONTINUOUS);
		boolean isClassified = (fieldType == MIR_FieldType.CLASSIFIED);
		// Only CONTINUOUS and CLASSIFIED rasters can produce a legend; any other type is rejected
		// before the legend is read.
		if (!isContinuous && !isClassified) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Returns a list of {@link InflectionPoint} objects.
	 *
	 * @param algorithmHandle
	 *            the Algorithm Handle
	 * @return a list of {@link InflectionPoint} class objects.
	 */
	@SuppressWarnings("resource")
	private List<InflectionPoint> getLegendList(MRRAlgorithmHandle algorithmHandle) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("Legend Algorithm string is " + AlgorithmBuilderUtilities.getAlgorithmString(algorithmHandle.getHandle()));
		}

		// The legend is always read from the primary colour component, whatever component
		// getFieldAndBand used.
		try (MRRLegendHandle legendHandle = new MRRLegendHandle(algorithmHandle.getHandle(),
				MIR_AlgComponentType.MIR_ALGCOMTYPE_PRIMARYCOLOR)) {
			LongByReference nAlgBldHandle = algorithmHandle.getHandle();
			LongByReference nLegendHandle = legendHandle.getHandle();
			long legendCount = LegendUtils.getLegendCount(nAlgBldHandle, nLegendHandle);

			List<InflectionPoint> inflectionList = new ArrayList<>();
			// Classified legends keep every item so that no class label is lost; continuous
			// legends with 7 or fewer items are also kept in full.
			if ((m_fieldType == MIR_FieldType.CONTINUOUS) && (legendCount > DEFAULT_NUM_INFLECTIONS)) {
				List<Integer> inflections = filterInflectionList((int)legendCount);
				for (Integer inflectionIndex : inflections) {
					inflectionList.add(createInflectionPoint(nAlgBldHandle, nLegendHandle, inflectionIndex));
				}
			} else {
				for (long legendIndex = 0; legendIndex < legendCount; legendIndex++) {
					inflectionList.add(createInflectionPoint(nAlgBldHandle, nLegendHandle, legendIndex));
				}
			}
			return inflectionList;
		} 
	}

	/**
	 * Returns the index of some inflection points
	 *
	 * @param numInflectionPoints the total number of inflection points
	 * @return the index of some inflection points
	 */
	private static List<Integer> filterInflectionList(int numInflectionPoints) {
		List<Integer> filteredInflectionList = new ArrayList<Integer>();

		// For example, 20 items give delta 2 and indices 0,2,4,6,8,10 plus 19. Since the count is
		// above 7, delta is at least 1 and the indices stay in range and ascending, but the gap
		// before the last index can be much larger than delta.
		int delta = numInflectionPoints / DEFAULT_NUM_INFLECTIONS;
		int index = 0;
		for (int i = 0; i < DEFAULT_NUM_INFLECTIONS - 1; i++) {
			filteredInflectionList.add(index);
			index += delta;
		}
		// The last item is always included, so the full range is covered.
		filteredInflectionList.add(numInflectionPoints - 1);
	
		return filteredInflectionList;
	}

	/**
	 * Creates an InflectionPoint for the given LegendIndex.
	 *
	 * @param nAlgBldHandle the Algorithm Handle
	 * @param nLegendHandle the MRRLegendHandle 
	 * @param legendIndex the Legend index
	 * @return the InflectionPoint for the given LegendIndex.
	 */
	private InflectionPoint createInflectionPoint(LongByReference nAlgBldHandle, LongByReference nLegendHandle, long legendIndex) {
		long color = LegendUtils.getLegendColor(nAlgBldHandle, nLegendHandle, legendIndex);
		// Classified items carry a text label instead of a numeric value.
		if (m_fieldType == MIR_FieldType.CLASSIFIED) {
			String label = LegendUtils.getLegendLabel(nAlgBldHandle, nLegendHandle, legendIndex);
			return new InflectionPoint(label, LegendUtils.toColor(color));
		}
		double value = LegendUtils.getLegendValue(nAlgBldHandle, nLegendHandle, legendIndex);
		LOG.debug("index: " + legendIndex + " Color: " + color + " = " + Long.toHexString(color) );
		return new InflectionPoint(value, LegendUtils.toColor(color));
	}

}
