/*
 * Walks forward and backward over features held in memory, either a supplied result list or the
 * whole feature collection of a table. One position index, starting before the first row, is moved
 * by next, previous and rewind, and each move reads the feature at the new index. A shared support
 * object runs the disposed and bounds checks before these moves. Disposing tells the owning table,
 * if it is still open, that the cursor is gone.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.CursorSupport;

import java.util.List;

public final class MemoryCursor implements ICursor {

    /**
     * -1 means no row has been fetched yet, so the first next moves the position to row 0.
     */
    private static final int BEFORE_FETCH = -1;
    private static final int FIRST_ROW = 0;
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final int m_count;
    private MemoryTable m_table;
    private final CursorSupport m_cursorSupport;

    private List<IFeature> m_resultSet;
    private int m_curPos = -1;


    MemoryCursor(MemoryTable table, AttributeDefinitionCollection attributeDefinitions) {
        m_attributeDefinitions = attributeDefinitions;
        FeatureCollection fc = table.getFeatureCollection();
        // The count is read once here from metadata, and hasNext compares against this fixed
        // value.
        m_count = (int) (fc.getMetadata().getCount());
        m_table = table;
        m_cursorSupport = new CursorSupport(this);
    }

    MemoryCursor(MemoryTable table, List<IFeature> resultSet, AttributeDefinitionCollection attributeDefinitions) {
        m_attributeDefinitions = attributeDefinitions;
        m_resultSet = resultSet;
        m_count = resultSet.size();
        m_table = table;
        m_cursorSupport = new CursorSupport(this);
    }

    /**
     * @return next fetched row
     */
    @Override
    public IFeature next() {
        m_cursorSupport.assertHasNext();
        m_curPos++;
        return getCurrentFeature();
    }

    /**
     * @return true if next row is available
     */
    @Override
    public boolean hasNext() {
        m_cursorSupport.assertNotDisposed();
        // For example, with a count of 3 and position 2, 3 < 3 is false, so the last row has
        // already been fetched.
        return (m_curPos + 1 < m_count);
    }

    public AttributeDefinitionCollection getAttributeDefinitions() {
        m_cursorSupport.assertNotDisposed();
        return m_attributeDefinitions;
    }        

    public boolean isScrollable() {
        m_cursorSupport.assertNotDisposed();
        return true;
    }

    public boolean hasPrevious() {
        m_cursorSupport.assertNotDisposed();
        // Nothing lies before the first row, so both -1 and 0 report no previous row.
        return !(m_curPos == BEFORE_FETCH || m_curPos == FIRST_ROW);
    }

    public IFeature previous() {
        m_cursorSupport.assertHasPrevious();
        m_curPos--;
        return getCurrentFeature();
    }

    public boolean isRewindable() {
        m_cursorSupport.assertNotDisposed();
        return true;
    }

    public void rewind() {
        m_cursorSupport.assertNotDisposed();
        m_curPos = BEFORE_FETCH;
    }

    @Override
    public void dispose() {
        if(! isDisposed()) {
            m_cursorSupport.setDisposed(true);
        }
        // Clearing m_table afterwards means a second dispose skips this notification.
        if(m_table != null && ! m_table.isClosed()) {
            m_table.disposeIteratorNotified(this);
        }
        m_table = null;
    }

    public void remove() {
        m_cursorSupport.assertNotDisposed();
        throw new UnsupportedOperationException();
    }

    public boolean isDisposed() {
        return m_cursorSupport.isDisposed();
    }

    public boolean isTransient() {
        return true;
    }

    private IFeature getCurrentFeature() {
        // A result list, when given, takes precedence; otherwise the position indexes the table's
        // feature collection directly.
        return (m_resultSet != null) ? m_resultSet.get(m_curPos) :  m_table.getFeatureCollection().get(m_curPos);
    }

}
