package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;

import java.awt.Color;

/**
 * Builds simple line and area styles from a paint and a width.
 */
public final class StyleFactory {

    private StyleFactory() {
    }

    /**
     * @return a line style with one solid stroke of the given color and width.
     */
    public static ILineStyle createLineStyle(Color color, PaperLength width) {
        // The stroke has no dash set, so it is solid.
        LineRendition rendition = new LineRendition();
        rendition.setStroke(color);
        rendition.setWidth(width);
        LineStyle style = new LineStyle();
        style.add(rendition);
        return style;
    }

    /**
     * Creates an area style.
     *
     * @param fill   an {@code IInterior}, a {@code Color}, an {@code IPaint}, or null for no interior.
     * @param stroke the border paint: a {@code Color}, an {@code IPaint}, or null.
     * @param width  the border width, or null. With neither a stroke nor a width the area has no
     *               border.
     */
    public static IAreaStyle createAreaStyle(Object fill, Object stroke, PaperLength width) {
        IInterior interior = IInterior.NONE;
        // An interior is used as given. Other fills are wrapped in a single fill rendition.
        if (fill instanceof IInterior) {
            interior = (IInterior) fill;
        } else if (fill != null) {
            FillRendition rendition = new FillRendition();
            setPaint(rendition, fill);
            interior = new Interior(rendition);
        }

        ILineStyle border = ILineStyle.NONE;
        // A width without a stroke still gives a border, with a null stroke paint.
        if (stroke != null || width != null) {
            LineRendition rendition = new LineRendition();
            if (stroke instanceof IPaint) {
                rendition.setStroke((IPaint) stroke);
            } else {
                // A stroke that is neither an IPaint nor a Color fails here with
                // ClassCastException.
                rendition.setStroke((Color) stroke);
            }
            rendition.setWidth(width);
            LineStyle lineStyle = new LineStyle();
            lineStyle.add(rendition);
            border = lineStyle;
        }
        return new AreaStyle(border, interior);
    }

    private static void setPaint(FillRendition rendition, Object paint) {
        if (paint instanceof IPaint) {
            rendition.setFill((IPaint) paint);
        } else if (paint instanceof Color) {
            rendition.setFill((Color) paint);
        } else {
            // Only reached with a non-null fill, so the getClass call always has an object.
            throw new InvalidStyleException("Unsupported fill: " + paint.getClass().getName());
        }
    }
}
