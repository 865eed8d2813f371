package com.zalberio.midev.repository;

/**
 * Exception used to trace a problem when registering a new JCR node type.
 */
public class NodeTypeRegistrationException extends RepositoryRuntimeException {

    /**
     * Takes a plain message with no path or cause.
     */
    public NodeTypeRegistrationException(String msg) {
        super(msg);
    }

    public NodeTypeRegistrationException(String msgKey, String path) {
        super(msgKey, path);
    }

    /**
     * The cause is kept so the underlying registration failure can be traced.
     */
    public NodeTypeRegistrationException(String msgKey, Throwable cause) {
        super(msgKey, cause);
    }

    public NodeTypeRegistrationException(String msgKey, String path, Throwable cause) {
        super(msgKey, path, cause);
    }
}
