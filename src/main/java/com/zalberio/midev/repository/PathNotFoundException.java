package com.zalberio.midev.repository;

/**
 * Exception used to trace a problem when some resource could not be found in the repository
 */
public class PathNotFoundException extends RepositoryRuntimeException {

    /**
     * Stays null when the exception is built without a path, so callers of getPath must handle
     * null.
     */
    private String path = null;

    public PathNotFoundException(String msg) {
        super(msg);
    }

    public PathNotFoundException(String msgKey, String path) {
        super(msgKey, path);
        this.path = path;
    }

    public PathNotFoundException(String msgKey, Throwable cause) {
        super(msgKey, cause);
    }

    public PathNotFoundException(String msgKey, String path, Throwable cause) {
        // Here the cause is passed before the path, the reverse of the order used by the other
        // exception classes.
        super(msgKey, cause, path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
