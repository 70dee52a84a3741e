/*
 * A member who is checked in, with a code and the group they were checked into.
 */
package com.norrevex.simplechurch.data;

public class CheckedInPerson extends Member {
    public String code;
    public MemberGroup group;
}
