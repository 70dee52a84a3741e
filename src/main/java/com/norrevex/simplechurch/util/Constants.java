package com.norrevex.simplechurch.util;

public class Constants {
    /**
     * Key of Settings.getInteractionPermissions for permissions that cover every interaction
     * type. No type has aid 0 (InteractionBuilder uses 0 for "none selected").
     */
    public static final long INTERACTION_ALL_PERMISSION = 0L;
}
