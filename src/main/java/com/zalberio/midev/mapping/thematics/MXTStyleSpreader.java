package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.ColorAdjustmentSet;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IBitmapSymbol;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.ImagePaint;
import com.zalberio.midev.style.LineRendition;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ISeries;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one composite style per slot (the count is fixed at construction), deriving line, area
 * and point parts from a model style according to the spread mode.
 */
public final class MXTStyleSpreader extends AbstractMXTSpreader implements IStyleSpreader {
	private ICompositeStyle m_modelStyle = new CompositeStyle();
	private List<IStyle> m_styles;//computed by recomputeStyles()
	private ILineStyle m_startAreaBorder; // on area spread, this contains only the border of the style

	public MXTStyleSpreader(int styleCount) {
		super(styleCount);
		m_modelStyle.setAreaStyle(createDefaultAreaStyle());
		// The start border is captured from the default area style so that area spreading has a
		// border even before setStartAreaStyle or setModelStyle is called.
		m_startAreaBorder = m_modelStyle.getAreaStyle().getBorder();
		m_modelStyle.setLineStyle(createDefaultLineStyle());
		m_modelStyle.setPointStyle(createDefaultPointStyle());

		// The list is built eagerly so getStyles never returns null after construction; later
		// setter calls take effect only once recomputeStyles runs again.
		recomputeStyles();
	}

	/**
	 * Line styles are built first, then area, then point, and all three lists are indexed by the
	 * same position, so they must each hold at least getSize() entries when non-null.
	 */
	public void recomputeStyles() {
		List<ILineStyle> lineStyles = createLineStyles();
		List<IAreaStyle> areaStyles = createAreaStyles();
		List<IPointStyle> pointStyles = createPointStyles();
		setCompositeStyles(lineStyles, areaStyles, pointStyles);
	}

	/**
	 * Returns a List of com.zalberio.midev.style.IStyle (size of List specified upon construction).
	 */
	public List<IStyle> getStyles() {
		return m_styles;
	}

	/**
	 * Returns a copy of the supplied model style.
	 */
	public ICompositeStyle getModelStyle() {
		return m_modelStyle.getCopy();
	}

	/**
	 * @param modelStyle is copied, it's not shared
	 * if null is passed in, an exception is thrown
	 */
	public void setModelStyle(ICompositeStyle modelStyle) {
		// Replacing the model also resets the start border to the model's own border, discarding
		// any border set earlier through setStartAreaStyle.
		m_modelStyle = modelStyle.getCopy();// defensive copy
		// Settting/obtaining the start area border for area style spreading.
		IAreaStyle areaStyle = m_modelStyle.getAreaStyle();
		if (areaStyle != null) {
			m_startAreaBorder = areaStyle.getBorder();
		} else {
			m_startAreaBorder = null;
		}
	}

	/*
		A given Type of spreading will return either:
			i. a List of IAreaStyle; ii. a List of ILineStyle
			iii. a List of IPointStyle
		These are then used to create List of CompositeStyle
		in the public method 'recomputeStyles'.
	*/


	private void setCompositeStyles(List<ILineStyle> lineStyles, List<IAreaStyle> areaStyles, List<IPointStyle> pointStyles) {
		ICompositeStyle compositeStyle;
		// A null list for any kind leaves that part unset on every composite, so a model without
		// an area style yields composites without area styles.
		m_styles = new ArrayList<IStyle>(getSize());

		int len = getSize();
		for (int i = 0; i < len; i++) {
			compositeStyle = new CompositeStyle();
			// Sets the line style.
			if (lineStyles != null) {
				compositeStyle.setLineStyle(lineStyles.get(i));
			}
			// Sets the area style.
			if (areaStyles != null) {
				compositeStyle.setAreaStyle(areaStyles.get(i));
			}
			// Sets the point style.
			if (pointStyles != null) {
				compositeStyle.setPointStyle(pointStyles.get(i));
			}
			m_styles.add(compositeStyle);
		}
	}

	private List<IAreaStyle> spreadAreaStyles() {
		IAreaStyle modelAreaStyle = m_modelStyle.getAreaStyle();
		if (modelAreaStyle == null) return null;

		ISeries<Color> series = createColorSeries(getAreaStartColor(), getAreaEndColor());
		List<IAreaStyle> areaStyles = new ArrayList<IAreaStyle>(getSize());//not thread-safe

		// The number of styles follows the length of the color series; setCompositeStyles later
		// reads getSize() entries, so the two must agree.
		for (Color color : series) {
			IAreaStyle areaStyle = modelAreaStyle.getCopy();
			// For each style, set the area border to the start area style's border
			// i.e., we want the spread's style borders to match the start area style border,
			// not the model style's border
			areaStyle.setBorder(m_startAreaBorder);

			IInterior interior = areaStyle.getInterior();
			// Only the first interior rendition is recolored; any further renditions keep the
			// model's fills.
			if (interior.size() != 0) {//someone might pass in an empty area style which means use default brush
				IFillRendition fillRendition = interior.get(0);
				Object fill = fillRendition.getFill();//get fill of the IFillRendtion
				if (fill instanceof Color) {// if it's a Color
					fillRendition.setFill(color);//set the fill of the IFillRendition to the color
				} else if (fill instanceof ImagePaint) {//if it's a textured fill (pattern)
					ImagePaint paint = (ImagePaint) fill;
					// The adjustment set is changed on a copy and wrapped in a new ImagePaint, so
					// the model's paint is left untouched.
					ColorAdjustmentSet newCAS = paint.getColorAdjustmentSet();//makes a copy
					newCAS.setNonWhite(color);//set the non-white to the color
					ImagePaint newPaint = new ImagePaint(paint.getURI()/* immutable*/,
							newCAS);
					fillRendition.setFill(newPaint);
				} else {
					// Any fill that is neither a Color nor an ImagePaint stops the spread; a null
					// fill fails here with a NullPointerException.
					throw new MappingRuntimeException("MapEx_InvalidPaintObject", fill.getClass().toString());
				}
			}

			areaStyles.add(areaStyle);
		}
		return areaStyles;
	}

	private List<IPointStyle> spreadPointStylesByColor() {
		IPointStyle modelPointStyle = m_modelStyle.getPointStyle();
		if (modelPointStyle == null) return null;

		ISeries<Color> series = createColorSeries(getPointStartColor(), getPointEndColor());
		List<IPointStyle> pointStyles = new ArrayList<IPointStyle>(getSize());

		for (Color color : series) {
			IPointStyle pointStyle = modelPointStyle.getCopy();

			// Only the first symbol is recolored; other symbol types pass through with the model's
			// color.
			ISymbol symbol = pointStyle.get(0);
			if (symbol instanceof IFontSymbol) {
				((IFontSymbol) symbol).getFont().setPaint(color);
			} else if (symbol instanceof IBitmapSymbol) {
				((IBitmapSymbol) symbol).getColorAdjustments().setNonWhite(color);
			}

			pointStyles.add(pointStyle);
		}
		return pointStyles;
	}

	private List<IAreaStyle> createAreaStyles() {
		switch (getSpreadBy()) {
			case COLOR:
				return spreadAreaStyles();
			// Spreading by size leaves areas unchanged, so each slot gets an independent copy of
			// the model area style.
			case SIZE:
			case NONE:
				IAreaStyle modelAreaStyle = m_modelStyle.getAreaStyle();
				if (modelAreaStyle == null) return null;
				List<IAreaStyle> areaStyles = new ArrayList<IAreaStyle>(getSize());
				int len = getSize();
				for (int i = 0; i < len; i++) {
					areaStyles.add(modelAreaStyle.getCopy());
				}
				return areaStyles;
			default:
				throw new UnsupportedOperationException();
		}
	}

	private List<ILineStyle> createLineStyles() {
		switch (getSpreadBy()) {
			case COLOR:
				return spreadLineStyles();
			case SIZE:
				return spreadLineStyleByLineWidth();
			case NONE:
				ILineStyle modelLineStyle = m_modelStyle.getLineStyle();
				if (modelLineStyle == null) return null;
				List<ILineStyle> lineStyles = new ArrayList<ILineStyle>(getSize());
				int len = getSize();
				for (int i = 0; i < len; i++) {
					lineStyles.add(modelLineStyle.getCopy());
				}
				return lineStyles;
			default:
				throw new UnsupportedOperationException();
		}
	}

	private List<ILineStyle> spreadLineStyles() {
		ILineStyle modelLineStyle = m_modelStyle.getLineStyle();
		if (modelLineStyle == null) return null;

		ISeries<Color> series = createColorSeries(getLineStartColor(), getLineEndColor());
		List<ILineStyle> lineStyles = new ArrayList<ILineStyle>(getSize());

		for (Color color : series) {
			ILineStyle lineStyle = modelLineStyle.getCopy();
			ILineRendition lineRendition = getRenditionPassForLineStyleSpreading(lineStyle);
			// The stroke and the style's color are both set so the two stay consistent.
			lineRendition.setStroke(color);
			lineStyle.setColor(color);
			lineStyles.add(lineStyle);
		}

		return lineStyles;
	}

	private List<ILineStyle> spreadLineStyleByLineWidth() {
		ILineStyle modelLineStyle = m_modelStyle.getLineStyle();
		if (modelLineStyle == null) return null;
		ISeries<Integer> spreader = createSizeSpreader(getLineStartSize(), getLineEndSize());

		List<ILineStyle> lineStyles = new ArrayList<ILineStyle>(getSize());
		int len = getSize();
		for (int i = 0; i < len; i++) {
			ILineStyle lineStyle = modelLineStyle.getCopy();
			ILineRendition lineRendition = getRenditionPassForLineStyleSpreading(lineStyle);
			PaperLength width = lineRendition.getWidth();
			PaperUnit paperUnit;
			// A rendition with no width falls back to pixels, so a computed size of 3 becomes 3
			// pixels.
			if (width == null) {
				paperUnit = PaperUnit.PIXEL;
			} else {
				paperUnit = width.getUnit();
			}
			width = new PaperLength(spreader.get(i), paperUnit);
			lineRendition.setWidth(width);
			lineStyle.setWidth(width);
			lineStyles.add(lineStyle);
		}

		return lineStyles;
	}

	/**
	 * Picks the last non-null rendition, scanning from the end; if there is none, a new one is
	 * appended and returned, which mutates the given style.
	 */
	private ILineRendition getRenditionPassForLineStyleSpreading(ILineStyle lineStyle) {
		ILineRendition lineRendition = null;
		/*
			Search down the ILineRendition list until
			we find a non-null element.
		*/
		for (int j = lineStyle.size() - 1; j >= 0; j--) {
			lineRendition = lineStyle.get(j);
			if (lineRendition != null) {
				break;
			}
		}

		if (lineRendition == null) {// if all the line renditions were null,
			lineRendition = new LineRendition();// create a line rendition
			lineStyle.add(lineRendition);// add to the line style
		}

		return lineRendition;
	}

	private List<IPointStyle> createPointStyles() {
		switch (getSpreadBy()) {
			case COLOR:
				return spreadPointStylesByColor();
			case SIZE:
				return spreadPointStylesBySize();
			case NONE:
				IPointStyle modelPointStyle = m_modelStyle.getPointStyle();
				if (modelPointStyle == null) return null;
				List<IPointStyle> pointStyles = new ArrayList<IPointStyle>(getSize());
				int len = getSize();
				for (int i = 0; i < len; i++) {
					pointStyles.add(modelPointStyle.getCopy());
				}
				return pointStyles;
			default:
				throw new UnsupportedOperationException();
		}
	}

	private List<IPointStyle> spreadPointStylesBySize() {
		IPointStyle modelPointStyle = m_modelStyle.getPointStyle();
		if (modelPointStyle == null) return null;
		ISeries<Integer> spreader = createSizeSpreader(getPointStartSize(), getPointEndSize());

		// The symbol type is checked once on the model; each copy is then cast to that same type.
		ISymbol symbol = modelPointStyle.get(0);
		if (symbol instanceof IFontSymbol) {
			List<IPointStyle> pointStyles = new ArrayList<IPointStyle>(getSize());

			int len = getSize();
			for (int i = 0; i < len; i++) {
				IPointStyle pointStyle = modelPointStyle.getCopy();
				IFontSymbol fontSymbol = (IFontSymbol) pointStyle.get(0);
				// Only the numeric size changes; the font's existing unit is kept, for example 12
				// points becoming 20 points.
				fontSymbol.getFont().setSize(new PaperLength(spreader.get(i), fontSymbol.getFont().getSize().getUnit()));
				pointStyles.add(pointStyle);
			}
			return pointStyles;
		} else if (symbol instanceof IBitmapSymbol) {
			List<IPointStyle> pointStyles = new ArrayList<IPointStyle>(getSize());
			int len = getSize();
			for (int i = 0; i < len; i++) {
				IPointStyle pointStyle = modelPointStyle.getCopy();
				IBitmapSymbol bitmapSymbol = (IBitmapSymbol) pointStyle.get(0);
				bitmapSymbol.setHeight(spreader.get(i));
				pointStyles.add(pointStyle);
			}
			return pointStyles;
		} else {
			// Point styles whose first symbol is neither a font nor a bitmap symbol cannot be
			// spread by size.
			throw new UnsupportedOperationException();
		}
	}

	private static IPointStyle createDefaultPointStyle() {
		return new PointStyle(new ISymbol[]{SimpleStyleFactory.create30CompatibleSymbol(35, START_COLOR, new PaperLength(12, PaperUnit.POINT))});
	}

	private static ILineStyle createDefaultLineStyle() {
		return SimpleStyleFactory.createPen(2, new PaperLength(2, PaperUnit.PIXEL), START_COLOR);
	}

	private static IAreaStyle createDefaultAreaStyle() {
		// Creates an AreaStyle using the default line style as border and a brush in the start color.
		return new AreaStyle(createDefaultLineStyle(), SimpleStyleFactory.createBrush(2, START_COLOR, Color.WHITE, false));
	}

	/**
	 * Replaces the start area style used when spreading by color.
	 * Only two ivars are considered : border and the fill ; border from the startStyle and
	 * the color of the fill.
	 * If the fill is missing, black is used.
	 */

	public void setStartAreaStyle(IAreaStyle startStyle) {
		// A null start style is ignored, leaving both the border and the start color unchanged.
		if (startStyle == null) return;

		// Setting/obtaining the start border for the area style spreading.
		m_startAreaBorder = startStyle.getBorder();
		Color color = Color.BLACK;
		IInterior interior = startStyle.getInterior();
		if (interior != null && !interior.isEmpty()) {
			Object colorObj = interior.get(0).getFill();
			if (colorObj != null) {
				if (colorObj instanceof Color) {
					color = (Color) colorObj;
				} else {
					// Any fill that is not a Color is cast to ImagePaint, and its non-white color
					// is used as the start color.
					color = ((ImagePaint) colorObj).getColorAdjustmentSet().getNonWhite();
				}
			}
		}
		setAreaStartColor(color);
	}
}
