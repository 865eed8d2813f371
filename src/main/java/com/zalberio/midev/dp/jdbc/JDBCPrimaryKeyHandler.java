/*
 * Adds a table's primary key columns to a query's select list, then builds keys from result rows
 * and hides the added columns. prepareSelectList records, for each key column, its 1-based result
 * column position and its type, plus the names it had to add; createKey reads those positions from
 * a ResultSet, and adjustCursor wraps the cursor to drop the added columns. prepareSelectList must
 * run before the other two: until then createKey returns null and adjustCursor returns the cursor
 * unchanged.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.CompositeKey;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilter;
import com.zalberio.midev.feature.util.PrimaryKeyUtilities;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MappedCursor;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class JDBCPrimaryKeyHandler {
    /**
     * The metadata.
     */
    private final IJDBCTableMetadata m_metadata;

    /**
     * Primary key type.
     */
    private AttributeType[] m_primaryKeyType = null;

    /**
     * Primary key index.
     */
    private int[] m_primaryKeyIndex = null;

    /**
     * Columns that the user did not ask for that need to be removed.
     */
    private Set<String> m_colsToRemove = new HashSet<String>();

    public JDBCPrimaryKeyHandler(final IJDBCTableMetadata metadata) {
        ArgumentValidator.assertNotNullReference("metadata", metadata);
        m_metadata = metadata;
    }

    /**
     * Copies the caller's list rather than changing it, so the returned list is the one to send to
     * the query.
     */
    public SelectList prepareSelectList(final SelectList selectList) {
        // we always need to send down the primarykey - even if the
        // user doesn't request it.
        final SelectList result = new SelectList();
        for (final QueryAttribute qa : selectList) {
            result.add(qa);
        }
        final PrimaryKeyMetadata pkMetadata = m_metadata.getPrimaryKeyMetadata();
        if (pkMetadata != null) {
            switch (pkMetadata.getKeyType()) {
                case EXPLICIT:
                case IMPLICIT:
                    final List<IAttributeDefinition> keyColumns = pkMetadata.getAttributes();

                    // The ordered list fixes the position of each part in a composite key built by
                    // createKey.
                    if (!keyColumns.isEmpty()) {
                        // need to order primary key columns
                        final List<IAttributeDefinition> orderedCols =
                                PrimaryKeyUtilities.getOrderedKeyColumns(keyColumns,
                                        m_metadata.getAttributeDefinitions());

                        m_primaryKeyIndex = new int[orderedCols.size()];
                        m_primaryKeyType = new AttributeType[orderedCols.size()];
                        // Reset on each call so names added by an earlier call are not removed
                        // from this query's cursor.
                        m_colsToRemove = new HashSet<String>();

                        int index = 0;
                        for (final IAttributeDefinition keyCol : orderedCols) {
                            if (!result.contains(keyCol.getName())) {
                                m_colsToRemove.add(keyCol.getName());
                                result.add(keyCol.getName());
                            }
                            // JDBC columns are 1-based, so the list index is shifted by one; for a
                            // list NAME, CITY with key ID missing, ID is appended at index 2 and
                            // its column is 3. This relies on the result columns following the
                            // select list order.
                            m_primaryKeyIndex[index] = result.indexOf(keyCol.getName()) + 1;
                            m_primaryKeyType[index] = keyCol.getDataType();
                            index++;
                        }
                    }
                default:
                    // do nothing.
            }
        }
        return result;
    }

    public IKey createKey(final ResultSet rs) {
        // No recorded key columns: prepareSelectList has not run, or the metadata had no usable
        // key.
        if (m_primaryKeyIndex == null || m_primaryKeyIndex.length == 0) {
            return null;
        } else if (m_primaryKeyIndex.length == 1) {
            return createKey(rs, m_primaryKeyIndex[0], m_primaryKeyType[0]);
        }
        final List<IKey> keys = new ArrayList<IKey>(m_primaryKeyIndex.length);
        for (int i = 0; i < m_primaryKeyIndex.length; i++) {
            keys.add(createKey(rs, m_primaryKeyIndex[i], m_primaryKeyType[i]));
        }
        // Parts follow the ordered key columns, so the same row always gives an equal composite
        // key.
        return new CompositeKey(keys);
    }

    private IKey createKey(final ResultSet rs, final int index, final AttributeType attributeType) {
        // Byte, short and int columns become integer keys, long columns long keys, and every other
        // type is read as a string.
        switch (attributeType) {
            case BYTE:
            case INTEGER:
            case SHORT_INTEGER:
                return IntegerKey.valueOf(JDBCUtilities.getInt(rs, index));
            case LONG_INTEGER:
                return LongKey.valueOf(JDBCUtilities.getLong(rs, index));
            default:
                return Key.valueOf(JDBCUtilities.getString(rs, index));
        }
    }

    public ICursor adjustCursor(final ICursor cursor) {
        ICursor result = cursor;
        // Only columns that prepareSelectList appended are removed; columns the caller asked for
        // stay.
        if (!m_colsToRemove.isEmpty()) {
            result = new MappedCursor(result, new RemoveAttributeDefinitionFilter(m_colsToRemove,
                    result.getAttributeDefinitions()));
        }
        return result;
    }

    public IJDBCTableMetadata getMetadata() {
        return m_metadata;
    }

    /**
     * Throws when there is no metadata or the key type is NONE, since rows cannot be matched for
     * an update.
     */
    public static void assertPrimaryKeyForBulkUpdate(final PrimaryKeyMetadata primaryKeyMetadata) {
        if (primaryKeyMetadata == null || primaryKeyMetadata.getKeyType() == KeyType.NONE) {
            throw new JDBCDataProviderRuntimeException("JDBCDP_NoPrimaryKeyForUpdate");
        }
    }

    /**
     * Same check as for bulk update, differing only in the message key of the exception.
     */
    public static void assertPrimaryKeyForPrimaryKeyDelete(final PrimaryKeyMetadata primaryKeyMetadata) {
        if (primaryKeyMetadata == null || primaryKeyMetadata.getKeyType() == KeyType.NONE) {
            throw new JDBCDataProviderRuntimeException("JDBCDP_NoPrimaryKeyForDelete");
        }
    }
}
