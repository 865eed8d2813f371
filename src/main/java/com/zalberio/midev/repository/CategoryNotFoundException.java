/*
 * Signals a missing category by passing a fixed message key and the object path to
 * ResourceNotFoundException.
 */
package com.zalberio.midev.repository;

public final class CategoryNotFoundException extends ResourceNotFoundException {
    private static final String MESSAGE_KEY = "RepositoryEx_CategoryNotFound";
    public CategoryNotFoundException(String objectPath) {
        super(MESSAGE_KEY, objectPath);
    }
}
