/*
 * Presents a wrapped GlyphVector's glyphs in order of increasing X position without moving them.
 * The constructor sorts the glyph indexes by X coordinate once and stores the result as a mapping
 * from sorted index to the wrapped vector's index. Per-glyph getters and setters translate through
 * that mapping, while font, bounds and glyph count pass straight through. The static isAscending
 * check tells a caller whether a vector is already in that order. Positions are read only at
 * construction, so later position changes reach the wrapped vector but do not change the order.
 */
package com.zalberio.midev.mapping.rendering.labeling;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * GlyphVector that is sorted by X coordinate in increase order.
 */
final class AscendingGlyphVector extends GlyphVector
{
    /**
     * Walks the positions in index order and returns false at the first glyph whose X is less than
     * the one before it. Equal X values count as ascending, and a vector with zero glyphs is
     * ascending. Example: X values 0, 5, 5, 3 fail at the fourth glyph.
     */
    public static boolean isAscending(GlyphVector glyphVector)
    {
        double lastX = -Double.MIN_VALUE;
        final int len = glyphVector.getNumGlyphs();
        for(int i=0; i<len; i++)
        {
            final double x = glyphVector.getGlyphPosition(i).getX();
            // Double.compare orders -0.0 before 0.0 and puts NaN after every number, unlike the <
            // operator.
            if(Double.compare(lastX, x) > 0)
            {
                return false;
            }
            lastX = x;
        }
        return true;
    }

    /**
     * Pairs a glyph's X position with its original index, so sorting by position keeps track of
     * where each glyph came from; compareTo looks only at the position.
     */
    private static final class GlyphInfo implements Comparable<GlyphInfo>
    {
        private final double m_position;
        private final int m_index;

        private GlyphInfo(double position, int index)
        {
            m_position = position;
            m_index = index;
        }

        public int getIndex()
        {
            return m_index;
        }

        @Override
        public int compareTo(GlyphInfo o)
        {
            return Double.compare(m_position, o.m_position);
        }
    }

    private final GlyphVector m_gv;
    /**
     * m_mapping[i] is the wrapped vector's index of the glyph with the i-th smallest X, so its
     * length equals the glyph count and it holds each index exactly once.
     */
    private final int[] m_mapping;

    public AscendingGlyphVector(GlyphVector gv)
    {
        m_gv = gv;
        m_mapping = new int[gv.getNumGlyphs()];

        List<GlyphInfo> infos = new ArrayList<GlyphInfo>(gv.getNumGlyphs());
        for(int i=0; i<gv.getNumGlyphs(); i++)
        {
            final Point2D glyphPosition = gv.getGlyphPosition(i);
            final double position = glyphPosition.getX();
            infos.add(new GlyphInfo(position, i));
        }

        // Collections.sort is stable, so glyphs with equal X keep their original relative order.
        // Example: X values 8, 2, 8 give the mapping {1, 0, 2}.
        Collections.sort(infos);

        for(int i=0; i<gv.getNumGlyphs(); i++)
        {
            m_mapping[i] = infos.get(i).getIndex();
        }
    }

    public Font getFont()
    {
        return m_gv.getFont();
    }

    public FontRenderContext getFontRenderContext()
    {
        return m_gv.getFontRenderContext();
    }

    public void performDefaultLayout()
    {
        throw new UnsupportedOperationException();
    }

    public int getNumGlyphs()
    {
        return m_gv.getNumGlyphs();
    }

    public int getGlyphCode(int glyphIndex)
    {
        return m_gv.getGlyphCode(m_mapping[glyphIndex]);
    }

    /**
     * Fills the codes for sorted indexes beginGlyphIndex through beginGlyphIndex+numEntries-1 and
     * allocates an array only when none is passed; a passed array must have room for numEntries
     * values.
     */
    public int[] getGlyphCodes(int beginGlyphIndex, int numEntries, int[] codeReturn)
    {
        if(codeReturn == null)
        {
            codeReturn = new int[numEntries];
        }
        for(int i=0; i<numEntries; i++)
        {
            codeReturn[i] = getGlyphCode(beginGlyphIndex + i);
        }
        return codeReturn;
    }

    public Rectangle2D getLogicalBounds()
    {
        return m_gv.getLogicalBounds();
    }

    public Rectangle2D getVisualBounds()
    {
        return m_gv.getVisualBounds();
    }

    /**
     * Appends each glyph outline in sorted order, so the combined shape covers the same glyphs as
     * the wrapped vector's outline and only the path order differs.
     */
    public Shape getOutline()
    {
        final GeneralPath path = new GeneralPath();
        for(int i=0; i<m_gv.getNumGlyphs(); i++)
        {
            path.append(getGlyphOutline(i), false);
        }
        return path;
    }

    public Shape getOutline(float x, float y)
    {
        final Shape outline = getOutline();
        return AffineTransform.getTranslateInstance(x, y).createTransformedShape(outline);
    }

    public Shape getGlyphOutline(int glyphIndex)
    {
        return m_gv.getGlyphOutline(m_mapping[glyphIndex]);
    }

    /**
     * The GlyphVector contract lets the index equal the glyph count, meaning the position after
     * the last glyph. That index has no entry in m_mapping, so it goes to the wrapped vector
     * unmapped.
     */
    public Point2D getGlyphPosition(int glyphIndex)
    {
        if(glyphIndex == m_mapping.length)
        {
            return m_gv.getGlyphPosition(glyphIndex);
        }
        return m_gv.getGlyphPosition(m_mapping[glyphIndex]);
    }

    /**
     * Writes through to the wrapped vector at the mapped index. m_mapping is not rebuilt, so a
     * move that breaks X order leaves the order computed at construction in place.
     */
    public void setGlyphPosition(int glyphIndex, Point2D newPos)
    {
        m_gv.setGlyphPosition(m_mapping[glyphIndex], newPos);
    }

    public AffineTransform getGlyphTransform(int glyphIndex)
    {
        return m_gv.getGlyphTransform(m_mapping[glyphIndex]);
    }

    public void setGlyphTransform(int glyphIndex, AffineTransform newTX)
    {
        m_gv.setGlyphTransform(m_mapping[glyphIndex], newTX);
    }

    /**
     * Goes through getGlyphPosition, so the range may reach one past the last glyph. Each entry
     * stores x then y, so the array needs 2*numEntries slots.
     */
    public float[] getGlyphPositions(int beginGlyphIndex, int numEntries, float[] positionReturn)
    {
        if(positionReturn == null)
        {
            positionReturn = new float[numEntries * 2];
        }
        for (int i=0; i<numEntries; i++)
        {
            final Point2D glyphPosition = getGlyphPosition(beginGlyphIndex + i);
            positionReturn[i*2] = (float) glyphPosition.getX();
            positionReturn[i*2+1] = (float) glyphPosition.getY();
        }
        return positionReturn;
    }

    public Shape getGlyphLogicalBounds(int glyphIndex)
    {
        return m_gv.getGlyphLogicalBounds(m_mapping[glyphIndex]);
    }

    public Shape getGlyphVisualBounds(int glyphIndex)
    {
        return m_gv.getGlyphVisualBounds(m_mapping[glyphIndex]);
    }

    public GlyphMetrics getGlyphMetrics(int glyphIndex)
    {
        return m_gv.getGlyphMetrics(m_mapping[glyphIndex]);
    }

    public GlyphJustificationInfo getGlyphJustificationInfo(int glyphIndex)
    {
        return m_gv.getGlyphJustificationInfo(m_mapping[glyphIndex]);
    }

    /**
     * Delegates to equals(Object), so only another AscendingGlyphVector with an equal wrapped
     * vector and the same mapping matches.
     */
    public boolean equals(GlyphVector set)
    {
        return equals((Object)set);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AscendingGlyphVector that = (AscendingGlyphVector) o;

        if (!m_gv.equals(that.m_gv)) return false;
        if (!Arrays.equals(m_mapping, that.m_mapping)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, which keeps hashCode consistent with
        // equals.
        int result = m_gv.hashCode();
        result = 31 * result + Arrays.hashCode(m_mapping);
        return result;
    }
}
