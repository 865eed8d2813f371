/*
 * Produces one style per next() call, each colored with the next value from an individual-value
 * color provider. Each result starts as a copy of the base composite style. A line stroke, an area
 * fill, a font-symbol point and a text font, all in that color, are merged into it. setBaseStyle
 * merges into the base, which changes later results. reset restarts only the color sequence.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.mapping.rendering.util.StyleMergeUtilities;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.FillRendition;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.FontSymbol;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.Interior;
import com.zalberio.midev.style.LineRendition;
import com.zalberio.midev.style.LineStyle;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IProvider;

import java.awt.Color;
import java.io.Serializable;

public final class DefaultIndividualStyleProvider implements IProvider<IStyle>, Serializable {

	/**
	 * Advanced exactly once per next() call.
	 */
	private final IProvider<Color> m_colorProvider;
	/**
	 * Never replaced, only merged into. getBaseStyle returns this same object, so changes made
	 * through it reach later styles.
	 */
	private final ICompositeStyle m_baseStyle;

	public DefaultIndividualStyleProvider() {
		m_colorProvider = new MIProIndividualValueColorProvider();
		m_baseStyle = new CompositeStyle();
	}

	/**
	 * Takes the getCopy result of both the color provider and the base style.
	 */
	private DefaultIndividualStyleProvider(final DefaultIndividualStyleProvider toCopy) {
		ArgumentValidator.assertNotNullReference("toCopy", toCopy);
		m_colorProvider = toCopy.m_colorProvider.getCopy();
		m_baseStyle = toCopy.m_baseStyle.getCopy();
	}

	public DefaultIndividualStyleProvider getCopy() {
		return new DefaultIndividualStyleProvider(this);
	}

	public IStyle next() {
		return createColorStyle(getBaseStyle(), m_colorProvider.next());
	}

	/**
	 * The same color is applied to the line stroke, area fill, point symbol font and text font, so
	 * every geometry kind is drawn in one color.
	 */
	private static ICompositeStyle createColorStyle(final ICompositeStyle baseStyle, final Color color) {
		final ILineRendition lineRend = new LineRendition();
		lineRend.setStroke(color);
		final ILineStyle line = new LineStyle();
		line.add(lineRend);
		final IAreaStyle area = new AreaStyle();
        final IInterior interior = new Interior();
		final IFillRendition fill = new FillRendition();
		fill.setFill(color);
        interior.add(fill);
		area.setInterior(interior);
		final IFontSymbol symbol = new FontSymbol();
		symbol.setFont(new FontImpl());
		symbol.getFont().setPaint(color);
		final IPointStyle point = new PointStyle(new ISymbol[]{symbol});
		final ITextStyle text = new TextStyle();
		final IFont defFont = new FontImpl();
		defFont.setPaint(color);
		text.setFont(defFont);
		// Merges into a copy, so the base style stays unchanged from one call to the next.
		final ICompositeStyle compositeStyle = baseStyle.getCopy();
		// The parts are merged in a fixed order: area, line, point, then text.
		StyleMergeUtilities.merge(compositeStyle, area);
		StyleMergeUtilities.merge(compositeStyle, line);
		StyleMergeUtilities.merge(compositeStyle, point);
		StyleMergeUtilities.merge(compositeStyle, text);

		return compositeStyle;
	}

	/**
	 * Merges rather than replaces, so settings already in the base that the new style does not
	 * cover are kept.
	 */
	public void setBaseStyle(final IStyle newStyle) {
		StyleMergeUtilities.merge(m_baseStyle, newStyle);
	}

	public ICompositeStyle getBaseStyle() {
		return m_baseStyle;
	}

	/**
	 * Restarts only the color sequence; the base style and any merges into it stay.
	 */
	public void reset() {
		m_colorProvider.reset();
	}
}
