package com.zalberio.midev.util;

/**
 * The SDK's unchecked exception where no more particular one fits; the message given to a
 * constructor is a key, as for {@link AbstractMapInfoRuntimeException}.
 */
public class MapInfoRuntimeException extends AbstractMapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public MapInfoRuntimeException(String messageKey)
    {
        super(messageKey);
    }

    public MapInfoRuntimeException(String messageKey, Throwable cause)
    {
        super(messageKey, cause);
    }

    /**
     * For a key and a single Throwable, Java picks the (String, Throwable) constructor over this
     * varargs one. The throwable then becomes the cause, not a message argument.
     */
    public MapInfoRuntimeException(String messageKey, Object... messageArgs)
    {
        super(messageKey, messageArgs);
    }

    public MapInfoRuntimeException(String messageKey, Throwable cause, Object... messageArgs)
    {
        super(messageKey, cause, messageArgs);
    }
}
