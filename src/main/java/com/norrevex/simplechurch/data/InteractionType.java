package com.norrevex.simplechurch.data;

import org.parceler.Parcel;

/**
 * Interaction type. aid is the id that MassMessage sends as logInteractionId.
 */
@Parcel
public class InteractionType {
    public Long aid; // ID of type.
    public String name; // Human-readable name of type.
    public Long sortOrder; // sorting value.

    public static final int VIEW = 1;
    public static final int ASSIGN = 2;
    public static final int LOG = 3;
    public static final int EDIT = 4;
    public static final int DELETE = 5;
}
