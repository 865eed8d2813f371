/*
 * Turns styled text into Java2D drawing. Each piece of text is first rewritten (case, optional
 * spacing between characters, and a per-character shift for one font family), then measured with
 * font metrics and placed with an AffineTransform. That transform is built from the anchor point,
 * an optional symbol transform and alignment offsets. The public render draws at once, while the
 * createRenderableLabel methods return Graphics2DText objects that keep the transform, font,
 * paints and bounds and draw later through the private render. Drawing is layered as box
 * background, drop shadow, halo or outline, then the text, on the Graphics2D held by the shared
 * Graphics2DWithDPI.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.mapping.labeling.ILabelInfo;
import com.zalberio.midev.mapping.labeling.LineSpacing;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.mapping.rendering.labeling.LabelBounds;
import com.zalberio.midev.mapping.rendering.labeling.MultiRenderableLabel;
import com.zalberio.midev.mapping.rendering.util.Graphics2DUtilities;
import com.zalberio.midev.style.BoxBackground;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.Justification;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.Bidi;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility "class" to deal with {@link CanvasSupport text rendering}.
 * 
 */
public class Graphics2DCanvasTextSupport {

    /**
     * Graphics wrapper shared with every Graphics2DText made here; the Graphics2D is fetched from
     * it at draw time, not at construction.
     */
    private final Graphics2DWithDPI m_g;

    /**
     * Inserted by expandText after each grapheme cluster; the final one is trimmed off again.
     */
    private static final char EXPANSION_CHAR = ' '; // space

    /**
     * The color for drop shadows is always gray.
     */
    private static final Color DROP_SHADOW_COLOR = new Color(132, 134, 132);

    /**
     * Constructor.
     * <p>
     * <code>g</code> is assumed to be non-null but has no way to enforce that.
     * <p>
     * @param g 
     */
    public Graphics2DCanvasTextSupport(Graphics2DWithDPI g) {
        // The wrapper is stored as given, so labels created by this instance draw with whatever
        // graphics it holds when they render.
        m_g = g;
    }

    /**
     * Renders the text at the given point.
     * 
     * @param locale can be null (implementation will choose default)
     * @param center whether to center the text at <code>point</code>
     */
    public void render(String text, IFont font, DirectPosition point,
            AffineTransform transform, Locale locale, boolean center) {
        // The resolved locale only affects casing and expansion in preProcessText.
        if (locale == null)
            locale = Locale.getDefault();
        // Text is rewritten before the transform is built, so centering measures the final string,
        // including any inserted spaces.
        text = preProcessText(font.getFamily(), text, CanvasSupport
                .getTextCase(font), CanvasSupport.isExpanded(font), locale);
        Font javaFont = m_g.toJavaFont(font);
        AffineTransform g2xform = createTransform(text, javaFont, point,
                transform, center);
        // The effect border is passed as null, so a box effect drawn through this method is filled
        // but never outlined.
        render(text, javaFont, CanvasSupport.getTextDecoration(font),
                CanvasSupport.getPaint(font), CanvasSupport.getOpacity(font),
                CanvasSupport.getTextEffect(font), CanvasSupport
                        .getEffect(font), CanvasSupport
                        .getEffectOpacity(font), g2xform, CanvasSupport
                        .hasShadow(font), null);
    }

    /**
     * Creates an {@link IRenderableLabel} object from the text provided, using
     * the indicated attributes.
     * 
     * @param styledText contains the text to render to style attributes
     * @param point position at which to render the label
     * @param symbolTransform the <code>Transform</code> of a symbol; can be
     *            null
     * @param isLeadingCounted whether to count leading in the ascent
     */
    public IRenderableLabel createRenderableLabel(StyledText styledText,
            DirectPosition point, AffineTransform symbolTransform,
            HorizontalAlignment horizontalAlignment,
            VerticalAlignment verticalAlignment, boolean isLeadingCounted,
            ILabelInfo labelInfo) {
        // Text is measured after preprocessing so width and bounds match exactly what
        // Graphics2DText will draw.
        IFont font = styledText.getFont();
        String text = preProcessText(styledText.getFont().getFamily(),
                styledText.getText(), CanvasSupport.getTextCase(font),
                CanvasSupport.isExpanded(font), styledText.getLocale());
        Font javaFont = m_g.toJavaFont(font);
        AffineTransform transform = createTransform(text, javaFont, point,
                symbolTransform, false);
        // This path measures with the text effect's stroke width, whereas the multi-row path
        // measures each cell with a null stroke width.
        Number strokeWidth = FontMetricsImpl.getStrokeWidth(font
                .getTextEffect());
        IFontMetrics fontMetrics = new FontMetricsImpl(m_g.getGraphics(),
                javaFont, strokeWidth);
        double width = fontMetrics.stringWidth(text);
        double descent = fontMetrics.getDescent();
        // With leading counted the ascent grows; for example ascent 10 and leading 2 give 12,
        // which shifts TOP and MIDDLE alignment and enlarges the bounds.
        double ascent;
        if (isLeadingCounted)
            ascent = fontMetrics.getAscent() + fontMetrics.getLeading();
        else
            ascent = fontMetrics.getAscent();
        // Alignment offsets are computed from this label's own width and height; for CENTER with
        // width 80, dx is -40.
        double dx = getHorizontalAlignmentOffset(horizontalAlignment, width);
        double dy = getVerticalAlignmentOffset(verticalAlignment, ascent
                + descent, descent);
        // AffineTransform.translate post-multiplies, so the offsets apply in text space, after any
        // rotation or scale from the symbol transform.
        if (dx != 0 || dy != 0)
            transform.translate(dx, dy);
        // Bounds are kept in the label's local space with the baseline at y = 0, built from the
        // descent, the width and the negated ascent, and carried together with the transform.
        LabelBounds bounds = new LabelBounds(new DoubleRect(0, descent, width,
                -ascent), transform);
        return new Graphics2DText(text, transform, javaFont, m_g, CanvasSupport
                .getTextDecoration(font), CanvasSupport.getPaint(font),
                CanvasSupport.getOpacity(font), CanvasSupport
                        .getTextEffect(font), CanvasSupport.getEffect(font),
                CanvasSupport.getEffectOpacity(font), bounds, CanvasSupport
                        .hasShadow(font), labelInfo);
    }

    /**
     * Creates an {@link IRenderableLabel} object from the text provided, using
     * the indicated attributes.
     * 
     * @param styledText a rectangular array of StyledText objects
     * @param point position at which to render the label
     * @param symbolTransform the <code>Transform</code> of a symbol; can be
     *        null
     * @param justification how multi-line text should be justified
     * @param lineSpacing spacing factor applied to rows above the bottom one;
     *        can be null
     */
    public IRenderableLabel createRenderableLabel(StyledText[][] styledText,
            DirectPosition point, AffineTransform symbolTransform,
            HorizontalAlignment horizontalAlignment,
            VerticalAlignment verticalAlignment, Justification justification,
            ILabelInfo labelInfo, LineSpacing lineSpacing) {
        // A one-by-one array takes the single-label path with leading counted, matching the
        // multi-row path, which always adds leading to the ascent.
        if ((styledText.length == 1) && (styledText[0].length == 1))
            return createRenderableLabel(styledText[0][0], point,
                    symbolTransform, horizontalAlignment, verticalAlignment,
                    true, labelInfo);

        /*
         * Make a new transform whose sole purpose is to hold the original and
         * change the translation component.
         */
        AffineTransform transform = new AffineTransform();
        // Concatenating onto a fresh identity copies the symbol transform, so the per-cell copies
        // below never change the caller's object.
        if (symbolTransform != null && !symbolTransform.isIdentity())
            transform.concatenate(symbolTransform);

        /*
         * First, gather data about the label. This includes preprocessed text
         * and FontMetrics.
         */
        int rowCount = styledText.length;
        // These arrays are parallel: index [row][n] refers to the same cell in each, and rowWidths
        // holds the sum of a row's cell widths.
        String[][] textList = new String[rowCount][];
        Font[][] javaFontList = new Font[rowCount][];
        double[][] widthList = new double[rowCount][];
        double[] rowWidths = new double[styledText.length];
        double maxAscent = 0;
        double maxDescent = 0;
        double maxRowWidth = 0;
        double bottomRowDescent = 0;
        // Rows are walked from the bottom one (highest index) upward, so bottomRowDescent is taken
        // on the first pass.
        for (int row = rowCount - 1; row >= 0; row--) {
            StyledText[] curRow = styledText[row];
            textList[row] = new String[curRow.length];
            javaFontList[row] = new Font[curRow.length];
            widthList[row] = new double[curRow.length];
            double curRowWidth = 0;
            double maxRowAscent = 0;
            double maxRowDescent = 0;
            for (int n = 0; n < curRow.length; n++) {
                IFont font = curRow[n].getFont();
                String text = preProcessText(curRow[n].getFont().getFamily(),
                        curRow[n].getText(), CanvasSupport.getTextCase(font),
                        CanvasSupport.isExpanded(font), curRow[n].getLocale());
                textList[row][n] = text;
                Font javaFont = m_g.toJavaFont(font);
                javaFontList[row][n] = javaFont;
                IFontMetrics fontMetrics = new FontMetricsImpl(m_g
                        .getGraphics(), javaFont, null);
                // A null cell text counts as zero width and still contributes its font's ascent
                // and descent.
                double width = (text == null) ? 0 : fontMetrics
                        .stringWidth(text);
                double ascent = fontMetrics.getAscent()
                        + fontMetrics.getLeading();
                // The spacing factor scales the ascent of every row except row 0. For example,
                // ascent 12 with spacing 1.5 becomes 18, and because the maxima are shared, it
                // widens the pitch of all rows.
                if (row > 0 && lineSpacing != null) {
                    ascent *= lineSpacing.getSpacing();
                }
                double descent = fontMetrics.getDescent();
                curRowWidth += width;
                widthList[row][n] = width;
                maxRowAscent = Math.max(maxRowAscent, ascent);
                maxRowDescent = Math.max(maxRowDescent, descent);
            }
            if (row == rowCount - 1)
                bottomRowDescent = maxRowDescent;
            rowWidths[row] = curRowWidth;
            maxRowWidth = Math.max(maxRowWidth, curRowWidth);
            maxAscent = Math.max(maxAscent, maxRowAscent);
            maxDescent = Math.max(maxDescent, maxRowDescent);
        }
        // All rows share one pitch; for example maxAscent 12, maxDescent 4 and 3 rows give a
        // height of 48.
        double height = (maxAscent + maxDescent) * rowCount;
        double hAlignOffset = getHorizontalAlignmentOffset(
                horizontalAlignment, maxRowWidth);
        // Vertical alignment is measured from the bottom row's baseline, so BASELINE puts that
        // row's baseline on the point.
        double vAlignOffset = getVerticalAlignmentOffset(verticalAlignment,
                height, bottomRowDescent);

        /*
         * Construct the IRenderableLabels for each line of text using the
         * Justification strategy.
         */
        List<IRenderableLabel> result = new ArrayList<IRenderableLabel>();
        // The three cases differ only in the per-row horizontal offset added to hAlignOffset:
        // none, half the spare width, or all of it.
        switch (justification) {
        case LEFT:
            // dy is the upward distance of the current row from the bottom row; row r ends at
            // (rowCount - 1 - r) times the pitch.
            double dy = 0;
            for (int row = rowCount - 1; row >= 0; row--) {
                if (row != rowCount - 1)
                    dy += (maxAscent + maxDescent);
                double dx = 0;
                for (int n = 0; n < styledText[row].length; n++) {
                    // Each cell gets its own copy; dx is applied before the point translation, so
                    // cells advance along the rotated text direction.
                    AffineTransform t = new AffineTransform(transform);
                    t.translate(dx, 0);
                    // The result is translate(point) times t, so the point is applied in outer
                    // space and dx in symbol space.
                    t = createTransform(textList[row][n], javaFontList[row][n],
                            point, t, false);
                    // Subtracting dy moves upper rows up, since y grows downward in Java2D.
                    t.translate(hAlignOffset, vAlignOffset - dy);
                    dx += widthList[row][n];
                    // Every cell uses the global maxAscent and maxDescent, so all boxes in the
                    // label share one height regardless of their own font.
                    LabelBounds bounds = new LabelBounds(new DoubleRect(0,
                            maxDescent, widthList[row][n], -maxAscent), t);
                    IFont font = styledText[row][n].getFont();
                    result.add(new Graphics2DText(textList[row][n], t,
                            javaFontList[row][n], m_g, CanvasSupport
                                    .getTextDecoration(font), CanvasSupport
                                    .getPaint(font), CanvasSupport
                                    .getOpacity(font), CanvasSupport
                                    .getTextEffect(font), CanvasSupport
                                    .getEffect(font), CanvasSupport
                                    .getEffectOpacity(font), bounds,
                            CanvasSupport.hasShadow(font), labelInfo));
                }
            }
            break;

        case CENTER:
            dy = 0;
            for (int row = rowCount - 1; row >= 0; row--) {
                // A row narrower than the widest is shifted by half the difference; widths 100 and
                // 60 give an offset of 20.
                double offset = (maxRowWidth - rowWidths[row]) / 2;
                if (row != rowCount - 1)
                    dy += (maxAscent + maxDescent);
                double dx = 0;
                for (int n = 0; n < styledText[row].length; n++) {
                    AffineTransform t = new AffineTransform(transform);
                    t.translate(dx, 0);
                    t = createTransform(textList[row][n], javaFontList[row][n],
                            point, t, false);
                    t.translate(hAlignOffset + offset, vAlignOffset - dy);
                    dx += widthList[row][n];
                    LabelBounds bounds = new LabelBounds(new DoubleRect(0,
                            maxDescent, widthList[row][n], -maxAscent), t);
                    IFont font = styledText[row][n].getFont();
                    result.add(new Graphics2DText(textList[row][n], t,
                            javaFontList[row][n], m_g, CanvasSupport
                                    .getTextDecoration(font), CanvasSupport
                                    .getPaint(font), CanvasSupport
                                    .getOpacity(font), CanvasSupport
                                    .getTextEffect(font), CanvasSupport
                                    .getEffect(font), CanvasSupport
                                    .getEffectOpacity(font), bounds,
                            CanvasSupport.hasShadow(font), labelInfo));
                }
            }
            break;

        case RIGHT:
            dy = 0;
            for (int row = rowCount - 1; row >= 0; row--) {
                // A row is shifted by the full spare width; widths 100 and 60 give an offset of
                // 40, aligning right edges.
                double offset = maxRowWidth - rowWidths[row];
                if (row != rowCount - 1)
                    dy += (maxAscent + maxDescent);
                double dx = 0;
                for (int n = 0; n < styledText[row].length; n++) {
                    AffineTransform t = new AffineTransform(transform);
                    t.translate(dx, 0);
                    t = createTransform(textList[row][n], javaFontList[row][n],
                            point, t, false);
                    t.translate(hAlignOffset + offset, vAlignOffset - dy);
                    dx += widthList[row][n];
                    LabelBounds bounds = new LabelBounds(new DoubleRect(0,
                            maxDescent, widthList[row][n], -maxAscent), t);
                    IFont font = styledText[row][n].getFont();
                    result.add(new Graphics2DText(textList[row][n], t,
                            javaFontList[row][n], m_g, CanvasSupport
                                    .getTextDecoration(font), CanvasSupport
                                    .getPaint(font), CanvasSupport
                                    .getOpacity(font), CanvasSupport
                                    .getTextEffect(font), CanvasSupport
                                    .getEffect(font), CanvasSupport
                                    .getEffectOpacity(font), bounds,
                            CanvasSupport.hasShadow(font), labelInfo));
                }
            }
            break;

        default:
            // Reached only for an enum constant not listed above.
            throw new MappingRuntimeException("ComEx_InvalidEnumValue",
                    justification, justification.getClass().getName());
        }
        // The per-cell labels keep creation order: bottom row first, left to right within each
        // row.
        return new MultiRenderableLabel(result, labelInfo);
    }

    /**
     * Gets the offset to the "origin" from horizontal text alignment.
     */
    private static double getHorizontalAlignmentOffset(
            HorizontalAlignment horizontalAlignment, double width) {
        double result;
        switch (horizontalAlignment) {
        case LEFT:
            result = 0;
            break;
        case CENTER:
            // For example, width 80 gives -40, placing the point at the text's middle.
            result = -width / 2;
            break;
        case RIGHT:
            result = -width;
            break;
        default:
            // Reached only for an enum constant not listed above.
            throw new MappingRuntimeException("ComEx_InvalidEnumValue",
                    horizontalAlignment, horizontalAlignment.getClass()
                            .getName());
        }
        return result;
    }

    /**
     * Gets the offset to the "origin" from vertical text alignment.
     * 
     * @param height overall height including descender of last line
     * @param lastDescent descent of the bottom line
     */
    private static double getVerticalAlignmentOffset(
            VerticalAlignment verticalAlignment, double height,
            double lastDescent) {
        double result;
        // Positive results move the baseline down, since y grows downward.
        switch (verticalAlignment) {
        case BASELINE:
            result = 0;
            break;
        case BOTTOM:
            // Bottom alignment moves the baseline up by the bottom row's descent. For
            // example, a descent of 4 gives an offset of -4.
            result = -lastDescent;
            break;
        case MIDDLE:
            // Example: height 20 and lastDescent 4 give 6, which puts the block's vertical middle
            // on the point.
            result = height / 2 - lastDescent;
            break;
        case TOP:
            // Example: height 20 and lastDescent 4 give 16, which moves the baseline down so the
            // top of the block sits on the point.
            result = height - lastDescent;
            break;
        default:
            throw new MappingRuntimeException("ComEx_InvalidEnumValue",
                    verticalAlignment, verticalAlignment.getClass().getName());
        }
        return result;
    }

    /**
     * Renders the text with its decoration, box or halo effect and drop
     * shadow.
     * 
     * @param effectBorder border drawn around a box effect; can be null
     */
    private void render(String text, Font javaFont,
            IFont.TextDecoration textDecoration, Object paint, Number opacity,
            IFont.TextEffect textEffect, Object effectPaint,
            Number effectOpacity, AffineTransform g2xform,
            boolean hasDropShadow, ILineStyle effectBorder) {
        // The Graphics2D is looked up per call, so a label draws on whatever graphics the wrapper
        // holds now.
        Graphics2D g = m_g.getGraphics();
        TextLayout textLayout = null;
        // The incoming transform is saved so each layer can be re-anchored and the state restored
        // at the end.
        AffineTransform oldXform = g.getTransform();
        // When both the text and effect opacities are zero or less, nothing is drawn and the
        // graphics is left untouched.
        if (Float.compare(opacity.floatValue(), 0) <= 0
                && Float.compare(effectOpacity.floatValue(), 0) <= 0)
            return;
        // The label transform is applied on top of the caller's current transform, not in place of
        // it.
        g.transform(g2xform);
        // Any decoration other than NONE, including null, builds a TextLayout. With null only the
        // font attribute is set.
        if (textDecoration != IFont.TextDecoration.NONE) {
            Map<TextAttribute, Object> textAttributeMap = new HashMap<TextAttribute, Object>();
            if (textDecoration != null) {
                switch (textDecoration) {
                case STRIKEOUT:
                    textAttributeMap.put(TextAttribute.STRIKETHROUGH,
                            TextAttribute.STRIKETHROUGH_ON);
                    break;
                case STRIKEOUT_UNDERLINE:
                    textAttributeMap.put(TextAttribute.STRIKETHROUGH,
                            TextAttribute.STRIKETHROUGH_ON);
                    textAttributeMap.put(TextAttribute.UNDERLINE,
                            TextAttribute.UNDERLINE_ON);
                    break;
                case UNDERLINE:
                    textAttributeMap.put(TextAttribute.UNDERLINE,
                            TextAttribute.UNDERLINE_ON);
                    break;

                default:
                    throw new UnsupportedOperationException(textDecoration
                            .toString());
                }
            }
            textAttributeMap.put(TextAttribute.FONT, javaFont);
            // Mixed-direction text gets a left-to-right base run direction so TextLayout reorders
            // its runs from a fixed base.
            if (isBidirectional(text))
                textAttributeMap.put(TextAttribute.RUN_DIRECTION,
                        TextAttribute.RUN_DIRECTION_LTR);
            textLayout = new TextLayout(text, textAttributeMap, g
                    .getFontRenderContext());
        } else if (isBidirectional(text)) {
            Map<TextAttribute, Object> textAttributeMap = new HashMap<TextAttribute, Object>();
            textAttributeMap.put(TextAttribute.FONT, javaFont);
            textAttributeMap.put(TextAttribute.RUN_DIRECTION,
                    TextAttribute.RUN_DIRECTION_LTR);
            textLayout = new TextLayout(text, textAttributeMap, g
                    .getFontRenderContext());
        }
        // The box is filled first so shadow, halo and text are painted over it.
        if (Float.compare(effectOpacity.floatValue(), 0) > 0
                && textEffect == IFont.TextEffect.BOX) {
            // The box size comes from the layout bounds when a layout exists, otherwise from the
            // font's string bounds for the plain text.
            Rectangle2D bounds = (textLayout == null) ? javaFont
                    .getStringBounds(text, g.getFontRenderContext())
                    : textLayout.getBounds();
            // The box is grown by one unit on every side; bounds (0, -10, 40, 12) become (-1, -11,
            // 42, 14).
            bounds = new Rectangle2D.Double(bounds.getMinX() - 1, bounds
                    .getMinY() - 1, bounds.getWidth() + 2, bounds.getHeight()
                    + 2);
            Graphics2DUtilities.setComposite(g, effectOpacity);
            g.setPaint(Graphics2DUtilities.createPaint(effectPaint, null));
            g.fill(bounds);
            // A border is drawn only when one was passed, which happens only for labels whose
            // style has a box background.
            if (effectBorder != null)
                Graphics2DUtilities.draw(m_g, null, bounds, effectBorder);
        }
        // The shadow uses the text opacity, not the effect opacity, and is skipped when the text
        // itself is invisible.
        if (hasDropShadow && Float.compare(opacity.floatValue(), 0) > 0) {
            Graphics2DUtilities.setComposite(g, opacity);
            g.setPaint(Graphics2DUtilities.createPaint(DROP_SHADOW_COLOR, null));
            // Halo and glyph outline spread the glyphs by one unit, so the shadow is pushed
            // further out (3 instead of 1).
            int offset = (textEffect == IFont.TextEffect.HALO
                    || textEffect == IFont.TextEffect.GLYPH_OUTLINE) ? 3 : 1;
            // The shift is placed before the saved transform, so the shadow offset is in device
            // space and stays down-right whatever the label's rotation or scale.
            AffineTransform shift = AffineTransform.getTranslateInstance(
                    offset, offset);
            shift.concatenate(oldXform);
            shift.concatenate(g2xform);
            g.setTransform(shift);
            if (textLayout == null) {
                g.setFont(javaFont);
                Graphics2DUtilities.drawString(g, javaFont, text, 0, 0);
            } else
                textLayout.draw(g, 0, 0);
            // Resetting to the saved transform and reapplying the label transform drops the shadow
            // shift for the later layers.
            g.setTransform(oldXform);
            g.transform(g2xform);
        }
        // Halo and outline are drawn by stamping the text in the effect paint at the eight
        // one-unit neighbours around the origin; the text is drawn on top afterward.
        if (Float.compare(effectOpacity.floatValue(), 0) > 0
                && (textEffect == IFont.TextEffect.HALO
                        || textEffect == IFont.TextEffect.GLYPH_OUTLINE)) {
            Graphics2DUtilities.setComposite(g, effectOpacity);
            g.setPaint(Graphics2DUtilities.createPaint(effectPaint, null));
            g.setFont(javaFont);
            // The coordinate list gives, in pairs, the same eight offsets that the TextLayout
            // branch below draws.
            if (textLayout == null)
                Graphics2DUtilities.drawString(g, javaFont, text, -1, 1, -1,
                        -1, -1, 0, 0, -1, 0, 1, 1, -1, 1, 0, 1, 1);
            else {
                textLayout.draw(g, -1, 1);
                textLayout.draw(g, -1, -1);
                textLayout.draw(g, -1, 0);
                textLayout.draw(g, 0, -1);
                textLayout.draw(g, 0, 1);
                textLayout.draw(g, 1, -1);
                textLayout.draw(g, 1, 0);
                textLayout.draw(g, 1, 1);
            }
        }
        // Text is drawn last so it sits above the box, shadow and halo.
        if (Float.compare(opacity.floatValue(), 0) > 0) {
            Graphics2DUtilities.setComposite(g, opacity);
            g.setPaint(Graphics2DUtilities.createPaint(paint, null));
            if (textLayout == null) {
                g.setFont(javaFont);
                Graphics2DUtilities.drawString(g, javaFont, text, 0, 0);
            } else
                textLayout.draw(g, 0, 0);
        }
        // Only the transform is restored here; the composite, paint and font set above stay on the
        // graphics.
        g.setTransform(oldXform);
    }

    /**
     * Whether the text needs the Unicode bidirectional algorithm and has more
     * than one directional run.
     */
    private static boolean isBidirectional(String text) {
        boolean isBidirectional = false;
        // requiresBidi is a quick scan; a Bidi object is built only when right-to-left or other
        // directional characters are present.
        if (Bidi.requiresBidi(text.toCharArray(), 0, text.length())) {
            Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
            // One run means a single direction throughout, so text that is entirely right-to-left
            // returns false.
            if (bidi.getRunCount() > 1)
                isBidirectional = true;
        }
        return isBidirectional;
    }

    /**
     * Creates a <code>AffineTransform</code> specifying how to render the text
     * relative to preceding geometry and the location at which to render the
     * text.
     * 
     * @param symbolTransform encapsulates using a text <code>Symbol</code>
     * @param center whether to center the text at <code>point</code>
     */
    private AffineTransform createTransform(String text, Font javaFont,
            DirectPosition point, AffineTransform symbolTransform,
            boolean center) {
        // The result is translate(point) times symbolTransform times the optional centering shift,
        // so later translate calls act in text space.
        AffineTransform g2xform = AffineTransform.getTranslateInstance(point
                .getX(), point.getY());
        if (symbolTransform != null && !symbolTransform.isIdentity())
            g2xform.concatenate(symbolTransform);
        // Centering shifts left by half the width and down by half the height; width 40 and height
        // 10 give (-20, 5).
        if (center) {
            IFontMetrics fontMetrics = new FontMetricsImpl(m_g.getGraphics(),
                    javaFont, null);
            g2xform.translate(-fontMetrics.stringWidth(text) / 2.0,
                    fontMetrics.getHeight() / 2.0);
        }
        return g2xform;
    }

    /**
     * Whether a <code>TextLayout</code> is needed: true for any text effect
     * or text decoration other than none.
     * @param textEffect can be null
     * @param textDecoration can be null
     */
    public static boolean useTextlayout(IFont.TextEffect textEffect,
            IFont.TextDecoration textDecoration) {
        // Example: (null, UNDERLINE) gives true, while (NONE, null) and (null, null) give false.
        return ((textEffect != null && textEffect != IFont.TextEffect.NONE) || (textDecoration != null && textDecoration != IFont.TextDecoration.NONE));
    }

    /**
     * This is logic that can be shared between rendering and measuring:
     * applies casing, expansion and the MapInfo 3.0 compatible font mapping.
     */
    public static String preProcessText(String fontFamilyName, String text,
            IFont.TextCase textCase, boolean isExpanded, Locale locale) {
        // Order matters: casing runs first, then expansion, then the family-specific shift, so
        // inserted spaces are shifted too.
        text = handleCasing(text, textCase, locale);
        if (isExpanded)
            text = expandText(text, locale);
        // The family name is compared ignoring case; any other family leaves the text as it is
        // after expansion.
        if ("mapinfo 3.0 compatible".equalsIgnoreCase(fontFamilyName))
            text = handleMapInfo30CompatibleFont(text);
        return text;
    }

    /**
     * Shares logic between measuring and rendering; shifts each character by
     * one code unit.
     */
    private static String handleMapInfo30CompatibleFont(CharSequence text) {
        // Each char is incremented and cast back, so 'a' becomes 'b' and the largest char value
        // wraps to zero.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) (text.charAt(i) + 1));
        }
        return sb.toString();
    }

    /**
     * Shares logic between measuring and rendering.
     */
    private static String handleCasing(String text, IFont.TextCase textCase,
            Locale locale) {
        // Null text passes through unchanged, as does a null text case.
        if (text == null)
            return null;
        if (textCase == null)
            return text;
        switch (textCase) {
        case DEFAULT:
            break;
        case LOWER:
            // Case mapping is locale-sensitive, so the same text can map differently under
            // different locales.
            if (locale == null)
                locale = Locale.getDefault();
            text = text.toLowerCase(locale);
            break;
        case UPPER:
            if (locale == null)
                locale = Locale.getDefault();
            text = text.toUpperCase(locale);
            break;
        default:
            throw new MappingRuntimeException("ComEx_InvalidEnumValue",
                    textCase, textCase.getClass().getName());
        }
        return text;
    }

    /**
     * Expands text by adding a space between characters.
     * @return an expanded text
     */
    private static String expandText(String text, Locale locale) {
        // Null text stays null; empty text yields an empty string.
        if (text == null)
            return null;
        if (locale == null)
            locale = Locale.getDefault();
        StringBuilder result = new StringBuilder(text.length() * 2);
        // Character instances step over grapheme clusters, so a base letter with combining marks
        // stays together before the inserted space.
        BreakIterator breakIterator = BreakIterator.getCharacterInstance(locale);
        breakIterator.setText(text);
        int pos = 0;
        // first() returns 0, which equals pos and is skipped; each later boundary appends the
        // cluster ending there.
        int index = breakIterator.first();
        while (index != BreakIterator.DONE) {
            if (pos != index) {
                String nextWord = text.substring(pos, index);
                pos = index;
                result.append(nextWord);
                result.append(EXPANSION_CHAR);
            }
            index = breakIterator.next();
        }
        // The trailing space is removed, so "abc" becomes "a b c" and an empty result stays empty.
        if (result.length() > 0)
            result.setLength(result.length() - 1);
        return result.toString();
    }

    /**
     * Immutable (once constructed) renderable text label.
     */
    private static class Graphics2DText implements IRenderableLabel {

        /**
         * All fields are set once in the constructor; bounds and transform are kept as the
         * references passed in.
         */
        private final ILabelInfo m_labelInfo;

        private final String m_text;

        private final AffineTransform m_transform;

        private final Font m_javaFont;

        private final Graphics2DWithDPI m_g;

        private final IFont.TextDecoration m_textDecoration;

        private final Object m_paint;

        private final Number m_opacity;

        private final IFont.TextEffect m_textEffect;

        private final Object m_effectPaint;

        private final Number m_effectOpacity;

        private final boolean m_hasDropShadow;

        private final ILineStyle m_effectBorder;

        private final LabelBounds m_bounds;

        /**
         * Constructor.
         */
        private Graphics2DText(String text, AffineTransform transform,
                Font javaFont, Graphics2DWithDPI g,
                IFont.TextDecoration textDecoration, Object paint,
                Number opacity, IFont.TextEffect textEffect,
                Object effectPaint, Number effectOpacity, LabelBounds bounds,
                boolean hasDropShadow, ILabelInfo labelInfo) {
            m_labelInfo = labelInfo;
            m_text = text;
            m_transform = transform;
            m_javaFont = javaFont;
            m_g = g;
            m_textDecoration = textDecoration;
            m_paint = paint;
            m_opacity = opacity;
            m_bounds = bounds;
            m_textEffect = textEffect;
            m_effectPaint = effectPaint;
            m_effectOpacity = effectOpacity;
            m_hasDropShadow = hasDropShadow;
            // This must stay after m_labelInfo is assigned, since getEffectBorder reads it.
            m_effectBorder = getEffectBorder();
        }

        @Override
        public ILabelInfo getLabelInfo() {
            return m_labelInfo;
        }

        @Override
        public LabelBounds getBounds() {
            return m_bounds;
        }

        @Override
        public void render() {
            // Null text draws nothing; otherwise drawing goes through the same layered path as
            // immediate rendering.
            if (m_text != null) {
                // A new support object is created over the same graphics wrapper just to reach the
                // private render.
                final Graphics2DCanvasTextSupport canvasTextSupport = new Graphics2DCanvasTextSupport(
                        m_g);
                canvasTextSupport.render(m_text, m_javaFont, m_textDecoration,
                        m_paint, m_opacity, m_textEffect, m_effectPaint,
                        m_effectOpacity, m_transform, m_hasDropShadow,
                        m_effectBorder);
            }
        }

        /**
         * @return the border of the label style's box background, or null if
         *         there is none
         */
        private ILineStyle getEffectBorder() {
            // The result is null when there is no label info, no style or no background, so no box
            // border is drawn in those cases.
            ILineStyle effectBorder = null;
            if (m_labelInfo != null) {
                // The label properties are cast to TextLabelProperties, so this path expects label
                // info carrying text label properties.
                ITextStyle textStyle = ((TextLabelProperties) m_labelInfo
                        .getProperties()).getStyle();
                if (textStyle != null) {
                    BoxBackground boxBackground = textStyle.getBackground();
                    if (boxBackground != null) {
                        IAreaStyle areaStyle = boxBackground.getAreaStyle();
                        // A background whose area style is IAreaStyle.NONE yields ILineStyle.NONE
                        // instead of asking NONE for its border.
                        if (areaStyle == IAreaStyle.NONE)
                            effectBorder = ILineStyle.NONE;
                        else
                            effectBorder = areaStyle.getBorder();
                    }
                }
            }
            return effectBorder;
        }

    }

}
