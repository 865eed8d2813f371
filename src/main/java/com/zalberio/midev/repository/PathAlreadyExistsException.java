package com.zalberio.midev.repository;

/**
 * Exception used to trace a problem when saving a resource in repository This exception is thrown when a resource already exists at a given path in JCR. Calling method is responsible to display a meaningful message to the end user.
 */
public class PathAlreadyExistsException extends RepositoryRuntimeException {

    /**
     * Every constructor uses the same message key, so callers only supply the conflicting path and
     * an optional cause.
     */
    public PathAlreadyExistsException() {
        super("RepositoryEx_PathAlreadyExists");
    }

    public PathAlreadyExistsException(String resourcePath) {
        super("RepositoryEx_PathAlreadyExists", resourcePath);
    }

    public PathAlreadyExistsException(String resourcePath, Throwable cause) {
        super("RepositoryEx_PathAlreadyExists", resourcePath, cause);
    }
}
