package com.zalberio.midev.data;

import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.util.MapInfoRuntimeException;
import java.util.List;

/**
 * Thrown when features cannot all be inserted; carries the keys of the features inserted before the failure.
 */
public class FeatureInsertException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    private final List<IKey> m_keys;

    public FeatureInsertException(Exception cause, List<IKey> keys)
    {
        // cause must not be null, since its message is read while building this one.
        super("Features could not be inserted: " + cause.getMessage(), cause);
        // The list is kept as given and not copied, so later changes to it show through getKeys.
        m_keys = keys;
    }

    public List<IKey> getKeys()
    {
        return m_keys;
    }
}
