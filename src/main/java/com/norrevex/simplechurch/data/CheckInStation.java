/*
 * Check-in location with coordinates, a self check-in distance and a selection flag.
 */
package com.norrevex.simplechurch.data;

public class CheckInStation {
    public boolean isSelected;
    public final long id;
    public final String name;
    public final double lat;
    public final double lon;
    public final double child_checkin_self_distance;

    /**
     * The no-argument constructor gives every field a zero, empty or false default.
     */
    public CheckInStation() {
        id = 0;
        name = "";
        lat = 0.0;
        lon = 0.0;
        child_checkin_self_distance = 0.0;
        isSelected = false;
    }
}
