package com.zalberio.midev.dp.jdbc.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a index on a table.
 * 
 * <p>An index is actual a (column) attribution on a table and importent to know
 * when identify aspects of  a table. For example if a table contains a identity column
 * this column is identified by a particular index on this table.</p>
 * 
 * <p><em>This is part of the JDBC based Data Provider.</em><p>
 */
public final class JDBCIndex
{
    private final String m_indexName;
    
    private final boolean m_bIsUnique;
    
    private final List<String> m_indexFields;
    
    /**
     * Creates an instance of this class.
     * 
     * @param indexName the name of the index constraint.
     * @param isUnique <em>true</em> if this is a UNIQUE number index, <em>false</em> otherwise.
     * @param indexFields the names of the index fields (must not be null or empty).
     */
    public JDBCIndex(
                final String indexName, 
                final boolean isUnique, 
                final List<String> indexFields)
    {
        // Rejects a null or empty field list, because an index must cover at least one field; the
        // index name is not checked and may be null.
        if((indexFields==null) || (indexFields.isEmpty()))
        {
            // No message is given, so the stack trace is the only clue to which argument failed.
            throw new IllegalArgumentException();
        }
        
        m_indexName = indexName;
        m_bIsUnique = isUnique;
        // A defensive copy wrapped read-only, so later changes to the caller's list do not reach
        // this index and getIndexFields cannot be used to modify it.
        m_indexFields = Collections.unmodifiableList(new ArrayList<String>(indexFields));
    }
    
    /**
     * Get name that identifies the index within a SQL database.
     * 
     * @return the name that identifies the index within a SQL database.
     */
    public String getIndexName()
    {
        return m_indexName;
    }
    
    /**
     * Is this the index that uniquely identifies the table?
     * 
     * <p>An unique index is this constraint that uniquely identifies each entry in 
     * the table containing the index constraint. For example an index is often 
     * used as a unique identifier for further refering the entry.</p>
     * 
     * @return <em>true</em> if this index identifies the table where it is assigned,
     * <em>false</em> otherwise.
     */
    public boolean isUnique()
    {
        return m_bIsUnique;
    }
    
    /**
     * Gets the index fields that an index is enumated by.
     * 
     * @return the index fields that an index is enumated by.
     */
    public List<String> getIndexFields()
    {
        // Always holds at least one field, in the order the caller supplied.
        return m_indexFields;
    }

}
