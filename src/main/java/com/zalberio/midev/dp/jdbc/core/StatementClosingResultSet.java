/*
 * Pairs a JDBC result set with a statement so that closing the pair shuts both: close shuts the
 * wrapped set first and then the statement. Every other ResultSet method except getStatement
 * forwards to the wrapped set with its arguments unchanged and returns its result. Cursor
 * position, the row buffer of the update methods, warnings and the wasNull state therefore live
 * only in the wrapped set. getStatement answers from the field and does not ask the wrapped set.
 * The class keeps no state of its own, so calls may come in any order the wrapped set accepts.
 */
package com.zalberio.midev.dp.jdbc.core;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A result set that closes its statement when it is closed; every other call goes to the wrapped
 * result set.
 */
final class StatementClosingResultSet implements ResultSet
{
    /**
     * Target of every forwarded call; close closes it before the statement.
     */
    private final ResultSet m_resultSet;

    /**
     * Used only by close, which shuts it after the wrapped set, and by getStatement.
     */
    private final Statement m_statement;

    /**
     * Neither argument is checked. A null result set throws NullPointerException on the first
     * forwarded call, and a null statement throws it in close after the wrapped set has been
     * closed.
     */
    StatementClosingResultSet(final ResultSet resultSet, final Statement statement)
    {
        m_resultSet = resultSet;
        m_statement = statement;
    }

    /**
     * The statement is closed only through this method; closing the wrapped set by other means,
     * for instance the object unwrap returns, does not run the statement close below.
     */
    @Override
    public void close() throws SQLException
    {
        // The finally closes the statement even when closing the set throws. If both throw, the
        // statement's SQLException is the one that propagates, by Java's rule for exceptions
        // thrown from a finally block.
        try
        {
            m_resultSet.close();
        }
        finally
        {
            // This runs again on a repeated close; JDBC gives close on an already closed statement
            // or result set no effect.
            m_statement.close();
        }
    }

    /**
     * Cursor moves go to the wrapped set, whose type decides them: JDBC has a forward-only set
     * throw SQLException for absolute, relative, first, last, previous, beforeFirst and afterLast.
     */
    @Override
    public boolean absolute(int columnIndex) throws SQLException
    {
        // The int is a row number: 1 is the first row, -1 the last, and 0 the position before the
        // first row.
        return m_resultSet.absolute(columnIndex);
    }

    /**
     * After the last row no getter has a row to read, and previous from here reaches the last row.
     */
    @Override
    public void afterLast() throws SQLException
    {
        m_resultSet.afterLast();
    }

    @Override
    public void beforeFirst() throws SQLException
    {
        m_resultSet.beforeFirst();
    }

    /**
     * Drops changes made by the update methods to the current row, provided updateRow has not been
     * called yet.
     */
    @Override
    public void cancelRowUpdates() throws SQLException
    {
        m_resultSet.cancelRowUpdates();
    }

    /**
     * Clears only the wrapped set's warnings; any warnings held by the statement are left as they
     * are.
     */
    @Override
    public void clearWarnings() throws SQLException
    {
        m_resultSet.clearWarnings();
    }

    /**
     * Unlike the update methods, this deletes the current row from the wrapped set and the
     * database at once, without updateRow.
     */
    @Override
    public void deleteRow() throws SQLException
    {
        m_resultSet.deleteRow();
    }

    /**
     * Label lookup is the wrapped set's own, and it is the same lookup the label-taking getters
     * below rely on.
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException
    {
        return m_resultSet.findColumn(columnLabel);
    }

    /**
     * Gives true only when the set has a first row, so an empty set gives false.
     */
    @Override
    public boolean first() throws SQLException
    {
        return m_resultSet.first();
    }

    /**
     * From here the getters come in pairs, one by column label and one by 1-based column index.
     * Both forms forward unchanged, so they succeed or fail exactly as the wrapped set's would.
     */
    @Override
    public Array getArray(String columnLabel) throws SQLException
    {
        return m_resultSet.getArray(columnLabel);
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException
    {
        return m_resultSet.getArray(columnIndex);
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        return m_resultSet.getAsciiStream(columnLabel);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        return m_resultSet.getAsciiStream(columnIndex);
    }

    /**
     * ResultSet still declares this deprecated form, so it has to be forwarded; the int is the
     * scale and is passed unchanged.
     */
    @Deprecated
    @Override
    public BigDecimal getBigDecimal(String columnLabel, int value) throws SQLException
    {
        return m_resultSet.getBigDecimal(columnLabel, value);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        return m_resultSet.getBigDecimal(columnLabel);
    }

    @Deprecated
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int value) throws SQLException
    {
        return m_resultSet.getBigDecimal(columnIndex, value);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        return m_resultSet.getBigDecimal(columnIndex);
    }

    /**
     * Per JDBC, a returned stream must be read fully before the next getter call, which may close
     * it; because every getter here forwards, a call to any of them counts.
     */
    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException
    {
        return m_resultSet.getBinaryStream(columnLabel);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        return m_resultSet.getBinaryStream(columnIndex);
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException
    {
        return m_resultSet.getBlob(columnLabel);
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException
    {
        return m_resultSet.getBlob(columnIndex);
    }

    /**
     * Primitive getters give false or zero for SQL NULL, per JDBC; wasNull at the end of the class
     * tells the two cases apart.
     */
    @Override
    public boolean getBoolean(String columnLabel) throws SQLException
    {
        return m_resultSet.getBoolean(columnLabel);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException
    {
        return m_resultSet.getBoolean(columnIndex);
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException
    {
        return m_resultSet.getByte(columnLabel);
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException
    {
        return m_resultSet.getByte(columnIndex);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException
    {
        return m_resultSet.getBytes(columnLabel);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException
    {
        return m_resultSet.getBytes(columnIndex);
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        return m_resultSet.getCharacterStream(columnLabel);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        return m_resultSet.getCharacterStream(columnIndex);
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException
    {
        return m_resultSet.getClob(columnLabel);
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException
    {
        return m_resultSet.getClob(columnIndex);
    }

    /**
     * The wrapped set's concurrency decides whether the update methods further down are allowed at
     * all.
     */
    @Override
    public int getConcurrency() throws SQLException
    {
        return m_resultSet.getConcurrency();
    }

    @Override
    public String getCursorName() throws SQLException
    {
        return m_resultSet.getCursorName();
    }

    /**
     * The Calendar forms let the driver build the value in that calendar's time zone when the
     * database stores none.
     */
    @Override
    public Date getDate(String columnLabel, Calendar value) throws SQLException
    {
        return m_resultSet.getDate(columnLabel, value);
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException
    {
        return m_resultSet.getDate(columnLabel);
    }

    @Override
    public Date getDate(int columnIndex, Calendar value) throws SQLException
    {
        return m_resultSet.getDate(columnIndex, value);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException
    {
        return m_resultSet.getDate(columnIndex);
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException
    {
        return m_resultSet.getDouble(columnLabel);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException
    {
        return m_resultSet.getDouble(columnIndex);
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        return m_resultSet.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        return m_resultSet.getFetchSize();
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException
    {
        return m_resultSet.getFloat(columnLabel);
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException
    {
        return m_resultSet.getFloat(columnIndex);
    }

    /**
     * Holdability is the wrapped set's. If the driver closes that set itself, at commit or
     * otherwise, this class's close does not run, so the statement is not closed by it.
     */
    @Override
    public int getHoldability() throws SQLException
    {
        return m_resultSet.getHoldability();
    }

    @Override
    public int getInt(String columnLabel) throws SQLException
    {
        return m_resultSet.getInt(columnLabel);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException
    {
        return m_resultSet.getInt(columnIndex);
    }

    @Override
    public long getLong(String columnLabel) throws SQLException
    {
        return m_resultSet.getLong(columnLabel);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException
    {
        return m_resultSet.getLong(columnIndex);
    }

    /**
     * These are the wrapped set's column count and labels, the same ones the index and label
     * getters use.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        return m_resultSet.getMetaData();
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        return m_resultSet.getNCharacterStream(columnLabel);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        return m_resultSet.getNCharacterStream(columnIndex);
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException
    {
        return m_resultSet.getNClob(columnLabel);
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException
    {
        return m_resultSet.getNClob(columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException
    {
        return m_resultSet.getNString(columnLabel);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException
    {
        return m_resultSet.getNString(columnIndex);
    }

    /**
     * The forms that take a target class leave the conversion to the driver of the wrapped set.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        return m_resultSet.getObject(columnLabel, type);
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
    {
        return m_resultSet.getObject(columnLabel, map);
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException
    {
        return m_resultSet.getObject(columnLabel);
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        return m_resultSet.getObject(columnIndex, type);
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
    {
        return m_resultSet.getObject(columnIndex, map);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException
    {
        return m_resultSet.getObject(columnIndex);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException
    {
        return m_resultSet.getRef(columnLabel);
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException
    {
        return m_resultSet.getRef(columnIndex);
    }

    /**
     * Row numbers are 1-based; JDBC gives 0 when there is no current row.
     */
    @Override
    public int getRow() throws SQLException
    {
        return m_resultSet.getRow();
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException
    {
        return m_resultSet.getRowId(columnLabel);
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException
    {
        return m_resultSet.getRowId(columnIndex);
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        return m_resultSet.getSQLXML(columnLabel);
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        return m_resultSet.getSQLXML(columnIndex);
    }

    @Override
    public short getShort(String columnLabel) throws SQLException
    {
        return m_resultSet.getShort(columnLabel);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException
    {
        return m_resultSet.getShort(columnIndex);
    }

    /**
     * Answered from the field rather than the wrapped set, so a caller gets the very statement
     * that close will close.
     */
    @Override
    public Statement getStatement() throws SQLException
    {
        return m_statement;
    }

    @Override
    public String getString(String columnLabel) throws SQLException
    {
        return m_resultSet.getString(columnLabel);
    }

    @Override
    public String getString(int columnIndex) throws SQLException
    {
        return m_resultSet.getString(columnIndex);
    }

    @Override
    public Time getTime(String columnLabel, Calendar value) throws SQLException
    {
        return m_resultSet.getTime(columnLabel, value);
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException
    {
        return m_resultSet.getTime(columnLabel);
    }

    @Override
    public Time getTime(int columnIndex, Calendar value) throws SQLException
    {
        return m_resultSet.getTime(columnIndex, value);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException
    {
        return m_resultSet.getTime(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar value) throws SQLException
    {
        return m_resultSet.getTimestamp(columnLabel, value);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        return m_resultSet.getTimestamp(columnLabel);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar value) throws SQLException
    {
        return m_resultSet.getTimestamp(columnIndex, value);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        return m_resultSet.getTimestamp(columnIndex);
    }

    /**
     * A forward-only type here means that every cursor move other than next throws.
     */
    @Override
    public int getType() throws SQLException
    {
        return m_resultSet.getType();
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException
    {
        return m_resultSet.getURL(columnLabel);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException
    {
        return m_resultSet.getURL(columnIndex);
    }

    @Deprecated
    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        return m_resultSet.getUnicodeStream(columnLabel);
    }

    @Deprecated
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        return m_resultSet.getUnicodeStream(columnIndex);
    }

    /**
     * Warnings come only from the wrapped set, not from the statement held here.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return m_resultSet.getWarnings();
    }

    /**
     * Valid only after moveToInsertRow and the update calls for the new row; the wrapped set
     * checks that order.
     */
    @Override
    public void insertRow() throws SQLException
    {
        m_resultSet.insertRow();
    }

    /**
     * Per JDBC, both isAfterLast and isBeforeFirst give false for a set with no rows.
     */
    @Override
    public boolean isAfterLast() throws SQLException
    {
        return m_resultSet.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException
    {
        return m_resultSet.isBeforeFirst();
    }

    /**
     * Reflects only the wrapped set; the statement's closed state is not consulted, so true here
     * does not by itself mean the statement is closed.
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        return m_resultSet.isClosed();
    }

    @Override
    public boolean isFirst() throws SQLException
    {
        return m_resultSet.isFirst();
    }

    /**
     * JDBC notes that isLast may need the driver to fetch one row ahead.
     */
    @Override
    public boolean isLast() throws SQLException
    {
        return m_resultSet.isLast();
    }

    /**
     * Both wrapper queries go to the wrapped set, so the answers are the driver's and do not count
     * this class as a wrapper layer.
     */
    @Override
    public boolean isWrapperFor(Class<?> value) throws SQLException
    {
        return m_resultSet.isWrapperFor(value);
    }

    @Override
    public boolean last() throws SQLException
    {
        return m_resultSet.last();
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
        m_resultSet.moveToCurrentRow();
    }

    /**
     * Moves to the insert row; moveToCurrentRow above returns to the row the cursor was on before.
     */
    @Override
    public void moveToInsertRow() throws SQLException
    {
        m_resultSet.moveToInsertRow();
    }

    /**
     * A false result ends the rows but closes nothing; close must still be called to release the
     * statement.
     */
    @Override
    public boolean next() throws SQLException
    {
        return m_resultSet.next();
    }

    @Override
    public boolean previous() throws SQLException
    {
        return m_resultSet.previous();
    }

    /**
     * Rereads the current row from the database; updates made through the update methods but not
     * yet written by updateRow are dropped.
     */
    @Override
    public void refreshRow() throws SQLException
    {
        m_resultSet.refreshRow();
    }

    /**
     * Moves by the given count from the current row, backwards when negative; like absolute, it
     * needs a scrollable set.
     */
    @Override
    public boolean relative(int columnIndex) throws SQLException
    {
        return m_resultSet.relative(columnIndex);
    }

    /**
     * The three row-state checks report what the wrapped set detects, and JDBC lets a driver not
     * support them.
     */
    @Override
    public boolean rowDeleted() throws SQLException
    {
        return m_resultSet.rowDeleted();
    }

    @Override
    public boolean rowInserted() throws SQLException
    {
        return m_resultSet.rowInserted();
    }

    @Override
    public boolean rowUpdated() throws SQLException
    {
        return m_resultSet.rowUpdated();
    }

    /**
     * A direction hint for the wrapped set only; the statement's own setting is not changed.
     */
    @Override
    public void setFetchDirection(int columnIndex) throws SQLException
    {
        m_resultSet.setFetchDirection(columnIndex);
    }

    /**
     * A fetch-size hint for the wrapped set only; the statement's fetch size stays as it was.
     */
    @Override
    public void setFetchSize(int columnIndex) throws SQLException
    {
        m_resultSet.setFetchSize(columnIndex);
    }

    @Override
    public <T> T unwrap(Class<T> type) throws SQLException
    {
        return m_resultSet.unwrap(type);
    }

    /**
     * The update methods from here on change only the wrapped set's buffer for the current row or
     * the insert row; the database gets the values at updateRow or insertRow.
     */
    @Override
    public void updateArray(String columnLabel, Array value) throws SQLException
    {
        m_resultSet.updateArray(columnLabel, value);
    }

    @Override
    public void updateArray(int columnIndex, Array value) throws SQLException
    {
        m_resultSet.updateArray(columnIndex, value);
    }

    /**
     * Stream updates come in int-length, long-length and no-length forms, each forwarded as
     * called, so the wrapped set decides how much of the stream it reads.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream value, int length) throws SQLException
    {
        m_resultSet.updateAsciiStream(columnLabel, value, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream value, long length) throws SQLException
    {
        m_resultSet.updateAsciiStream(columnLabel, value, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream value) throws SQLException
    {
        m_resultSet.updateAsciiStream(columnLabel, value);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream value, int length) throws SQLException
    {
        m_resultSet.updateAsciiStream(columnIndex, value, length);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream value, long length) throws SQLException
    {
        m_resultSet.updateAsciiStream(columnIndex, value, length);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream value) throws SQLException
    {
        m_resultSet.updateAsciiStream(columnIndex, value);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal value) throws SQLException
    {
        m_resultSet.updateBigDecimal(columnLabel, value);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal value) throws SQLException
    {
        m_resultSet.updateBigDecimal(columnIndex, value);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream value, int length) throws SQLException
    {
        m_resultSet.updateBinaryStream(columnLabel, value, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream value, long length) throws SQLException
    {
        m_resultSet.updateBinaryStream(columnLabel, value, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream value) throws SQLException
    {
        m_resultSet.updateBinaryStream(columnLabel, value);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream value, int length) throws SQLException
    {
        m_resultSet.updateBinaryStream(columnIndex, value, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream value, long length) throws SQLException
    {
        m_resultSet.updateBinaryStream(columnIndex, value, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream value) throws SQLException
    {
        m_resultSet.updateBinaryStream(columnIndex, value);
    }

    /**
     * Blob updates take a stream with or without a length, or a Blob, and each goes to the
     * matching method of the wrapped set.
     */
    @Override
    public void updateBlob(String columnLabel, InputStream value, long length) throws SQLException
    {
        m_resultSet.updateBlob(columnLabel, value, length);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream value) throws SQLException
    {
        m_resultSet.updateBlob(columnLabel, value);
    }

    @Override
    public void updateBlob(String columnLabel, Blob value) throws SQLException
    {
        m_resultSet.updateBlob(columnLabel, value);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream value, long length) throws SQLException
    {
        m_resultSet.updateBlob(columnIndex, value, length);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream value) throws SQLException
    {
        m_resultSet.updateBlob(columnIndex, value);
    }

    @Override
    public void updateBlob(int columnIndex, Blob value) throws SQLException
    {
        m_resultSet.updateBlob(columnIndex, value);
    }

    @Override
    public void updateBoolean(String columnLabel, boolean value) throws SQLException
    {
        m_resultSet.updateBoolean(columnLabel, value);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean value) throws SQLException
    {
        m_resultSet.updateBoolean(columnIndex, value);
    }

    @Override
    public void updateByte(String columnLabel, byte value) throws SQLException
    {
        m_resultSet.updateByte(columnLabel, value);
    }

    @Override
    public void updateByte(int columnIndex, byte value) throws SQLException
    {
        m_resultSet.updateByte(columnIndex, value);
    }

    /**
     * The byte array is handed over as given; nothing here copies it.
     */
    @Override
    public void updateBytes(String columnLabel, byte[] value) throws SQLException
    {
        m_resultSet.updateBytes(columnLabel, value);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] value) throws SQLException
    {
        m_resultSet.updateBytes(columnIndex, value);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader value, int length) throws SQLException
    {
        m_resultSet.updateCharacterStream(columnLabel, value, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader value, long length) throws SQLException
    {
        m_resultSet.updateCharacterStream(columnLabel, value, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader value) throws SQLException
    {
        m_resultSet.updateCharacterStream(columnLabel, value);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader value, int length) throws SQLException
    {
        m_resultSet.updateCharacterStream(columnIndex, value, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader value, long length) throws SQLException
    {
        m_resultSet.updateCharacterStream(columnIndex, value, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader value) throws SQLException
    {
        m_resultSet.updateCharacterStream(columnIndex, value);
    }

    @Override
    public void updateClob(String columnLabel, Reader value, long length) throws SQLException
    {
        m_resultSet.updateClob(columnLabel, value, length);
    }

    @Override
    public void updateClob(String columnLabel, Reader value) throws SQLException
    {
        m_resultSet.updateClob(columnLabel, value);
    }

    @Override
    public void updateClob(String columnLabel, Clob value) throws SQLException
    {
        m_resultSet.updateClob(columnLabel, value);
    }

    @Override
    public void updateClob(int columnIndex, Reader value, long length) throws SQLException
    {
        m_resultSet.updateClob(columnIndex, value, length);
    }

    @Override
    public void updateClob(int columnIndex, Reader value) throws SQLException
    {
        m_resultSet.updateClob(columnIndex, value);
    }

    @Override
    public void updateClob(int columnIndex, Clob value) throws SQLException
    {
        m_resultSet.updateClob(columnIndex, value);
    }

    @Override
    public void updateDate(String columnLabel, Date value) throws SQLException
    {
        m_resultSet.updateDate(columnLabel, value);
    }

    @Override
    public void updateDate(int columnIndex, Date value) throws SQLException
    {
        m_resultSet.updateDate(columnIndex, value);
    }

    @Override
    public void updateDouble(String columnLabel, double value) throws SQLException
    {
        m_resultSet.updateDouble(columnLabel, value);
    }

    @Override
    public void updateDouble(int columnIndex, double value) throws SQLException
    {
        m_resultSet.updateDouble(columnIndex, value);
    }

    @Override
    public void updateFloat(String columnLabel, float value) throws SQLException
    {
        m_resultSet.updateFloat(columnLabel, value);
    }

    @Override
    public void updateFloat(int columnIndex, float value) throws SQLException
    {
        m_resultSet.updateFloat(columnIndex, value);
    }

    @Override
    public void updateInt(String columnLabel, int value) throws SQLException
    {
        m_resultSet.updateInt(columnLabel, value);
    }

    @Override
    public void updateInt(int columnIndex, int value) throws SQLException
    {
        m_resultSet.updateInt(columnIndex, value);
    }

    @Override
    public void updateLong(String columnLabel, long value) throws SQLException
    {
        m_resultSet.updateLong(columnLabel, value);
    }

    @Override
    public void updateLong(int columnIndex, long value) throws SQLException
    {
        m_resultSet.updateLong(columnIndex, value);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader value, long length) throws SQLException
    {
        m_resultSet.updateNCharacterStream(columnLabel, value, length);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader value) throws SQLException
    {
        m_resultSet.updateNCharacterStream(columnLabel, value);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader value, long length) throws SQLException
    {
        m_resultSet.updateNCharacterStream(columnIndex, value, length);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader value) throws SQLException
    {
        m_resultSet.updateNCharacterStream(columnIndex, value);
    }

    @Override
    public void updateNClob(String columnLabel, Reader value, long length) throws SQLException
    {
        m_resultSet.updateNClob(columnLabel, value, length);
    }

    @Override
    public void updateNClob(String columnLabel, Reader value) throws SQLException
    {
        m_resultSet.updateNClob(columnLabel, value);
    }

    @Override
    public void updateNClob(String columnLabel, NClob value) throws SQLException
    {
        m_resultSet.updateNClob(columnLabel, value);
    }

    @Override
    public void updateNClob(int columnIndex, Reader value, long length) throws SQLException
    {
        m_resultSet.updateNClob(columnIndex, value, length);
    }

    @Override
    public void updateNClob(int columnIndex, Reader value) throws SQLException
    {
        m_resultSet.updateNClob(columnIndex, value);
    }

    @Override
    public void updateNClob(int columnIndex, NClob value) throws SQLException
    {
        m_resultSet.updateNClob(columnIndex, value);
    }

    @Override
    public void updateNString(String columnLabel, String value) throws SQLException
    {
        m_resultSet.updateNString(columnLabel, value);
    }

    @Override
    public void updateNString(int columnIndex, String value) throws SQLException
    {
        m_resultSet.updateNString(columnIndex, value);
    }

    /**
     * Sets the column to SQL NULL in the row buffer, in the same way the other update methods set
     * values.
     */
    @Override
    public void updateNull(String columnLabel) throws SQLException
    {
        m_resultSet.updateNull(columnLabel);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException
    {
        m_resultSet.updateNull(columnIndex);
    }

    /**
     * With an int third argument the value is a scale or a length, per JDBC; the SQLType forms
     * below also name the target SQL type.
     */
    @Override
    public void updateObject(String columnLabel, Object value, int length) throws SQLException
    {
        m_resultSet.updateObject(columnLabel, value, length);
    }

    @Override
    public void updateObject(String columnLabel, Object value, SQLType targetSqlType, int scaleOrLength) throws SQLException
    {
        m_resultSet.updateObject(columnLabel, value, targetSqlType, scaleOrLength);
    }

    @Override
    public void updateObject(String columnLabel, Object value, SQLType targetSqlType) throws SQLException
    {
        m_resultSet.updateObject(columnLabel, value, targetSqlType);
    }

    @Override
    public void updateObject(String columnLabel, Object value) throws SQLException
    {
        m_resultSet.updateObject(columnLabel, value);
    }

    @Override
    public void updateObject(int columnIndex, Object value, int length) throws SQLException
    {
        m_resultSet.updateObject(columnIndex, value, length);
    }

    @Override
    public void updateObject(int columnIndex, Object value, SQLType targetSqlType, int scaleOrLength) throws SQLException
    {
        m_resultSet.updateObject(columnIndex, value, targetSqlType, scaleOrLength);
    }

    @Override
    public void updateObject(int columnIndex, Object value, SQLType targetSqlType) throws SQLException
    {
        m_resultSet.updateObject(columnIndex, value, targetSqlType);
    }

    @Override
    public void updateObject(int columnIndex, Object value) throws SQLException
    {
        m_resultSet.updateObject(columnIndex, value);
    }

    @Override
    public void updateRef(String columnLabel, Ref value) throws SQLException
    {
        m_resultSet.updateRef(columnLabel, value);
    }

    @Override
    public void updateRef(int columnIndex, Ref value) throws SQLException
    {
        m_resultSet.updateRef(columnIndex, value);
    }

    /**
     * Writes the buffered updates of the current row to the database; JDBC has this throw when the
     * cursor is on the insert row.
     */
    @Override
    public void updateRow() throws SQLException
    {
        m_resultSet.updateRow();
    }

    @Override
    public void updateRowId(String columnLabel, RowId value) throws SQLException
    {
        m_resultSet.updateRowId(columnLabel, value);
    }

    @Override
    public void updateRowId(int columnIndex, RowId value) throws SQLException
    {
        m_resultSet.updateRowId(columnIndex, value);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML value) throws SQLException
    {
        m_resultSet.updateSQLXML(columnLabel, value);
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML value) throws SQLException
    {
        m_resultSet.updateSQLXML(columnIndex, value);
    }

    @Override
    public void updateShort(String columnLabel, short value) throws SQLException
    {
        m_resultSet.updateShort(columnLabel, value);
    }

    @Override
    public void updateShort(int columnIndex, short value) throws SQLException
    {
        m_resultSet.updateShort(columnIndex, value);
    }

    @Override
    public void updateString(String columnLabel, String value) throws SQLException
    {
        m_resultSet.updateString(columnLabel, value);
    }

    @Override
    public void updateString(int columnIndex, String value) throws SQLException
    {
        m_resultSet.updateString(columnIndex, value);
    }

    @Override
    public void updateTime(String columnLabel, Time value) throws SQLException
    {
        m_resultSet.updateTime(columnLabel, value);
    }

    @Override
    public void updateTime(int columnIndex, Time value) throws SQLException
    {
        m_resultSet.updateTime(columnIndex, value);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp value) throws SQLException
    {
        m_resultSet.updateTimestamp(columnLabel, value);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp value) throws SQLException
    {
        m_resultSet.updateTimestamp(columnIndex, value);
    }

    /**
     * Refers to the last getter called on the wrapped set, which is the last getter called on this
     * wrapper, since every getter forwards.
     */
    @Override
    public boolean wasNull() throws SQLException
    {
        return m_resultSet.wasNull();
    }
}
