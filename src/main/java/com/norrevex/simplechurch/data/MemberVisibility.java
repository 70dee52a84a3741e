/*
 * Nine nullable Integer settings, each starting at 1. Null values survive a Parceler round trip.
 */
package com.norrevex.simplechurch.data;

import org.parceler.Parcel;

@Parcel
public class MemberVisibility {
    public Integer address=1;
    public Integer address2=1;
    public Integer phoneHome=1;
    public Integer phoneCell=1;
    public Integer phoneWork=1;
    public Integer mail=1;
    public Integer secondaryEmail=1;
    public Integer dateBirth=1;
    public Integer age=1;
}
