/*
 * Lays out a styled string glyph by glyph along a polyline and draws it with optional box or halo
 * effects. The constructor preprocesses the text, reads paint and effect settings from the font,
 * and calls alignToPath. If that fails only because the text would read upside down, it retries
 * once on the reversed point list; any other failure throws MappingRuntimeException. alignToPath
 * splits the text into bidi runs and puts them in visual order. It then walks the path, nudging
 * each glyph forward while it overlaps earlier glyphs, and rejects layouts that are too long, too
 * sharply bent or mostly upside down. The stored glyph vector, per-glyph bounds and decoration are
 * what getBounds and render later use.
 */
package com.zalberio.midev.mapping.rendering.labeling;

import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.mapping.labeling.ILabelInfo;
import com.zalberio.midev.mapping.rendering.Graphics2DCanvasTextSupport;
import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;
import com.zalberio.midev.mapping.rendering.util.Graphics2DUtilities;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All placement work happens once in the constructor, so getBounds and render only read the final
 * fields.
 */
public class Graphics2DPathText implements IRenderableLabel
{
    /**
     * Outcome of one placement attempt; the constructor retries only on ERROR_UPSIDE_DOWN_TEXT and
     * throws for every other non-SUCCESS code.
     */
    private enum TextPathCode
    {
        SUCCESS,
        ERROR_TEXT_TOO_LONG,
        ERROR_ANGLES_BETWEEN_GLYPHS,
        ERROR_TOO_CURVY,
        ERROR_UPSIDE_DOWN_TEXT,
    }

    /**
     * Each glyph position is reset to this point so that only the path transform places the glyph.
     */
    private static final Point2D ORIGIN = new Point2D.Float(0, 0);
    /**
     * Path distance added to a glyph's midpoint on each overlap retry, and also to its advance so
     * the following glyphs keep the extra gap.
     */
    private static final double GLYPH_SHIFT_RIGHT = 1.0;
    /**
     * Largest allowed rotation change, in degrees, between neighbouring glyphs.
     */
    private static final double MAX_INTER_GLYPH_ANGLE = 35;
    /**
     * Path length divided by text width must reach this ratio: a 100-unit text passes on an
     * 85-unit path but fails on 84, and glyphs past the path end still fail later when no point is
     * found.
     */
    private static final double MIN_ONLINE_PERCENTAGE = 0.85;

    private final ILabelInfo m_labelInfo;
    private final Graphics2DWithDPI m_graphics;
    private final GlyphVector m_glyphVector;
    private final LabelBounds m_labelBounds;
    /**
     * Extra shape unioned with the glyph outline when the main text is filled.
     */
    private final Shape m_decoration;
    private final Object m_paint;
    private final Number m_opacity;
    private final Object m_effectPaint;
    private final Number m_effectOpacity;
    private final IFont.TextEffect m_effectType;

    /**
     * The vertical alignment must be TOP, BOTTOM, MIDDLE or BASELINE, otherwise getVerticalOffset
     * throws IllegalArgumentException.
     */
    public  Graphics2DPathText(
        final StyledText styledText,
        IDirectPositionList pts,
        final HorizontalAlignment horizontalAlignment,
        final VerticalAlignment verticalAlignment,
        final Graphics2DWithDPI graphics,
        final boolean allowUpsideDownText,
        final ILabelInfo labelInfo)
    {
        // Don't keep pts as might get changed on reverse()
        m_labelInfo = labelInfo;

        final IFont font = styledText.getFont();
        // Case changes and expansion are applied before measuring, so the line metrics and glyph
        // layout match the text that is drawn.
        final String text = Graphics2DCanvasTextSupport.preProcessText(styledText.getFont().getFamily(), styledText.getText(), CanvasSupport.getTextCase(font), CanvasSupport.isExpanded(font),styledText.getLocale());
        m_graphics = graphics;
        m_paint = CanvasSupport.getPaint(font);
        m_opacity = CanvasSupport.getOpacity(font);
        m_effectPaint = CanvasSupport.getEffect(font);
        m_effectOpacity = CanvasSupport.getEffectOpacity(font);
        m_effectType = CanvasSupport.getTextEffect(font);

        final Font f = m_graphics.toJavaFont(font);

        PlacedText placedText = alignToPath(
            text,
            f,
            styledText.getLocale(),
            pts,
            horizontalAlignment,
            verticalAlignment,
            CanvasSupport.getTextDecoration(font), graphics.getGraphics(), allowUpsideDownText, f.getLineMetrics(text, graphics.getGraphics().getFontRenderContext()),
            Graphics2DCanvasTextSupport.useTextlayout(m_effectType, null));
        // ERROR_UPSIDE_DOWN_TEXT only arises when allowUpsideDownText is false; the retry result
        // is final, so text that is upside down both ways ends in the exception below.
        if (placedText.getCode() == TextPathCode.ERROR_UPSIDE_DOWN_TEXT) // try again on the other side.
        {
            pts = pts.reverse();
            placedText = alignToPath(
                text,
                f,
                styledText.getLocale(),
                pts,
                horizontalAlignment,
                verticalAlignment,
                CanvasSupport.getTextDecoration(font), graphics.getGraphics(), allowUpsideDownText, 
                f.getLineMetrics(text, graphics.getGraphics().getFontRenderContext()),
                    Graphics2DCanvasTextSupport.useTextlayout(m_effectType, null));
        }
        if (placedText.getCode() == TextPathCode.ERROR_ANGLES_BETWEEN_GLYPHS)
        {
        }

        // Too long, too curvy and angle failures all end here as one exception.
        if (placedText.getCode() != TextPathCode.SUCCESS)
        {
            throw new MappingRuntimeException("MapEx_UnableToPlaceTextAlongPath");
        }

        m_glyphVector = placedText.getGlyphVector();
        m_labelBounds = placedText.getLabelBounds();
        m_decoration = placedText.getDecoration();
    }

    public ILabelInfo getLabelInfo()
    {
        return m_labelInfo;
    }

    public LabelBounds getBounds()
    {
        return m_labelBounds;
    }

    /**
     * Sets paint and composite on the current Graphics2D of m_graphics and leaves them set
     * afterwards.
     */
    public void render()
    {
        render(m_glyphVector, m_decoration, m_paint, m_opacity, m_effectType, m_effectPaint, m_effectOpacity, m_graphics.getGraphics());
    }

    /**
     * Returns a failure code as soon as one check fails; on success the glyphs of the underlying
     * vector carry their path transforms and labelBoundsList holds one transformed rectangle per
     * glyph.
     */
    private static PlacedText alignToPath(
        final String text,
        final Font font,
        final Locale locale,
        final IDirectPositionList pts,
        final HorizontalAlignment horizontalAlignment,
        final VerticalAlignment verticalAlignment,
        final IFont.TextDecoration textDecoration,
        final Graphics2D graphics,
        final boolean allowUpsideDownText,
        final LineMetrics lm,
        final boolean hasStroke)
    {
        TextPath textPath = new TextPath(pts);

        final int textLength = text.length();
        OrientedGlyphVector glyphVector;
        // Empty text skips bidi handling and yields a glyph vector with no glyphs, whose zero
        // width is rejected as too long below.
        if (textLength > 0)
        {
            final Chunks chunks = createChunks(text, font, graphics.getFontRenderContext());
            final GlyphVector[] glyphVectors = chunks.getGlyphVectors();
            
            // Put the runs into visual order when there is more than one
            final int glyphVectorsLength = glyphVectors.length;
            if (glyphVectorsLength > 1)
            {
                // Reorders the glyphVectors array in place using each run's level, turning logical
                // run order into left-to-right display order.
                Bidi.reorderVisually(chunks.getLevels(), chunks.getLevelStart(), glyphVectors, 0, glyphVectorsLength);
            }
            
            // Make sure each glyph vector is left to right
            for(int i = 0; i < glyphVectorsLength; ++i)
            {
                final GlyphVector glyphVectorObj = glyphVectors[i];
                
                // Right-to-left runs are wrapped so glyph indices rise with x, unless their glyphs
                // already ascend.
                if ((glyphVectorObj.getLayoutFlags() & GlyphVector.FLAG_RUN_RTL) != 0 && !AscendingGlyphVector.isAscending(glyphVectorObj))
                {
                    glyphVectors[i] = new AscendingGlyphVector(glyphVectorObj);
                }
            }

            if (glyphVectorsLength == 1)
            {
                // For RIGHT alignment the wrapper visits glyphs from last to first, so the last
                // glyph is placed first at the start of the reversed path.
                glyphVector = new OrientedGlyphVector(glyphVectors[0], horizontalAlignment == HorizontalAlignment.RIGHT);
            }
            // Combine the runs in order
            else
            {
                GlyphVector compositeGlyphVector = new CompositeGlyphVector(glyphVectors);
                glyphVector = new OrientedGlyphVector(compositeGlyphVector, horizontalAlignment == HorizontalAlignment.RIGHT);
            }
            
        }
        else
        {
            final GlyphVector defaultGlyphVector = font.layoutGlyphVector(graphics.getFontRenderContext(), text.toCharArray(), 0, textLength, Font.LAYOUT_LEFT_TO_RIGHT);
            glyphVector = new OrientedGlyphVector(defaultGlyphVector, horizontalAlignment == HorizontalAlignment.RIGHT);
        }

        // Filled in visiting order; an entry is set before its glyph is compared with earlier
        // entries, and later entries stay null until reached.
        final LabelBounds[] labelBoundsList = new LabelBounds[glyphVector.getNumGlyphs()];

        final double[] rotationAngles = new double[glyphVector.getNumGlyphs()];

        final double verticalOffset = getVerticalOffset(graphics.getFontMetrics(font), verticalAlignment);

        final double glyphsWidth = glyphVector.getLogicalBounds().getWidth();
        final double length = textPath.getLength();
        // Also keeps the ratio test below from dividing by zero.
        if (length == 0 || glyphsWidth == 0)
            return new PlacedText(TextPathCode.ERROR_TEXT_TOO_LONG);
        if (length / glyphsWidth < MIN_ONLINE_PERCENTAGE)
        {
            return new PlacedText(TextPathCode.ERROR_TEXT_TOO_LONG);
        }

        double currentPosition = 0;
        // CENTER starts at (length - width) / 2, e.g. path 200 and text 120 start at 40; RIGHT
        // starts at 0 on the reversed path; LEFT starts at 0.
        switch (horizontalAlignment)
        {
            case CENTER:
                currentPosition += length / 2.0 - glyphsWidth / 2.0;
                break;

            case RIGHT:
                textPath = textPath.reverse();
                break;

            case LEFT:
                break;
            default:
                break;
        }

        // Counts glyphs that overlapped a glyph two or more places back; more than 2 means
        // ERROR_TOO_CURVY.
        int measureOfPathCurvature = 0;
        // Running sum of the vertical steps between original glyph positions, kept in each glyph's
        // vertical shift after positions are reset.
        double glyphOffset = 0.0;
        for (int i = 0; i < glyphVector.getNumGlyphs(); ++i)
        {
            // calculate glyph position and rotation along TextPath
            double glyphAdvance = 0.0;
            double nextGlyphOffset = 0.0;

            // The next glyph's position is read here, before its own reset to ORIGIN in the next
            // pass; the last glyph has no next, so its offset step stays 0.
            if (i < glyphVector.getNumGlyphs() - 1)
            {
                glyphAdvance = glyphVector.getGlyphMetrics(i).getAdvance();
                nextGlyphOffset = glyphVector.getGlyphPosition(i + 1).getY() - glyphVector.getGlyphPosition(i).getY();
            }
            else
            {
                glyphAdvance = glyphVector.getGlyphMetrics(i).getAdvance();
            }

            // A zero advance is raised to 1e-6 so currentPosition still moves forward past the
            // glyph.
            if (glyphAdvance == 0.0)
                glyphAdvance = 0.000001;

            // Bounds read after this reset are in the glyph's own frame, which LabelBounds then
            // combines with the path transform.
            glyphVector.setGlyphPosition(i, ORIGIN);

            Rectangle2D bounds = glyphVector.getGlyphVisualBounds(i).getBounds2D();
            double glyphWidth = bounds.getWidth();
            // Glyphs with no ink, such as spaces, fall back to logical bounds so they still take
            // up width and collision area.
            if (glyphWidth == 0)
            {
                bounds = glyphVector.getGlyphLogicalBounds(i).getBounds2D();
                glyphWidth = bounds.getWidth();
            }

            // Path distance at which the glyph's centre is placed.
            double charMidPos = currentPosition + glyphWidth / 2.0;

            AffineTransform glyphPathTransform = null;

            boolean bEncounteredUndesirableXsect = false;
            // Repeats until the glyph overlaps no earlier glyph, moving it GLYPH_SHIFT_RIGHT
            // further along the path each time. Touching only the directly preceding glyph (index
            // 1) is allowed, but touching one further back marks the glyph as a curvature hit.
            for (int xsectIndex = 1; xsectIndex != 0;)
            {
                glyphPathTransform = computeAffineTransform(charMidPos, glyphWidth, glyphOffset, textPath, verticalOffset, horizontalAlignment);
                if (glyphPathTransform == null)
                {
                    return new PlacedText(TextPathCode.ERROR_TEXT_TOO_LONG);
                }
                labelBoundsList[i] = new LabelBounds(new DoubleRect(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY()), glyphPathTransform);

                xsectIndex = checkGlyphIntersections(labelBoundsList, i);
                if (xsectIndex > 1)
                    bEncounteredUndesirableXsect = true;

                if (xsectIndex != 0)
                {
                    charMidPos += GLYPH_SHIFT_RIGHT;
                    glyphAdvance += GLYPH_SHIFT_RIGHT;
                }
            }

            if (bEncounteredUndesirableXsect)
                ++measureOfPathCurvature;

            // Stored through the index mapping, so with RIGHT alignment it lands on the glyph of
            // the underlying vector that matches visiting order.
            glyphVector.setGlyphTransform(i, glyphPathTransform);

            // RIGHT adds 180 degrees to match the PI turn in computeAffineTransform; values above
            // 180 are wrapped, e.g. a 30-degree path angle becomes 210 and then -150.
            final double angrad = textPath.angleAtLength(charMidPos);
            rotationAngles[i] = Math.toDegrees(angrad);
            if (horizontalAlignment == HorizontalAlignment.RIGHT)
                rotationAngles[i] += 180.0;
            if (rotationAngles[i] > 180.0)
                rotationAngles[i] -= 360.0;

            if (i != 0)
            {
                // The wrapped difference treats 170 and -170 as 20 degrees apart rather than 340.
                final double difference = angleDifference(rotationAngles[i - 1], rotationAngles[i]);
                if (Math.abs(difference) > MAX_INTER_GLYPH_ANGLE)
                {
                    return new PlacedText(TextPathCode.ERROR_ANGLES_BETWEEN_GLYPHS);
                }
            }

            // Includes any overlap shifts, so the next glyph starts after the nudged one.
            currentPosition += glyphAdvance;
            glyphOffset += nextGlyphOffset;

            // Checked after every glyph, so placement stops on the third curvature hit without
            // placing the rest.
            if (measureOfPathCurvature > 2)
            {
                return new PlacedText(TextPathCode.ERROR_TOO_CURVY);
            }
        }

        Shape decoration = null;
        // Tested only after every glyph has an angle, since the decision uses the share of
        // inverted glyphs.
        if (!allowUpsideDownText && isTextUpsideDown(rotationAngles))
            return new PlacedText(TextPathCode.ERROR_UPSIDE_DOWN_TEXT);
        final LabelBounds labelBounds = new LabelBounds(labelBoundsList);
        // Returns the unwrapped vector, whose glyph order matches the original layout whatever the
        // visiting order was.
        return new PlacedText(TextPathCode.SUCCESS, glyphVector.m_glyphVector, labelBounds, decoration);
    }

    /**
     * Returns null when the path has no point at charMidPos, which the caller reports as
     * ERROR_TEXT_TOO_LONG.
     */
    private static AffineTransform computeAffineTransform(
        final double charMidPos,
        final double glyphWidth,
        final double glyphOffset,
        final TextPath textPath,
        final double verticalOffset,
        final HorizontalAlignment horizontalAlignment)
    {
        final Point2D charMidPoint = textPath.pointAtLength(charMidPos);
        if (charMidPoint == null)
            return null;

        double angle = textPath.angleAtLength(charMidPos);
        
        // Right aligned text runs along the reversed path, so turn the glyph around.
        if (horizontalAlignment == HorizontalAlignment.RIGHT)
            angle += Math.PI;

        final AffineTransform result = new AffineTransform();
        result.translate(charMidPoint.getX(), charMidPoint.getY());
        result.rotate(angle);
        // Applied after the rotation, so the half-width shift runs along the path and the vertical
        // shift runs perpendicular to it, with positive y below the path.
        result.translate(glyphWidth / -2, glyphOffset + verticalOffset);
        return result;
    }

    /**
     * Nearest overlap wins: a glyph touching both its predecessor and one two back returns 1.
     */
    private static int checkGlyphIntersections(final LabelBounds[] labelBoundsList, final int curPos)
    {
        final LabelBounds curBounds = labelBoundsList[curPos];

        // Returns how far back the nearest overlapping previous glyph is, or 0 if none overlaps.
        for (int i = 1; i <= curPos; ++i)
        {
            final LabelBounds prevBounds = labelBoundsList[curPos - i];
            if (prevBounds != null && prevBounds.intersects(curBounds))
                return i;
        }
        return 0;
    }

    /**
     * Share of glyphs, e.g. 7 of 10 inverted (0.7) counts as upside down, 6 of 10 (0.6) does not.
     */
    private static final double INVERTED_TEXT_THRESHOLD = 0.66;

    /**
     * A glyph counts as inverted when its angle lies in (85, 180] or [-180, -95], so 90 degrees
     * counts but -90 does not.
     */
    private static boolean isTextUpsideDown(final double[] rotationAngles)
    {
        double upsideDownCnt = 0.0;
        for (final double d : rotationAngles)
        {
            if ((d > 85.0) && (d <= 180.0) ||
                (d >= -180.0) && (d <= -95.0) )
            {
                ++upsideDownCnt;
            }
        }
        return upsideDownCnt / rotationAngles.length > INVERTED_TEXT_THRESHOLD;
    }

    /**
     * Returns the shift that moves the chosen part of the text onto the path line, in the glyph
     * frame where positive y points below the line.
     */
    private static double getVerticalOffset(final FontMetrics fm, final VerticalAlignment vAlign)
    {
        double vOffset = 0.0;

        switch (vAlign)
        {
            case TOP:
                vOffset += (fm.getAscent() + fm.getLeading());
                break;
            case BOTTOM:
                vOffset += (-fm.getDescent());
                break;
            case MIDDLE:
                final double height = fm.getAscent() + fm.getDescent();
                // Centres the ascent-to-descent box on the line, e.g. ascent 12 and descent 4 give
                // 8 - 4 = 4.
                vOffset += ((height / 2.0) - fm.getDescent());
                break;
            case BASELINE:
                break;
            default:
                throw new IllegalArgumentException();
        }

        return vOffset;
    }

    /**
     * Draws in three layers: box, then halo, then main text, so the text ends up on top of its
     * effect.
     */
    private static void render(
        final GlyphVector glyphVector,
        final Shape textDecoration,
        final Object paint,
        final Number opacity,
        final IFont.TextEffect textEffect,
        final Object effect,
        final Number effectOpacity,
        final Graphics2D g)
    {
        if (textEffect == IFont.TextEffect.BOX && effect != null && effectOpacity.floatValue() > 0)
        {
            // Box effect: fill a polygon around the glyphs with the effect paint at the effect opacity.
            // Top edges of the glyph bounds are collected in order, bottom edges in reverse order.
            final List<Point2D> top = new ArrayList<Point2D>();
            final List<Point2D> bottom = new ArrayList<Point2D>();
            int len = glyphVector.getNumGlyphs();
            for (int i=0; i<len; i++)
            {
            	Shape glyphLogicalBounds = glyphVector.getGlyphLogicalBounds(i);
            	AffineTransform transformGlyph = glyphVector.getGlyphTransform(i);
            	// Logical bounds come back already transformed. Their axis-aligned box would be
            	// too large for a rotated glyph, so the untransformed rectangle's corners are
            	// taken and transformed back to follow the glyph's rotation.
            	AffineTransform inverseTransform = createInverse(transformGlyph);
            	Shape transformedShape = inverseTransform.createTransformedShape(glyphLogicalBounds);	// undo the glyph transform
            	Rectangle2D rectBounds = transformedShape.getBounds();
            	Point2D upperLeft = new Point2D.Double(rectBounds.getMinX(), rectBounds.getMinY());
            	Point2D upperRight = new Point2D.Double(rectBounds.getMaxX(), rectBounds.getMinY());
            	Point2D lowerRight = new Point2D.Double(rectBounds.getMaxX(), rectBounds.getMaxY());
            	Point2D lowerLeft = new Point2D.Double(rectBounds.getMinX(), rectBounds.getMaxY());
            	transformGlyph.transform(upperLeft, upperLeft);	// re-apply the glyph transform
            	transformGlyph.transform(upperRight, upperRight);
            	transformGlyph.transform(lowerRight, lowerRight);
            	transformGlyph.transform(lowerLeft, lowerLeft);
            	top.add(upperLeft);
            	top.add(upperRight);
            	// Prepending lower-left then lower-right gives, for two glyphs, the order second
            	// lower-right, second lower-left, first lower-right, first lower-left, so the
            	// polygon closes back along the underside.
            	bottom.add(0, lowerLeft);
            	bottom.add(0, lowerRight);
            }

            // Corner coordinates are truncated to int by the casts below.
            Polygon polygon = new Polygon();
            for (Point2D point: top)
            	polygon.addPoint((int)point.getX(), (int)point.getY());
            for (Point2D point: bottom)
            	polygon.addPoint((int)point.getX(), (int)point.getY());
        	g.setPaint(Graphics2DUtilities.createPaint(effect, null));
        	Graphics2DUtilities.setComposite(g, effectOpacity);
        	g.fillPolygon(polygon);
        }

        if (textEffect == IFont.TextEffect.HALO && effect != null && effectOpacity.floatValue() > 0)
        {
            g.setPaint(Graphics2DUtilities.createPaint(effect, null));
            Graphics2DUtilities.setComposite(g,effectOpacity);
            // The offset arguments are the eight pairs built from -1, 0 and 1, leaving out 0,0, so
            // the halo surrounds the glyphs by one unit.
            Graphics2DUtilities.drawGlyphVector(g, glyphVector,-1,1, -1,-1, -1,0, 0,-1, 0,1, 1,-1, 1,0, 1,1);
        }

        if (paint != null && opacity.floatValue() > 0)
        {
            g.setPaint(Graphics2DUtilities.createPaint(paint, null));
            Graphics2DUtilities.setComposite(g,opacity);
            // The decoration is unioned with the glyph outline so both are stroked and filled as
            // one shape.
            if (textDecoration != null)
            {
                Shape outline = glyphVector.getOutline();
                final Area decoratedShape = new Area(outline);
                decoratedShape.add(new Area(textDecoration));
                outline = decoratedShape;
                g.draw(outline);
                g.fill(outline);
            }
            else
            {
                // Passes only the 0,0 pair, drawing the glyphs once without offset.
                Graphics2DUtilities.drawGlyphVector(g, glyphVector,0,0);
            }
        }
    }

    /**
     * Wraps the signed difference into [-180, 180], e.g. from 170 to -170 gives -340 and then 20.
     */
    private static double angleDifference(final double firstAngleInDegrees, final double secondAngleInDegrees)
    {
        double difference = (secondAngleInDegrees - firstAngleInDegrees);
        while (difference < -180)
            difference += 360;
        while (difference > 180)
            difference -= 360;
        return difference;
    }

    /**
     * Returns null when the transform cannot be inverted, for example a zero scale.
     */
    private static AffineTransform createInverse(final AffineTransform transformGlyph)
	{
		AffineTransform inverseTransform = null;
		try
		{
			inverseTransform = transformGlyph.createInverse();
		}
		catch (NoninvertibleTransformException e)
		{
		}
		return inverseTransform;
	}

    /**
     * Splits the text into bidi runs using a left-to-right base direction and lays out each run
     * with the direction its level gives. Chunks are added in logical order.
     */
    private static Chunks createChunks(final String text, final Font font, final FontRenderContext frc)
    {
        final char[] chars = text.toCharArray();

        final Bidi bidi = new Bidi(text, Bidi.DIRECTION_LEFT_TO_RIGHT);
        final Chunks result = new Chunks(chars, bidi.getBaseLevel());

        final int runCount = bidi.getRunCount();
        for (int i = 0; i < runCount; ++i)  // runs in logical order
        {
     	   final int runLevel = bidi.getRunLevel(i);
        	final int runStart = bidi.getRunStart(i);
        	final int runLimit = bidi.getRunLimit(i);
        	// An even level means a left-to-right run; an odd level means right-to-left.
        	final int flags   = runLevel % 2 == 0 ? Font.LAYOUT_LEFT_TO_RIGHT : Font.LAYOUT_RIGHT_TO_LEFT;
        	final GlyphVector glyphVector = font.layoutGlyphVector(frc, chars, runStart, runLimit, flags);
        	result.add(runLevel, runStart, runLimit, glyphVector);
        }
        return result;
     }

    /**
     * One chunk per bidi run in logical order; getGlyphVectors and getLevels build new parallel
     * arrays, so index i in each matches run i, as Bidi.reorderVisually requires.
     */
    private static final class Chunks
    {
        private static final class Chunk
        {
        	private final byte m_runLevel;
        	private final int  m_runStart;
        	private final int  m_runLimit;
        	private final GlyphVector  m_glyphVector;		// either RIGHT or LEFT oriented

	        private Chunk(final int runLevel, final int runStart, final int runLimit, final GlyphVector glyphVector)
	        {
	        	m_runLevel = (byte)runLevel;
	        	m_runStart = runStart;
	        	m_runLimit = runLimit;
	        	m_glyphVector = glyphVector;
	        }

	        public byte getRunLevel()
	        {
	        	return m_runLevel;
	        }
	
	        public int getRunStart()
	        {
	        	return m_runStart;
	        }
	
	        public int getRunLimit()
	        {
	        	return m_runLimit;
	        }
	
	        public GlyphVector getGlyphVector()
	        {
	        	return m_glyphVector;
	        }
      	}

        private final char[] m_chars;
        private final int m_levelStart;

        public GlyphVector[] getGlyphVectors()
        {
        	GlyphVector[] glyphVectors = new GlyphVector[m_chunkList.size()];
        	for(int i=0; i<m_chunkList.size(); i++)
        	{
        		glyphVectors[i] = m_chunkList.get(i).getGlyphVector();
        	}
        	return glyphVectors;
        }

        public byte[] getLevels()
        {
        	byte[] levels = new byte[m_chunkList.size()];
        	for(int i=0; i<m_chunkList.size(); i++)
        	{
        		levels[i] = m_chunkList.get(i).getRunLevel();
        	}
        	return levels;
        }

        public int getLevelStart()
        {
        	return m_levelStart;
        }

        private final List<Chunk> m_chunkList = new ArrayList<Chunk>(2);
        
        private Chunks(final char[] chars, final int levelStart)
        {
        	m_chars = chars;
        	m_levelStart = levelStart;
        }

        public void add(final int runLevel, final int runStart, final int runLimit, final GlyphVector glyphVector)
        {
        	m_chunkList.add(new Chunk(runLevel, runStart, runLimit, glyphVector));
        }
    }

    /**
     * Optionally reverses glyph indexing, e.g. with 5 glyphs and reverse set, index 0 maps to 4;
     * getLogicalBounds covers the whole vector and needs no mapping.
     */
    private static class OrientedGlyphVector
    {
        private final GlyphVector m_glyphVector;
        private final int         m_numGlyphs;
        private final boolean     m_reverse;
        
        public OrientedGlyphVector(final GlyphVector glyphVector, final boolean reverse)
        {
            m_glyphVector= glyphVector;
            m_numGlyphs = m_glyphVector.getNumGlyphs();
            m_reverse = reverse;
        }

        private int getNumGlyphs()
        {
            return m_numGlyphs;
        }

        private int getMappedIndex(final int index)
        {
            if (m_reverse)
                return m_numGlyphs - index - 1;
            return index;
        }
    
        private GlyphMetrics getGlyphMetrics(final int index)
        {
            return m_glyphVector.getGlyphMetrics(getMappedIndex(index));
        }
    
        private Point2D getGlyphPosition(final int index)
        {
            return m_glyphVector.getGlyphPosition(getMappedIndex(index));
        }
    
        private Shape getGlyphLogicalBounds(final int index)
        {
            return m_glyphVector.getGlyphLogicalBounds(getMappedIndex(index));
        }
    
        private Rectangle2D getLogicalBounds()
        {
            return m_glyphVector.getLogicalBounds();
        }

        private Shape getGlyphVisualBounds(final int index)
        {
            return m_glyphVector.getGlyphVisualBounds(getMappedIndex(index));
        }

        private void setGlyphPosition(final int index, final Point2D newPos)
        {
            m_glyphVector.setGlyphPosition(getMappedIndex(index), newPos);
        }
    
        private void setGlyphTransform(final int index, final AffineTransform newTX)
        {
            m_glyphVector.setGlyphTransform(getMappedIndex(index), newTX);
        }
    }

    private static class PlacedText
    {
        private final TextPathCode m_code;
        private final GlyphVector m_glyphVector;
        private final LabelBounds m_labelBounds;
        private final Shape m_decoration;

        private PlacedText(final TextPathCode code, final GlyphVector glyphVector, final LabelBounds labelBounds, final Shape decoration)
        {
            m_code = code;
            m_glyphVector = glyphVector;
            m_labelBounds = labelBounds;
            m_decoration = decoration;
        }

        /**
         * Failure-only constructor: passing SUCCESS throws, so a success result always comes from
         * the four-argument constructor.
         */
        private PlacedText(final TextPathCode code)
        {
            if (code == TextPathCode.SUCCESS)
            {
                throw new IllegalArgumentException();
            }
            m_code = code;
            m_glyphVector = null;
            m_labelBounds = null;
            m_decoration = null;
        }

        public TextPathCode getCode()
        {
            return m_code;
        }

        private GlyphVector getGlyphVector()
        {
            return m_glyphVector;
        }

        private LabelBounds getLabelBounds()
        {
            return m_labelBounds;
        }

        private Shape getDecoration()
        {
            return m_decoration;
        }
    }
}
