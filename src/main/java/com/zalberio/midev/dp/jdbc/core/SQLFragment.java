package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.feature.IAttributeValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class representing a SQL fragment.
 *
 * @param <T> The type of parameter to support.
 */
public final class SQLFragment<T extends IAttributeValue>
{
    /**
     * The SQL text and the parameter list are kept in step: each '?' placeholder appended through
     * the builder adds exactly one parameter, in the same order.
     */
    private final String m_sql;
    private final List<T> m_params;

    /**
     * Constructs a SQL fragment.
     *
     * @param sql The SQL string of the fragment. This must be parameterized if parameters are to be bound. Must not be
     * <code>null</code>.
     * @param <T> IAttributeValue of the parameter.
     * @return The wrapping fragment. Will not be <code>null</code>.
     */
    public static <T extends IAttributeValue> SQLFragment<T> valueOf(String sql)
    {
        // No parameters are bound, so any '?' in the given SQL has no matching value in
        // getParams().
        return new SQLFragment<T>(sql);
    }

    /**
     * Constructs a SQL fragment for a single parameter.
     *
     * @param param The parameter to be bound. Must not be <code>null</code>.
     * @return The wrapping fragment. Will not be <code>null</code>.
     */
    public static <T extends IAttributeValue> SQLFragment<T> valueOf(T param)
    {
        // A single placeholder paired with its one value, so the fragment can be appended wherever
        // a bound value is needed.
        return new SQLFragment<T>("?", param);
    }

    /**
     * Should only be called from {@link Builder#toSQLFragment}.
     */
    private SQLFragment(String sql, List<T> params)
    {
        m_sql = sql;
        // A null or empty list becomes the shared empty list; otherwise the values are copied into
        // a new list and wrapped read-only, so later changes to the caller's list or a builder's
        // list do not reach this fragment.
        if (params == null || params.isEmpty())
            m_params = Collections.emptyList();
        else
            m_params = Collections.unmodifiableList(new ArrayList<T>(params));
    }

    /**
     * Constructs a fragment with the specified parameters.
     *
     * @param sql The sql to wrap.
     * @param params The parameters to bind.
     */
    private SQLFragment(String sql, T... params)
    {
        // A call with no varargs passes an empty array, which ends up as the empty parameter list.
        this(sql, Arrays.asList(params));
    }

    /**
     * Returns the SQL string of the fragment.
     *
     * @return The SQL string. Will not be <code>null</code>.
     */
    public String getSQL()
    {
        return m_sql;
    }

    /**
     * Returns the parameters bound to the fragment.
     *
     * @return The parameters.  Will not be <code>null</code>.
     */
    public List<T> getParams()
    {
        return m_params;
    }

    /**
     * Helper class for building {@link SQLFragment fragments}.
     *
     * @param <T> IAttributeValue instances supported by the builder.
     */
    public static class Builder<T extends IAttributeValue>
    {
        /**
         * The builder accumulates SQL text and parameters in parallel; only append(T) and
         * append(SQLFragment) add parameters.
         */
        private final StringBuilder m_sql;
        private final List<T> m_params;

        /**
         * Constructs a safe fragment builder.
         */
        public Builder()
        {
            this(null, null);
        }

        /**
         * Constructs a builder appending to the specified parameters.
         *
         * @param sql The SQL string to append to.
         * @param params The parameters to append to.
         */
        public Builder(String sql, List<T> params)
        {
            // Both inputs are copied, so the builder never changes the caller's list.
            m_sql = new StringBuilder();
            m_params = new ArrayList<T>();
            if (sql != null)
                m_sql.append(sql);
            if (params != null)
                m_params.addAll(params);
        }

        /**
         * Returns the wrapper for the current state of the fragment's SQL and parameters.  This does NOT reset the
         * builder.
         *
         * @return The fragment wrapper.
         */
        public SQLFragment<T> toSQLFragment()
        {
            // The fragment copies the current parameters, so appending to the builder afterwards
            // leaves earlier fragments unchanged.
            return new SQLFragment<T>(m_sql.toString(), m_params);
        }

        /**
         * Appends raw SQL.
         *
         * @param sql The sql to append.
         * @return The builder.
         */
        public Builder<T> append(String sql)
        {
            // Raw text is not escaped; a '?' written here has no parameter attached to it.
            m_sql.append(sql);
            return this;
        }

        /**
         * Appends the content of a {@link SQLFragment fragment}.
         *
         * @param sqlFragment The fragment to append.
         * @return The builder.
         */
        public Builder<T> append(SQLFragment<T> sqlFragment)
        {
            // A null fragment is ignored, leaving the builder unchanged.
            if (sqlFragment != null)
            {
                m_sql.append(sqlFragment.getSQL());
                m_params.addAll(sqlFragment.getParams());
            }

            return this;
        }

        /**
         * Appends raw SQL.
         *
         * @param sql The sql to append.
         * @return The builder.
         */
        public Builder<T> append(char sql)
        {
            m_sql.append(sql);
            return this;
        }

        /**
         * Appends raw SQL.
         *
         * @param sql The sql to append.
         * @return The builder.
         */
        public Builder<T> append(int sql)
        {
            m_sql.append(sql);
            return this;
        }

        /**
         * Appends raw SQL.
         *
         * @param sql The sql to append.
         * @return The builder.
         */
        public Builder<T> append(long sql)
        {
            m_sql.append(sql);
            return this;
        }

        /**
         * Appends raw SQL.
         *
         * @param sql The SQL to append.
         * @return The builder.
         */
        public Builder<T> append(double sql)
        {
            m_sql.append(sql);
            return this;
        }

        /**
         * Appends a parameter to the builder.
         *
         * @param value The value to append.
         * @return The builder.
         */
        public Builder<T> append(T value)
        {
            // The placeholder and its value are added together to keep their positions aligned,
            // even when the value is null.
            m_sql.append('?');
            m_params.add(value);
            return this;
        }
    }
}
