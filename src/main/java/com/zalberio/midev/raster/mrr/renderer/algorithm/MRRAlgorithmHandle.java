/*
 * Owns one native algorithm builder for a raster file. The constructor opens it from the GHX file
 * when present, or from defaults, and applies the layer's style. For RGBA data it then sets the
 * blending rule and the opacity component from the layer's alpha setting. Callers pass getHandle
 * to helpers such as AlgorithmBuilderUtilities, and close destroys the native builder once a
 * create call has filled the handle.
 */
package com.zalberio.midev.raster.mrr.renderer.algorithm;

import com.zalberio.midev.raster.mrr.DataTransform;
import com.zalberio.midev.raster.mrr.DefaultInfo;
import com.zalberio.midev.raster.mrr.components.ComponentSupport;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.zalberio.midev.raster.mrr.jna.MIR_DataType;
import com.zalberio.midev.raster.mrr.jna.MIR_LayerBlendingRule;
import com.zalberio.midev.raster.mrr.jna.MIR_StandardDataTransform;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.renderer.layer.IMRRLayer;
import com.zalberio.midev.raster.mrr.utils.GHXUtilities;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The algorithm handle is a manager of the low level API algorithm builder and expresses the style of the raster image for a given layer.
 */
public class MRRAlgorithmHandle implements Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(MRRAlgorithmHandle.class);
    /**
     * Filled by the native create call. Integer.MAX_VALUE marks a handle that was never created,
     * and close checks for it.
     */
    private final LongByReference m_nAlgBldHandle;

    public MRRAlgorithmHandle(String argFilePath) {
        // With no layer, open builds a default algorithm with layer type NONE and skips styling.
        this(argFilePath, null);
    }

    public MRRAlgorithmHandle(String argFilePath, IMRRLayer argLayer) {
        this(argFilePath, argLayer, null);
    }

    /**
     * A null data type skips all blending and opacity setup.
     */
    public MRRAlgorithmHandle(String argFilePath, IMRRLayer argLayer, MIR_DataType argDataType) {
        m_nAlgBldHandle = open(argFilePath, argLayer);
        // Only RGBA data gets the alpha setup. RGB, BGR and null leave the builder as open
        // returned it.
        if (argDataType == MIR_DataType.RGBA) {
            // A null layer counts as alpha-enabled and gets the blended rule plus an opacity
            // component. A layer with alpha off gets the override rule, and its opacity component
            // is disabled.
            if (argLayer == null || argLayer.getAlphaEnable()) {
                IntByReference eRule = new IntByReference(MIR_LayerBlendingRule.MIR_BLEND_BLENDED.value());
                MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetAlgBlendingRule(m_nAlgBldHandle, eRule));
                setAlphaComponentProperties(m_nAlgBldHandle);
            } else {
                MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetAlgBlendingRule(m_nAlgBldHandle, new IntByReference(MIR_LayerBlendingRule.MIR_BLEND_OVERRIDE.value())));
                unsetAlphaComponentProperties(m_nAlgBldHandle);
            }
        }
    }

    /**
     * Drives the opacity component from the raster's alpha band through a pass-index transform.
     * The transform is created if absent, and its name is then read back by transform type, so an
     * existing pass-index transform is reused under its own name. Field and alpha band indexes
     * come from DefaultInfo for the file.
     */
    public void setAlphaComponentProperties(LongByReference argAlgBldHandle) {
        String transformName = "IndexTransform";
        String componentDesc = "Alpha ComponentSupport";
        String componentName = "AlphaComponent";

        MIR_AlgComponentType componentType = MIR_AlgComponentType.MIR_ALGCOMTYPE_OPACITY;
        MIR_StandardDataTransform standardDataTransform = MIR_StandardDataTransform.MIR_SDT_PASSINDEX;
        DataTransform transform = new DataTransform(argAlgBldHandle);

        transform.createIfAbsentTransform(standardDataTransform, transformName);

        transformName = transform.getTransformNameByStandardTransformType(standardDataTransform);
        // The raster path is read back from the builder handle instead of taken from the
        // constructor argument.
        DefaultInfo defaultInfo = new DefaultInfo(AlgorithmBuilderUtilities.getRasterFilePath(argAlgBldHandle));
        int fieldIndex = defaultInfo.getFieldIndex();
        int bandIndex = defaultInfo.getAlphaBandIndex();

        ComponentSupport componentSupport = new ComponentSupport(argAlgBldHandle, componentType);

        componentSupport.setComponentProperties(componentDesc, componentName, transformName, fieldIndex, bandIndex);
    }

    public void unsetAlphaComponentProperties(LongByReference argAlgBldHandle) {
        // Disables the opacity component so the alpha band no longer feeds opacity.
        ComponentSupport componentSupport = new ComponentSupport(m_nAlgBldHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_OPACITY);
        componentSupport.withSetEnable(false);
    }

    public LongByReference getHandle() {
        return m_nAlgBldHandle;
    }


    @Override
    public void close() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("MIR_AlgBld_Destroy invoked.");
        }
        // A handle still holding the marker was never filled by a create call, so there is nothing
        // to destroy.
        if (m_nAlgBldHandle.getValue() != Integer.MAX_VALUE) {
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_Destroy(m_nAlgBldHandle));
        }
    }

    /**
     * Creates the algorithm builder handle from the GHX file when one exists, otherwise from the defaults
     * for the given layer, and applies the layer's style to it.
     */
    private LongByReference open(String argFilePath, IMRRLayer argLayer) {
        // Starts at the not-created marker so the destroy checks here and in close can tell
        // whether a builder exists.
        LongByReference nAlgorithmHandle = new LongByReference(Integer.MAX_VALUE);
        LongByReference nTrackerHandle = new LongByReference();

        if (GHXUtilities.ghxExists(argFilePath)) {
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_CreateGHX(nAlgorithmHandle, nTrackerHandle, new WString(argFilePath)));
            // A GHX algorithm whose layer 0 type differs from the requested layer's type is
            // destroyed. It is replaced by a default algorithm for that layer's field and type.
            if (argLayer != null && argLayer.getLayerType() != AlgorithmBuilderUtilities.getAlgLayerType(nAlgorithmHandle, 0)) {
                if (nAlgorithmHandle.getValue() != Integer.MAX_VALUE) {
                    MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_Destroy(nAlgorithmHandle));
                }
                // New out-parameters give the second create call a clean marker and tracker
                // instead of the destroyed handle's values.
                nAlgorithmHandle = new LongByReference(Integer.MAX_VALUE);
                nTrackerHandle = new LongByReference();
                MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_CreateDefault(nAlgorithmHandle, nTrackerHandle, new WString(argFilePath), new IntByReference(argLayer.getField()), new IntByReference(argLayer.getLayerType().value())));
            } else {
                // Only a kept GHX algorithm gets invalid-pixel rendering switched off (flag 0).
                // Default-created builders are left as created.
                IntByReference bEnable = new IntByReference(0);
                MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetAlgRenderInvalidPixel(nAlgorithmHandle, bEnable));
            }
        } else {
            if (argLayer != null) {
                MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_CreateDefault(nAlgorithmHandle, nTrackerHandle, new WString(argFilePath), new IntByReference(argLayer.getField()), new IntByReference(argLayer.getLayerType().value())));
            } else {
                // With no layer, Integer.MAX_VALUE is passed as the field and the layer type is
                // NONE.
                MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_CreateDefault(nAlgorithmHandle, nTrackerHandle, new WString(argFilePath), new IntByReference(Integer.MAX_VALUE), new IntByReference(MIR_AlgLayerType.MIR_ALGLAYERTYPE_NONE.value())));
            }
        }

        // The first four bytes of the tracker out-value are read as an int. A value of -1 is
        // treated as failure and raises a RuntimeException.
        if (nTrackerHandle.getPointer().getInt(0) == -1) {
            throw new RuntimeException("Invalid Tracker");
        }
        if (argLayer != null) {
            // Styling runs only after the final handle is chosen, so a discarded GHX builder is
            // never styled.
            argLayer.setStyleInHandle(nAlgorithmHandle);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Algorithm handle created for {}", argFilePath);
        }
        return nAlgorithmHandle;
    }
}
