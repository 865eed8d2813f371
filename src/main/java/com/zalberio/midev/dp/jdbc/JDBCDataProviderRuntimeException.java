/*
 * Runtime exception for the JDBC data provider whose messages are keyed and resolved through one
 * resource bundle chain built from the JDBC data provider bundle and the common bundle. Every
 * constructor passes its key, optional cause and format arguments straight to the superclass.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

public class JDBCDataProviderRuntimeException extends MapInfoRuntimeException {
    final static ResourceBundleChain RBC =
            ResourceBundleChainFactory.getResourceBundleChain(
                    "com.zalberio.midev.dp.jdbc.JDBCDataProvider",
                    "com.zalberio.midev.util.Common");

    public JDBCDataProviderRuntimeException(String messageKey) {
        super(messageKey);
    }

    public JDBCDataProviderRuntimeException(String messageKey, Throwable cause) {
        super(messageKey, cause);
    }

    /**
     * A call with a key and a single Throwable binds to the cause constructor above, not to this
     * varargs one, because Java prefers the non-varargs overload.
     */
    public JDBCDataProviderRuntimeException(String messageKey, Object... msgArgs) {
        super(messageKey, msgArgs);
    }

    public JDBCDataProviderRuntimeException(String messageKey, Throwable cause, Object... msgArgs) {
        super(messageKey, cause, msgArgs);
    }

    @Override
    protected ResourceBundleChain getResourceBundleChain() {
        return RBC;
    }
}
