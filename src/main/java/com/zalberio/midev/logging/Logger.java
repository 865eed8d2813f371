/*
 * Wraps an SLF4J logger and forwards every level check and log call to it unchanged, so callers
 * depend on this class rather than on SLF4J directly. Instances come only from the two static
 * getInstance methods, one naming the logger by class and one by string. The single final field
 * holds the SLF4J logger each wrapper writes to.
 */
package com.zalberio.midev.logging;

/**
 * The SDK's logger: a thin wrapper over an SLF4J logger.
 */
public final class Logger
{
    private final org.slf4j.Logger m_baseLogger;

    private Logger(org.slf4j.Logger baseLogger)
    {
        m_baseLogger = baseLogger;
    }

    /**
     * Creates a new wrapper on each call, around the SLF4J logger named after the class.
     */
    public static Logger getInstance(Class<?> clazz)
    {
        return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
    }

    public static Logger getInstance(String name)
    {
        return new Logger(org.slf4j.LoggerFactory.getLogger(name));
    }

    /**
     * Returns the SLF4J logger this one writes to.
     */
    public org.slf4j.Logger getBaseLogger()
    {
        return m_baseLogger;
    }

    public boolean isTraceEnabled()
    {
        return m_baseLogger.isTraceEnabled();
    }

    public boolean isDebugEnabled()
    {
        return m_baseLogger.isDebugEnabled();
    }

    public boolean isInfoEnabled()
    {
        return m_baseLogger.isInfoEnabled();
    }

    public boolean isWarnEnabled()
    {
        return m_baseLogger.isWarnEnabled();
    }

    public boolean isErrorEnabled()
    {
        return m_baseLogger.isErrorEnabled();
    }

    /**
     * The args fill the {} placeholders of the message in SLF4J style; if the last arg is a
     * Throwable, SLF4J logs its stack trace.
     */
    public void trace(String message, Object... args)
    {
        m_baseLogger.trace(message, args);
    }

    /**
     * Java chooses this overload over the varargs one when exactly one Throwable follows the
     * message, so the stack trace is logged.
     */
    public void trace(String message, Throwable t)
    {
        m_baseLogger.trace(message, t);
    }

    public void debug(String message, Object... args)
    {
        m_baseLogger.debug(message, args);
    }

    public void debug(String message, Throwable t)
    {
        m_baseLogger.debug(message, t);
    }

    public void info(String message, Object... args)
    {
        m_baseLogger.info(message, args);
    }

    public void info(String message, Throwable t)
    {
        m_baseLogger.info(message, t);
    }

    public void warn(String message, Object... args)
    {
        m_baseLogger.warn(message, args);
    }

    public void warn(String message, Throwable t)
    {
        m_baseLogger.warn(message, t);
    }

    public void error(String message, Object... args)
    {
        m_baseLogger.error(message, args);
    }

    public void error(String message, Throwable t)
    {
        m_baseLogger.error(message, t);
    }

    /** Logs the throwable at error level with its own message. */
    public void error(Throwable t)
    {
        // String.valueOf turns a null message into the text "null", so SLF4J always gets a
        // non-null string; t itself must not be null, or getMessage throws NullPointerException.
        m_baseLogger.error(String.valueOf(t.getMessage()), t);
    }
}
