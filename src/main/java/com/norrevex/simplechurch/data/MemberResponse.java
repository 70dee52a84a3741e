/*
 * An APIResponse whose data field holds a single Member.
 */
package com.norrevex.simplechurch.data;

public class MemberResponse extends APIResponse {
    public Member data;
}
