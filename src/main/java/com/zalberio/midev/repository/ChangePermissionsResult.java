package com.zalberio.midev.repository;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of changePermissions. This object contains a collection of actions that did not succeed and the
 * associated causes.
 */
public class ChangePermissionsResult {
    /**
     * Insertion order is kept, so failed actions are listed in the order they were added. Keys
     * compare by identity because ChangePermissionAction does not override equals, and adding the
     * same action again replaces its cause.
     */
    private Map<ChangePermissionAction, Exception> failedActions = new LinkedHashMap<ChangePermissionAction, Exception>();

    /**
     * Returns the collection of failed actions.
     * @return The collection of failed actions.
     */
    public Collection<ChangePermissionAction> getFailedActions() {
        // This is a live view of the map's keys, not a copy, so later additions appear in it.
        return failedActions.keySet();
    }
    /**
     * Returns the cause for a specified failed action.
     * @param failedAction The action that failed.
     * @return The cause for a specified failed action.
     */
    public Exception getCause(ChangePermissionAction failedAction) {
        // Returns null for an action that was never recorded as failed.
        return failedActions.get(failedAction);
    }

    /**
     * Adds an unsuccessful action and its associated cause to the collection of failed actions.
     * @param failedAction The action that failed.
     * @param cause The exception that caused the failure.
     */
    public void addFailedAction(ChangePermissionAction failedAction, Exception cause) {
        this.failedActions.put(failedAction, cause);
    }
}
