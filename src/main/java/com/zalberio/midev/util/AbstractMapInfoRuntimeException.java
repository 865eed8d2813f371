package com.zalberio.midev.util;

import java.text.MessageFormat;

/**
 * Base of the SDK's unchecked exceptions. The message given to a constructor is a key, resolved
 * through {@link #getResourceBundleChain()} and formatted with its arguments when the message is read.
 */
public abstract class AbstractMapInfoRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * The common chain is looked up once, when the class is loaded.
     */
    private static final ResourceBundleChain COMMON_RBC =
            ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.midev.util.Common");

    private final String m_messageKey;

    private final Object[] m_messageArgs;

    protected AbstractMapInfoRuntimeException(String messageKey)
    {
        this(messageKey, (Throwable) null);
    }

    protected AbstractMapInfoRuntimeException(String messageKey, Throwable cause)
    {
        // RuntimeException stores the key; getMessage replaces it with the resolved text.
        super(messageKey, cause);
        m_messageKey = messageKey;
        m_messageArgs = new Object[0];
    }

    protected AbstractMapInfoRuntimeException(String messageKey, Object... messageArgs)
    {
        this(messageKey, null, messageArgs);
    }

    protected AbstractMapInfoRuntimeException(String messageKey, Throwable cause, Object... messageArgs)
    {
        super(messageKey, cause);
        m_messageKey = messageKey;
        // The array is copied so that later changes to the caller's array cannot alter the
        // message. A null array becomes empty.
        m_messageArgs = messageArgs == null ? new Object[0] : messageArgs.clone();
    }

    public String getMessageKey()
    {
        return m_messageKey;
    }

    /**
     * Returns the chain the message key is resolved through; subclasses name their own bundles
     * and may put this one behind them.
     */
    protected ResourceBundleChain getResourceBundleChain()
    {
        return COMMON_RBC;
    }

    @Override
    public String getMessage()
    {
        if (m_messageKey == null)
        {
            return null;
        }
        // The key is resolved on every call, not at construction.
        String pattern = getResourceBundleChain().getString(m_messageKey);
        if (pattern == null)
        {
            // If no bundle holds the key, the key is shown with its arguments listed, as in "key
            // [a, 1]".
            return m_messageArgs.length == 0 ? m_messageKey : m_messageKey + " " + java.util.Arrays.toString(m_messageArgs);
        }
        // Without arguments the pattern is returned unformatted, so any quotes and braces in it
        // stay literal instead of being read by MessageFormat.
        return m_messageArgs.length == 0 ? pattern : MessageFormat.format(pattern, m_messageArgs);
    }
}
