/*
 * Builds one shared set of default rendering styles in the static initializer and hands them out
 * through static getters. The defaults are composed from each other. The line rendition goes into
 * the line style, which becomes the area style's border, and the fill rendition goes into the
 * interior. The default font backs both the font symbol and the text style, and that font symbol
 * is the point style's symbol. Style getters go through getCopy(). The box background, pen
 * pattern, width and color getters return the shared value itself.
 */
package com.zalberio.midev.style.rendering;

import com.zalberio.midev.graphics.RasterConstants;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.BoxBackground;
import com.zalberio.midev.style.Dash;
import com.zalberio.midev.style.FillRendition;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.FontSymbol;
import com.zalberio.midev.style.GridStyle;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IMarkerPlacement;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.IVectorSymbol;
import com.zalberio.midev.style.Interior;
import com.zalberio.midev.style.LineRendition;
import com.zalberio.midev.style.LineStyle;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.RasterStyle;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.style.VectorSymbol;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 *	Provides default styles and symbols for the canvas rendering classes.
 *	Style getters return copies of the shared defaults.
 */
public class CanvasDefaults {
	
	/**
	 * All defaults are static finals assigned once in the static block below.
	 */
	private static final ILineRendition DEFAULT_LINE_RENDITION;
	private static final IFillRendition DEFAULT_FILL_RENDITION;
	private static final IFontSymbol DEFAULT_FONT_SYMBOL;
	private static final IVectorSymbol DEFAULT_VECTOR_SYMBOL;
	private static final IFont DEFAULT_FONT;
	private static final ILineStyle DEFAULT_LINE_STYLE;
	private static final IInterior DEFAULT_INTERIOR;
	private static final IAreaStyle DEFAULT_AREA_STYLE;
	private static final IPointStyle DEFAULT_POINT_STYLE;
	private static final BoxBackground DEFAULT_BOX_BACKGROUND;
	private static final IRasterStyle DEFAULT_RASTER_STYLE;
    private static final IGridStyle DEFAULT_GRID_STYLE;
    private static final IGridStyle DEFAULT_MRR_GRID_STYLE;
	private static final ITextStyle DEFAULT_TEXT_STYLE;
	private static final int DEFAULT_PEN_PATTERN;
	private static final PaperLength DEFAULT_WIDTH;
	private static final Color DEFAULT_COLOR;
	
	
	static {
		// A one-pixel black stroke with round caps and joins, no offset, no dash and no markers.
		// This instance ends up inside the default line style and the default area style border.
		DEFAULT_LINE_RENDITION = new LineRendition();
		DEFAULT_LINE_RENDITION.setStroke(Color.BLACK);
		DEFAULT_LINE_RENDITION.setWidth(new PaperLength(1, PaperUnit.PIXEL));
		DEFAULT_LINE_RENDITION.setOpacity((short) 1);
		DEFAULT_LINE_RENDITION.setOffset(new PaperLength(0, PaperUnit.PIXEL));
		DEFAULT_LINE_RENDITION.setLineCap(ILineRendition.LineCap.ROUND);
		DEFAULT_LINE_RENDITION.setLineJoin(ILineRendition.LineJoin.ROUND);
		DEFAULT_LINE_RENDITION.setMiterLimit(10);
		DEFAULT_LINE_RENDITION.setDash(Dash.NONE);
		DEFAULT_LINE_RENDITION.setMarkerPlacement(IMarkerPlacement.NONE);
		
		// White fill, used as the only rendition of the default interior.
		DEFAULT_FILL_RENDITION = new FillRendition();
		DEFAULT_FILL_RENDITION.setFill(Color.WHITE);
		DEFAULT_FILL_RENDITION.setOpacity((short) 1);
		
		// The font must be assigned before the font symbol and text style read it. Java rejects
		// reading a blank static final by simple name before it is assigned, so reordering these
		// blocks fails to compile.
		DEFAULT_FONT = new FontImpl();
		DEFAULT_FONT.setExpanded(Boolean.FALSE);
		DEFAULT_FONT.setFamily("arial");
		DEFAULT_FONT.setFontFaceStyle(IFont.FontFaceStyle.NORMAL);
		DEFAULT_FONT.setFontWeight(IFont.FontWeight.NORMAL);
		DEFAULT_FONT.setShadow(Boolean.FALSE);
		// Sized in points, unlike the pixel widths used for lines.
		DEFAULT_FONT.setSize(new PaperLength(12, PaperUnit.POINT));
		DEFAULT_FONT.setPaint(Color.BLACK);
		DEFAULT_FONT.setOpacity((short) 1);
		DEFAULT_FONT.setTextCase(IFont.TextCase.DEFAULT);
		DEFAULT_FONT.setTextDecoration(IFont.TextDecoration.NONE);
		DEFAULT_FONT.setEffectPaint(Color.WHITE);
		DEFAULT_FONT.setEffectOpacity((short) 1);
		DEFAULT_FONT.setTextEffect(IFont.TextEffect.NONE);
		
		// Draws the "!" character in the default font with no rotation or offset. It shares the
		// same DEFAULT_FONT instance as DEFAULT_TEXT_STYLE.
		DEFAULT_FONT_SYMBOL = new FontSymbol();
		DEFAULT_FONT_SYMBOL.setChars("!");
		DEFAULT_FONT_SYMBOL.setFont(DEFAULT_FONT);
		DEFAULT_FONT_SYMBOL.setRotation(new Angle(0, AngularUnit.DEGREE));
		DEFAULT_FONT_SYMBOL.setXOffset(0);
		DEFAULT_FONT_SYMBOL.setYOffset(0);
		
		// Holds the single default line rendition.
		DEFAULT_LINE_STYLE = new LineStyle();
		DEFAULT_LINE_STYLE.add(DEFAULT_LINE_RENDITION);
		
		
		DEFAULT_INTERIOR = new Interior();
		DEFAULT_INTERIOR.add(DEFAULT_FILL_RENDITION);
		
		// Border and interior are the same instances held by DEFAULT_LINE_STYLE and
		// DEFAULT_INTERIOR.
		DEFAULT_AREA_STYLE = new AreaStyle();
		DEFAULT_AREA_STYLE.setBorder(DEFAULT_LINE_STYLE);
		DEFAULT_AREA_STYLE.setInterior(DEFAULT_INTERIOR);
		
		// Also used as the background of the default point and text styles.
		DEFAULT_BOX_BACKGROUND = com.zalberio.midev.style.BoxBackground.NONE;
		
		// Its only symbol is the default font symbol.
		DEFAULT_POINT_STYLE = new PointStyle();
		DEFAULT_POINT_STYLE.setBackground(DEFAULT_BOX_BACKGROUND);
		DEFAULT_POINT_STYLE.add(DEFAULT_FONT_SYMBOL);
		
		DEFAULT_VECTOR_SYMBOL = new VectorSymbol();
		// A 5 by 5 rectangle anchored at the origin.
		DEFAULT_VECTOR_SYMBOL.setShape(new Rectangle2D.Double(0, 0, 5, 5));
		
		// Fully opaque at 1F, with brightness and contrast both 50 and transparent-color handling
		// switched on.
		DEFAULT_RASTER_STYLE = new RasterStyle();
		DEFAULT_RASTER_STYLE.setOpacity(1F);
		DEFAULT_RASTER_STYLE.setBrightness(50);
		DEFAULT_RASTER_STYLE.setContrast(50);
		DEFAULT_RASTER_STYLE.setRenderGrayscale(false);
		DEFAULT_RASTER_STYLE.setTransparentColor(RasterConstants.DEFAULT_TRANSPARENCY);
		DEFAULT_RASTER_STYLE.setTransparentColorEnabled(true);

        // The two grid styles differ only in setNullTransparent: true here, false in the MRR
        // variant.
        DEFAULT_GRID_STYLE = new GridStyle();
        DEFAULT_GRID_STYLE.setOpacity(1F);
        DEFAULT_GRID_STYLE.setBrightness(50);
        DEFAULT_GRID_STYLE.setContrast(50);
        DEFAULT_GRID_STYLE.setGrayscale(false);
        DEFAULT_GRID_STYLE.setNullTransparent(true);
        DEFAULT_GRID_STYLE.setNullColor(RasterConstants.DEFAULT_GRID_TRANSPARENCY);

        DEFAULT_MRR_GRID_STYLE = new GridStyle();
        DEFAULT_MRR_GRID_STYLE.setOpacity(1F);
        DEFAULT_MRR_GRID_STYLE.setBrightness(50);
        DEFAULT_MRR_GRID_STYLE.setContrast(50);
        DEFAULT_MRR_GRID_STYLE.setGrayscale(false);
        DEFAULT_MRR_GRID_STYLE.setNullTransparent(false);
        DEFAULT_MRR_GRID_STYLE.setNullColor(RasterConstants.DEFAULT_GRID_TRANSPARENCY);
		
		DEFAULT_TEXT_STYLE = new TextStyle();
		DEFAULT_TEXT_STYLE.setFont(DEFAULT_FONT);
		DEFAULT_TEXT_STYLE.setBackground(DEFAULT_BOX_BACKGROUND);
		
		// Returned unchanged by getDefaultPenPattern and not used by any other default here.
		DEFAULT_PEN_PATTERN = 2;
		// Two pixels, wider than the one-pixel default line rendition, and returned directly
		// rather than copied.
		DEFAULT_WIDTH = new PaperLength(2, PaperUnit.PIXEL);
		DEFAULT_COLOR = Color.BLACK;
	}
	
	/**
	 * Private so the class is used only through its static members.
	 */
	private CanvasDefaults() {
	}

	/**
	 * @return the default <code>IFillRendition</code> instance.
	 */
	public static IFillRendition getDefaultFillRendition() {
		// Callers get the getCopy() result rather than the static instance, so edits go to that
		// object instead of the field.
		return (IFillRendition) DEFAULT_FILL_RENDITION.getCopy();
	}

	/**
     * @return the default <code>ILineRendition</code> instance.
	 */
	public static ILineRendition getDefaultLineRendition() {
		return (ILineRendition) DEFAULT_LINE_RENDITION.getCopy();
	}
	
	/**
	 * @return Returns the default font.
	 */
	public static IFont getDefaultIFont() {
		// Returns getCopy() of the font that the font symbol and text style also use.
		return (IFont) DEFAULT_FONT.getCopy();
	}
	
	/**
	 * @return Returns the default font symbol.
	 */
	public static IFontSymbol getDefaultFontSymbol() {
		return (IFontSymbol) DEFAULT_FONT_SYMBOL.getCopy();
	}
	
	/**
	 * @return Returns the default symbol used to represent vector points.
	 */
	public static IVectorSymbol getDefaultVectorSymbol() {
		return (IVectorSymbol) DEFAULT_VECTOR_SYMBOL.getCopy();
	}
	
	/**
	 * @return Returns the default line style.
	 */
	public static ILineStyle getDefaultLineStyle() {
		return (ILineStyle) DEFAULT_LINE_STYLE.getCopy();
	}
	
	/**
	 * @return Returns the default interior style.
	 */
	public static IInterior getDefaultInterior() {
		return (IInterior) DEFAULT_INTERIOR.getCopy();
	}
	
	/**
	 * @return Returns the default area style.
	 */
	public static IAreaStyle getDefaultAreaStyle() {
		// The copy comes from the area style as a whole, which carries the default border and
		// interior.
		return (IAreaStyle) DEFAULT_AREA_STYLE.getCopy();
	}
	
	/**
	 * @return Returns the default raster style.
	 */
	public static IRasterStyle getDefaultRasterStyle() {
		return (IRasterStyle) DEFAULT_RASTER_STYLE.getCopy();
	}

    /**
     * @return Returns the default grid style.
     */
    public static IGridStyle getDefaultGridStyle() {
        return (IGridStyle) DEFAULT_GRID_STYLE.getCopy();
    }

    /**
     * @return Returns the default MRR grid style.
     */
    public static IGridStyle getDefaultMRRGridStyle() {
        // Same values as the default grid style except that null-transparent is false.
        return (IGridStyle) DEFAULT_MRR_GRID_STYLE.getCopy();
    }


	/**
	 * @return Returns the default point style.
	 */
	public static IPointStyle getDefaultPointStyle() {
		return (IPointStyle) DEFAULT_POINT_STYLE.getCopy();
	}
	
	/**
	 * @return Returns the default box background.
	 */
	public static BoxBackground getDefaultBoxBackground() {
		// Returned as the shared instance on every call, unlike the style getters.
		return DEFAULT_BOX_BACKGROUND;
	}
	
	/**
	 * @return Returns the default text style.
	 */
	public static ITextStyle getDefaultTextStyle() {
		return (ITextStyle) DEFAULT_TEXT_STYLE.getCopy();
	}
	
	/**
	 * @return Returns the default pen pattern.
	 */
	public static int getDefaultPenPattern() {
		return DEFAULT_PEN_PATTERN;
	}
	
	/**
	 * @return Returns the default width.
	 */
	public static PaperLength getDefaultWidth() {
		// The same PaperLength instance is returned each time; it is not copied.
		return DEFAULT_WIDTH;
	}
	
	/**
	 * @return Returns the default color.
	 */
	public static Color getDefaultColor() {
		// java.awt.Color is immutable, so sharing this instance is harmless.
		return DEFAULT_COLOR;
	}
}
