/*
 * Wraps one component of a native algorithm builder, fixed by the handle and a component type, and
 * forwards get and set requests to MRRLibrary with that type and layer 0. Each with method records
 * a value in a field and writes it to the handle at once, so a chain such as
 * setComponentProperties applies its settings in call order. Every native result code is passed to
 * MRRUtilities.handleResult. The component classes create a short-lived instance inside
 * setStyleInHandle and drop it afterwards; nothing here owns or frees the handle.
 */
package com.zalberio.midev.raster.mrr.components;

import com.zalberio.midev.raster.mrr.PointerToStringHandle;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.renderer.algorithm.AlgorithmBuilderUtilities;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.util.AbstractMap;

public final class ComponentSupport {

    private final LongByReference m_algorithmHandle;
    private final MIR_AlgComponentType m_componentType;
    /**
     * Always 0, so every layer-indexed call here addresses layer 0; the field/band methods pass a
     * literal 0, which is the same value.
     */
    private final int m_layerIndex;
    /**
     * These fields mirror what the with methods last wrote; the getters read the native handle,
     * not these fields.
     */
    private String m_name;
    private String m_desc;
    private String m_rasterSourceName;
    private String m_transformName;

    private boolean m_enable;
    private int m_field;
    private int m_band;


    public ComponentSupport(LongByReference algorithmHandle, MIR_AlgComponentType componentType) {
        this.m_algorithmHandle = algorithmHandle;
        this.m_componentType = componentType;
        this.m_layerIndex = 0;
    }

    public ComponentSupport withName(String name) {
        this.m_name = name;
        setComponentName(name);
        return this;
    }

    public ComponentSupport withRasterSourceName(String name) {
        this.m_rasterSourceName = name;
        setComponentRasterSourceName(name);
        return this;
    }

    public ComponentSupport withDescription(String desc) {
        this.m_desc = desc;
        setComponentDescription(desc);
        return this;
    }



    public ComponentSupport withSetEnable(boolean enable) {
        this.m_enable = enable;
        setComponentEnableFlag(enable);
        return this;
    }

    public ComponentSupport withFieldAndBand(int field, int band) {
        this.m_field = field;
        this.m_band = band;
        setComponentFieldAndBand(field, band);
        return this;
    }

    public ComponentSupport withTransformName(String transformName)
    {
        this.m_transformName = transformName;
        setComponentTransform(transformName);
        return this;
    }

    public boolean isComponentEnabled() {
        IntByReference bEnable = new IntByReference();
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_GetComponentEnable(m_algorithmHandle, new IntByReference(m_layerIndex), new IntByReference(m_componentType.value()), bEnable));
        // Only a native value of exactly 1 counts as enabled; any other value gives false.
        return bEnable.getValue() == 1;
    }

    public void setComponentName(String componentName) {
        // Strings are passed as WString, the JNA wide-character type, here and in the other name
        // setters.
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetComponentName(m_algorithmHandle, new IntByReference(m_layerIndex), new IntByReference(m_componentType.value()), new WString(componentName)));
    }

    public void setComponentDescription(String componentDescription) {
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetComponentDescription(m_algorithmHandle, new IntByReference(m_layerIndex), new IntByReference(m_componentType.value()), new WString(componentDescription)));
    }

    public void setComponentColorTableName(String colorTableName) {
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetComponentColorTableName(m_algorithmHandle, new IntByReference(m_layerIndex), new IntByReference(m_componentType.value()), new WString(colorTableName)));
    }

    public void setComponentEnableFlag(boolean enableFlag) {
        // The Java boolean becomes 1 for true and 0 for false, the values isComponentEnabled reads
        // back.
        IntByReference bEnable = new IntByReference(enableFlag ? 1 : 0);
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetComponentEnable(m_algorithmHandle, new IntByReference(m_layerIndex), new IntByReference(m_componentType.value()), bEnable));
    }

    public void setComponentRasterSourceName(String rasterSourceName) {
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetComponentRasterSourceName(m_algorithmHandle, new IntByReference(m_layerIndex), new IntByReference(m_componentType.value()), new WString(rasterSourceName)));
    }

    public String getComponentRasterSourceName() {
        // try-with-resources closes the native string holder after its text has been copied into a
        // Java String, and also on the exception path.
        try (final PointerToStringHandle stringHandle = new PointerToStringHandle()) {
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_GetComponentRasterSourceName(m_algorithmHandle, new IntByReference(m_layerIndex), new IntByReference(m_componentType.value()), stringHandle.getNativeHandle()));
            final String rasterSourceName = stringHandle.getString();
            return rasterSourceName;
        }
    }

    public void setComponentFieldAndBand(int field, int band) {
        // Checks the pair against the raster file path stored in the handle before the native
        // write.
        MRRUtilities.validateFieldAndBand(AlgorithmBuilderUtilities.getRasterFilePath(m_algorithmHandle), field, band);
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetComponentFieldBand(m_algorithmHandle, new IntByReference(0), new IntByReference(m_componentType.value()), new IntByReference(field), new IntByReference(band)));
    }

    public AbstractMap.SimpleEntry<Integer, Integer> getComponentFieldAndBand() {
        final IntByReference nField = new IntByReference();
        final IntByReference nBand = new IntByReference();

        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_GetComponentFieldBand(m_algorithmHandle, new IntByReference(0), new IntByReference(m_componentType.value()), nField, nBand));
        // Returns the field as the key and the band as the value.
        return new AbstractMap.SimpleEntry<Integer, Integer>(nField.getValue(), nBand.getValue());
    }

    public void setComponentTransform(String transformName) {
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetComponentDataTransformName(m_algorithmHandle, new IntByReference(m_layerIndex), new IntByReference(m_componentType.value()), new WString(transformName)));
    }

    /**
     * Each setting goes through its with method, so description, name, enable, field and band,
     * raster source name and transform each reach the handle immediately and in this order.
     */
    public void setComponentProperties(String componentDesc, String componentName, String transformName, int fieldIndex, int bandIndex) {
        // Validation of field and band happens before the raster source name is set.
        withDescription(componentDesc).withName(componentName).withSetEnable(true).withFieldAndBand(fieldIndex, bandIndex)
                .withRasterSourceName(AlgorithmBuilderUtilities.getRasterSourceName(m_algorithmHandle)).withTransformName(transformName);
    }

}
