/*
 * Presents a slice of a flat Oracle ordinate array as a read-only list of positions, keeping a
 * reference to the array rather than copying values. Each position is a run of getDimension()
 * ordinates that starts with X and Y, with Z and the measure at offsets given by the
 * OraOrdinateInfo layout; a stored value equal to the matching sparse value counts as absent.
 * getDirectPosition is the single read path, and the iterator, indexOf and lastIndexOf all go
 * through it. The Z and measure presence flags are found by scanning the slice on first request,
 * then cached in paired value and evaluated fields. Every mutating method throws
 * UnsupportedOperationException.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.impl.DirectPositionArray;

/**
 * Read-only DirectPositionList implementation based on Oracle Locator JGeometry arrays
 */
class OraDirectPositionList implements IDirectPositionList
{

    /**
     * Backing ordinates, shared by reference with every sub-list made from this list; START_INDEX
     * and END_INDEX are inclusive ordinate positions within it, not position numbers.
     */
    private final double ORDINATES[];
    private final int END_INDEX;
    private final int START_INDEX;

    /**
     * Cached results of the presence checks; each is meaningful only once its matching evaluated
     * flag below is true, and stays false when the layout lacks that ordinate.
     */
    private boolean m_bZSet = false;
    private boolean m_bZAllSet = false;
    private boolean m_bMSet = false;
    private boolean m_bMAllSet = false;

    private boolean m_bZSetEvaluated = false;
    private boolean m_bZAllSetEvaluated = false;
    private boolean m_bMSetEvaluated = false;
    private boolean m_bMAllSetEvaluated = false;

    /**
     * Sentinel values: an ordinate equal to one of these is reported as missing (NaN Z or null
     * measure) rather than as a number. SPARSE_M_VALUE applies to M layouts and SPARSE_L_VALUE to
     * LRS layouts.
     */
    private final double SPARSE_Z_VALUE;
    private final double SPARSE_M_VALUE;
    private final double SPARSE_L_VALUE;

    private final OraOrdinateInfo ORDINATE_INFO;

    /**
     * Covers the whole array, so a length-6 array gives END_INDEX 5; an empty array gives
     * END_INDEX -1, which size() turns into 0.
     */
    public OraDirectPositionList(double[] ordinates, OraOrdinateInfo ordinateInfo, double sparseZValue, double sparseMValue, double sparseLValue)
    {
        this(ordinates, ordinateInfo, sparseZValue, sparseMValue, sparseLValue, 0, ordinates.length - 1);
    }

    /**
     * Sub-list sharing dpList's array, layout and sentinels; startIndex and endIndex are inclusive
     * ordinate indices into the full array, so positions 1 and 2 of an XY list are startIndex 2
     * and endIndex 5.
     */
    public OraDirectPositionList(OraDirectPositionList dpList, int startIndex, int endIndex)
    {
        this(dpList.ORDINATES, dpList.ORDINATE_INFO, dpList.SPARSE_Z_VALUE, dpList.SPARSE_M_VALUE, dpList.SPARSE_L_VALUE, startIndex, endIndex);
    }

    private OraDirectPositionList(
            double[] ordinates,
            OraOrdinateInfo ordinateInfo,
            double sparseZValue,
            double sparseMValue,
            double sparseLValue,
            int startIndex, int endIndex)
    {
        ORDINATES = ordinates;
        ORDINATE_INFO = ordinateInfo;

        SPARSE_Z_VALUE = sparseZValue;
        SPARSE_M_VALUE = sparseMValue;
        SPARSE_L_VALUE = sparseLValue;

        START_INDEX = startIndex;
        END_INDEX = endIndex;
    }

    /**
     * Returns the entire backing array, including ordinates outside this list's slice.
     */
    public double[] getORDINATES()
    {
        return ORDINATES;
    }

    /**
     * Walks the slice one position at a time and returns true at the first measure that differs
     * from its sentinel; M layouts compare with SPARSE_M_VALUE, LRS layouts with SPARSE_L_VALUE.
     * For XYM (dimension 3, measure offset 2) over indices 0..5 it checks ordinates 2 and 5. A
     * measure index past END_INDEX ends the scan with no match.
     */
    private boolean checkMSet()
    {
        boolean bmSet = false;

        if (ORDINATE_INFO.hasM() || ORDINATE_INFO.hasLRS())
        {
            double sparseValue;
            if (ORDINATE_INFO.hasM())
            {
                sparseValue = SPARSE_M_VALUE;
            }
            else
            {
                sparseValue = SPARSE_L_VALUE;
            }

            for (int i = START_INDEX; (i < END_INDEX); i += ORDINATE_INFO.getDimension())
            {
                int nextMValIndex = i + ORDINATE_INFO.getLRSIndex();
                if (nextMValIndex > END_INDEX)
                {
                    break;
                }
                if (ORDINATES[nextMValIndex] != sparseValue)
                {
                    bmSet = true;
                    break;
                }
            }
        }

        return bmSet;
    }

    /**
     * Returns true only if every measure in the slice differs from its sentinel; a sentinel, a
     * measure index beyond END_INDEX, or a layout with no measure gives false. If the loop body
     * never runs, the result stays true.
     */
    private boolean checkMAllSet()
    {
        boolean bMAllSet = true;

        if (ORDINATE_INFO.hasM() || ORDINATE_INFO.hasLRS())
        {
            double sparseValue;
            if (ORDINATE_INFO.hasM())
            {
                sparseValue = SPARSE_M_VALUE;
            }
            else
            {
                sparseValue = SPARSE_L_VALUE;
            }

            for (int i = START_INDEX; (i < END_INDEX); i += ORDINATE_INFO.getDimension())
            {
                int nextMValIndex = i + ORDINATE_INFO.getLRSIndex();
                if (nextMValIndex > END_INDEX)
                {
                    bMAllSet = false;
                    break;
                }
                if (ORDINATES[nextMValIndex] == sparseValue)
                {
                    bMAllSet = false;
                    break;
                }
            }
        }
        else
        {
            bMAllSet = false;
        }

        return bMAllSet;
    }

    /**
     * Same scan as checkMSet but at the Z offset against SPARSE_Z_VALUE; it does not test hasZ()
     * itself, which zSet does before calling it.
     */
    private boolean checkZSet()
    {
        boolean bMSet = false;

        for (int i = START_INDEX; (i < END_INDEX); i += ORDINATE_INFO.getDimension())
        {
            int nextZValIndex = i + ORDINATE_INFO.getZIndex();
            if (nextZValIndex > END_INDEX)
            {
                break;
            }
            if (ORDINATES[nextZValIndex] != SPARSE_Z_VALUE)
            {
                bMSet = true;
                break;
            }
        }

        return bMSet;
    }

    /**
     * Mirror of checkMAllSet for Z: any Z equal to SPARSE_Z_VALUE, or a Z index past END_INDEX,
     * makes it false. zAllSet calls it only when the layout has Z.
     */
    private boolean checkZAllSet()
    {
        boolean bZAllSet = true;

        for (int i = START_INDEX; (i < END_INDEX); i += ORDINATE_INFO.getDimension())
        {
            int nextZValIndex = i + ORDINATE_INFO.getZIndex();
            if (nextZValIndex > END_INDEX)
            {
                bZAllSet = false;
                break;
            }
            if (ORDINATES[nextZValIndex] == SPARSE_Z_VALUE)
            {
                bZAllSet = false;
                break;
            }
        }

        return bZAllSet;
    }

    /**
     * This and every other mutating method throw UnsupportedOperationException, consistent with
     * isReadOnly() returning true.
     */
    public void addAll(IDirectPositionList dpl) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void applyMutator(IDirectPositionMutator dpm) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void remove(int index) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void set(int index, DirectPosition dp) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void set(int index, double x, double y) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void set(int index, double x, double y, double z) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void set(int index, double x, double y, MValue m) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void set(int index, double x, double y, double z, MValue m) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void add(int index, DirectPosition dp) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void add(int index, double x, double y) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void add(int index, double x, double y, double z) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void add(int index, double x, double y, MValue m) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void add(int index, double x, double y, double z, MValue m) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Fills and returns the caller's dp rather than allocating, and overwrites X, Y, Z and M so no
     * earlier values carry over. Valid indices run from 0 to size()-1; any other index throws
     * IndexOutOfBoundsException.
     */
    public DirectPosition getDirectPosition(int index, DirectPosition dp)
    {
        if ((index >= 0) && (index < size()))
        {

            // Position index to ordinate index: with START_INDEX 0 and dimension 3, index 2 starts
            // at ordinate 6.
            int dpStartIndex = START_INDEX + (index * ORDINATE_INFO.getDimension());

            dp.setX(ORDINATES[dpStartIndex]);
            dp.setY(ORDINATES[dpStartIndex + 1]);

            // Defaults for absent values: Z stays NaN when the layout has no Z or holds the sparse
            // value, and M stays null in the same way.
            double zValue = Double.NaN;
            MValue mValue = null;

            if (ORDINATE_INFO.hasZ())
            {
                int zValIndex = dpStartIndex + ORDINATE_INFO.getZIndex();
                if (ORDINATES[zValIndex] != SPARSE_Z_VALUE)
                {
                    zValue = ORDINATES[zValIndex];
                }
            }

            // Layouts not matched by these cases carry no measure here and leave mValue null.
            switch (ORDINATE_INFO)
            {
                case XYM:
                case XYMZ:
                case XYZM:
                {
                    int mValIndex = dpStartIndex + ORDINATE_INFO.getLRSIndex();
                    if (ORDINATES[mValIndex] != SPARSE_M_VALUE)
                    {
                        mValue = new MValue(ORDINATES[mValIndex]);
                    }
                    break;
                }
                // LRS layouts read from the same measure offset but compare against
                // SPARSE_L_VALUE.
                case XYL:
                case XYLZ:
                case XYZL:
                {
                    int mValIndex = dpStartIndex + ORDINATE_INFO.getLRSIndex();
                    if (ORDINATES[mValIndex] != SPARSE_L_VALUE)
                    {
                        mValue = new MValue(ORDINATES[mValIndex]);
                    }
                    break;
                }

            }
            dp.setZ(zValue);
            dp.setM(mValue);

            return dp;

        }
        else
        {
            throw new IndexOutOfBoundsException("Index out of range: " + index);
        }
    }

    public void add(DirectPosition dp) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void add(double x, double y)
    {
        throw new UnsupportedOperationException();
    }

    public void add(double x, double y, double z)
    {
        throw new UnsupportedOperationException();
    }

    public void add(double x, double y, MValue m)
    {
        throw new UnsupportedOperationException();
    }

    public void add(double x, double y, double z, MValue m)
    {
        throw new UnsupportedOperationException();
    }

    public boolean contains(DirectPosition dp)
    {
        return (indexOf(dp) != -1);
    }

    /**
     * Linear scan from the first position using DirectPosition.equals, returning the first
     * matching index or -1; one scratch DirectPosition is reused for every step.
     */
    public int indexOf(DirectPosition dp)
    {
        int index = -1;
        IDirectPositionIterator dpIter = getDirectPositionIterator();
        DirectPosition dpTmp = new DirectPosition();

        int c = 0;
        while (dpIter.hasNext())
        {
            dpIter.nextDirectPosition(dpTmp);
            if (dp.equals(dpTmp))
            {
                index = c;
                break;
            }
            c++;
        }

        return index;
    }

    /**
     * Scans backwards from the last position, so with duplicates it returns the highest matching
     * index, or -1 when there is none.
     */
    public int lastIndexOf(DirectPosition dp)
    {
        int index = -1;
        DirectPosition dpTmp = new DirectPosition();

        for (int i = size() - 1; i >= 0; i--)
        {
            if (dp.equals(getDirectPosition(i, dpTmp)))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Computed on first call and cached; layouts without Z never scan and keep false. True when at
     * least one Z is not the sparse value.
     */
    public boolean zSet()
    {
        if (!m_bZSetEvaluated)
        {
            if (ORDINATE_INFO.hasZ())
            {
                m_bZSet = checkZSet();
            }
            m_bZSetEvaluated = true;
        }
        return m_bZSet;
    }

    /**
     * Cached like zSet; true only when the layout has Z and every Z in the slice is non-sparse.
     */
    public boolean zAllSet()
    {
        if (!m_bZAllSetEvaluated)
        {
            if (ORDINATE_INFO.hasZ())
            {
                m_bZAllSet = checkZAllSet();
            }
            m_bZAllSetEvaluated = true;
        }
        return m_bZAllSet;
    }

    /**
     * END_INDEX is inclusive, so ordinate indices 0..5 with dimension 2 give 3 positions. A slice
     * whose START_INDEX equals END_INDEX counts as empty, and integer division drops any trailing
     * partial position.
     */
    public int size()
    {
        int size;
        if (START_INDEX == END_INDEX)
        {
            size = 0;
        }
        else
        {
            size = (END_INDEX - START_INDEX + 1) / ORDINATE_INFO.getDimension();
        }
        return size;
    }

    /**
     * Cached; true when the layout has M or LRS values and at least one of them is not its
     * sentinel.
     */
    public boolean mSet()
    {
        if (!m_bMSetEvaluated)
        {
            if (ORDINATE_INFO.hasM() || ORDINATE_INFO.hasLRS())
            {
                m_bMSet = checkMSet();
            }
            m_bMSetEvaluated = true;
        }
        return m_bMSet;
    }

    public void clear() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public IDirectPositionIterator getDirectPositionIterator()
    {
        return new OraDirectPositionIterator();
    }

    public boolean isEmpty()
    {
        return (size() == 0);
    }

    public boolean isReadOnly()
    {
        return true;
    }

    /**
     * Cached; true only when the layout has a measure and no position in the slice holds its
     * sentinel.
     */
    public boolean mAllSet()
    {
        if (!m_bMAllSetEvaluated)
        {
            if (ORDINATE_INFO.hasM() || ORDINATE_INFO.hasLRS())
            {
                m_bMAllSet = checkMAllSet();
            }
            m_bMAllSetEvaluated = true;
        }
        return m_bMAllSet;
    }

    /**
     * Forward iterator that captures size() when created and reads each position through
     * getDirectPosition into the caller's DirectPosition.
     */
    private final class OraDirectPositionIterator implements IDirectPositionIterator
    {
        int m_next = 0;
        int m_size;

        public OraDirectPositionIterator()
        {
            m_size = size();
        }

        public DirectPosition nextDirectPosition(DirectPosition dp)
        {
            // Post-increment advances the cursor; a call past the end surfaces getDirectPosition's
            // IndexOutOfBoundsException.
            return getDirectPosition(m_next++, dp);
        }

        public boolean hasNext()
        {
            return (m_next < m_size);
        }

    }

    /**
     * Copies the positions into a DirectPositionArray and returns that array's reverse(), because
     * this list cannot be reordered in place.
     */
    public IDirectPositionList reverse()
    {
        return new DirectPositionArray(this).reverse();
    }
}
