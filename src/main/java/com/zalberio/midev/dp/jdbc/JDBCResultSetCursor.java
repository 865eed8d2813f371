/*
 * Streams the rows of a JDBC ResultSet forward-only as features. The constructor advances to the
 * first row. Each next() copies the current row's columns into one reused feature, builds an
 * optional key, then advances again, so hasNext() tells whether another row exists. Column values
 * go through readAttribute, which uses a per-attribute handler from the supplied map or falls back
 * to setFeatureAttributeValue's typed getters, and SQL NULLs become null attribute values. Style
 * values are cached by their column text for the cursor's lifetime, and dispose() closes both the
 * result set and the connection.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.TransientFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.feature.util.FeatureWithKey;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.CursorSupport;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.io.IOUtils;

public class JDBCResultSetCursor implements ICursor
{
    /**
     * Holds the disposed flag; it is assigned only after the constructor's prefetch() has run, so
     * code reached from that call, including a subclass override of prefetch(), sees this field as
     * null.
     */
    private final CursorSupport m_cursorDelegate;

    // mapping of attribute definitions to value handlers
    private final Map<IAttributeDefinition, IAttributeValueHandler> m_handlers;

    // available to subclasses
    protected final ResultSet m_rs;

    // for memory optimisation
    private final IFeature m_transientFeature;

    // meta data about the cursor (the fields)
    private final IFeatureMetadata m_fields;

    // same here, only needed once.
    private final FeatureAttributeValue m_fav;

    // can be null
    private final JDBCPrimaryKeyHandler m_primaryKeyHandler;

    /**
     * Used only by dispose(), where it is closed after m_rs.
     */
    private final Connection m_connection;

    /**
     * Starts true but is overwritten by the constructor's prefetch(), so from then on it mirrors
     * the latest ResultSet.next() result; an empty result set gives false before any next() call.
     */
    private boolean m_bHasNext = true;

    // style cache
    private final Map<String, IStyle> m_styles = new HashMap<String, IStyle>();

    /**
     * constructor
     * @param connection closed when the cursor is disposed
     * @param resultSet assumed ownership
     * @param handlers allows arbitrary data types as attributes
     *  @param primaryKeyHandler can be null
     */
    public JDBCResultSetCursor(final Connection connection, final ResultSet resultSet, IJDBCDataSource dataSource, IFeatureMetadata fields, Map<IAttributeDefinition, IAttributeValueHandler> handlers, JDBCPrimaryKeyHandler primaryKeyHandler)
    {
        ArgumentValidator.assertNotNullReference("conn", connection);
        ArgumentValidator.assertNotNullReference("resultSet", resultSet);
        ArgumentValidator.assertNotNullReference("dataSource", dataSource);

        m_connection = connection;
        m_rs= resultSet;
        m_fields = fields;
        m_handlers = handlers;
        m_primaryKeyHandler = primaryKeyHandler;

        // One feature built from the metadata serves every row; each next() overwrites its
        // attribute values instead of creating a new feature.
        m_transientFeature = new Feature(m_fields);
        m_fav = new FeatureAttributeValue();

        // Do not move... code relies on fields being initialised
        prefetch();

        m_cursorDelegate = new CursorSupport(this);
    }

    /**
     * Get the attribute definition collection for this object
     *
     * @return collection of attribute definitions
     */
    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        // Runs the disposal check before reading the metadata.
        m_cursorDelegate.assertNotDisposed();
        return m_fields.getAttributeDefinitions();
    }

    /**
     * gets whether cursor is scrollable
     *
     * @return isScrollable
     */
    @Override
    public boolean isScrollable()
    {
        return false;
    }

    /**
     * Tests whether or not this cursor has a previous feature.
     *
     * @return always false
     */
    @Override
    public boolean hasPrevious()
    {
        return false;
    }

    /**
     * Not supported; this cursor cannot move backwards.
     *
     * @throws NoSuchElementException always
     */
    @Override
    public IFeature previous()
    {
        throw new NoSuchElementException();
    }

     /**
     * Gets whether this cursor can be rewound.
     *
     * @return canRewind
     */
    @Override
    public boolean isRewindable()
    {
        return false;
    }

    /**
     * Resets this cursor to its initial position.
     *
     */
    @Override
    public void rewind()
    {
        throw new UnsupportedOperationException();
    }


    /**
     * return whether there are any <code>IFeature</code>'s feedable
     */
    @Override
    public boolean hasNext()
    {
        // Only reads the flag left by the latest prefetch(); it neither moves the result set nor
        // checks disposal.
        return m_bHasNext;
    }

    /**
     * gets the next <code>IFeature</code>
     */
    @Override
    public IFeature next()
    {
        m_cursorDelegate.assertNotDisposed();

        if (!hasNext())
        {
            throw new NoSuchElementException();
        }

        // load attributes; result set columns are 1-based
        int idx = 0;
        // Definitions are walked in order and position idx is read from column idx+1, so the
        // query's select list must follow the metadata's definition order; e.g. the third
        // definition (idx 2) takes column 3.
        for (IAttributeDefinition attribDef: m_fields.getAttributeDefinitions())
        {
            // Repoints the shared accessor at slot idx of the reused feature so readAttribute
            // writes into that slot.
            m_fav.set(m_transientFeature, idx);

            readAttribute(idx+1, m_fav, attribDef);

            idx++;
        }

        final IKey key;
        final PrimaryKeyMetadata primaryKeyMetadata;
        // Without a primary key handler no key is built and the plain feature is wrapped; with
        // one, the key and its metadata come from the handler.
        if (m_primaryKeyHandler != null)
        {
            primaryKeyMetadata = m_primaryKeyHandler.getMetadata().getPrimaryKeyMetadata();
            // Must run before the prefetch() below, because prefetch advances m_rs and the key
            // would then be read from the following row.
            key = m_primaryKeyHandler.createKey(m_rs);
        }
        else
        {
            key = null;
            primaryKeyMetadata = null;
        }

        // fetches the next feature
        prefetch();

        // now create the feature and return it
        return new TransientFeature(m_primaryKeyHandler == null ? m_transientFeature : (IFeature) new FeatureWithKey(m_transientFeature,
                                                                                                                    key,
                                                                                                                    primaryKeyMetadata));
    }

    /**
     * not implemented
     */
    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * dispose
     */
    @Override
    public void dispose()
    {
        // A repeated dispose() returns here, so the result set and connection are closed once.
        if( isDisposed() )
            return;

        // The result set is closed before its connection; closeQuietly ignores null and swallows
        // any SQLException, so a failing close does not stop the connection close or the disposed
        // flag being set.
        DbUtils.closeQuietly(m_rs);
        DbUtils.closeQuietly(m_connection);

        m_cursorDelegate.setDisposed(true);
    }

    /**
     * whether an object is transient
     *@return transient
     */
    @Override
    public boolean isTransient()
    {
        return true;
    }

    @Override
    public boolean isDisposed()
    {
        return m_cursorDelegate.isDisposed();
    }

    /**
     * prefetch next feature
     */
    protected void prefetch()
    {
        try
        {
            // On the last row this yields false, which makes hasNext() false; a driver error
            // surfaces as an unchecked RuntimeException from the constructor or next().
            m_bHasNext = m_rs.next();
        }
        catch (SQLException se)
        {
            throw new RuntimeException(se);
        }
    }


    /**
     * subclasses can override/extend
     */
    protected void readAttribute(int idx, FeatureAttributeValue fav, IAttributeDefinition attribDef)
    {
        // A missing map entry yields null and sends the attribute down the built-in branch at the
        // end.
        final IAttributeValueHandler handler = m_handlers.get(attribDef);

        final AttributeType attrType = attribDef.getDataType();

        // An attribute with no data type becomes null even when a handler is registered, because
        // this test comes first.
        if (attrType == null)
        {
            fav.setNull();
        }
        else if (handler != null)
        {
            // Custom JDBC handlers read the result set themselves; other handlers are given the
            // raw column object to convert.
            if (handler instanceof IJDBCCustomTypeHandler)
            {
                final IJDBCCustomTypeHandler jdbcHandler = (IJDBCCustomTypeHandler) handler;

                switch (attrType)
                {
                    case STYLE:
                    {
                        try
                        {
                            // The column's text is the cache key: e.g. two rows whose style column
                            // holds the same text share one IStyle, loaded by the handler only for
                            // the first row. The key is the text alone, so equal text in different
                            // style columns also shares an entry.
                            String key = m_rs.getString(idx);
                            IStyle style = m_styles.get(key);
                            if (style != null)
                            {
                                fav.setStyle(style);
                            }
                            else
                            {
                                jdbcHandler.load(m_rs, idx, fav, attribDef);
                                // Only styles that load as non-null are cached, so a value that
                                // loads as null is loaded again on every row.
                                if (!fav.isNull())
                                {
                                    m_styles.put(key, fav.getStyle());
                                }
                            }
                        }
                        catch (SQLException se)
                        {
                            // In both handler branches a SQLException makes the attribute null
                            // instead of aborting the row.
                            fav.setNull();
                        }
                        break;
                    }
                    default:
                        // For non-style types, null handling is left entirely to the custom
                        // handler.
                        jdbcHandler.load(m_rs, idx, fav, attribDef);
                }
            }
            else
            {
                // if the column value (before converting) is null, this has to be reflected in the IFeature also
                try
                {
                    Object value = m_rs.getObject(idx);
                    // Checks both wasNull() and the object, so a SQL NULL never reaches the
                    // handler's conversion.
                    if (!m_rs.wasNull() && (value != null))
                    {
                        handler.fromExternalRepresentation(value, fav, attribDef);
                    }
                    else
                    {
                        fav.setNull();
                    }
                }
                catch (SQLException se)
                {
                    fav.setNull();
                }
            }
        }
        else
        {
            try
            {
                // Typed getters return 0 or false for SQL NULL, so the wasNull() check afterwards
                // is what turns e.g. a NULL INTEGER column (getInt gives 0) into a null attribute
                // rather than 0.
                setFeatureAttributeValue(idx, fav, attrType);
                if (m_rs.wasNull())
                {
                    fav.setNull();
                }
            }
            catch (final SQLException e)
            {
                // Unlike the handler branches, a read failure here aborts next() with an unchecked
                // exception.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Types missing from the switch, STYLE for example, leave fav unchanged; for object-returning
     * getters a null result also leaves it unchanged, and readAttribute's wasNull() check then
     * sets null.
     */
    protected void setFeatureAttributeValue(int idx, FeatureAttributeValue fav, AttributeType attrType) throws SQLException
    {
        switch (attrType)
        {
            case BINARY:
            {
                try {
                    // The whole stream is read into a byte array in memory; an IOException while
                    // reading becomes a RuntimeException.
                    InputStream binaryStream = m_rs.getBinaryStream(idx);
                    if (binaryStream != null)
                        fav.setBinary(IOUtils.toByteArray(binaryStream));
                } catch (final IOException e) {
                    throw new RuntimeException("Error reading stream",e);
                }

                break;
            }
            case BOOLEAN:
            {
                fav.setBoolean(m_rs.getBoolean(idx));
                break;
            }
            case DATE:
            {
                Date date = m_rs.getDate(idx);
                if (date != null)
                    fav.setDate(new MIDate(date));
                break;
            }
            case DATE_TIME:
            {
                Timestamp timestamp = m_rs.getTimestamp(idx);
                if (timestamp != null)
                    fav.setDateTime(new MIDateTime(timestamp));
                break;
            }
            case DOUBLE:
            {
                fav.setDouble(m_rs.getDouble(idx));
                break;
            }
            case FLOAT:
            {
                fav.setFloat(m_rs.getFloat(idx));
                break;
            }
            case LONG_INTEGER:
            {
                fav.setLong(m_rs.getLong(idx));
                break;
            }
            case INTEGER:
            {
                fav.setInt(m_rs.getInt(idx));
                break;
            }
            case SHORT_INTEGER:
            {
                fav.setShort(m_rs.getShort(idx));
                break;
            }
            case STRING:
            {
                String string = m_rs.getString(idx);
                if (string != null)
                    fav.setString(string);
                break;
            }
            case TIME:
            {
                Time time = m_rs.getTime(idx);
                if (time != null)
                    fav.setTime(new MITime(time));
                break;
            }
        }
    }
}
