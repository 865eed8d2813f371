/*
 * Joins several GlyphVectors into one run laid end to end along X. The constructor shifts the
 * glyph positions of every part after the first by the summed logical widths of the parts before
 * it. It changes the passed vectors themselves and keeps the caller's array as its own. Each
 * per-glyph method maps a combined index to a part by subtracting part sizes in turn, and throws
 * IndexOutOfBoundsException once the index runs past the end. Font, render context and bounds all
 * read m_gvs[0], so those calls need at least one part.
 */
package com.zalberio.midev.mapping.rendering.labeling;

import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphJustificationInfo;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

final class CompositeGlyphVector extends GlyphVector {
    /**
     * Parts are stored in run order. A combined index resolves to the first part it fits within,
     * after the sizes of all earlier parts are subtracted.
     */
    private final GlyphVector m_gvs[];

    public CompositeGlyphVector(GlyphVector... glyphVectors) {
        ArgumentValidator.assertNotNullReference("glyphVectors", glyphVectors);
        m_gvs = glyphVectors;
        // With no parts the offset is zero and the loop below does nothing.
        double offsetX = glyphVectors.length > 0 ? glyphVectors[0].getLogicalBounds().getWidth() : 0;
        for(int glyphVectorIndex = 1; glyphVectorIndex < glyphVectors.length; glyphVectorIndex++)
        {
            final GlyphVector glyphVector = glyphVectors[glyphVectorIndex];
            // The shift is applied through setGlyphPosition on the part itself, so the caller's
            // vectors keep the new positions after construction, and building twice from the same
            // vectors shifts them twice.
            for(int glyphIndex = 0; glyphIndex < glyphVector.getNumGlyphs(); glyphIndex++) {
                final Point2D glyphPosition = glyphVector.getGlyphPosition(glyphIndex);
                final Point2D newGlyphPosition = new Point2D.Double(glyphPosition.getX() + offsetX, glyphPosition.getY());
                glyphVector.setGlyphPosition(glyphIndex, newGlyphPosition);
            }
            // For vectors with widths 10, 7 and 4, the second is shifted by 10 and the third by 17.
            // offsetX starts at the first vector's width.
            offsetX += glyphVector.getLogicalBounds().getWidth();
        }
    }

    public Font getFont() {
        return m_gvs[0].getFont();
    }

    public FontRenderContext getFontRenderContext() {
        return m_gvs[0].getFontRenderContext();
    }

    public void performDefaultLayout() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sums the part sizes on every call; the same sizes drive the index walks in the methods
     * below.
     */
    public int getNumGlyphs() {
        int numGlyphs = 0;
        for(GlyphVector gv : m_gvs)
        {
            numGlyphs += gv.getNumGlyphs();
        }
        return numGlyphs;
    }

    /**
     * Example: with parts of 3 and 5 glyphs, index 4 fails 4 < 3, becomes 1, and returns the
     * second part's glyph 1. Index 8 passes both parts and throws.
     */
    public int getGlyphCode(int glyphIndex) {
        for(GlyphVector gv : m_gvs)
        {
            if(glyphIndex < gv.getNumGlyphs())
            {
                return gv.getGlyphCode(glyphIndex);
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    public int[] getGlyphCodes(int beginGlyphIndex, int numEntries, int[] codeReturn) {
        if(codeReturn == null)
        {
            codeReturn = new int[numEntries];
        }
        for(int i=0; i< numEntries; i++)
        {
            codeReturn[i] = getGlyphCode(i + beginGlyphIndex);
        }
        return codeReturn;
    }

    /**
     * Places each next part's logical box just right of the running union, offset by that part's
     * own minX, and keeps the union's top edge, ignoring the part's own Y. Example: a first box
     * from X 0 to 10 and a second of width 7 at minX 0 give a union from 0 to 17.
     */
    public Rectangle2D getLogicalBounds() {
        Rectangle2D bounds = m_gvs[0].getLogicalBounds();
        for(int i=1; i < m_gvs.length; i++)
        {
            Rectangle2D nextLogicalBounds = m_gvs[i].getLogicalBounds();
            bounds = bounds.createUnion(new Rectangle2D.Double(bounds.getMaxX() + nextLogicalBounds.getMinX(),
                    bounds.getMinY(), nextLogicalBounds.getWidth(), nextLogicalBounds.getHeight()));
        }
        return bounds;
    }

    /**
     * Unions the parts' visual bounds as they stand, relying on the constructor's shift rather
     * than offsetting them again here.
     */
    public Rectangle2D getVisualBounds() {
        Rectangle2D bounds = m_gvs[0].getVisualBounds();
        for(int i=1; i < m_gvs.length; i++) {
            bounds = bounds.createUnion(m_gvs[i].getVisualBounds());
        }
        return bounds;
    }

    public Shape getOutline() {
        final GeneralPath outline = new GeneralPath();
        for(GlyphVector gv : m_gvs) {
            // Glyph positions in later parts already carry the constructor's shift, so each
            // part's outline is appended without a further offset.
            outline.append(gv.getOutline(), false);
        }
        return outline;
    }

    /**
     * Builds the untranslated outline first, then moves the whole shape by (x, y).
     */
    public Shape getOutline(float x, float y) {
        final Shape outline = getOutline();
        return AffineTransform.getTranslateInstance(x, y)
                .createTransformedShape(outline);
    }

    public Shape getGlyphOutline(int glyphIndex) {
        for(GlyphVector gv : m_gvs) {
            if(glyphIndex < gv.getNumGlyphs()) {
                return gv.getGlyphOutline(glyphIndex);
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Uses the same walk as getGlyphCode. After the loop, glyphIndex holds how far past the last
     * glyph the request was, so zero means exactly one past the end.
     */
    public Point2D getGlyphPosition(int glyphIndex) {
        for(GlyphVector gv : m_gvs)
        {
            if(glyphIndex < gv.getNumGlyphs())
            {
                return gv.getGlyphPosition(glyphIndex);
            }
            glyphIndex -= gv.getNumGlyphs();
        }

        // One past the last glyph: the far corner of the logical bounds
        if(glyphIndex == 0)
        {
            final Rectangle2D logicalBounds = getLogicalBounds();
            return new Point2D.Double(logicalBounds.getMaxX(), logicalBounds.getMaxY());
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Sets the position in the owning part's coordinates without re-shifting it, so newPos must
     * already include that part's offset from the constructor.
     */
    public void setGlyphPosition(int glyphIndex, Point2D newPos) {
        for(GlyphVector gv : m_gvs) {
            if(glyphIndex < gv.getNumGlyphs()) {
                gv.setGlyphPosition(glyphIndex, newPos);
                return;
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    public AffineTransform getGlyphTransform(int glyphIndex) {
        for(GlyphVector gv : m_gvs)
        {
            if(glyphIndex < gv.getNumGlyphs())
            {
                return gv.getGlyphTransform(glyphIndex);
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    public void setGlyphTransform(int glyphIndex, AffineTransform newTX) {
        for(GlyphVector gv : m_gvs)
        {
            if(glyphIndex < gv.getNumGlyphs())
            {
                gv.setGlyphTransform(glyphIndex, newTX);
                return;
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Goes through getGlyphPosition, so the last entry may be the one-past-the-end point taken
     * from the logical bounds. The array needs 2*numEntries floats, x then y.
     */
    public float[] getGlyphPositions(int beginGlyphIndex, int numEntries, float[] positionReturn) {
        if(positionReturn == null)
        {
            positionReturn = new float[numEntries * 2];
        }
        for(int i=0; i<numEntries; i++)
        {
            final Point2D position = getGlyphPosition(beginGlyphIndex + i);
            positionReturn[i * 2] = (float) position.getX();
            positionReturn[i * 2 + 1] = (float) position.getY();
        }
        return positionReturn;
    }

    public Shape getGlyphLogicalBounds(int glyphIndex) {
        for(GlyphVector gv : m_gvs)
        {
            if(glyphIndex < gv.getNumGlyphs())
            {
                return gv.getGlyphLogicalBounds(glyphIndex);
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    public Shape getGlyphVisualBounds(int glyphIndex) {
        for(GlyphVector gv : m_gvs)
        {
            if(glyphIndex < gv.getNumGlyphs())
            {
                return gv.getGlyphVisualBounds(glyphIndex);
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    public GlyphMetrics getGlyphMetrics(int glyphIndex) {
        for(GlyphVector gv : m_gvs)
        {
            if(glyphIndex < gv.getNumGlyphs())
            {
                return gv.getGlyphMetrics(glyphIndex);
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    public GlyphJustificationInfo getGlyphJustificationInfo(int glyphIndex) {
        for(GlyphVector gv : m_gvs)
        {
            if(glyphIndex < gv.getNumGlyphs())
            {
                return gv.getGlyphJustificationInfo(glyphIndex);
            }
            glyphIndex -= gv.getNumGlyphs();
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns false for every argument, this instance included.
     */
    public boolean equals(GlyphVector set) {
        return false;
    }

    /**
     * Reports position adjustments, per-glyph transforms and complex glyphs whatever the parts
     * themselves report.
     */
    @Override
    public int getLayoutFlags() {
        return FLAG_HAS_POSITION_ADJUSTMENTS |
                FLAG_HAS_TRANSFORMS |
                FLAG_COMPLEX_GLYPHS;
    }
}
