/*
 * Serializes style objects as XML elements in one fixed namespace through an injected IXmlWriter.
 * The public write methods dispatch on the runtime type to one private publish method per style
 * kind. Composite, area, point and text styles nest calls to the other publish methods, so start
 * and end elements are always paired within each method. Most inputs are optional: null fields are
 * skipped, and null or NONE styles usually produce no element. Each method writes its attributes
 * before any child element, because an attribute can only go on the start tag that is still open.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.ColorUtilities;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.awt.Color;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Publishes style instances to XML.<br />
 * <br />
 * Non-persistent attributes:
 * <ul>
 * <li>The ILineStyle class attribute, ILineRendition class attributes duringClass and mapRange,
 * IFillRendition attributes duringClass, mapRange and symbolization.
 * <li>The IFont windowCoordinates attribute.
 * <li>The IFont class attributes duringClass and mapRange.
 * </ul>
 */
public final class StyleWriter implements IStyleWriter {

	/**
	 * The only state of the writer; every publish method appends to it at its current position, so
	 * callers must position it where the style element belongs.
	 */
	private final IXmlWriter m_writer;

	/**
	 * Constructor, specifies an xml writer.
	 *
	 * @param writer the xml writer
	 */
	public StyleWriter(IXmlWriter writer) {
		// Failing here means no later method has to check m_writer for null.
		ArgumentValidator.assertNotNullReference("writer", writer);
		m_writer = writer;
	}

	/**
	 * @see IStyleWriter#write
	 */
	public void write(IStyle style) {
		// A null style writes nothing. The instanceof chain is ordered, so an object implementing
		// several of these interfaces is written only as the first match. A type matching none of
		// them throws UnsupportedOperationException.
		if (style != null) {
			if (style instanceof ILineStyle) {
				publishLineStyle((ILineStyle)style);
			} else if (style instanceof IAreaStyle) {
				publishAreaStyle((IAreaStyle)style);
			} else if (style instanceof IFontSymbol) {
				// A font symbol passed on its own is written only as a FontStyle of its font; its
				// chars and rotation are written only when it appears inside a point style,
				// through publishFontSymbol.
				publishFontStyle(((IFontSymbol)style).getFont());
			} else if (style instanceof IPointStyle) {
				publishPointStyle((IPointStyle) style);
			} else if (style instanceof ICompositeStyle) {
				publishCompositeStyle((ICompositeStyle) style);
			} else if (style instanceof IRasterStyle) {
				publishRasterStyle((IRasterStyle)style);
			} else if (style instanceof IGridStyle) {
				publishGridStyle((IGridStyle)style);
			} else if (style instanceof ITextStyle) {
				publishMapinfoTextObjectStyle((ITextStyle) style);
			} else {
				throw new UnsupportedOperationException();
			}
		}
	}

	/**
	 * @see IStyleWriter#write
	 */
	public void write(IFont font) {
		// A null font writes nothing, because publishFontStyle checks for it.
		publishFontStyle(font);
	}

	private void publishCompositeStyle(ICompositeStyle compositeStyle) {
		m_writer.writeStartElement("CompositeStyle", "http://www.zalberio.com/mxp");

		// The sub-styles are always written in this fixed order: area, grid, line, point, raster,
		// text. Each callee skips a null sub-style, so an empty composite yields an empty
		// CompositeStyle element.
		publishAreaStyle(compositeStyle.getAreaStyle());
		publishGridStyle(compositeStyle.getGridStyle());
		publishLineStyle(compositeStyle.getLineStyle());
		publishPointStyle(compositeStyle.getPointStyle());
		publishRasterStyle(compositeStyle.getRasterStyle());
		publishMapinfoTextObjectStyle(compositeStyle.getTextStyle());

		m_writer.writeEndElement();
	}

	private void publishLineStyle(ILineStyle lineStyle) {
		if (lineStyle == null || lineStyle == ILineStyle.NONE) {
			return;
		}
		m_writer.writeStartElement("LineStyle", "http://www.zalberio.com/mxp");

		// A style with renditions takes its attributes from rendition 0 only; further renditions
		// are not written. A style without renditions falls back to its own color, width and
		// pattern in the else branch.
		if (lineStyle.size() > 0) {
			ILineRendition lineRendition = lineStyle.get(0);
			if (lineRendition != ILineRendition.NONE) {
				// getStroke must return a Color or null; any other paint type throws
				// ClassCastException at this cast.
				Color color = (Color)lineRendition.getStroke();
				if (color != null) {
					m_writer.writeAttributeString("stroke", ColorUtilities.createCssColor(color, ColorUtilities.CSSColorType.RGB, false));
				}
				Number opacity = lineRendition.getOpacity();
				if (opacity != null) {
					m_writer.writeAttributeString("stroke-opacity", String.valueOf(opacity.doubleValue()));
				}
				PaperLength width = lineRendition.getWidth();
				if (width != null) {
					m_writer.writeAttributeString("width", String.valueOf(width.getValue()));
					// The unit comes from the same PaperLength, so width-unit appears exactly when
					// width does.
					publishPaperUnit(width, "width-unit");
				}
				IMarkerPlacement markerPlacement = lineRendition.getMarkerPlacement();
				// Only the NONE placement is persisted, as "none"; any other marker placement
				// writes nothing.
				if (markerPlacement == IMarkerPlacement.NONE) {
					m_writer.writeAttributeString("marker-placement", "none");
				}
				Dash dash = lineRendition.getDash();
				if (dash != null) {
					if (dash == Dash.NONE) {
						m_writer.writeAttributeString("dasharray", "none");
					} else {
						// Each dash length is truncated to an int and followed by a space, and
						// trim drops the last space. For example, {4.7f, 2.0f} becomes "4 2", and
						// an empty array becomes an empty attribute. The offset is truncated the
						// same way.
						float[] dashes = dash.getDashes();
						String dashArray = "";
						for (int i = 0; i < dashes.length; i++) {
							dashArray += String.valueOf((int) dashes[i]) + " ";
						}
						m_writer.writeAttributeString("dasharray", dashArray.trim());
						m_writer.writeAttributeString("dashoffset", String.valueOf((int) dash.getDashOffset()));
					}
				}
				Number miterLimit = lineRendition.getMiterLimit();
				if (miterLimit != null) {
					m_writer.writeAttributeString("miterlimit", String.valueOf(miterLimit.doubleValue()));
				}
				ILineRendition.LineCap lineCap = lineRendition.getLineCap();
				if (lineCap != null) {
					// The attribute is the lowercased enum constant name; a constant named ROUND
					// would be written as "round".
					m_writer.writeAttributeString("linecap", lineCap.name().toLowerCase());
				}
				ILineRendition.LineJoin lineJoin = lineRendition.getLineJoin();
				if (lineJoin != null) {
					m_writer.writeAttributeString("linejoin", lineJoin.name().toLowerCase());
				}
			}
			// The Pen child element comes after all attributes. Both null and 0 mean no pattern,
			// so no Pen is written; otherwise its text is "mapinfo:Pen " followed by the number.
			if (lineStyle.getPattern() != null && lineStyle.getPattern() != 0) {
				m_writer.writeElementString("Pen", "http://www.zalberio.com/mxp", "mapinfo:Pen " + lineStyle.getPattern());
			}
		} else {
			// This branch handles a line style with no renditions, so only color, width and
			// pattern can be written.
			Color color = lineStyle.getColor();
			if (color != null) {
				m_writer.writeAttributeString("stroke", ColorUtilities.createCssColor(color, ColorUtilities.CSSColorType.RGB, false));
			}
			PaperLength width = lineStyle.getWidth();
			if (width != null) {
				m_writer.writeAttributeString("width", String.valueOf(width.getValue()));
				publishPaperUnit(width, "width-unit");
			}
			if (lineStyle.getPattern() != null && lineStyle.getPattern() != 0) {
				m_writer.writeElementString("Pen", "http://www.zalberio.com/mxp", "mapinfo:Pen " + lineStyle.getPattern());
			}
		}
		m_writer.writeEndElement();
	}

	private void publishAreaStyle(IAreaStyle areaStyle) {
		if (areaStyle == null || areaStyle == IAreaStyle.NONE) {
			return;
		}
		m_writer.writeStartElement("AreaStyle", "http://www.zalberio.com/mxp");
		// The border is written as a nested LineStyle element before the Interior.
		if (areaStyle.getBorder() != null) {
			publishLineStyle(areaStyle.getBorder());
		}
		// This null check is required: publishInterior dereferences its argument without checking
		// it.
		if (areaStyle.getInterior() != null) {
			publishInterior(areaStyle.getInterior());
		}
		m_writer.writeEndElement();
	}

	private void publishPointStyle(IPointStyle pointStyle) {
		if (pointStyle == null || pointStyle == IPointStyle.NONE) {
			return;
		}
		m_writer.writeStartElement("PointStyle", "http://www.zalberio.com/mxp");
		// Only the first symbol is written, and only when it is a font or bitmap symbol; any other
		// symbol leaves an empty PointStyle element.
		if (pointStyle.size() > 0) {
			ISymbol symbol = pointStyle.get(0);
			if (symbol instanceof IFontSymbol) {
				publishFontSymbol((IFontSymbol) symbol);
			} else if (symbol instanceof IBitmapSymbol) {
				publishBitmapSymbol((IBitmapSymbol) symbol);
			}
		}
		m_writer.writeEndElement();
	}

	/**
	 * Shared by write(IFont), the IFontSymbol branch of write(IStyle), and text styles; the font
	 * attributes go on this FontStyle element.
	 */
	private void publishFontStyle(IFont font) {
		if (font != null) {
			m_writer.writeStartElement("FontStyle", "http://www.zalberio.com/mxp");
			publishFontAttributes(font);
			m_writer.writeEndElement();
		}
	}

	private void publishRasterStyle(IRasterStyle rasterStyle) {
		if (rasterStyle == null || rasterStyle == IRasterStyle.NONE) {
			return;
		}
		m_writer.writeStartElement("RasterStyle", "http://www.zalberio.com/mxp");

		// Contrast and brightness are divided by 100 on output, so a stored 75 is written as
		// "0.75". Opacity is written unscaled.
		Number contrast = rasterStyle.getContrast();
		if (contrast != null) {
			m_writer.writeAttributeString("contrast", String.valueOf(contrast.doubleValue() / 100.0));
		}
		Number brightness = rasterStyle.getBrightness();
		if (brightness != null) {
			m_writer.writeAttributeString("brightness", String.valueOf(brightness.doubleValue() / 100.0));
		}
		Number opacity = rasterStyle.getOpacity();
		if (opacity != null) {
			m_writer.writeAttributeString("opacity", String.valueOf(opacity.doubleValue()));
		}
		// Boolean.toString yields "true" or "false".
		if (rasterStyle.getRenderGrayscale() != null) {
			m_writer.writeAttributeString("grayscale", rasterStyle.getRenderGrayscale().toString());
		}
		if (rasterStyle.isTransparentColorEnabled() != null) {
			m_writer.writeAttributeString("transparent", rasterStyle.isTransparentColorEnabled().toString());
		}
		Color transparentColor = rasterStyle.getTransparentColor();
		if (transparentColor != null) {
			m_writer.writeAttributeString("transparent-color", ColorUtilities.createCssColor(transparentColor, ColorUtilities.CSSColorType.RGB, false));
		}

		m_writer.writeEndElement();
	}

	private void publishGridStyle(IGridStyle gridStyle) {
		// Unlike the other style kinds, only null is skipped here; there is no NONE check.
		if (gridStyle == null) {
			return;
		}
		m_writer.writeStartElement("GridStyle", "http://www.zalberio.com/mxp");

		Number contrast = gridStyle.getContrast();
		if (contrast != null) {
			m_writer.writeAttributeString("contrast", String.valueOf(contrast.doubleValue() / 100.0));
		}
		Number brightness = gridStyle.getBrightness();
		if (brightness != null) {
			m_writer.writeAttributeString("brightness", String.valueOf(brightness.doubleValue() / 100.0));
		}
		Number opacity = gridStyle.getOpacity();
		if (opacity != null) {
			m_writer.writeAttributeString("opacity", String.valueOf(opacity.doubleValue()));
		}
		if (gridStyle.getGrayscale() != null) {
			m_writer.writeAttributeString("grayscale", gridStyle.getGrayscale().toString());
		}
		if (gridStyle.isNullTransparent() != null) {
			m_writer.writeAttributeString("null-transparent", gridStyle.isNullTransparent().toString());
		}
		if (gridStyle.isShowHillshade() != null) {
			m_writer.writeAttributeString("show-hillshade", gridStyle.isShowHillshade().toString());
		}
		Color nullColor = gridStyle.getNullColor();
		if (nullColor != null) {
			m_writer.writeAttributeString("null-color", ColorUtilities.createCssColor(nullColor, ColorUtilities.CSSColorType.RGB, false));
		}
		// The inflection list is a child element, so it must follow all GridStyle attributes. It
		// is always written, even when the list is empty.
		publishGridInflectionList(gridStyle.getInflectionList());

		m_writer.writeEndElement();
	}

	private void publishMapinfoTextObjectStyle(ITextStyle textStyle) {
		if (textStyle == null || textStyle == ITextStyle.NONE) {
			return;
		}
		// A text style persists only its font, as a FontStyle nested inside this element.
		m_writer.writeStartElement("MapinfoTextObjectStyle", "http://www.zalberio.com/mxp");
		if (textStyle.getFont() != null) {
			publishFontStyle(textStyle.getFont());
		}
		m_writer.writeEndElement();
	}

	private void publishBitmapSymbol(IBitmapSymbol bitmapSymbol) {
		if (bitmapSymbol == null) {
			return;
		}
		m_writer.writeStartElement("Bitmap", "http://www.zalberio.com/mxp");

		// The height is either the literal "native" or the numeric length; a null height writes no
		// height attribute.
		IBitmapSymbol.Length height = bitmapSymbol.getHeight();
		if (height != null) {
			if (height == IBitmapSymbol.Length.NATIVE) {
				m_writer.writeAttributeString("height", "native");	
			} else {
				m_writer.writeAttributeString("height", String.valueOf(height.getLength()));	
			}
		}
		// The zero-length PaperLength is built only to reuse publishPaperUnit; only its unit
		// reaches the output.
		publishPaperUnit(new PaperLength(0.0, bitmapSymbol.getUnit()), "unit");

		if (bitmapSymbol.getURI() != null) {
			publishURI(bitmapSymbol.getURI());
		}
		// The colour adjustments form a child element, so they come after the height, unit and uri
		// attributes.
		publishColorAdjustmentSet(bitmapSymbol.getColorAdjustments());

		m_writer.writeEndElement();
	}

	private void publishURI(URI uri) {
		if (uri != null) {
			// For the mires scheme, everything up to and including the last '/' is stripped, and
			// the remaining file name is mapped to a brush number. For example,
			// "mires:/brushes/pat3.bmp" gives "pat3.bmp", which becomes 3 + 10 = 13, while
			// "mipat7.png" becomes 7.
			if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("mires")) {
				String fileName = uri.getSchemeSpecificPart();
				int index = -1;
				while (true) {
					index = fileName.indexOf('/');
					if (index != -1) {
						fileName = fileName.substring(index + 1);
					} else {
						break;
					}
				}

				int brush;
				if (fileName.startsWith("mipat")) {
					// The digits must run up to a '.'. Without a dot, indexOf returns -1 and
					// substring throws; non-digit text makes parseInt throw NumberFormatException.
					brush = Integer.parseInt(fileName.substring(5,fileName.indexOf('.')));
				} else if (fileName.startsWith("pat")) {
					brush = Integer.parseInt(fileName.substring(3,fileName.indexOf('.'))) + 10;
				} else {
					// Any other file name prefix under the mires scheme fails, and the message
					// includes the URI.
					throw new StylePersistenceException("URI for brush not supported: %s", uri);	
				}
				m_writer.writeAttributeString("uri", "mapinfo:brush " + brush);
			} else {
				// Other schemes keep only the scheme-specific part, dropping the scheme and any
				// fragment; for example, "file:/a/b.png" is written as "/a/b.png".
				m_writer.writeAttributeString("uri", uri.getSchemeSpecificPart());
			}
		}
	}

	/**
	 * Writes only the unit of the length under the given attribute name; callers write the value
	 * themselves. A null length writes nothing.
	 */
	private void publishPaperUnit(PaperLength paperUnit, String attribute) {
		if (paperUnit != null) {
			String unit = MapInfoCodespaceHandler.toString(paperUnit.getUnit());
			m_writer.writeAttributeString(attribute, unit);
		}
	}

	private void publishFontSymbol(IFontSymbol fontSymbol) {
		if (fontSymbol == null) {
			return;
		}
		// The text, the font attributes and the rotation all go on this single FontSymbol element,
		// not on nested elements.
		m_writer.writeStartElement("FontSymbol", "http://www.zalberio.com/mxp");

		String text = fontSymbol.getChars();
		if (text != null) {
			m_writer.writeAttributeString("text", text);
		}
		publishFontAttributes(fontSymbol.getFont());
		Angle angle = fontSymbol.getRotation();
		if (angle != null) {
			m_writer.writeAttributeString("angle", String.valueOf(angle.getValue()));
			// The angle-unit attribute is written only alongside an angle value.
			publishAngularUnit(angle.getUnit());
		}

		m_writer.writeEndElement();
	}

	private void publishAngularUnit(AngularUnit angularUnit) {
		if (angularUnit != null) {
			m_writer.writeAttributeString("angle-unit", MapInfoCodespaceHandler.toString(angularUnit));
		}
	}

	/**
	 * Writes attributes onto whatever element the caller has already opened, so it must be called
	 * right after a start element and before any child.
	 */
	private void publishFontAttributes(IFont font) {
		if (font == null) {
			return;
		}
		String family = font.getFamily();
		if (family != null) {
			m_writer.writeAttributeString("family", family);
		}
		PaperLength size = font.getSize();
		if (size != null) {
			m_writer.writeAttributeString("size", String.valueOf(size.getValue()));
		}
		publishPaperUnit(size, "size-unit");

		// The font paint must be a Color or null, otherwise the cast throws. It is written under
		// the same "stroke" name used for lines.
		Color color = (Color) font.getPaint();
		if (color != null) {
			m_writer.writeAttributeString("stroke", ColorUtilities.createCssColor(color, ColorUtilities.CSSColorType.RGB, false));
		}
		Number strokeOpacity = font.getOpacity();
		if (strokeOpacity != null) {
			m_writer.writeAttributeString("stroke-opacity", String.valueOf(strokeOpacity.doubleValue()));
		}
		publishFontFaceStyle(font.getFontFaceStyle());

		// The effect paint has the same Color-only requirement as the main paint.
		Color effect = (Color) font.getEffectPaint();
		if (effect != null) {
			m_writer.writeAttributeString("effect", ColorUtilities.createCssColor(effect, ColorUtilities.CSSColorType.RGB, false));
		}
		Number effectOpacity = font.getEffectOpacity();
		if (effectOpacity != null) {
			m_writer.writeAttributeString("effect-opacity", String.valueOf(effectOpacity.doubleValue()));
		}
		publishTextEffect(font.getTextEffect());
		publishFontWeight(font.getFontWeight());
		publishTextDecoration(font.getTextDecoration());

		// Written as the lowercased enum constant name, like the line cap and join.
		IFont.TextCase textCase = font.getTextCase();
		if (textCase != null) {
			m_writer.writeAttributeString("text-case", textCase.name().toLowerCase());
		}
		Boolean shadow = font.hasShadow();
		if (shadow != null) {
			m_writer.writeAttributeString("shadow", String.valueOf(shadow));
		}
		Boolean expanded = font.isExpanded();
		if (expanded != null) {
			m_writer.writeAttributeString("expand", String.valueOf(expanded));
		}
	}

	private void publishFontFaceStyle(IFont.FontFaceStyle fontStyle) {
		if (fontStyle != null) {
			m_writer.writeAttributeString("font-style", fontStyle.name().toLowerCase());
		}
	}

	private void publishTextDecoration(IFont.TextDecoration textDecoration) {
		// The attribute is written only when MapInfoCodespaceHandler returns a non-null string for
		// the value; the same rule applies to the text effect and font weight below.
		String textDecorationString = MapInfoCodespaceHandler.toString(textDecoration);
		if (textDecorationString != null) {
			m_writer.writeAttributeString("text-decoration", textDecorationString);
		}
	}

	private void publishTextEffect(IFont.TextEffect textEffect) {
		String textEffectString = MapInfoCodespaceHandler.toString(textEffect);
		if (textEffectString != null) {
			m_writer.writeAttributeString("effect-type", textEffectString);
		}
	}

	private void publishFontWeight(IFont.FontWeight fontWeight) {
		String fontWeightString = MapInfoCodespaceHandler.toString(fontWeight);
		if (fontWeightString != null) {
			m_writer.writeAttributeString("font-weight", fontWeightString);
		}
	}

	private void publishInterior(IInterior interior) {
		// The Interior element is always written, even for IInterior.NONE, which produces an empty
		// element.
		m_writer.writeStartElement("Interior", "http://www.zalberio.com/mxp");

		if (interior != IInterior.NONE) {
			if (interior.isEmpty() || interior.size() <= 0) {
				// no renditions: the foreground color is used as fill
				Color color = interior.getForeground();
				if (color != null) {
					m_writer.writeAttributeString("fill", ColorUtilities.createCssColor(color, ColorUtilities.CSSColorType.RGB, false));
				}
			} else {
				// only the first rendition is written
				IFillRendition fillRendition = interior.get(0);
				// Only rendition 0 is consulted. Color is tested before IPaint, so a Color fill
				// never reaches the IPaint branch.
				Object fill = fillRendition.getFill();
				if (fill != null) {
					if (fill instanceof Color) {
						if (interior.getPattern() != null) {
							// Draw as SVG pattern
							m_writer.writeAttributeString("fill", "(#id1)");
							Number opacity = fillRendition.getOpacity();
							if (opacity != null) {
								m_writer.writeAttributeString("fill-opacity", String.valueOf(opacity.doubleValue()));
							}

							m_writer.writeStartElement("Defs", "http://www.zalberio.com/mxp");
							publishPattern(interior, "id1");
							m_writer.writeEndElement();
						} else {
							// Draw as solid fill
							m_writer.writeAttributeString("fill", ColorUtilities.createCssColor((Color) fill, ColorUtilities.CSSColorType.RGB, false));
							Number opacity = fillRendition.getOpacity();
							if (opacity != null) {
								m_writer.writeAttributeString("fill-opacity", String.valueOf(opacity.doubleValue()));
							}
						}
					} else if (fill instanceof IPaint) {
						// Draw as SVG pattern
						m_writer.writeAttributeString("fill", "(#id1)");
						Number opacity = fillRendition.getOpacity();
						if (opacity != null) {
							m_writer.writeAttributeString("fill-opacity", String.valueOf(opacity.doubleValue()));
						}

						m_writer.writeStartElement("Defs", "http://www.zalberio.com/mxp");
						publishPattern(interior, "id1");
						m_writer.writeEndElement();
					} else {
						// A fill that is neither a Color nor an IPaint aborts the output with the
						// fill's class in the message.
						throw new StylePersistenceException("Unsupported fill type: %s", fill.getClass());
					}
				}
			}
		}
		m_writer.writeEndElement();

	}

	private void publishPattern(IInterior interior, String id) {
        // Rereads rendition 0, matching the rendition publishInterior inspected, so both methods
        // agree on which fill is written.
        IFillRendition fillRendition = interior.get(0);
        ArgumentValidator.assertNotNullReference("Pattern ID", id);

        Object fill = fillRendition.getFill();
        if (fill instanceof Color) {
            if (interior.getPattern() != null) {
                // The brush number comes from SimpleStyleFactory and is written as "mapinfo:brush
                // N" on a Bitmap nested in the Pattern.
                int brush = SimpleStyleFactory.calculateBrushPattern(fillRendition);

                m_writer.writeStartElement("Pattern", "http://www.zalberio.com/mxp");
                m_writer.writeAttributeString("id", id);

                m_writer.writeStartElement("Bitmap", "http://www.zalberio.com/mxp");

                m_writer.writeAttributeString("uri", "mapinfo:brush " + brush);

                // This set recolours the brush bitmap: black maps to the interior foreground and
                // white to its background. Each mapping is added only when that colour is set.
                ColorAdjustmentSet cas = new ColorAdjustmentSet();
                Color foreground = interior.getForeground();
                if (foreground != null) {
                    cas.add(Color.BLACK, new ColorAdjustment(foreground));
                }

                Color background = interior.getBackground();
                if (background != null) {
                    cas.add(Color.WHITE, new ColorAdjustment(background));
                }

                publishColorAdjustmentSet(cas);

                // The first end closes Bitmap and the second closes Pattern.
                m_writer.writeEndElement();
                m_writer.writeEndElement();
            }
        } else if (fill instanceof ImagePaint) {
            ImagePaint imagePaint = (ImagePaint) fill;
            int brush = SimpleStyleFactory.calculateBrushPattern(fillRendition);
            
            m_writer.writeStartElement("Pattern", "http://www.zalberio.com/mxp");
            m_writer.writeAttributeString("id", id);

            m_writer.writeStartElement("Bitmap", "http://www.zalberio.com/mxp");
            
            URI uri = imagePaint.getURI();
            // For a mires image, the uri is written only when the brush number is above 1;
            // otherwise the Bitmap has no uri attribute. Other schemes write the full URI string,
            // including its scheme, unlike publishURI.
            if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("mires")) {
                if (brush > 1) {
                    m_writer.writeAttributeString("uri", "mapinfo:brush " + brush);                    
                }
            } else {
                m_writer.writeAttributeString("uri", uri.toString());
            }

            // The image's own adjustment set is written; a null set writes nothing.
            publishColorAdjustmentSet(imagePaint.getColorAdjustmentSet());

            m_writer.writeEndElement();
            m_writer.writeEndElement();
        } else {
            throw new StylePersistenceException("Unsupported fill type: %s", fill.getClass());
        }
    }

    private void publishGridInflectionList(List<Inflection> inflectionList) {
		m_writer.writeStartElement("GridInflectionList", "http://www.zalberio.com/mxp");
		// One GridInflection per list entry, in list order, with the value as a double and the
		// colour as CSS RGB. The list must not be null, or the loop throws.
		for (Inflection inflection : inflectionList) {
			m_writer.writeStartElement("GridInflection", "http://www.zalberio.com/mxp");
			m_writer.writeAttributeString("value", String.valueOf(inflection.getValue().getDouble()));
			m_writer.writeAttributeString("color", ColorUtilities.createCssColor(inflection.getColor(), ColorUtilities.CSSColorType.RGB, false));
			m_writer.writeEndElement();
		}

		m_writer.writeEndElement();
	}

	private void publishColorAdjustmentSet(ColorAdjustmentSet colorAdjustmentSet) {
		if (colorAdjustmentSet != null) {
			m_writer.writeStartElement("ColorAdjustmentSet", "http://www.zalberio.com/mxp");

			Color nonWhite = colorAdjustmentSet.getNonWhite();
			Number caSetOpacity = colorAdjustmentSet.getOpacity();

			// The non-white entry is always written first, with the literal "nonWhite" as color-1.
			// Its opacity uses String.valueOf on the Number itself, so an Integer 1 gives "1",
			// whereas doubleValue elsewhere would give "1.0".
			if (nonWhite != null) {
				m_writer.writeStartElement("ColorAdjustment", "http://www.zalberio.com/mxp");
				m_writer.writeAttributeString("color-1", "nonWhite");
				m_writer.writeAttributeString("color-2", ColorUtilities.createCssColor(nonWhite, ColorUtilities.CSSColorType.RGB, false));
				if (caSetOpacity != null) {
					m_writer.writeAttributeString("opacity", String.valueOf(caSetOpacity));
				}
				m_writer.writeEndElement();
			}

			Iterator<Map.Entry<Color, ColorAdjustment>> colorAdjustments = colorAdjustmentSet.iterator();
			while (colorAdjustments.hasNext()) {
				Map.Entry<Color, ColorAdjustment> entry = colorAdjustments.next();
				// A null source colour throws, after the ColorAdjustmentSet start and any earlier
				// entries have already been written.
				if (entry.getKey() == null) {
					throw new StylePersistenceException("The required source color is missing in the color replacement set.");
				}
				publishColorAdjustment(entry.getKey(), entry.getValue());
			}

			m_writer.writeEndElement();
		}
	}

	/**
	 * Writes a color adjustment element.
	 * @param sourceColor  the source color
	 * @param colorAdjustment  the color adjustment 
	 */
	public void publishColorAdjustment(Color sourceColor, ColorAdjustment colorAdjustment) {
		// color-1 is always written, while color-2 and opacity are written only when present.
		// colorAdjustment must be non-null.
		m_writer.writeStartElement("ColorAdjustment", "http://www.zalberio.com/mxp");

		Color destinationColor = colorAdjustment.getDestinationColor();
		Number opacity = colorAdjustment.getOpacity();

		m_writer.writeAttributeString("color-1", ColorUtilities.createCssColor(sourceColor, ColorUtilities.CSSColorType.RGB, false));
		if (destinationColor != null) {
			m_writer.writeAttributeString("color-2", ColorUtilities.createCssColor(destinationColor, ColorUtilities.CSSColorType.RGB, false));
		}
		if (opacity != null) {
			m_writer.writeAttributeString("opacity", String.valueOf(opacity.doubleValue()));
		}

		m_writer.writeEndElement();
	}
}
