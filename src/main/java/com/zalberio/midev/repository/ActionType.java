package com.zalberio.midev.repository;

/**
 * ActionType enumerates the possible actions to apply to a set of users in terms of permissions assigned or denied.
 */
public enum ActionType {
    ADD,
    REMOVE,
    SET;

    /**
     * Case is ignored, so "add" and "Add" both give ADD; a null argument fails, and an unknown
     * name throws IllegalArgumentException.
     */
    public static ActionType fromString(String action) {
        return ActionType.valueOf(action.toUpperCase());
    }
}
