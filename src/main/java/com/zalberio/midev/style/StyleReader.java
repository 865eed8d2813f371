/*
 * Turns a style element tree from an XML reader into style objects. parseStyle looks at the
 * current start element in the style namespace and hands it to one parser per element kind. Each
 * parser reads its attributes first, steps into the element, reads optional children in a fixed
 * order and closes the element, so the reader ends up past it. Composite styles call back into
 * parseStyle for each child, and named references go through the caller's resource resolver. Area
 * interiors gather pattern definitions into a map keyed by id before the fill attribute is looked
 * up in it. Grid styles parse render components and data transforms separately, then link each
 * component to its transform by name.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.ColorUtilities;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.IResourceResolver;
import com.zalberio.midev.xml.read.IXmlReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * StyleReader reads a Style from an XML document.
 * 
 */
public final class StyleReader {

    /**
     * Base URI prefix that createBmpUri joins with a bitmap pattern file name.
     */
    private static final String MAPINFO_URI = "mapinfo:images/brushes/";

    /**
     * Private because the class holds only static parsers and is never meant to be instantiated.
     */
    private StyleReader() {
        super();
    }

    /**
     * Matches on the current start element's local name and the style namespace. The chosen parser
     * consumes the whole element, including its end tag. Any other element throws
     * UnsupportedOperationException naming the local name, and the reader is left on that element.
     */
    public static IStyle parseStyle(IXmlReader reader, IResourceResolver resourceResolver) {
        Object style;
        if (reader.isStartElement("NamedStyleRef", "http://www.zalberio.com/mxp")) {
            style = parseNamedStyle(reader, resourceResolver);
        } else if (reader.isStartElement("LineStyle", "http://www.zalberio.com/mxp")) {
            style = parseLineStyle(reader);
        } else if (reader.isStartElement("AreaStyle", "http://www.zalberio.com/mxp")) {
            style = parseAreaStyle(reader);
        }
        else if (reader.isStartElement("FontStyle", "http://www.zalberio.com/mxp")) {
            style = parseFontStyle(reader);
        } else if (reader.isStartElement("PointStyle", "http://www.zalberio.com/mxp")) {
            style = parsePointStyle(reader);
        } else if (reader.isStartElement("CompositeStyle", "http://www.zalberio.com/mxp")) {
            style = parseCompositeStyle(reader, resourceResolver);
        } else if (reader.isStartElement("RasterStyle", "http://www.zalberio.com/mxp")) {
            style = parseRasterStyle(reader);
        } else if (reader.isStartElement("GridStyle", "http://www.zalberio.com/mxp")) {
            style = parseGridStyle(reader);
        } else if (reader.isStartElement("MapinfoTextObjectStyle", "http://www.zalberio.com/mxp")) {
            style = parseMapinfoTextObjectStyle(reader);
        } else {
            throw new UnsupportedOperationException("Unknown style: " + reader.getLocalName());
        }
        return (IStyle) style;
    }

    /**
     * Only the font child carries data. Without a FontStyle child a default TextStyle is returned,
     * and a LineStyle child after it is skipped unread. Children are recognised only in the order
     * FontStyle, then LineStyle.
     */
    public static ITextStyle parseMapinfoTextObjectStyle(IXmlReader reader) {
        reader.readStartElement("MapinfoTextObjectStyle", "http://www.zalberio.com/mxp");
        ITextStyle textStyle;
        if (reader.isStartElement("FontStyle", "http://www.zalberio.com/mxp")) {
            textStyle = parseFontStyle(reader);
        } else {
            textStyle = new TextStyle();
        }
        if (reader.isStartElement("LineStyle", "http://www.zalberio.com/mxp")) {
            reader.skip();
        }
        reader.readEndElement();
        return textStyle;
    }

    /**
     * The resourceID attribute is captured before the start tag is consumed, while the reader
     * still sits on NamedStyleRef. The element is then read as empty, and the id is passed to the
     * resolver, whose result is cast to IStyle.
     */
    private static IStyle parseNamedStyle(IXmlReader reader, IResourceResolver resourceResolver) {

        String resourceId = reader.getAttribute("resourceID");
        reader.readStartElement("NamedStyleRef", "http://www.zalberio.com/mxp");
        reader.readEndElement();
        return (IStyle) resourceResolver.resolve(resourceId);

    }

    /**
     * Each child start element is parsed through parseStyle and stored by its interface. The
     * instanceof checks run in order, so a part implementing several interfaces lands in the first
     * slot that matches. A second part of the same kind is passed to the same setter again. A part
     * matching none of the listed interfaces is dropped with no error.
     */
    public static ICompositeStyle parseCompositeStyle(IXmlReader reader, IResourceResolver resourceResolver) {
        CompositeStyle style = new CompositeStyle();
        reader.readStartElement("CompositeStyle", "http://www.zalberio.com/mxp");
        IStyle partStyle;
        // isStartElement with no names accepts any element, so the loop runs until the reader
        // reaches the composite's end tag.
        while (reader.isStartElement()) {
            partStyle = parseStyle(reader, resourceResolver);
            if (partStyle instanceof IPointStyle) {
                style.setPointStyle((IPointStyle) partStyle);
            } else if (partStyle instanceof ILineStyle) {
                style.setLineStyle((ILineStyle) partStyle);
            } else if (partStyle instanceof IAreaStyle) {
                style.setAreaStyle((IAreaStyle) partStyle);
            } else if (partStyle instanceof ITextStyle) {
                style.setTextStyle((ITextStyle) partStyle);
            } else if (partStyle instanceof IRasterStyle) {
                style.setRasterStyle((IRasterStyle) partStyle);
            } else if (partStyle instanceof IGridStyle) {
                style.setGridStyle((IGridStyle) partStyle);
            } else if (partStyle instanceof ICompositeStyle) {
                throw new IllegalArgumentException("CompositeStyle cannot contain another CompositeStyle: "
                        + partStyle.toString());
            }
        }
        reader.readEndElement();
        return style;
    }

    /**
     * Builds one LineStyle that holds two views of the same line. A LineRendition built from the
     * presentation attributes is added on every successful parse. The pattern, width, color and
     * draw mode are set only when a Pen child is present. All attributes are read before the
     * LineStyle start tag is consumed.
     */
    public static ILineStyle parseLineStyle(IXmlReader reader) {

        // styling attributes
        String stroke = reader.getAttribute("stroke");
        String strokeOpacity = reader.getAttribute("stroke-opacity");
        String width = reader.getAttribute("width");
        String widthUnit = reader.getAttribute("width-unit");
        String miterlimit = reader.getAttribute("miterlimit");
        String linecap = reader.getAttribute("linecap");
        String linejoin = reader.getAttribute("linejoin");
        String marker = reader.getAttribute("marker-placement");
        String dashArray = reader.getAttribute("dasharray");
        String dashOffset = reader.getAttribute("dashoffset");

        // A missing stroke leaves the color null, and that null reaches both the rendition and,
        // with a Pen, the legacy color.
        Color color = null;
        if (stroke != null) {
            color = ColorUtilities.createColor(stroke);
        }
        PaperLength paperLength = null;
        if (width != null) {
            // A width without a unit falls back to the pixel unit string. So width 2 with no
            // width-unit becomes a PaperLength of 2.0 in whatever unit decodePaperUnit returns for
            // that string. With no width at all, the PaperLength stays null.
            if (widthUnit == null) {
                widthUnit = "mapinfo:imagesize pixel";
            }
            // Double.parseDouble throws NumberFormatException for non-numeric text, which aborts
            // the whole style parse.
            paperLength = new PaperLength(Double.parseDouble(width), MapInfoCodeSpace.decodePaperUnit(widthUnit));
        }
        LineStyle result = new LineStyle();

        // mxp style
        LineRendition lineRendition = new LineRendition();
        lineRendition.setWidth(paperLength);
        lineRendition.setStroke(color);
        // Opacity and miter limit are parsed as given, with no range check here.
        if (strokeOpacity != null) {
            lineRendition.setOpacity(Double.parseDouble(strokeOpacity));
        }
        if (miterlimit != null) {
            lineRendition.setMiterLimit(Double.parseDouble(miterlimit));
        }
        // Only the exact lowercase keywords are accepted. Any other value, including Round in
        // different case, throws IllegalArgumentException without a message.
        if (linecap != null) {
            if (linecap.equals("butt")) {
                lineRendition.setLineCap(ILineRendition.LineCap.BUTT);
            } else if (linecap.equals("round")) {
                lineRendition.setLineCap(ILineRendition.LineCap.ROUND);
            } else if (linecap.equals("square")) {
                lineRendition.setLineCap(ILineRendition.LineCap.SQUARE);
            } else {
                throw new IllegalArgumentException();
            }
        }
        // Same exact, case-sensitive matching as linecap, with miter, round and bevel as the only
        // accepted joins.
        if (linejoin != null) {
            if (linejoin.equals("miter")) {
                lineRendition.setLineJoin(ILineRendition.LineJoin.MITER);
            } else if (linejoin.equals("round")) {
                lineRendition.setLineJoin(ILineRendition.LineJoin.ROUND);
            } else if (linejoin.equals("bevel")) {
                lineRendition.setLineJoin(ILineRendition.LineJoin.BEVEL);
            } else {
                throw new IllegalArgumentException();
            }
        }
        // The only placement accepted is none, compared ignoring case. Any other value throws
        // IllegalArgumentException.
        if (marker != null) {
            if (!marker.equalsIgnoreCase("none")) {
                throw new IllegalArgumentException();
            }
            lineRendition.setMarkerPlacement(IMarkerPlacement.NONE);
        }

        // none in any case maps to Dash.NONE. Otherwise the array text goes to Dash.parse with
        // dashoffset, or 0 when that attribute is absent. A dashoffset with no dasharray is
        // ignored entirely.
        if (dashArray != null) {
            Dash dash = null;
            if (dashArray.equalsIgnoreCase("none")) {
                dash = Dash.NONE;
            } else {
                float offset = dashOffset != null ? Float.parseFloat(dashOffset) : 0;
                dash = Dash.parse(dashArray, offset);
            }
            lineRendition.setDash(dash);
        }

        // mifs style
        reader.readStartElement("LineStyle", "http://www.zalberio.com/mxp");
        // The Pen child's text is decoded to a pattern number. The draw mode is derived from that
        // number, and width and color reuse the values parsed from the attributes above.
        if (reader.isStartElement("Pen", "http://www.zalberio.com/mxp")) {
            String penString = reader.readElementString("Pen", "http://www.zalberio.com/mxp");
            int pattern = MapInfoCodeSpace.decodePen(penString);
            result.setPattern(pattern);
            result.setWidth(paperLength);
            result.setColor(color);
            result.setDrawMode(SimpleStyleFactory.getPenDrawMode(pattern));
        }

        // Ensuring that LineStyle MXP representation is set.
        result.add(lineRendition);

        // Closes LineStyle. This also ends the border child when called from parseAreaStyle, which
        // then continues with Interior.
        reader.readEndElement();
        return (ILineStyle) result;
    }

    /**
     * Both children are optional and recognised only in the order LineStyle, then Interior. Each
     * child that is present is consumed by its own parser. An AreaStyle with neither child yields
     * an AreaStyle with no border and no interior set.
     */
    public static IAreaStyle parseAreaStyle(IXmlReader reader) {
        reader.readStartElement("AreaStyle", "http://www.zalberio.com/mxp");
        AreaStyle result = new AreaStyle();
        if (reader.isStartElement("LineStyle", "http://www.zalberio.com/mxp")) {
            ILineStyle lineStyle = parseLineStyle(reader);
            result.setBorder(lineStyle);
        }
        if (reader.isStartElement("Interior", "http://www.zalberio.com/mxp")) {
            IInterior interior = parseInterior(reader);
            result.setInterior(interior);
        }

        reader.readEndElement();
        return (IAreaStyle) result;
    }

    /**
     * At most one symbol is added: FontSymbol is checked first, then Bitmap. A PointStyle with
     * neither child returns an empty PointStyle.
     */
    public static IPointStyle parsePointStyle(IXmlReader reader) {
        IPointStyle result = new PointStyle();
        reader.readStartElement("PointStyle", "http://www.zalberio.com/mxp");
        if (reader.isStartElement("FontSymbol", "http://www.zalberio.com/mxp")) {
            result.add(parseFontSymbol(reader));
        } else if (reader.isStartElement("Bitmap", "http://www.zalberio.com/mxp")) {
            result.add(parseBitmapSymbol(reader));
        }
        reader.readEndElement();
        return result;
    }

    /**
     * The font comes entirely from attributes on the current FontStyle element. skip then moves
     * the reader past the element, so any child content is ignored.
     */
    public static ITextStyle parseFontStyle(IXmlReader reader) {
        ITextStyle result = new TextStyle();
        result.setFont(parseFontAttributes(reader));
        reader.skip();
        return result;
    }

    /**
     * Contrast and brightness are scaled by 100 by shifting the decimal point on the BigDecimal,
     * so the string 0.35 becomes 35.0 without a floating-point multiply. Opacity is kept as
     * written. Boolean attributes go through XmlConvert.parseBoolean.
     */
    public static IRasterStyle parseRasterStyle(IXmlReader reader) {
        RasterStyle result = new RasterStyle();
        String contrast = reader.getAttribute("contrast");
        if (contrast != null) {
            result.setContrast(new BigDecimal(contrast).movePointRight(2).doubleValue());
        }
        String brightness = reader.getAttribute("brightness");
        if (brightness != null) {
            result.setBrightness(new BigDecimal(brightness).movePointRight(2).doubleValue());
        }
        String opacity = reader.getAttribute("opacity");
        if (opacity != null) {
            result.setOpacity(Double.parseDouble(opacity));
        }
        String grayscale = reader.getAttribute("grayscale");
        if (grayscale != null) {
            result.setRenderGrayscale(XmlConvert.parseBoolean(grayscale));
        }
        String transparent = reader.getAttribute("transparent");
        if (transparent != null) {
            result.setTransparentColorEnabled(XmlConvert.parseBoolean(transparent));
        }

        String transparentColor = reader.getAttribute("transparent-color");
        if (transparentColor != null) {
            result.setTransparentColor(ColorUtilities.createColor(transparentColor));
        }
        // All raster settings are attributes, so the element and any content are skipped whole.
        reader.skip();
        return result;
    }

    /**
     * Uses the same by-100 scaling for contrast and brightness as raster styles. After the
     * attributes, children are recognised in the fixed order RenderStyle, DataTransformList,
     * GridInflectionList.
     */
    public static IGridStyle parseGridStyle(IXmlReader reader) {
        GridStyle result = new GridStyle();

        String contrast = reader.getAttribute("contrast");
        if (contrast != null) {
            result.setContrast(new BigDecimal(contrast).movePointRight(2).doubleValue());
        }
        String brightness = reader.getAttribute("brightness");
        if (brightness != null) {
            result.setBrightness(new BigDecimal(brightness).movePointRight(2).doubleValue());
        }
        String opacity = reader.getAttribute("opacity");
        if (opacity != null) {
            result.setOpacity(Double.parseDouble(opacity));
        }
        String grayscale = reader.getAttribute("grayscale");
        if (grayscale != null) {
            result.setGrayscale(XmlConvert.parseBoolean(grayscale));
        }
        String showHillshade = reader.getAttribute("show-hillshade");
        if (showHillshade != null) {
            result.setShowHillshade(XmlConvert.parseBoolean(showHillshade));
        }
        String nullColor = reader.getAttribute("null-color");
        if (nullColor != null) {
            result.setNullColor(ColorUtilities.createColor(nullColor));
        }
        String nullTransparent = reader.getAttribute("null-transparent");
        if (nullTransparent != null) {
            result.setNullTransparent(XmlConvert.parseBoolean(nullTransparent));
        }

        reader.readStartElement("GridStyle", "http://www.zalberio.com/mxp");

        RenderStyle renderStyle = null;
        if (reader.isStartElement("RenderStyle", "http://www.zalberio.com/mxp")) {
            renderStyle = parseRenderStyle(reader);
            result.setRenderStyle(renderStyle);
        }

        List<DataTransform> dataTransforms = null;
        if (reader.isStartElement("DataTransformList", "http://www.zalberio.com/mxp")) {
            dataTransforms = parseDataTransformList(reader);
        }

        // Runs only after both the render style and the transform list are parsed, because
        // components hold transform names that must be resolved against the list. With no
        // RenderStyle this does nothing. A component that names a transform when no list was read
        // throws IllegalArgumentException.
        augmentRenderStyleWithTransform(renderStyle, dataTransforms);

        if (reader.isStartElement("GridInflectionList", "http://www.zalberio.com/mxp")) {
            result.setInflectionList(parseGridInflectionList(reader));
        }
        reader.readEndElement();
        return result;
    }

    /**
     * Resolves the uri attribute into a symbol URI, reads an optional color adjustment set, then
     * applies the unit and height. An absent uri leaves the symbol's URI unset.
     */
    private static IBitmapSymbol parseBitmapSymbol(IXmlReader reader) {
        BitmapSymbol bitmapSymbol = new BitmapSymbol();

        String uri = reader.getAttribute("uri");
        if (uri != null) {
            try {
                URI fileUri;
                String lowerCaseUri = uri.toLowerCase();
                // The prefix test is case-insensitive. The number is cut from the original text
                // after the prefix's 13 characters, so the prefix followed by " 7" gives " 7",
                // trimmed to 7. Non-numeric text throws NumberFormatException, which the catch
                // below does not cover.
                if (lowerCaseUri.startsWith("mapinfo:brush")) {// 13
                    String brushValueNum = uri.substring(13).trim();
                    int brushNum = Integer.parseInt(brushValueNum);
                    fileUri = SimpleStyleFactory.createBmpUri(brushNum);

                } else if (lowerCaseUri.startsWith("custsymb:") || lowerCaseUri.startsWith("file:") || lowerCaseUri.startsWith("ftp:")
                        || lowerCaseUri.startsWith("http:") || lowerCaseUri.startsWith("https:")) {
                    // URIs that already carry one of the listed schemes are parsed exactly as
                    // written. The scheme test ignores case, but the original casing is kept.
                    fileUri = new URI(uri);
                } else {
                    // Any other value is treated as a custom symbol name. The three-argument
                    // constructor quotes illegal characters in it, so arrow.bmp becomes
                    // custsymb:arrow.bmp and a space becomes %20.
                    fileUri = new URI("custsymb", uri, null);
                }
                bitmapSymbol.setURI(fileUri);
            } catch (URISyntaxException e) {
                // Wraps the checked URISyntaxException so callers see an unchecked failure.
                throw new RuntimeException(e);
            }
        }

        String height = reader.getAttribute("height");
        String unit = reader.getAttribute("unit");

        // A missing unit falls back to the same pixel unit string that line widths use.
        if (unit == null)
            unit = "mapinfo:imagesize pixel";

        reader.readStartElement("Bitmap", "http://www.zalberio.com/mxp");
        // node has an ColorAdjustmentSet, set ColorRemapSet from it
        ColorAdjustmentSet colorAdjustments;
        // A supplied set replaces the default entirely, so no white adjustment is added when the
        // child exists.
        if (reader.isStartElement("ColorAdjustmentSet", "http://www.zalberio.com/mxp")) {
            colorAdjustments = parseColorAdjustmentSet(reader);
        } else {
            // take care of default, add a default adjustment for white in the
            // ColorAdjustmentSet
            colorAdjustments = new ColorAdjustmentSet();
            // A new default set is built for each symbol, so symbols never share one mutable set.
            colorAdjustments.add(Color.WHITE, new ColorAdjustment(Integer.valueOf(0)));
        }
        // Bitmap is closed here. The remaining steps use only values already read from its
        // attributes.
        reader.readEndElement();// close Bitmap endElement

        bitmapSymbol.setColorAdjustments(colorAdjustments);
        bitmapSymbol.setUnit(MapInfoCodeSpace.decodePaperUnit(unit));
        // native in any case selects the NATIVE marker. Any other value must parse as a double,
        // and a missing height leaves the symbol's own default.
        if (height != null) {
            if ("native".equalsIgnoreCase(height))
                bitmapSymbol.setHeight(IBitmapSymbol.Length.NATIVE);
            else
                bitmapSymbol.setHeight(Double.parseDouble(height));
        }

        return (IBitmapSymbol) bitmapSymbol;

    }

    /**
     * The glyph text, font and rotation all come from attributes of the FontSymbol element, which
     * is then skipped whole. Rotation needs both angle and angle-unit; if either is missing, a
     * null rotation is set.
     */
    private static IFontSymbol parseFontSymbol(IXmlReader reader) {
        String text = reader.getAttribute("text");
        FontImpl font = parseFontAttributes(reader);

        Angle rotation = null;
        String angle = reader.getAttribute("angle");
        String angleUnit = reader.getAttribute("angle-unit");
        if (angle != null && angleUnit != null) {
            AngularUnit angularUnit = MapInfoCodeSpace.decodeAngularUnit(angleUnit);
            rotation = new Angle(Double.parseDouble(angle), angularUnit);
        }

        FontSymbol result = new FontSymbol();
        result.setChars(text);
        result.setFont(font);
        result.setRotation(rotation);
        reader.skip();
        return (IFontSymbol) result;
    }

    /**
     * Shared by font styles and font symbols, and it reads attributes only, leaving the reader
     * where it was. family is set even when absent, so it may be null. Every other attribute
     * overrides the FontImpl default only when present. A size without a unit defaults to the
     * point unit string, so size 10 means 10 of whatever decodePaperUnit returns for that string.
     */
    private static FontImpl parseFontAttributes(IXmlReader reader) {
        FontImpl font = new FontImpl();

        String family = reader.getAttribute("family");
        font.setFamily(family);

        String size = reader.getAttribute("size");
        if (size != null) {
            String sizeUnit = reader.getAttribute("size-unit");
            if (sizeUnit == null) {
                sizeUnit = "mapinfo:length pt";
            }
            PaperUnit unit = MapInfoCodeSpace.decodePaperUnit(sizeUnit);
            font.setSize(new PaperLength(Double.parseDouble(size), unit));
        }

        String stroke = reader.getAttribute("stroke");
        if (stroke != null) {
            // none in any case clears the text paint. Any other value must be a color that
            // ColorUtilities.createColor accepts.
            if (stroke.equalsIgnoreCase("none")) {
                font.setPaint((Color) null);
            } else {
                font.setPaint(ColorUtilities.createColor(stroke));
            }
        }

        String strokeOpacity = reader.getAttribute("stroke-opacity");
        if (strokeOpacity != null) {
            font.setOpacity(Double.parseDouble(strokeOpacity));
        }

        String fontStyle = reader.getAttribute("font-style");
        if (fontStyle != null) {
            font.setFontFaceStyle(parseFontStyle(fontStyle));
        }

        String effect = reader.getAttribute("effect");
        if (effect != null) {
            // Effect color follows the same rule as stroke: none clears it, and anything else is
            // parsed as a color.
            if (effect.equalsIgnoreCase("none")) {
                font.setEffectPaint((Color) null);
            } else {
                font.setEffectPaint(ColorUtilities.createColor(effect));
            }
        }

        String effectOpacity = reader.getAttribute("effect-opacity");
        if (effectOpacity != null) {
            font.setEffectOpacity(Double.parseDouble(effectOpacity));
        }

        String effectType = reader.getAttribute("effect-type");
        if (effectType != null) {
            font.setTextEffect(parseTextEffect(effectType));
        }
        String fontWeight = reader.getAttribute("font-weight");
        if (fontWeight != null) {
            font.setFontWeight(parseFontWeight(fontWeight));
        }
        String textDecoration = reader.getAttribute("text-decoration");
        if (textDecoration != null) {
            font.setTextDecoration(parseTextDecoration(textDecoration));
        }
        String textCase = reader.getAttribute("text-case");
        if (textCase != null) {
            font.setTextCase(parseTextCase(textCase));
        }
        String shadow = reader.getAttribute("shadow");
        if (shadow != null) {
            font.setShadow(XmlConvert.parseBoolean(shadow));
        }
        String expand = reader.getAttribute("expand");
        if (expand != null) {
            font.setExpanded(XmlConvert.parseBoolean(expand));
        }

        return font;
    }

    /**
     * Overloads the public reader-based parseFontStyle and is chosen by its String argument.
     * Matching is exact and case-sensitive. Any value other than the three keywords throws
     * UnsupportedOperationException.
     */
    private static IFont.FontFaceStyle parseFontStyle(String fontStyle) {
        IFont.FontFaceStyle result;
        if ("normal".equals(fontStyle)) {
            result = IFont.FontFaceStyle.NORMAL;
        } else if ("italic".equals(fontStyle)) {
            result = IFont.FontFaceStyle.ITALIC;
        } else if ("oblique".equals(fontStyle)) {
            result = IFont.FontFaceStyle.OBLIQUE;
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * none must match exactly. Any other value is searched for both words, so underline
     * line-through gives STRIKEOUT_UNDERLINE, while overline contains neither word and throws.
     */
    private static IFont.TextDecoration parseTextDecoration(String textDecoration) {
        IFont.TextDecoration result;
        if ("none".equals(textDecoration)) {
            result = IFont.TextDecoration.NONE;
        } else {
            boolean underline = textDecoration.contains("underline");
            boolean strikeout = textDecoration.contains("line-through");
            if (underline && strikeout) {
                result = IFont.TextDecoration.STRIKEOUT_UNDERLINE;
            } else if (underline) {
                result = IFont.TextDecoration.UNDERLINE;
            } else if (strikeout) {
                result = IFont.TextDecoration.STRIKEOUT;
            } else {
                throw new UnsupportedOperationException();
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive keywords only. An unknown effect throws, with the value as the
     * message.
     */
    private static IFont.TextEffect parseTextEffect(String textEffect) {
        IFont.TextEffect result;
        if ("none".equals(textEffect)) {
            result = IFont.TextEffect.NONE;
        } else if ("halo".equals(textEffect)) {
            result = IFont.TextEffect.HALO;
        } else if ("glyph-outline".equals(textEffect)) {
            result = IFont.TextEffect.GLYPH_OUTLINE;
        } else if ("box".equals(textEffect)) {
            result = IFont.TextEffect.BOX;
        } else {
            throw new UnsupportedOperationException(textEffect);
        }
        return result;
    }

    /**
     * normal and bold plus the nine hundreds from 100 to 900 map one to one. Values such as 450 or
     * bolder throw UnsupportedOperationException.
     */
    private static IFont.FontWeight parseFontWeight(String fontWeight) {
        IFont.FontWeight result;
        if ("normal".equals(fontWeight)) {
            result = IFont.FontWeight.NORMAL;
        } else if ("bold".equals(fontWeight)) {
            result = IFont.FontWeight.BOLD;
        } else if ("100".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_100;
        } else if ("200".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_200;
        } else if ("300".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_300;
        } else if ("400".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_400;
        } else if ("500".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_500;
        } else if ("600".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_600;
        } else if ("700".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_700;
        } else if ("800".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_800;
        } else if ("900".equals(fontWeight)) {
            result = IFont.FontWeight.WEIGHT_900;
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * Exact lowercase keywords upper, lower and default only; anything else throws.
     */
    private static IFont.TextCase parseTextCase(String textCase) {
        IFont.TextCase result;
        if ("upper".equals(textCase)) {
            result = IFont.TextCase.UPPER;
        } else if ("lower".equals(textCase)) {
            result = IFont.TextCase.LOWER;
        } else if ("default".equals(textCase)) {
            result = IFont.TextCase.DEFAULT;
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }



    /**
     * Reads the IInterior. It also reads in the IFillRendition if it exists, e.g. if there is a pattern
     * as a reference. Fill pattern can be a reference or a regular fill color.
     */
    private static IInterior parseInterior(IXmlReader reader) {

        // interior attributes
        String fill = reader.getAttribute("fill");
        // Both attributes are read while the reader is still on the Interior start tag, before its
        // children are consumed.
        String fillOpacity = reader.getAttribute("fill-opacity");

        reader.readStartElement("Interior", "http://www.zalberio.com/mxp");

        // The map is local to this call, so a fill reference resolves only against Defs inside the
        // same Interior element.
        Map<String, IInterior> patternMap = new HashMap<>();

        // if defs and pattern exits, we will create and store in the patternMap
        // using its id
        while (reader.isStartElement("Defs", "http://www.zalberio.com/mxp")) {
            // Each Defs is expected to wrap exactly one Pattern, which is parsed and stored by its
            // id. A later Pattern with the same id replaces the earlier map entry.
            reader.readStartElement("Defs", "http://www.zalberio.com/mxp");
            parsePattern(reader, patternMap);

            reader.readEndElement();// close Defs
        }
        // Interior is closed before the fill is resolved, so the reader is already past it even if
        // the lookup below throws.
        reader.readEndElement(); // close interior endElement

        // build interior style
        IInterior internal = new Interior();
        // Without a fill attribute the result is an empty Interior with no renditions, and
        // fill-opacity is ignored.
        if (fill != null) {
            if (fill.startsWith("(#")) {
                // pattern
                final String id = fill.substring(2, fill.length() - 1);
                // The two-character prefix and the final character are stripped, so (#p1) looks up
                // p1. An unknown id throws StylePersistenceException carrying that id.
                internal = patternMap.get(id);
                if (internal == null) {
                    throw new StylePersistenceException("Missing fill pattern", id);
                }
                if (fillOpacity != null) {
                    // fill-opacity reaches a referenced pattern only when getPattern returns null,
                    // and then only its first rendition.
                    if (internal.getPattern() == null) {
                        internal.get(0).setOpacity(Double.parseDouble(fillOpacity));
                    }
                }

            } else {
                // fill color
                internal.add(new FillRendition());
                // A plain color produces a single FillRendition at index 0, holding the color and
                // any fill-opacity.
                internal.get(0).setFill(ColorUtilities.createColor(fill));
                if (fillOpacity != null) {
                    internal.get(0).setOpacity(Double.parseDouble(fillOpacity));
                }
            }
        }

        return internal;
    }

    /**
     * Parses one Pattern and records the resulting interior under the pattern's id. A uri with a
     * remote or file scheme becomes an image paint, a custom symbol is resolved on the classpath,
     * a brush URI becomes a built-in brush, and no uri at all gives a fixed brush colored from the
     * adjustment set.
     */
    private static void parsePattern(IXmlReader reader, Map<String, IInterior> patternMap) {
        int pattern;

        // The id is read while the reader is still on the Pattern start tag.
        String id = reader.getAttribute("id");
        reader.getAttribute("name");

        reader.readStartElement("Pattern", "http://www.zalberio.com/mxp");

        // Read after the Pattern start tag has been consumed, so this takes the uri of the element
        // the reader now sits on, which the next step requires to be Bitmap.
        String uri = reader.getAttribute("uri");
        reader.getAttribute("height");
        reader.getAttribute("width");
        reader.getAttribute("unit");
        IInterior p = null;

        // Process contents, the first tag should be a Bitmap tag.
        reader.readStartElement("Bitmap", "http://www.zalberio.com/mxp");
        // node has an ColorAdjustmentSet, set ColorRemapSet from it
        ColorAdjustmentSet colorAdjustments = null;
        // The adjustment set is optional when a uri is given but required in the no-uri branch
        // below.
        if (reader.isStartElement("ColorAdjustmentSet", "http://www.zalberio.com/mxp")) {
            colorAdjustments = parseColorAdjustmentSet(reader);
        }
        if (uri != null) {
            // Pattern definition uses a bitmap instead of a static pattern.
            if (uri.startsWith("ftp") || uri.startsWith("http") || uri.startsWith("https") || uri.startsWith("file")) {
                // The prefix checks are case-sensitive and overlap, since http also matches https.
                // URI.create throws IllegalArgumentException for malformed text.
                URI newURI = URI.create(uri);
                IPaint paint = new ImagePaint(newURI, colorAdjustments);
                IFillRendition fillRendition = new FillRendition();
                fillRendition.setFill(paint);
                p = new Interior(fillRendition);		
            } else if (uri.startsWith("custsymb")) {
                // Drops the scheme and one colon, then looks the name up at the classpath root, so
                // custsymb:star.bmp searches /star.bmp.
                String fileName = uri.substring("custsymb".length() + 1);
                URL url = StyleReader.class.getResource('/' + fileName);
                // A symbol missing from the classpath fails the whole parse with
                // CustomSymbolNotFoundException.
                if (url == null) {
                    throw new CustomSymbolNotFoundException(fileName);
                }
                URI fileUri;
                try {
                    fileUri = url.toURI();
                } catch (URISyntaxException e) {
                    throw new CustomSymbolNotFoundException(e);
                }

                // The BitmapSymbol carries the URI and adjustments. The paint is built from its
                // URI and the same adjustment set.
                BitmapSymbol bitmapSymbol = new BitmapSymbol();
                bitmapSymbol.setURI(fileUri);
                bitmapSymbol.setColorAdjustments(colorAdjustments);
                IPaint paint = new ImagePaint(bitmapSymbol.getURI(), colorAdjustments);
                IFillRendition fillRendition = new FillRendition();
                fillRendition.setFill(paint);
                p = new Interior(fillRendition);
            } else if (uri.startsWith("mapinfo:")) {
                // decodeBrush receives the whole uri text, prefix included.
                pattern = MapInfoCodeSpace.decodeBrush(uri);

                // retrieve the colors from the colorAdjustmentSet
                Color foreground = null;
                Color background = null;
                Number foregroundOpacity = null;
                Number backgroundOpacity = null;
                // The foreground starts as the set's non-white color and opacity. The loop takes
                // the white entry's destination as the background and, if no non-white color was
                // set, uses the first other entry as the foreground, stopping once both are known.
                // Example: nonWhite red plus white mapped to yellow gives foreground red and
                // background yellow. With no white entry, the background stays null.
                if (colorAdjustments != null) {
                    foreground = colorAdjustments.getNonWhite();
                    foregroundOpacity = colorAdjustments.getOpacity();
                    for (Iterator<Color> i = colorAdjustments.keySet().iterator(); i.hasNext() && (foreground == null || background == null);) {
                        Color sourceColor = i.next();
                        ColorAdjustment adjustment = colorAdjustments.get(sourceColor);
                        if (sourceColor.equals(Color.WHITE)) {
                            background = adjustment.getDestinationColor();
                            backgroundOpacity = adjustment.getOpacity();
                        } else if (foreground == null) {
                            foreground = adjustment.getDestinationColor();
                            foregroundOpacity = adjustment.getOpacity();
                        }
                    }
                }
                // The opacities passed in are null when the set lacks the corresponding entry.
                p = SimpleStyleFactory.createBrush(pattern, foreground, background, backgroundOpacity, foregroundOpacity);
            } else {
                // The message is a format pattern with the uri as its argument.
                throw new StylePersistenceException("URI for pattern not supported: %s", uri);
            }
        } else {
            // Pattern uses the old static pattern indicator; the color
            // replacement set supplies the foreground color.
            if (colorAdjustments == null) {
                // Without a uri the adjustment set is the only source of the foreground color, so
                // its absence fails the parse.
                throw new StylePersistenceException("The required color replacement set is missing.");
            }

            // Fixed brush number 1 is drawn in the set's non-white color on an opaque white
            // background.
            Color foreground = colorAdjustments.getNonWhite();
            Color background = Color.WHITE;
            boolean opaque = true;

            p = SimpleStyleFactory.createBrush(1, foreground, background, opaque);
        }

        // close Bitmap endElement
        reader.readEndElement();

        // close Pattern endElement
        reader.readEndElement();
        // Stored under the id read from the Pattern start tag. A missing id is stored under the
        // null key, which HashMap allows.
        patternMap.put(id, p);
    }

    /**
     * Numbers up to 11 map to mipat plus the number, so 3 gives mipat3.bmp. Numbers from 12 up
     * subtract 10 and pad to two digits, so 12 gives pat02.bmp and 25 gives pat15.bmp. The integer
     * format comes from the default locale.
     */
    private static URI createBmpUri(int brushPattern) {
        if (brushPattern <= 8) {
            return URI.create(MAPINFO_URI + "mipat" + brushPattern + ".bmp");
        } else if (brushPattern < 12) {
            return URI.create(MAPINFO_URI + "mipat" + brushPattern + ".bmp");
        } else {
            NumberFormat twoDigits = NumberFormat.getIntegerInstance();
            twoDigits.setMinimumIntegerDigits(2);
            return URI.create(MAPINFO_URI + "pat" + twoDigits.format(brushPattern - 10) + ".bmp");
        }
    }

    /**
     * type is required and must map through RenderStyleType.fromValue. underviewInterpolation is
     * optional but must map when present. enableAlpha stays null when absent; otherwise
     * Boolean.parseBoolean yields true only for true in any case.
     */
    private static RenderStyle parseRenderStyle(IXmlReader reader) {
        final String type = reader.getAttribute("type");
        if (type == null) {
            throw new StylePersistenceException("Missing 'type' attribute in RenderStyle element");
        }

        final RenderStyleType renderStyleType = RenderStyleType.fromValue(type);
        if (renderStyleType == null) {
            throw new StylePersistenceException("Invalid 'type' attribute in RenderStyle element: " + type);
        }

        final String underviewInterpolation = reader.getAttribute("underviewInterpolation");
        final UnderviewInterpolationType interpolationType = UnderviewInterpolationType.fromValue(underviewInterpolation);
        if (underviewInterpolation != null && interpolationType == null) {
            throw new StylePersistenceException("Invalid 'underviewInterpolation' attribute in RenderStyle element: "
                    + underviewInterpolation);
        }

        final String enableAlphaStr = reader.getAttribute("enableAlpha");
        Boolean enableAlpha = null;
        if (enableAlphaStr != null) {
            enableAlpha = Boolean.parseBoolean(enableAlphaStr);
        }

        reader.readStartElement("RenderStyle", "http://www.zalberio.com/mxp");

        final List<Component> componentList = new ArrayList<Component>();

        // Collects every Component child in document order before any validation. At least one is
        // needed, or validateAndFilterComponents throws.
        while (reader.isStartElement("Component", "http://www.zalberio.com/mxp")) {
            final Component component = parseComponent(reader);
            componentList.add(component);
        }

        // Keeps only the components the type needs, in the order of the needed types, and drops
        // the rest. Example: RGB with components BLUE, RED, COLOR, GREEN keeps RED, GREEN, BLUE.
        final RenderStyle renderStyle = new RenderStyle(renderStyleType, validateAndFilterComponents(renderStyleType,
                componentList));

        renderStyle.setUnderviewInterpolation(interpolationType);

        renderStyle.setEnableAlpha(enableAlpha);

        // Hillshade is optional and recognised only after all Component children.
        if (reader.isStartElement("Hillshade", "http://www.zalberio.com/mxp")) {
            renderStyle.setHillshade(parseHillShade(reader));

        }
        reader.readEndElement();// end RenderStyle
        return renderStyle;
    }

    /**
     * field, band and type are required. field and band must parse as int, and otherwise throw
     * NumberFormatException. dataTransform is kept as a name only, to be linked later by
     * augmentRenderStyleWithTransform.
     */
    private static Component parseComponent(IXmlReader reader) {
        final String fieldStr = reader.getAttribute("field");
        if (fieldStr == null) {
            throw new StylePersistenceException("Missing 'field' attribute in Component element");
        }
        final int field = Integer.parseInt(fieldStr);

        final String bandStr = reader.getAttribute("band");
        if (bandStr == null) {
            throw new StylePersistenceException("Missing 'band' attribute in Component element");
        }
        final int band = Integer.parseInt(bandStr);

        final String componentTypeStr = reader.getAttribute("type");
        if (componentTypeStr == null) {
            throw new StylePersistenceException("Missing 'type' attribute in Component element");
        }

        final ComponentType componentType = ComponentType.fromValue(componentTypeStr);
        if (componentType == null) {
            throw new StylePersistenceException("Invalid 'type' attribute in Component element: " + componentTypeStr);
        }

        final String dataTransformName = reader.getAttribute("dataTransform");
        final Component component = new Component(componentType, field, band, dataTransformName);

        reader.readStartElement("Component", "http://www.zalberio.com/mxp");
        // Both children are optional and read in the order ColorTable, then ReverseColor.
        // ReverseColor is true only for the text true in any case.
        if (reader.isStartElement("ColorTable", "http://www.zalberio.com/mxp")) {
            final String colorTable = reader.readElementString("ColorTable", "http://www.zalberio.com/mxp");
            component.setColorTable(colorTable);
        }

        if (reader.isStartElement("ReverseColor", "http://www.zalberio.com/mxp")) {
            final String reverseColor = reader.readElementString("ReverseColor", "http://www.zalberio.com/mxp");
            component.setReverseColor(Boolean.parseBoolean(reverseColor));
        }

        reader.readEndElement();// Component
        return component;
    }

    /**
     * Sun shadow and highlight are each optional, read in that order, and checked together before
     * the element is closed.
     */
    private static HillShade parseHillShade(IXmlReader reader) {
        final HillShade hillShade = new HillShade();
        reader.readStartElement("Hillshade", "http://www.zalberio.com/mxp");
        if (reader.isStartElement("SunShadow", "http://www.zalberio.com/mxp")) {
            hillShade.setSunShadow(parseSunShadow(reader));
        }
        if (reader.isStartElement("Highlight", "http://www.zalberio.com/mxp")) {
            hillShade.setHighlight(parseHighlight(reader));
        }

        validateHillShade(hillShade);

        reader.readEndElement();// Hillshade
        return hillShade;
    }

    /**
     * No highlight is always valid. A highlight requires a SunShadow element, and an enabled
     * highlight requires an enabled sun shadow, with a missing enable counting as false. Example:
     * SunShadow without enable plus Highlight enable=true throws.
     */
    private static void validateHillShade(HillShade hillShade) {
        final SunShadow sunShadow = hillShade.getSunShadow();
        final Highlight highlight = hillShade.getHighlight();
        if (highlight == null) {
            return;
        }
        if (sunShadow == null) {
            throw new StylePersistenceException("Missing 'SunShadow' element in Hillshade element");
        }

        final Boolean sunShadowEnabledObj = sunShadow.isEnable();
        final boolean sunShadowEnabled = sunShadowEnabledObj == null ? false : sunShadowEnabledObj;
        final Boolean highlightEnabledObj = highlight.isEnable();
        final boolean highlightEnabled = highlightEnabledObj == null ? false : highlightEnabledObj;
        if (!sunShadowEnabled && highlightEnabled) {
            throw new StylePersistenceException("'Highlight' element can't be enabled without enabling in 'SunShadow' element");
        }
    }

    /**
     * enable is read before the start tag. Children are optional but read only in the order Angle,
     * Elevation, Intensity, Saturation, Shadow, and each must parse as int.
     */
    private static SunShadow parseSunShadow(IXmlReader reader) {
        final String enable = reader.getAttribute("enable");
        final SunShadow sunShadow = new SunShadow();
        if (enable != null) {
            sunShadow.setEnable(Boolean.parseBoolean(enable));
        }

        reader.readStartElement("SunShadow", "http://www.zalberio.com/mxp");// <SunShadow>

        if (reader.isStartElement("Angle", "http://www.zalberio.com/mxp")) {
            final String angle = reader.readElementString("Angle", "http://www.zalberio.com/mxp");
            sunShadow.setAngle(Integer.parseInt(angle));
        }
        if (reader.isStartElement("Elevation", "http://www.zalberio.com/mxp")) {
            final String elevation = reader.readElementString("Elevation", "http://www.zalberio.com/mxp");
            sunShadow.setElevation(Integer.parseInt(elevation));
        }
        if (reader.isStartElement("Intensity", "http://www.zalberio.com/mxp")) {
            final String intensity = reader.readElementString("Intensity", "http://www.zalberio.com/mxp");
            sunShadow.setIntensity(Integer.parseInt(intensity));
        }
        if (reader.isStartElement("Saturation", "http://www.zalberio.com/mxp")) {
            final String saturation = reader.readElementString("Saturation", "http://www.zalberio.com/mxp");
            sunShadow.setSaturation(Integer.parseInt(saturation));
        }

        if (reader.isStartElement("Shadow", "http://www.zalberio.com/mxp")) {
            final String shadow = reader.readElementString("Shadow", "http://www.zalberio.com/mxp");
            sunShadow.setShadow(Integer.parseInt(shadow));
        }
        reader.readEndElement();// end sunShadow

        return sunShadow;
    }

    /**
     * Same scheme as SunShadow, with only Angle, Elevation and Intensity, in that order.
     */
    private static Highlight parseHighlight(IXmlReader reader) {
        final Highlight highlight = new Highlight();

        final String enable = reader.getAttribute("enable");
        if (enable != null) {
            highlight.setEnable(Boolean.parseBoolean(enable));
        }

        reader.readStartElement("Highlight", "http://www.zalberio.com/mxp");// <Highlight>

        if (reader.isStartElement("Angle", "http://www.zalberio.com/mxp")) {
            final String angle = reader.readElementString("Angle", "http://www.zalberio.com/mxp");
            highlight.setAngle(Integer.parseInt(angle));
        }
        if (reader.isStartElement("Elevation", "http://www.zalberio.com/mxp")) {
            final String elevation = reader.readElementString("Elevation", "http://www.zalberio.com/mxp");
            highlight.setElevation(Integer.parseInt(elevation));
        }
        if (reader.isStartElement("Intensity", "http://www.zalberio.com/mxp")) {
            final String intensity = reader.readElementString("Intensity", "http://www.zalberio.com/mxp");
            highlight.setIntensity(Integer.parseInt(intensity));
        }

        reader.readEndElement();// </Highlight>

        return highlight;
    }

    /**
     * Keeps transforms in document order. An empty list is returned when no DataTransform child
     * exists.
     */
    private static List<DataTransform> parseDataTransformList(IXmlReader reader) {
        final List<DataTransform> result = new ArrayList<DataTransform>();

        reader.readStartElement("DataTransformList", "http://www.zalberio.com/mxp");
        while (reader.isStartElement("DataTransform", "http://www.zalberio.com/mxp")) {
            result.add(parseDataTransform(reader));
        }
        reader.readEndElement();// </DataTransformList>

        return result;
    }

    /**
     * name and type are required, and type must map through DataTransformType.fromValue. The
     * children RangeType, RangeMin, RangeMax, ClipToRange, Interpolate and ColorBreaksList are
     * optional but recognised only in that order.
     */
    private static DataTransform parseDataTransform(IXmlReader reader) {
        final String transformName = reader.getAttribute("name");
        if (transformName == null) {
            throw new StylePersistenceException("Missing 'name' attribute in DataTransform element");
        }

        final String transformTypeStr = reader.getAttribute("type");
        if (transformTypeStr == null) {
            throw new StylePersistenceException("Missing 'type' attribute in DataTransform element");
        }
        final DataTransformType dataTransformType = DataTransformType.fromValue(transformTypeStr);
        if (dataTransformType == null) {
            throw new StylePersistenceException("Invalid 'type' attribute in DataTransform element: " + transformTypeStr);
        }

        final DataTransform dataTransform = new DataTransform(transformName, dataTransformType);
        reader.readStartElement("DataTransform", "http://www.zalberio.com/mxp");
        if (reader.isStartElement("RangeType", "http://www.zalberio.com/mxp")) {
            final String rangeTypeStr = reader.readElementString("RangeType", "http://www.zalberio.com/mxp");
            // An unrecognised RangeType text throws rather than leaving the range type unset.
            final RangeType rangeType = RangeType.fromValue(rangeTypeStr);
            if (rangeType == null) {
                throw new StylePersistenceException("Invalid 'RangeType' element in DataTransform element: " + rangeTypeStr);
            }
            dataTransform.setRangeType(rangeType);
        }
        if (reader.isStartElement("RangeMin", "http://www.zalberio.com/mxp")) {
            final String rangeMin = reader.readElementString("RangeMin", "http://www.zalberio.com/mxp");
            dataTransform.setRangeMin(Double.parseDouble(rangeMin));
        }
        if (reader.isStartElement("RangeMax", "http://www.zalberio.com/mxp")) {
            final String rangeMax = reader.readElementString("RangeMax", "http://www.zalberio.com/mxp");
            dataTransform.setRangeMax(Double.parseDouble(rangeMax));
        }
        if (reader.isStartElement("ClipToRange", "http://www.zalberio.com/mxp")) {
            final String clipToRange = reader.readElementString("ClipToRange", "http://www.zalberio.com/mxp");
            dataTransform.setClipToRange(Boolean.parseBoolean(clipToRange));
        }
        if (reader.isStartElement("Interpolate", "http://www.zalberio.com/mxp")) {
            final String interpolate = reader.readElementString("Interpolate", "http://www.zalberio.com/mxp");
            dataTransform.setInterpolate(Boolean.parseBoolean(interpolate));
        }
        if (reader.isStartElement("ColorBreaksList", "http://www.zalberio.com/mxp")) {
            // Color breaks are stored only for CUSTOM transforms. For other types the element is
            // skipped so the reader still moves past it.
            if (dataTransform.getType() == DataTransformType.CUSTOM) {
                dataTransform.setColorBreaksList(parseColorBreaksList(reader));
            } else {
                // Ignoring ColorBreaksList element for non Custom transformation type
                reader.skip();
            }
        }

        // Runs after all children are read, so a CUSTOM transform whose ColorBreaksList was absent
        // or empty is rejected here.
        validateColorBreaksList(dataTransform);

        reader.readEndElement();// </DataTransform>
        return dataTransform;
    }

    /**
     * Only CUSTOM transforms are checked. They need a ColorBreaksList holding at least one
     * ColorBreak.
     */
    private static void validateColorBreaksList(DataTransform dataTransform) {
        if (dataTransform.getType() != DataTransformType.CUSTOM) {
            return;
        }
        final List<ColorBreak> colorBreaks = dataTransform.getColorBreaksList();
        if (colorBreaks == null) {
            throw new StylePersistenceException("Missing 'ColorBreaksList' element in DataTransform element");
        }

        if (colorBreaks.isEmpty()) {
            throw new StylePersistenceException("Missing 'ColorBreak' element in ColorBreaksList element");
        }

    }

    /**
     * Each ColorBreak needs value and color attributes. value must parse as a double, and breaks
     * keep document order. skip moves past each ColorBreak element, since all its data comes from
     * attributes.
     */
    private static List<ColorBreak> parseColorBreaksList(IXmlReader reader) {
        final List<ColorBreak> result = new ArrayList<ColorBreak>();

        reader.readStartElement("ColorBreaksList", "http://www.zalberio.com/mxp");

        while (reader.isStartElement("ColorBreak", "http://www.zalberio.com/mxp")) {
            final String value = reader.getAttribute("value");
            if (value == null) {
                throw new StylePersistenceException("Missing 'value' attribute in ColorBreak element");
            }

            final String color = reader.getAttribute("color");
            if (color == null) {
                throw new StylePersistenceException("Missing 'color' attribute in ColorBreak element");
            }
            result.add(new ColorBreak(Double.parseDouble(value), ColorUtilities.createColor(color)));
            reader.skip();
        }
        reader.readEndElement();// </ColorBreaksList>
        return result;
    }

    /**
     * An empty list throws IllegalArgumentException rather than StylePersistenceException. A
     * render type outside the three handled cases yields null as the component list.
     */
    private static List<Component> validateAndFilterComponents(RenderStyleType renderStyleType, final List<Component> list) {
        if (list.isEmpty()) {
            throw new IllegalArgumentException("Missing 'component' element in RenderStyle");
        }
        switch (renderStyleType) {
            case LUTCOLOR:
                return getValidComponentsFromList(list, ComponentType.COLOR);
            case RGB:
                return getValidComponentsFromList(list, ComponentType.RED, ComponentType.GREEN, ComponentType.BLUE);
            case IMAGE:
                return getValidComponentsFromList(list, ComponentType.IMAGE);
            default:
                return null;
        }
    }

    /**
     * For each required type, in order, takes the first component of that type, so later
     * duplicates are dropped. Any missing type throws IllegalArgumentException naming it.
     */
    private static List<Component> getValidComponentsFromList(List<Component> list, ComponentType... componentTypes) {
        final List<Component> validComponents = new ArrayList<Component>();
        for (ComponentType componentType : componentTypes) {
            final Component component = getComponentFromList(list, componentType);
            if (component == null) {
                throw new IllegalArgumentException("Missing 'component' element of type: " + componentType);
            }
            validComponents.add(component);
        }
        return validComponents;
    }

    /**
     * Linear search returning the first component of the given type, or null when none matches.
     */
    private static Component getComponentFromList(final List<Component> list, ComponentType type) {
        for (Component component : list) {
            if (component.getType() == type) {
                return component;
            }
        }

        return null;
    }

    /**
     * Components without a transform name are left untouched. Each named one gets the matching
     * transform from the list, and several components may share one transform object.
     */
    private static void augmentRenderStyleWithTransform(RenderStyle renderStyle, final List<DataTransform> dataTransforms) {
        if (renderStyle == null) {
            return;
        }
        for (Component component : renderStyle.getComponentList()) {
            final String dataTransformName = component.getDataTransformName();
            if (dataTransformName == null) {
                continue;
            }
            final DataTransform dataTransform = getDataTransformFromList(dataTransformName, dataTransforms);
            component.setDataTransform(dataTransform);
        }
    }

    /**
     * Names are compared ignoring case, so Stretch matches a transform named stretch, and the
     * first match wins. An absent or empty list throws, as does a name with no match.
     */
    private static DataTransform getDataTransformFromList(String dataTransformName, final List<DataTransform> dataTransforms) {
        if (dataTransforms == null || dataTransforms.isEmpty()) {
            throw new IllegalArgumentException("Missing 'dataTransform' element");
        }
        for (DataTransform dataTransform : dataTransforms) {
            if (dataTransformName.equalsIgnoreCase(dataTransform.getName())) {
                return dataTransform;
            }
        }
        throw new IllegalArgumentException("Could not found 'dataTransform' element with name: " + dataTransformName);
    }

    private static List<Inflection> parseGridInflectionList(IXmlReader reader) {
        final List<Inflection> result = new ArrayList<Inflection>();

        reader.readStartElement("GridInflectionList", "http://www.zalberio.com/mxp");

        while (reader.isStartElement("GridInflection", "http://www.zalberio.com/mxp")) {
            // value and color are read from each GridInflection's attributes in document order. A
            // missing value makes Double.parseDouble throw NullPointerException.
            result.add(new Inflection(new InflectionValue(Double.parseDouble(reader.getAttribute("value"))),ColorUtilities.createColor(reader.getAttribute("color"))));
            reader.skip();
        }

        reader.readEndElement();
        return result;
    }

    /**
     * color-1 is required. nonWhite with color-2 sets the set's own non-white color and opacity.
     * Any other color-1 with color-2 adds a mapping from color-1 to color-2 with an optional
     * opacity. color-1 without color-2 adds an opacity-only adjustment with a null destination,
     * and only when opacity is given. nonWhite without color-2 is ignored.
     */
    private static ColorAdjustmentSet parseColorAdjustmentSet(IXmlReader reader) {
        final ColorAdjustmentSet colorAdjustmentSet = new ColorAdjustmentSet();
        reader.readStartElement("ColorAdjustmentSet", "http://www.zalberio.com/mxp");

        while (reader.isStartElement("ColorAdjustment", "http://www.zalberio.com/mxp")) {
            String color1 = reader.getAttribute("color-1");
            String color2 = reader.getAttribute("color-2");
            String opacity = reader.getAttribute("opacity");
            ArgumentValidator.assertNotNullReference("color-1", color1);
            if ("nonWhite".equalsIgnoreCase(color1) && color2 != null) {
                colorAdjustmentSet.setNonWhite(ColorUtilities.createColor(color2));
                if (opacity != null) {
                    colorAdjustmentSet.setOpacity(Double.parseDouble(opacity));
                }
            } else if (color2 != null) {
                colorAdjustmentSet.add(ColorUtilities.createColor(color1), new ColorAdjustment(ColorUtilities.createColor(color2),
                        opacity == null ? null : Double.parseDouble(opacity)));
            } else if (!"nonWhite".equalsIgnoreCase(color1) || color2 != null) {
                if (opacity != null) {
                    color2 = color1;
                    colorAdjustmentSet.add(ColorUtilities.createColor(color1), new ColorAdjustment(null, opacity == null ? null
                            : Double.parseDouble(opacity)));
                }
            }

            // Every ColorAdjustment is read from attributes only, so the element is skipped whole
            // before the next one is checked.
            reader.skip(); // skip ColorAdjustment
        }

        reader.readEndElement();
        return colorAdjustmentSet;
    }
}
