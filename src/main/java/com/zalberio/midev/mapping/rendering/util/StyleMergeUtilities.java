package com.zalberio.midev.mapping.rendering.util;

import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.ColorAdjustment;
import com.zalberio.midev.style.ColorAdjustmentSet;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.FillRendition;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.FontSymbol;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IBitmapSymbol;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPaint;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.IVectorSymbol;
import com.zalberio.midev.style.ImagePaint;
import com.zalberio.midev.style.Interior;
import com.zalberio.midev.style.LineStyle;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.StyleUtilities;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Color;

/**
 * A class with a collection of static utilities for working with
 * styles and their parts.
 */
public final class StyleMergeUtilities
{

  /**
   * Private constructor prevents instantiation of this class.
   */
  private StyleMergeUtilities()
  {
  }

  /**
   * Merges to styles, returns a style of the same type as the
   * source.
   * @param target the style to be merged into
   * @param source the other style to merge in
   * @return a merged style.
   */
  public static IStyle merge(IStyle target, IStyle source)
  {
    if (source == null)
    {
      // A null source leaves the target untouched and returns it as is, not a copy.
      return target;
    }

    // When there is no target, the source is copied so that later in-place merges into the result
    // never change the caller's source.
    if (target == null)
    {
      // return a copy of, for lack of anything better to use as the
      // base.
      return source.getCopy();
    }

    // most of these should be easy to break out into their
    // respective implementation, but until we know better, this
    // works.
    if (target instanceof IPointStyle && source instanceof IPointStyle)
    {
      return merge((IPointStyle)target, (IPointStyle)source);
    }
    else if (target instanceof ILineStyle && source instanceof ILineStyle)
    {
      return merge((ILineStyle)target, (ILineStyle)source);
    }
    else if (target instanceof IAreaStyle && source instanceof IAreaStyle)
    {
      return merge((IAreaStyle)target, (IAreaStyle)source);
    }
    else if (target instanceof ITextStyle && source instanceof ITextStyle)
    {
      return merge((ITextStyle)target, (ITextStyle)source);
    }
    else if (target instanceof IRasterStyle && source instanceof IRasterStyle)
    {
      return merge((IRasterStyle)target, (IRasterStyle)source);
    }
    else if (target instanceof IGridStyle && source instanceof IGridStyle)
    {
      return merge((IGridStyle)target, (IGridStyle)source);
    }
    else if (target instanceof ICompositeStyle)
    {
      // A composite target accepts a source of any kind. Checking for it after the same-type pairs
      // means two composites still reach the composite/composite overload through the next
      // dispatch.
      return merge((ICompositeStyle)target, source);
    }


    // Mismatched style types: wrap the target in a composite style and merge into that.
    ICompositeStyle composite = merge(null,target);
    // Mismatched types, such as an area style into a line style, are combined by wrapping the
    // target in a new composite. So here the result is an ICompositeStyle holding both parts, not
    // a style of the source's type.
    return merge(composite, source);
  }

  /**
   * Merges a style into a target composite style.
   * @param target the style to be merged into
   * @param source the other style to merge in
   * @return a merged style.
   */
  public static ICompositeStyle merge(ICompositeStyle target, IStyle source)
  {
    if (source == null)
    {
      return target;
    }

    // Composite must be tested first so that a composite source is merged part by part rather than
    // treated as a single part.
    if (source instanceof ICompositeStyle)
    {
      return merge(target, (ICompositeStyle)source);
    }
    else if (source instanceof IPointStyle)
    {
      return merge(target, (IPointStyle)source);
    }
    else if (source instanceof ILineStyle)
    {
      return merge(target, (ILineStyle)source);
    }
    else if (source instanceof IAreaStyle)
    {
      return merge(target, (IAreaStyle)source);
    }
    else if (source instanceof ITextStyle)
    {
      return merge(target, (ITextStyle)source);
    }
    else if (source instanceof IRasterStyle)
    {
      return merge(target, (IRasterStyle)source);
    }
    else if (source instanceof IGridStyle)
    {
      return merge(target, (IGridStyle)source);
    }
    else
    {
      // Only the six known style kinds and composites are accepted. Any other IStyle
      // implementation fails here rather than being silently dropped.
      throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[]{"source", source});
    }

  }

  /**
   * Merges the source composite style into the target. If the target
   * is null, will make a copy of the source.
   * @param target the target composite style (may be null)
   * @param source the other composite style
   * @return a merged style
   */
  public static ICompositeStyle merge(ICompositeStyle target, ICompositeStyle source)
  {
    if (source == null)
    {
      return target;
    }
    else if (target == null)
    {
      return source.getCopy();
    }

    // Each part is merged in turn into the same target. A null part in the source is skipped by
    // the per-part overloads, so the target's existing part survives.
    target = merge(target, source.getPointStyle());
    target = merge(target, source.getLineStyle());
    target = merge(target, source.getAreaStyle());
    target = merge(target, source.getTextStyle());
    target = merge(target, source.getRasterStyle());
    target = merge(target, source.getGridStyle());

    return target;
  }


  /**
   * Merges a IPointStyle into a target composite style. If
   * the target or source are null, returns target or source copy
   * respectively.
   * @param target
   * @param source
   */
  public static ICompositeStyle merge(ICompositeStyle target, IPointStyle source)
  {
    if (source == null)
    {
      return target;
    }

    if (target == null)
    {
      // A missing composite is created here so that a single part can be attached. The returned
      // object is then a new style, not the caller's.
      target = new CompositeStyle();
    }

    // The target's existing point part, possibly null, is merged with the source. The result
    // replaces that part, because the part merge may return a copy rather than the same object.
    target.setPointStyle(merge(target.getPointStyle(), source));

    return target;
  }

  /**
   * Merges a ILineStyle into a target composite style. If
   * the target or source are null, returns target or source copy
   * respectively.
   * @param  target
   * @param  source
   * @return composite merged style
   */
  public static ICompositeStyle merge(ICompositeStyle target, ILineStyle source)
  {
    if (source == null)
    {
      return target;
    }

    if (target == null)
    {
      target = new CompositeStyle();
    }

    target.setLineStyle(merge(target.getLineStyle(), source));

    return target;
  }

  /**
   * Merges a IAreaStyle into a target composite style. If
   * the target or source are null, returns target or source copy
   * respectively.
   * @param target
   * @param source
   * @return
   */
  public static ICompositeStyle merge(ICompositeStyle target, IAreaStyle source)
  {
    if (source == null)
    {
      return target;
    }

    if (target == null)
    {
      target = new CompositeStyle();
    }

    target.setAreaStyle(merge(target.getAreaStyle(), source));

    return target;
  }

  /**
   * Merges a ITextStyle into a target composite style. If
   * the target or source are null, returns target or source copy
   * respectively.
   * @param target
   * @param source
   * @return
   */
  public static ICompositeStyle merge(ICompositeStyle target, ITextStyle source)
  {
    if (source == null)
    {
      return target;
    }

    if (target == null)
    {
      target = new CompositeStyle();
    }

    target.setTextStyle(merge(target.getTextStyle(), source));

    return target;
  }

  /**
   * Merges a IRasterStyle into a target composite style. If
   * the target or source are null, returns target or source copy
   * respectively.
   * @param  target
   * @param  source
   * @return
   */
  public static ICompositeStyle merge(ICompositeStyle target, IRasterStyle source)
  {
    if (source == null)
    {
      return target;
    }

    if (target == null)
    {
      target = new CompositeStyle();
    }

    target.setRasterStyle(merge(target.getRasterStyle(),source));

    return target;
  }

  /**
   * Merges a IGridStyle into a target composite style. If
   * the target or source are null, returns target or source copy
   * respectively.
   * @param target
   * @param source
   * @return
   */
  public static ICompositeStyle merge(ICompositeStyle target, IGridStyle source)
  {
    if (source == null)
    {
      return target;
    }

    if (target == null)
    {
      target = new CompositeStyle();
    }

    target.setGridStyle(merge(target.getGridStyle(),source));

    return target;
  }

  /**
   * Merges to IPointStyles into one, the resultant IPointStyle will
   * be the same size as the source IPointStyle.
   * @param target a non-null IPointStyle into which the source will be merged
   * @param source a non-null IPointStyle containing the changes to target
   * @return a merged point style
   */
  public static IPointStyle merge(IPointStyle target, IPointStyle source)
  {
    if (source == null)
    {
      return target;
    }

    // If either of these styles is the default style, take a copy of the source
    if ((target == null) || (target == IPointStyle.NONE) || (source == IPointStyle.NONE))
    {
      return source.getCopy();
    }

    // proceed by merging the symbol lists. This does not attempt to correctly
    // merge styles with different drawmodes.

    // first merge the individual symbols in the list.
    int targetSize = target.size();
    int srcSize = source.size();
    for (int index = 0; index < srcSize; index++)
    {
      if (index < targetSize)
      {
        target.set(index, merge(target.get(index), source.get(index)));
      }
      else
      {
        // Appended symbols are copies, so the target never shares a symbol object with the source.
        target.add(source.get(index).getCopy());
      }
    }

    // chop off any leftovers.
    while ((targetSize = target.size()) > srcSize)
    {
      target.remove(targetSize - 1);
    }

    // Point-level properties override only when the source defines them. A null leaves the
    // target's value in place.
    if (source.getRotation() != null) {
      target.setRotation(source.getRotation());
    }

    if (source.getXOffset() != null) {
      target.setXOffset(source.getXOffset());
    }

    if (source.getYOffset() != null) {
      target.setYOffset(source.getYOffset());
    }

    if (source.getBackground() != null) {
      target.setBackground(source.getBackground());
    }

    return target;
  }

  /**
   * Merges to ILineStyles into one, the resultant ILineStyle will
   * be the same size as the source ILineStyle.
   * @param target a non-null ILineStyle into which the source will be merged
   * @param source a non-null ILineStyle containing the changes to target
   * @return a merged line style
   */
  public static ILineStyle merge(ILineStyle target, ILineStyle source)
  {
    if (source == null)
    {
      return target;
    }

    // If either of these styles is the default style, take a copy of the source
    if ((target == null) || (target == ILineStyle.NONE) || (source == ILineStyle.NONE))
    {
      return source.getCopy();
    }

    // proceed by merging the symbol lists. This does not attempt to correctly
    // merge styles with different drawmodes.

    // first merge the individual symbols in the list.
    int targetSize = target.size();
    int srcSize = source.size();
    for (int index = 0; index < srcSize; index++)
    {
      if (index < targetSize)
      {
        target.set(index, merge(target.get(index), source.get(index)));
      }
      else
      {
        target.add(source.get(index).getCopy());
      }
    }

    // chop off any leftovers.
    while ((targetSize = target.size()) > srcSize)
    {
      target.remove(targetSize - 1);
    }

    if (source.getDrawMode() != null)
    {
      target.setDrawMode(source.getDrawMode());
    }

    // Unlike the other line properties, the pattern is always taken from the source, including
    // when it is null. A source without a pattern therefore clears the target's pattern.
    target.setPattern(source.getPattern());

    if (source.getWidth() != null)
    {
      target.setWidth(source.getWidth());
    }

    if (source.getColor() != null)
    {
      target.setColor(source.getColor());
    }
    return target;
  }

  /**
   * Merges to ILineRenditions into one, one rendition set's values
   * overriding the other. The calling method must ensure that the
   * target and source represent the same symbol index in their
   * parent styles.
   * @param target a non-null ILineRendition into which the source will be merged
   * @param source a ILineRendition containing the rendition to merged
   * @return a merged LineRendition
   */
  public static ILineRendition merge(ILineRendition target, ILineRendition source)
  {
    // Renditions are merged field by field. The caller must pair renditions at the same index,
    // since nothing here checks that they correspond.
    if (source == null)
    {
      return target;
    }

    // If either of these is the default, take a copy of the source;
    // otherwise stick the source values into the target.
    if ((target == null) || (target == ILineRendition.NONE) || (source == ILineRendition.NONE))
    {
      return source.getCopy();
    }

    if (source.getDash() != null)
    {
      target.setDash(source.getDash());
    }
    if (source.getLineCap() != null)
    {
      target.setLineCap(source.getLineCap());
    }
    if (source.getLineJoin() != null)
    {
      target.setLineJoin(source.getLineJoin());
    }
    if (source.getMarkerPlacement() != null)
    {
      // The marker placement is copied rather than shared, so later changes to the target's
      // placement do not reach the source.
      target.setMarkerPlacement(source.getMarkerPlacement().getCopy());
    }
    if (source.getMiterLimit() != null)
    {
      target.setMiterLimit(source.getMiterLimit());
    }
    if (source.getOffset() != null)
    {
      target.setOffset(source.getOffset());
    }
    if (source.getOpacity() != null)
    {
      target.setOpacity(source.getOpacity());
    }
    // The stroke may be either an IPaint or an AWT Color. The two casts pick the matching setter
    // overload. Any other non-null type throws rather than being ignored.
    Object srcStroke = source.getStroke();
    if (srcStroke != null)
    {
      if (srcStroke instanceof IPaint)
      {
        target.setStroke((IPaint) srcStroke);
      }
      else if (srcStroke instanceof Color)
      {
        target.setStroke((Color) srcStroke);
      }
      else
      {
        throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[]{"srcStroke", srcStroke});
      }
    }
    if (source.getWidth() != null)
    {
      target.setWidth(source.getWidth());
    }

    return target;
  }


  /**
   * Merges to IAreaStyles into one, the resultant IAreaStyle will
   * take properties defined in the source styles
   * @param target a non-null IAreaStyle into which the source will be merged
   * @param source a non-null IAreaStyle containing the changes to target
   * @return a merged area style
   */
  public static IAreaStyle merge(IAreaStyle target, IAreaStyle source)
  {
    if (source == null)
    {
      return target;
    }

    // There are no size or order concerns here. Border and interior are each merged independently,
    // and each result replaces the target's part.
    if ((target == null) || (target == IAreaStyle.NONE) || (source == IAreaStyle.NONE))
    {
      return source.getCopy();
    }
    target.setBorder(merge(target.getBorder(), source.getBorder()));
    target.setInterior(merge(target.getInterior(), source.getInterior()));

    return target;
  }

  /**
   * Merges to IInteriors into one, the resultant IInterior will
   * take properties defined in the source styles.
   * @param target a non-null IInterior into which the source will be merged
   * @param source a non-null IInterior containing the changes to target
   * @return a merged IInterior.
   */
  public static IInterior merge(IInterior target, IInterior source)
  {
    if (source == null)
    {
      return target;
    }

    if ((target == null) || (target == IInterior.NONE) || (source == IInterior.NONE))
    {
      return source.getCopy();
    }

    // An empty source interior is replaced with the result of StyleUtilities.updateInterior before
    // its size is read. The renditions merged below therefore come from that updated interior.
    if (source.isEmpty())
    {
      source = StyleUtilities.updateInterior(source);
    }

    // Fill renditions follow the same index-wise rule as symbols: overlap merged, extras appended
    // as copies, and the target trimmed to the source size.
    int targetSize = target.size();
    int srcSize = source.size();
    // then merge the individual symbols in the list.
    for (int index = 0; index < srcSize; index++)
    {
      if (index < targetSize)
      {
        target.set(index, merge(target.get(index), source.get(index)));
      }
      else
      {
        target.add(source.get(index).getCopy());
      }
    }
    // chop off any leftovers.
    while ((targetSize = target.size()) > srcSize)
    {
      target.remove(targetSize - 1);
    }

    if (source.getPattern() != null)
    {
      target.setPattern(source.getPattern());
    }

    if (source.getForeground() != null)
    {
      target.setForeground(source.getForeground());
    }

    if (source.getBackground() != null)
    {
      target.setBackground(source.getBackground());
    }

    // isBackgroundTransparent returns a Boolean, so null means unset. Only an explicit true or
    // false in the source overrides the target.
    if (source.isBackgroundTransparent() != null)
    {
      target.setBackgroundTransparent(source.isBackgroundTransparent());
    }

    return target;
  }

  /**
   * Merges to IFillRenditions into one, the resultant IFillRendition will
   * take properties defined in the source renditions.
   * @param target a non-null IFillRendition into which the source will be merged
   * @param source a non-null IFillRendition containing the changes to target
   * @return a merged IFillRendition
   */
  public static IFillRendition merge(IFillRendition target, IFillRendition source)
  {
    if (source == null)
    {
      return target;
    }

    if ((target == null) || (target == IFillRendition.NONE) || (source == IFillRendition.NONE))
    {
      return source.getCopy();
    }

    // The fill may be an IPaint or a Color. Any other non-null type throws.
    Object srcFill = source.getFill();
    if (srcFill != null)
    {
      if (srcFill instanceof IPaint)
      {
        target.setFill((IPaint) srcFill);
      }
      else if (srcFill instanceof Color)
      {
        target.setFill((Color) srcFill);
      }
      else
      {
        throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[]{"srcFill", srcFill});
      }
    }

    if (source.getOpacity() != null)
    {
      target.setOpacity(source.getOpacity());
    }

    return target;
  }

  /**
   * Merges to ITextStyles into one, the resultant ITextStyle will
   * take properties defined in the source styles
   * @param target a non-null ITextStyle into which the source will be merged
   * @param source a non-null ITextStyle containing the changes to target
   * @return a merged text style
   */
  public static ITextStyle merge(ITextStyle target, ITextStyle source)
  {
    if (source == null)
    {
      return target;
    }

    if ((target == null) || (target == ITextStyle.NONE) || (source == ITextStyle.NONE))
    {
      return source.getCopy();
    }

    if (source.getBackground() != null)
    {
      target.setBackground(source.getBackground());
    }

    // The font is merged even when the source has none. In that case the IFont overload returns
    // the target's font unchanged.
    target.setFont(merge(target.getFont(), source.getFont()));

    return target;
  }

  /**
   * Merges two IRasterStyles. Returns the IRasterStyle that is merged.
   *
   * @param target is the IRasterStyle to be merged into.
   * @param source is the IRasterStyle to be merged from.
   * @return a merged IRasterStyle.
   */
  private static IRasterStyle merge(IRasterStyle target, IRasterStyle source)
  {
    // Raster and grid merges have no NONE check. A null target is the only case that yields a copy
    // of the source.
    if (source == null)
    {
      return target;
    }

    if (target == null) {
      return source.getCopy();
    }

    if (source.getRenderGrayscale() != null)
    {
      target.setRenderGrayscale(source.getRenderGrayscale());
    }

    if (source.getBrightness() != null)
    {
      target.setBrightness(source.getBrightness());
    }

    if (source.getContrast() != null)
    {
      target.setContrast(source.getContrast());
    }

    if (source.getOpacity() != null)
    {
      target.setOpacity(source.getOpacity());
    }

    if(source.isTransparentColorEnabled() != null)
    {
      target.setTransparentColorEnabled(source.isTransparentColorEnabled());
    }

    if(source.getTransparentColor() != null)
    {
      target.setTransparentColor(source.getTransparentColor());
    }

    return target;
  }

  /**
   * Merges two IGridStyles. Returns the IGridStyle that is merged.
   *
   * @param target is the IGridStyle to be merged into.
   * @param source is the IGridStyle to be merged from.
   * @return a merged IGridStyle.
   */
  private static IGridStyle merge(IGridStyle target, IGridStyle source)
  {
    if (source == null)
    {
      return target;
    }

    if(target == null)
    {
      return source.getCopy();
    }

    if(source.getGrayscale() != null)
    {
      target.setGrayscale(source.getGrayscale());
    }

    if(source.getBrightness() != null)
    {
      target.setBrightness(source.getBrightness());
    }

    if(source.getContrast() != null)
    {
      target.setContrast(source.getContrast());
    }

    if(source.getOpacity() != null)
    {
      target.setOpacity(source.getOpacity());
    }

    if(source.isNullTransparent() != null)
    {
      target.setNullTransparent(source.isNullTransparent());
    }

    if(source.getInflectionList() != null)
    {
      // The inflection list is assigned, not copied, so target and source share the same list
      // object afterwards.
      target.setInflectionList(source.getInflectionList());
    }

    if(source.getNullColor() != null)
    {
      target.setNullColor(source.getNullColor());
    }

    if(source.isShowHillshade() != null)
    {
      target.setShowHillshade(source.isShowHillshade());
    }

    return target;
  }

  /**
   * Merges to ISymbols into one. Symbols of different kinds are not
   * merged; a copy of the source is returned instead.
   * @param target a non-null ISymbol into which the source will be merged
   * @param source a non-null ISymbol containing the changes to target
   * @return a merged symbol
   */
  public static ISymbol merge(ISymbol target, ISymbol source)
  {
    if (source == null)
    {
      return target;
    }

    // Only symbols of the same kind are merged field by field.
    if ((target instanceof IBitmapSymbol) && (source instanceof IBitmapSymbol))
    {
      return merge((IBitmapSymbol) target, (IBitmapSymbol) source);
    }
    else if ((target instanceof IVectorSymbol) && (source instanceof IVectorSymbol))
    {
      return merge((IVectorSymbol) target, (IVectorSymbol) source);
    }
    else if ((target instanceof IFontSymbol) && (source instanceof IFontSymbol))
    {
      return merge((IFontSymbol) target, (IFontSymbol) source);
    }
    else
    {
      // Symbols of different kinds, or an unrecognised kind, give a copy of the source. The target
      // symbol is discarded rather than converted.
      return source.getCopy();
    }
  }

  /**
   * Merges two Bitmap Symbols.
   * @param target is the IBitmapSymbol to be merged.
   * @param source is the IBitmapSymbol to be merged from.
   * @return a merged IBitmapSymbol.
   */
  public static IBitmapSymbol merge(IBitmapSymbol target, IBitmapSymbol source)
  {
    if (source == null)
    {
      return target;
    }

    // If either of these symbols is the default symbol, take a copy of the source
    if ((target == null) || (target == IBitmapSymbol.NONE) || (source == IBitmapSymbol.NONE))
    {
      return source.getCopy();
    }

    if (source.getColorAdjustments() != null)
    {
      // Colour adjustments are copied so that the two symbols do not share one adjustment set.
      target.setColorAdjustments(source.getColorAdjustments().getCopy());
    }
    if (source.getHeight() != null)
    {
      target.setHeight(source.getHeight());
    }
    if (source.getUnit() != null)
    {
      target.setUnit(source.getUnit());
    }
    if (source.getRotation() != null)
    {
      target.setRotation(source.getRotation());
    }
    if (source.getXOffset() != null)
    {
      target.setXOffset(source.getXOffset());
    }
    if (source.getYOffset() != null)
    {
      target.setYOffset(source.getYOffset());
    }
    if (source.getURI() != null)
    {
      target.setURI(source.getURI());
    }

    return target;
  }

  /**
   * Merges two Vector Symbols.
   * @param target is the IVectorSymbol to be merged into.
   * @param source is the IVectorSymbol to be merged from.
   * @return a merged IVectorSymbol.
   */
  public static IVectorSymbol merge(IVectorSymbol target, IVectorSymbol source)
  {
    if (source == null)
    {
      return target;
    }

    // If either of these is the default, take a copy of the source
    if ((target == null) || (target == IVectorSymbol.NONE) || (source == IVectorSymbol.NONE))
    {
      return source.getCopy();
    }

    if (source.getShape() != null)
    {
      target.setShape(source.getShape());
    }
    if (source.getSize() != null)
    {
      target.setSize(source.getSize());
    }
    if (source.getRotation() != null)
    {
      target.setRotation(source.getRotation());
    }
    if (source.getXOffset() != null)
    {
      target.setXOffset(source.getXOffset());
    }
    if (source.getYOffset() != null)
    {
      target.setYOffset(source.getYOffset());
    }
    // The symbol's own area style is merged with the area-style rules, including the NONE handling
    // and the border and interior merge.
    target.setAreaStyle(merge(target.getAreaStyle(), source.getAreaStyle()));

    return target;
  }

  /**
   * Merges to Font Symbols.
   * @param target the IFontSymbol to be merged into.
   * @param source the IFontSymbol to be merged from.
   * @return a merged IFontSymbol
   */
  public static IFontSymbol merge(IFontSymbol target, IFontSymbol source)
  {
    if (source == null)
    {
      return target;
    }

    // If either of these is the default, take a copy of the source
    if ((target == null) || (target == IFontSymbol.NONE) || (source == IFontSymbol.NONE))
    {
      return source.getCopy();
    }

    if (source.getChars() != null)
    {
      target.setChars(source.getChars());
    }
    if (source.getRotation() != null)
    {
      target.setRotation(source.getRotation());
    }
    if (source.getXOffset() != null)
    {
      target.setXOffset(source.getXOffset());
    }
    if (source.getYOffset() != null)
    {
      target.setYOffset(source.getYOffset());
    }

    target.setFont(merge(target.getFont(), source.getFont()));
    return target;
  }

  /**
   * Merges two fonts, the target getting the values from the source.
   *
   * @param target a non-null IFont into which source defined values will be added
   * @param source a non-null IFont from which new values will be taken
   * @return a merged IFont
   */
  public static IFont merge(IFont target, IFont source)
  {
    // Every font property overrides only when the source defines it. A font with all fields null
    // leaves the target unchanged.
    if (source == null)
    {
      return target;
    }
    if (target == null)
    {
      return source.getCopy();
    }

    if (source.isExpanded() != null)
    {
      target.setExpanded(source.isExpanded());
    }
    if (source.getFamily() != null)
    {
      target.setFamily(source.getFamily());
    }
    if (source.getFontFaceStyle() != null)
    {
      target.setFontFaceStyle(source.getFontFaceStyle());
    }
    if (source.getFontWeight() != null)
    {
      target.setFontWeight(source.getFontWeight());
    }
    if (source.hasShadow() != null)
    {
      target.setShadow(source.hasShadow());
    }
    if (source.getSize() != null)
    {
      target.setSize(source.getSize());
    }
    // Paint and effect paint each accept an IPaint or a Color, and any other non-null type throws,
    // as with line strokes.
    Object srcPaint = source.getPaint();
    if (srcPaint != null)
    {
      if (srcPaint instanceof IPaint)
      {
        target.setPaint((IPaint) srcPaint);
      }
      else if (srcPaint instanceof Color)
      {
        target.setPaint((Color) srcPaint);
      }
      else
      {
        throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[]{"srcPaint", srcPaint});
      }
    }


    if (source.getOpacity() != null)
    {
      target.setOpacity(source.getOpacity());
    }
    if (source.getTextCase() != null)
    {
      target.setTextCase(source.getTextCase());
    }
    if (source.getTextDecoration() != null)
    {
      target.setTextDecoration(source.getTextDecoration());
    }
    if (source.getTextEffect() != null)
    {
      target.setTextEffect(source.getTextEffect());
    }

    Object srcEffect = source.getEffectPaint();
    if (srcEffect != null)
    {
      if (srcEffect instanceof IPaint)
      {
        target.setEffectPaint((IPaint) srcEffect);
      }
      else if (srcEffect instanceof Color)
      {
        target.setEffectPaint((Color) srcEffect);
      }
      else
      {
        throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[]{"srcEffect", srcEffect});
      }
    }

    if (source.getEffectOpacity() != null)
    {
      target.setEffectOpacity(source.getEffectOpacity());
    }

    return target;
  }

  /**
   * Applies a thematic modifier rendition (ApplyStylePart) to the specified style.
   * @param applyStylePart   A section of the specified style to modify based on the specified rendition.
   * @param themeStyle       The style to apply to one or more parts of the specified style.
   * @param featureStyle  The style to modify.
   * @return                 The specified style with specified modifications and rendition values.
   */
  public static IStyle applyThemeModifierPart(ApplyStylePart applyStylePart, IStyle themeStyle,
                                              ICompositeStyle featureStyle)
  {
    // TODO: this won't do the right thing with themed styles that are not composite styles.

    if (themeStyle == null)
    {
      // Without a theme style the feature is returned as a copy, so callers may modify the result
      // without affecting the feature.
      return featureStyle.getCopy();
    }

    if (applyStylePart == ApplyStylePart.ALL)
    {
      // With ALL the theme style itself is returned, not a copy. The feature style plays no part.
      return themeStyle;
    }
    /*
     *  Create a new composite style which will contain the
     *  specified style with the appropriate rendition
     *  set values changed.
     */
    else if (themeStyle instanceof ICompositeStyle )
    {
      // A new composite is built so that neither the theme style nor the feature style is changed.
      // Point and text parts are derived from the theme alone, while line and area parts are
      // applied onto the feature's parts.
      ICompositeStyle compositeStyle = new CompositeStyle();
      compositeStyle.setPointStyle(applyThemeModifierPart(applyStylePart, ((ICompositeStyle) themeStyle).getPointStyle()));
      compositeStyle.setLineStyle(applyThemeModifierPart(applyStylePart, ((ICompositeStyle) themeStyle).getLineStyle(), featureStyle.getLineStyle()));
      compositeStyle.setAreaStyle(applyThemeModifierPart(applyStylePart, ((ICompositeStyle) themeStyle).getAreaStyle(), featureStyle.getAreaStyle()));
      compositeStyle.setTextStyle(applyThemeModifierPart(applyStylePart, ((ICompositeStyle) themeStyle).getTextStyle()));
      // Grid and raster parts are taken directly from the theme with no part filtering.
      compositeStyle.setGridStyle(((ICompositeStyle) themeStyle).getGridStyle());
      compositeStyle.setRasterStyle(((ICompositeStyle) themeStyle).getRasterStyle());

      return compositeStyle;
    }
    else if (themeStyle instanceof IPointStyle)
    {
      return applyThemeModifierPart(applyStylePart, (IPointStyle) themeStyle);
    }
    else if (themeStyle instanceof ILineStyle)
    {
      return applyThemeModifierPart(applyStylePart, (ILineStyle) themeStyle, featureStyle.getLineStyle());
    }
    else if (themeStyle instanceof IAreaStyle)
    {
      return applyThemeModifierPart(applyStylePart, (IAreaStyle) themeStyle, featureStyle.getAreaStyle());
    }
    else if (themeStyle instanceof ITextStyle)
    {
      return applyThemeModifierPart(applyStylePart, (ITextStyle) themeStyle);
    }
    else
    {
      // Theme styles of any other kind are returned unchanged.
      return themeStyle;
    }
  }

  /**
   * Applies a thematic modifier rendition (ApplyStylePart) to the specified style.
   * @param applyStylePart   A section of the specified style to modify based on the specified rendition.
   * @param themeStyle       The style to apply to one or more parts of the specified style.
   * @return The specified style with specified modifications and rendition values.
   */
  public static IPointStyle applyThemeModifierPart(ApplyStylePart applyStylePart, IPointStyle themeStyle)
  {
    if (themeStyle == null)
    {
      return null;
    }
    if (applyStylePart == ApplyStylePart.ALL)
    {
      return themeStyle;
    }

    // Create a new point style holding the theme's symbols, with each
    // font symbol replaced by a new one carrying only the applied part
    IPointStyle pointStyle = new PointStyle();
    for (ISymbol symbol : themeStyle)
    {
      if (symbol instanceof IFontSymbol)
      {
        FontSymbol fontSymbol = new FontSymbol();
        IFont font = new FontImpl();
        fontSymbol.setFont(font);
        // The switch has no default. For any part other than COLOR or SIZE, the new font symbol
        // carries an empty font.
        switch (applyStylePart)
        {
          case COLOR:
            Object srcPaint = ((IFontSymbol)symbol).getFont().getPaint();
            // A paint that is neither an IPaint nor a Color leaves the new font without paint.
            if (srcPaint instanceof IPaint)
            {
              font.setPaint((IPaint) srcPaint);
            }
            else if (srcPaint instanceof Color)
            {
              font.setPaint((Color) srcPaint);
            }
            break;
          case SIZE:
            font.setSize(((IFontSymbol)symbol).getFont().getSize());
            break;
        }
        symbol = fontSymbol;
      }
      pointStyle.add(symbol);
    }
    return pointStyle;
  }

  /**
   * Applies a thematic modifier rendition (ApplyStylePart) to the specified style.
   * @param applyStylePart A section of the specified style to modify based on the specified rendition.
   * @param themeStyle     The style to apply to one or more parts of the specified style.
   * @param featureStyle   The style to modify.
   * @return The specified style with specified modifications and rendition values.
   */

  public static ILineStyle applyThemeModifierPart(ApplyStylePart applyStylePart,
                                                  ILineStyle themeStyle, ILineStyle featureStyle)
  {
    // With ALL the theme style is returned as is, even when the feature style is null.
    if (applyStylePart == ApplyStylePart.ALL)
    {
      return themeStyle;
    }

    if (themeStyle != null && featureStyle != null)
    {
      // make a copy of the featureStyle
      LineStyle lineStyle = (LineStyle) featureStyle.getCopy();
      // Only the renditions already present in the feature's style are updated;
      // none are ever added to it.

      int count = lineStyle.size();
      int index = 0;

      // Only COLOR and SIZE alter the copy. Any other part returns an unmodified copy of the
      // feature style.
      switch (applyStylePart)
      {
        case COLOR:
          // update the parent color first
          lineStyle.setColor(themeStyle.getColor());
          // update each ILineRendition
          for (ILineRendition themeLineRendition : themeStyle)
          {
            // Theme renditions are paired with feature renditions by index. For example, with a
            // feature of 2 and a theme of 3, the third theme rendition stops the loop and the
            // 2-rendition copy is returned.
            if (index < count)
            {
              ILineRendition featureLineRendition = lineStyle.get(index);
              Object themeStroke = themeLineRendition.getStroke();
              // A stroke that is neither an IPaint nor a Color leaves that feature rendition's
              // stroke unchanged.
              if (themeStroke instanceof IPaint)
              {
                featureLineRendition.setStroke((IPaint)themeStroke);
              }
              else if (themeStroke instanceof Color)
              {
                featureLineRendition.setStroke((Color)themeStroke);
              }
              index++;
            }
            else
            {
              // we don't want to add to the feature rendering or
              // style that may contain hard-coded settings
              return lineStyle;
            }
          }
          break;
        case SIZE:
          // update parent width first
          lineStyle.setWidth(themeStyle.getWidth());
          // update each ILineRendition
          for (ILineRendition themeLineRendition : themeStyle)
          {
            if (index < count)
            {
              ILineRendition lineRendition = lineStyle.get(index);
              lineRendition.setWidth(themeLineRendition.getWidth());
              index++;
            }
            else
            {
              return lineStyle;
            }
          }
          break;
      } // end of case
      return lineStyle;
    }
    // When either style is null for a part other than ALL, there is nothing to apply to and null
    // is returned.
    return null;
  }

  /**
   * Applies a thematic modifier rendition (ApplyStylePart) to the specified style.
   * @param applyStylePart   A section of the specified style to modify based on the specified rendition.
   * @param themeStyle    The style to apply to one or more parts of the specified style.
   * @param featureStyle  The style to modify.
   * @return              The specified style with specified modifications and rendition values.
   */
  private static IAreaStyle applyThemeModifierPart(ApplyStylePart applyStylePart, IAreaStyle themeStyle, IAreaStyle featureStyle)
  {
    if (applyStylePart == ApplyStylePart.ALL)
    {
      return themeStyle;
    }

    if (themeStyle != null && featureStyle != null)
    {
      // The copy must be an AreaStyle. Only the interior is rebuilt, and the border comes from the
      // feature unchanged.
      AreaStyle areaStyle = (AreaStyle) featureStyle.getCopy();

      // Only COLOR changes the copy. SIZE and other parts return the feature's area style copied
      // unchanged.
      switch (applyStylePart)
      {
        case COLOR:
          // clear the old interior and add new interiors from
          // the thematic style.

          IInterior featureStyleInterior = areaStyle.getInterior();
          IInterior themeStyleInterior = themeStyle.getInterior();

          // A new interior replaces the feature's. It holds at most as many renditions as the
          // feature had and no more than the theme provides. For example, a feature of 3 and a
          // theme of 2 gives 2 fills.
          IInterior interior = new Interior();

          int index = 0;
          int count = featureStyleInterior.size();

          for (IFillRendition themeFillRendition : themeStyleInterior)
          {
            if (index < count)
            {
              // The interior's foreground is the fallback colour. A rendition whose own fill
              // colour can be determined overrides it.
              Color themeColor = themeStyleInterior.getForeground();
              Color fillColor = getFillColor(themeFillRendition);

              if (fillColor != null)
              {
                themeColor = fillColor;
              }

              IFillRendition fillRendition = featureStyleInterior.get(index);
              Object paint = fillRendition.getFill();
              IFillRendition fill = new FillRendition();

              // Image fills keep their image URI and are recoloured through the non-white
              // adjustment. Plain colour fills become the theme colour.
              if (paint instanceof ImagePaint)
              {
                ImagePaint imgPaint = (ImagePaint) paint;
                ColorAdjustmentSet colorAdjustmentSet = imgPaint.getColorAdjustmentSet();
                // replace all non-white color values with the specified theme color
                colorAdjustmentSet.setNonWhite(themeColor);
                paint = new ImagePaint(imgPaint.getURI(), colorAdjustmentSet);
                fill.setFill((IPaint) paint);
              }
              else if (paint instanceof Color)
              {
                fill.setFill(themeColor);
              }

              // The feature rendition's opacity is kept, whatever the theme says. A fill that is
              // neither an image nor a colour is added with opacity only.
              fill.setOpacity(fillRendition.getOpacity());
              interior.add(fill);
              index++;
            }
            else
            {
              break;
            }
          }
          areaStyle.setInterior(interior);
          break;
      }
      return areaStyle;
    }
    return null;
  }

  /**
   * Returns the color of a fill rendition: the non-white adjustment color of an
   * image paint, or the fill itself if it is a color.
   * @param fillRendition the fill rendition to inspect
   * @return the fill color, or null if none can be determined
   */
  public static Color getFillColor(IFillRendition fillRendition)
  {
    // The fill comes from CanvasSupport.getFill rather than directly from the rendition's own
    // getFill.
    Object fill = CanvasSupport.getFill(fillRendition);
    if (fill instanceof ImagePaint)
    {
      ImagePaint imgPaint = (ImagePaint)fill;
      ColorAdjustmentSet colorAdjustmentSet = imgPaint.getColorAdjustmentSet();
      if (colorAdjustmentSet != null)
      {
        ColorAdjustment colorAdjustment = colorAdjustmentSet.getNonWhiteAdjustment();
        if (colorAdjustment != null)
        {
          // For an image paint, the colour is the destination of its non-white adjustment.
          return colorAdjustment.getDestinationColor();
        }
      }
    }
    // An image paint without that adjustment is not a Color, so it falls through to null.
    if (fill instanceof Color)
    {
      return (Color)fill;
    }
    return null;
  }

  /**
   * Applies a thematic modifier rendition (ApplyStylePart) to the specified style.
   * @param applyStylePart   A section of the specified style to modify based on the specified rendition.
   * @param themeStyle       The style to apply to one or more parts of the specified style.
   * @return                 The specified style with specified modifications and rendition values.
   */
  public static ITextStyle applyThemeModifierPart(ApplyStylePart applyStylePart, ITextStyle themeStyle)
  {
    if (themeStyle == null)
    {
      return null;
    }
    if (applyStylePart == ApplyStylePart.ALL)
    {
      return themeStyle;
    }

    /*
     *  Create a new text style which will contain a copy of the
     *  specified style's font with the appropriate rendition set values changed.
     */
    TextStyle textStyle = new TextStyle();
    // The font is copied so that clearing a field below does not alter the theme's own font.
    IFont font = themeStyle.getFont() != null ? themeStyle.getFont().getCopy() : null;

    // Each part keeps only its own property. COLOR keeps the paint and clears the size, while SIZE
    // keeps the size and clears the paint. Other parts keep both.
    switch (applyStylePart)
    {
      case COLOR:
        if (font != null)
        {
          font.setSize(null);
        }
        break;
      case SIZE:
        // The cast selects the IPaint setter overload for the null argument.
        if (font != null)
        {
          font.setPaint((IPaint) null);
        }
        break;
    }
    textStyle.setFont(font);
    return textStyle;
  }

}
