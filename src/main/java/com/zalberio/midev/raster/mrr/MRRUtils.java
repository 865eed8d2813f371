/*
 * Translates a generic grid style into the layer object the mrr renderer consumes.
 * convertToMRRLayer reads the style's render type and hands off to one of three builders:
 * lookup-table colour, single image band, or red/green/blue bands. Each builder finds its
 * components by type in the render style, applies the optional underview interpolation and the
 * alpha flag, and returns null if a required component is missing. The remaining helpers map style
 * enums onto MIR constants, pack colours into ABGR integers, turn colour breaks into a custom
 * colour table and build the optional hill-shade intensity component.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.components.ColorComponent;
import com.zalberio.midev.raster.mrr.components.ColorPalleteTable;
import com.zalberio.midev.raster.mrr.components.CustomColorTable;
import com.zalberio.midev.raster.mrr.components.HillShadeProperties;
import com.zalberio.midev.raster.mrr.components.IntensityComponent;
import com.zalberio.midev.raster.mrr.jna.MIR_DataColorTransformType;
import com.zalberio.midev.raster.mrr.jna.MIR_InterpolationMethod;
import com.zalberio.midev.raster.mrr.renderer.layer.IMRRLayer;
import com.zalberio.midev.raster.mrr.renderer.layer.ImageLayer;
import com.zalberio.midev.raster.mrr.renderer.layer.LUTLayer;
import com.zalberio.midev.raster.mrr.renderer.layer.RGBLayer;
import com.zalberio.midev.style.ColorBreak;
import com.zalberio.midev.style.Component;
import com.zalberio.midev.style.ComponentType;
import com.zalberio.midev.style.DataTransform;
import com.zalberio.midev.style.DataTransformType;
import com.zalberio.midev.style.HillShade;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.RenderStyle;
import com.zalberio.midev.style.UnderviewInterpolationType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class MRRUtils {
  
  public static IMRRLayer convertToMRRLayer(final IGridStyle gridStyle) {
    // Stays null for a null style, a null render style, any render type other than the three
    // handled below, or when the chosen builder finds no matching component.
    IMRRLayer mrrLayer = null;
    if (gridStyle != null && gridStyle.getRenderStyle() != null) {
      RenderStyle renderStyle = gridStyle.getRenderStyle();
      switch (renderStyle.getType()) {
        case LUTCOLOR:
          mrrLayer = createLUTLayer(renderStyle);
          break;
        case IMAGE:
          mrrLayer = createImageLayer(renderStyle);
          break;
        case RGB:
          mrrLayer = createRGBLayer(renderStyle);
          break;
        default:
          break;
      }
    }
    return mrrLayer;
  }
  
  private static IMRRLayer createLUTLayer(final RenderStyle renderStyle) {
    // Only the first component of type COLOR is used; without one, no LUT layer can be built.
    Component component = getComponent(renderStyle, ComponentType.COLOR);
    if (component == null) {
      return null;
    }

    ColorComponent colorComponent = new ColorComponent(component.getField(), component.getBand());
    colorComponent.withTransformName(component.getDataTransformName());
    String colorTable = component.getColorTable();
    if (StringUtils.isNotEmpty(colorTable)) {
      // A data transform with colour breaks, handled further down, replaces this named table on
      // the same colour component.
      colorComponent.withColorTable(new ColorPalleteTable(colorTable));
    }

    LUTLayer lutLayer = new LUTLayer(colorComponent);

    // Built from the colour component's field and band, so shading uses the same data that is
    // coloured; it is null when the style gives neither a sun-shadow nor a highlight setting.
    IntensityComponent intensityComp = createIntensityComponent(renderStyle.getHillshade(), component.getField(),
        component.getBand());

    UnderviewInterpolationType underViewInterpolation = renderStyle.getUnderviewInterpolation();
    if (underViewInterpolation != null) {
      // The same method is set on both the layer and the intensity component so shading is
      // resampled like the colours; it can be null for an interpolation type with no mapping, and
      // is then set as null.
      MIR_InterpolationMethod interpolationMethod = convertToInterpolationMethod(underViewInterpolation);
      lutLayer.setInterpolationMethod(interpolationMethod);
      if (intensityComp != null) {
        intensityComp.withUnderviewInterpolation(interpolationMethod);
      }
    }

    DataTransform dataTransform = component.getDataTransform();
    if (dataTransform != null) {
      // The transform type and name are applied even when there are no breaks; only a non-empty
      // break list produces a custom table.
      lutLayer.setDataTransform(convertToDataColorTransformType(dataTransform.getType()));
      lutLayer.setTransformName(dataTransform.getName());
      List<ColorBreak> colorBreaksList = dataTransform.getColorBreaksList();
      if (CollectionUtils.isNotEmpty(colorBreaksList)) {
        CustomColorTable customColorTable = createCustomColorTable(colorBreaksList);
        lutLayer.getColorComponent().withColorTable(customColorTable);
      }
    }

    lutLayer.setIntensity(intensityComp);
    lutLayer.setAlphaEnable(isAlphaEnabled(renderStyle.isEnableAlpha()));
    return lutLayer;
  }
  
  private static CustomColorTable createCustomColorTable(final List<ColorBreak> colorBreaksList) {
    // With n breaks the table gets n range points but n - 1 colours: for example, breaks (0, red),
    // (10, green), (20, blue) yield range points [0, 10, 20] and colours [green, blue]. The only
    // caller passes non-empty lists, so the capacity n - 1 is never negative.
    int colorBreaksListSize = colorBreaksList.size();
    List<Double> rangePointList = new ArrayList<>(colorBreaksListSize);
    List<Integer> colorList = new ArrayList<>(colorBreaksListSize - 1);
    for (int i = 0; i < colorBreaksListSize; i++) {
      ColorBreak colorBreak = colorBreaksList.get(i);
      // the first break only contributes a range point, no color
      if (i > 0) {
        colorList.add(toABGRColor(colorBreak.getColor()));
      }
      rangePointList.add(colorBreak.getValue());
    }
    return new CustomColorTable(colorList, rangePointList);
  }
  
  /**
   * This method intent to return actual color that expected by MRR API instead
   * of {@code java.awt.Color} object.
   * 
   * @param color {@code java.awt.Color} object to be converted.
   * @return color in integer representation
   */
  private static Integer toABGRColor(final Color color) {
    int r = color.getRed();
    int g = color.getGreen();
    int b = color.getBlue();
    int a = color.getAlpha();

    // Each channel is shifted into its own byte and masked. For example, Color(255, 128, 0, 200)
    // gives 0xC8000000 | 0x000000 | 0x8000 | 0xFF = 0xC80080FF, which is negative as a Java int
    // because alpha fills the top bit.
    int a32 = (a << 24) & 0xff000000;
    int b32 = (b << 16) & 0xff0000;
    int g32 = (g << 8) & 0xff00;
    int r32 = r & 0xff;

    int abgr32 = 0 | a32 | b32 | g32 | r32;
    return abgr32;
  }
  
  private static IntensityComponent createIntensityComponent(final HillShade hillShade, final int field, final int band) {
    IntensityComponent intensityComp = null;

    Boolean sunShadowEnabled = isSunShadowEnabled(hillShade);
    Boolean highLightsEnable = isHighlightEnabled(hillShade);
    // A component is created whenever either setting is present, even if both are disabled, in
    // which case it carries neither sun shadow nor highlights; each enabled effect gets default
    // HillShadeProperties.
    if (sunShadowEnabled != null || highLightsEnable != null) {
      intensityComp = new IntensityComponent(field, band);
      if (sunShadowEnabled != null && sunShadowEnabled) {
        intensityComp.withSunShadow(new HillShadeProperties());
      }

      if (highLightsEnable != null && highLightsEnable) {
        intensityComp.withHighLights(new HillShadeProperties());
      }
    }
    return intensityComp;
  }
  
  private static Boolean isSunShadowEnabled(final HillShade hillshade) {
    // Returns null rather than false when the setting is absent, so createIntensityComponent can
    // tell a missing setting from a disabled one.
    if (hillshade != null && hillshade.getSunShadow() != null) {
      return hillshade.getSunShadow().isEnable();
    }
    return null;
  }
  
  private static Boolean isHighlightEnabled(final HillShade hillshade) {
    if (hillshade != null && hillshade.getHighlight() != null) {
      return hillshade.getHighlight().isEnable();
    }
    return null;
  }

  private static IMRRLayer createRGBLayer(final RenderStyle renderStyle) {
    Component red = getComponent(renderStyle, ComponentType.RED);
    Component green = getComponent(renderStyle, ComponentType.GREEN);
    Component blue = getComponent(renderStyle, ComponentType.BLUE);

    // All three colour components must be present; a partial RGB style gives no layer.
    if (red == null || green == null || blue == null) {
      return null;
    }

    // The field comes from the red component only, while each band comes from its own component,
    // e.g. field 0 with red band 1, green band 2 and blue band 3.
    RGBLayer rgbLayer = new RGBLayer(red.getField(), red.getBand(), green.getBand(), blue.getBand());

    UnderviewInterpolationType underViewInterpolation = renderStyle.getUnderviewInterpolation();
    if (underViewInterpolation != null) {
      rgbLayer.setInterpolationMethod(convertToInterpolationMethod(underViewInterpolation));
    }
    rgbLayer.setAlphaEnable(isAlphaEnabled(renderStyle.isEnableAlpha()));

    return rgbLayer;
  }

  private static IMRRLayer createImageLayer(final RenderStyle renderStyle) {
    Component component = getComponent(renderStyle, ComponentType.IMAGE);
    if (component == null) {
      return null;
    }

    // Reads the single field and band named by the first IMAGE component.
    ImageLayer imageLayer = new ImageLayer(component.getField(), component.getBand());

    UnderviewInterpolationType underViewInterpolation = renderStyle.getUnderviewInterpolation();
    if (underViewInterpolation != null) {
      imageLayer.setInterpolationMethod(convertToInterpolationMethod(underViewInterpolation));
    }
    imageLayer.setAlphaEnable(isAlphaEnabled(renderStyle.isEnableAlpha()));

    return imageLayer;
  }

  private static MIR_InterpolationMethod convertToInterpolationMethod(final UnderviewInterpolationType underviewInterpolation) {
    // Callers check for null before calling, because switching on a null enum throws
    // NullPointerException. NONE and NEAREST both map to nearest-neighbour, and any value not
    // listed returns null.
    switch (underviewInterpolation) {
      case NONE:
        return MIR_InterpolationMethod.Interp_Nearest;
      case NEAREST:
        return MIR_InterpolationMethod.Interp_Nearest;
      case BILINEAR:
        return MIR_InterpolationMethod.Interp_Linear;
      case CUBIC_LOCAL:
        return MIR_InterpolationMethod.Interp_CubicOperator;
      case CUBIC_GLOBAL:
        return MIR_InterpolationMethod.Interp_Cubic;
      default:
        break;
    }
    return null;
  }
  
  private static MIR_DataColorTransformType convertToDataColorTransformType(final DataTransformType dataTransformType) {
    // Any type not listed returns null, which createLUTLayer passes on to the layer as it is.
    switch (dataTransformType) {
      case LINEAR:
        return MIR_DataColorTransformType.MIR_DCTTYPE_Linear;
      case LOGARITHMIC:
        return MIR_DataColorTransformType.MIR_DCTTYPE_Log;
      case HISTOGRAM_EQUALIZATION:
        return MIR_DataColorTransformType.MIR_DCTTYPE_EqualArea;
      case DIRECT_MAPPING:
        return MIR_DataColorTransformType.MIR_DCTTYPE_NBitColor;
      case CUSTOM:
        return MIR_DataColorTransformType.MIR_DCTTYPE_UserNonLinearTable;
      default:
        break;
    }
    return null;
  }
  
  private static Component getComponent(final RenderStyle renderStyle, final ComponentType component) {
    // Returns the first component in list order with the requested type, so later duplicates are
    // ignored; returns null when none matches.
    for (Component comp : renderStyle.getComponentList()) {
      if (comp.getType() == component) {
        return comp;
      }
    }
    return null;
  }
  
  /**
   * Utility method to determine whether the provided alpha optional should be
   * enabled.
   * 
   * @param enabled Optional of boolean to indicate whether the alpha should be
   *        enabled
   * @return true when enable flag is set to true or the flag is not present.
   */
  private static boolean isAlphaEnabled(final Boolean enabled) {
    if (enabled != null) {
      return enabled;
    }
    return true;
  }

}
