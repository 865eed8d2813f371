/*
 * Gives one forward-only cursor over several child tables. It opens each table lazily and searches
 * it with the ISearch at the same position in tableSearches. hasNext moves to the next table when
 * the current cursor is exhausted or could not be created. Cursors left behind are collected in
 * m_previousCursorList and disposed only when the next feature is taken. Tables that cannot be
 * found, opened or searched are logged and skipped rather than ending the iteration.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SeamlessCursor implements ICursor {
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final NativeTableDefinition m_tableDefinition;
    private final Map<CursorProperties, Object> m_cursorProperties;
    private ICursor m_currentCursor;
    /**
     * Holds exhausted cursors until getNextFeatureFromCurrentCursor or dispose releases them.
     */
    private List<ICursor> m_previousCursorList;
    private String m_currentTableName;
    private final Iterator<String> m_tableNamesIterator;
    /**
     * Read in step with m_tableNamesIterator, so tableSearches needs at least as many entries as
     * tableNames, or next() throws NoSuchElementException.
     */
    private final Iterator<ISearch> m_tableSearchesIterator;
    private static final Logger LOG = LoggerFactory.getLogger(SeamlessCursor.class);

    SeamlessCursor(List<String> tableNames, List<ISearch> tableSearches, NativeTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions, Map<CursorProperties, Object> cursorProperties) {
        ArgumentValidator.assertNotNullReference("tableNames", tableNames);
        ArgumentValidator.assertNotNullReference("tableSearches", tableSearches);
        ArgumentValidator.assertNotNullReference("attributeDefinitions", attributeDefinitions);
        this.m_tableNamesIterator = tableNames.iterator();
        this.m_tableSearchesIterator = tableSearches.iterator();
        this.m_tableDefinition = tableDefinition;
        this.m_attributeDefinitions = attributeDefinitions;
        this.m_cursorProperties = cursorProperties;
        this.m_previousCursorList = new ArrayList<>();
    }

    @Override
    public boolean hasNext() {
        if (this.m_currentCursor != null && this.m_currentCursor.hasNext()) {
            return true;
        }
        // Keeps moving forward while there is no usable cursor, so a null from getCursorForTable
        // just moves on to the next table. If the last table fails, the method returns false.
        while (this.m_tableNamesIterator.hasNext() && (this.m_currentCursor == null || !this.m_currentCursor.hasNext())) {
            String tableName = this.m_tableNamesIterator.next();
            ISearch search = this.m_tableSearchesIterator.next();
            // The exhausted cursor is only queued here; it stays referenced by m_currentCursor
            // until the assignment below replaces it.
            if (this.m_currentCursor != null) {
                this.m_previousCursorList.add(this.m_currentCursor);
            }
            this.m_currentCursor = getCursorForTable(tableName, search);
        }
        if (this.m_currentCursor == null) {
            return false;
        }
        return this.m_currentCursor.hasNext();
    }

    private ICursor getCursorForTable(String tableName, ISearch search) {
        File tableFile;
        try {
            tableFile = SeamlessUtil.getFile(this.m_tableDefinition.getDirectory(), tableName);
        } catch (Exception e) {
            // A missing child file costs only that table and does no cleanup.
            LOG.error("Child of seamless table not found: " + tableName);
            return null;
        }
        try {
            IDataSourceTable dsTable = NativeDataProvider.getInstance().openTable(tableFile.getParentFile(), tableFile.getName(), this.m_tableDefinition.isVolatile());
            // Updated only after the open succeeds but before the search runs, so a failed search
            // still leaves this table's name reported.
            this.m_currentTableName = getTableNameWithoutExtension(tableName);
            ICursor currentCursor = dsTable.search(search, this.m_cursorProperties);
            return currentCursor;
        } catch (Exception e2) {
            LOG.error("Exception while loading or searching " + tableName + " which is a child table of seamless table " + this.m_tableDefinition.getName() + ". " + e2.getMessage());
            try {
                // Disposes whatever m_currentCursor still refers to at this point, plus every
                // queued previous cursor. The null return then lets hasNext try the next table.
                dispose();
                return null;
            } catch (Exception ex) {
                LOG.error("Exception while disposing the cursor during cleanup", ex);
                return null;
            }
        }
    }

    private String getTableNameWithoutExtension(String tablename) {
        // The match ignores case, so "Roads.TAB" becomes "Roads" by cutting the last 4 characters;
        // names without the suffix come back unchanged.
        if (StringUtils.endsWithIgnoreCase(tablename, ".tab")) {
            return tablename.substring(0, tablename.length() - 4);
        }
        return tablename;
    }

    @Override
    public IFeature next() {
        // hasNext leaves m_currentCursor non-null with a feature ready, which
        // getNextFeatureFromCurrentCursor relies on.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return getNextFeatureFromCurrentCursor();
    }

    private IFeature getNextFeatureFromCurrentCursor() {
        IFeature next = this.m_currentCursor.next();
        // Earlier exhausted cursors are disposed only after the first feature of the new cursor
        // has been copied.
        IFeature feature = next.getCopy();
        disposePreviousCursors();
        return feature;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return this.m_attributeDefinitions;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IFeature previous() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRewindable() {
        return false;
    }

    @Override
    public void rewind() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        if (this.m_currentCursor != null) {
            this.m_currentCursor.dispose();
        }
        disposePreviousCursors();
    }

    private void disposePreviousCursors() {
        if (!this.m_previousCursorList.isEmpty()) {
            Iterator<ICursor> i = this.m_previousCursorList.iterator();
            while (i.hasNext()) {
                ICursor cursor = i.next();
                cursor.dispose();
                // Removing through the iterator empties the list as it goes, so a cursor is not
                // disposed twice by later calls.
                i.remove();
            }
        }
    }

    @Override
    public boolean isDisposed() {
        // Reports only on the current cursor, so it is false when no child cursor was ever
        // created, even after dispose.
        return this.m_currentCursor != null && this.m_currentCursor.isDisposed();
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Null until a child table has been opened successfully.
     */
    public String getCurrentTableName() {
        return this.m_currentTableName;
    }
}
