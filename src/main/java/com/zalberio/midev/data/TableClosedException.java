package com.zalberio.midev.data;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when a closed table is used.
 */
public class TableClosedException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public TableClosedException()
    {
        // The message is fixed and there is no cause; the closed table is not named.
        super("The table is closed");
    }
}
