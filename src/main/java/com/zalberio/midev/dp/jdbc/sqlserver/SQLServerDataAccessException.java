package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

/**
 * Exception thrown by the SQL Server data provider.
 *
 */
public final class SQLServerDataAccessException extends MapInfoRuntimeException {

    /**
     * The resource bundle chain which will be used to resolve messages.
     */
    private static ResourceBundleChain resourceBundleChain = null;

    /**
     * Constructs an instance of this exception, using the specified message key
     * and default locale. The message specified by the key must not use parameter
     * substitution.
     *
     * @param messageKey
     *            the key of the message for the exception instance.
     */
    public SQLServerDataAccessException(final String messageKey) {
        // The key is resolved later through getResourceBundleChain, so it must exist in the
        // provider's bundle or one of its parents.
        super(messageKey);
    }

    /**
     * Constructs an instance of this exception, using the specified message key
     * and default locale. The message specified by the key must not use parameter
     * substitution.
     *
     * @param messageKey
     *            the key of the message for the exception instance.
     * @param cause
     *            the underlying cause of the exception instance.
     */
    public SQLServerDataAccessException(final String messageKey, final Throwable cause) {
        super(messageKey, cause);
    }

    /**
     * Constructs an instance of this exception, using the specified message key,
     * parameter list and default locale. The message specified by the key must be
     * compatible with the parameter list.
     *
     * @param messageKey
     *            the key of the message for the exception instance.
     * @param messageArguments
     *            the list of message arguments.
     */
    public SQLServerDataAccessException(final String messageKey,
            final Object... messageArguments) {
        // Arguments fill the key's placeholders in order; a count that does not match the message
        // gives a malformed message rather than an error here.
        super(messageKey, messageArguments);
    }

    /**
     * Constructs an instance of this exception, using the specified message key,
     * parameter list and default locale. The message specified by the key must be
     * compatible with the parameter list.
     *
     * @param messageKey
     *            the key of the message for the exception instance.
     * @param cause
     *            the underlying cause of the exception instance.
     * @param messageArguments
     *            the list of message arguments.
     */
    public SQLServerDataAccessException(final String messageKey,
            final Throwable cause, final Object... messageArguments) {
        super(messageKey, cause, messageArguments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceBundleChain getResourceBundleChain() {
        // The chain is built once per class and shared by every instance, so the first call fixes
        // it; the check is not synchronized, so concurrent first calls may each build a chain and
        // the last write wins.
        if (resourceBundleChain == null) {
            // Get the parent bundle.
            final ResourceBundleChain parent = super.getResourceBundleChain();
            // Chains the SQL Server bundle with the parent bundle.
            resourceBundleChain = ResourceBundleChainFactory
                    .getResourceBundleChain(SQLServerDataProvider.class.getName(),
                            parent.getName());
        }
        // Returns the cached chain, which links the provider's bundle to the parent so keys
        // missing here are looked up in the parent bundle.
        return resourceBundleChain;
    }

}
