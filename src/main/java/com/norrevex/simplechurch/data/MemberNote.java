/*
 * A @Parcel model with note text and a nullable canEdit flag.
 */
package com.norrevex.simplechurch.data;

import org.parceler.Parcel;

@Parcel
public class MemberNote {
    public Boolean canEdit;
    public String text;
}
