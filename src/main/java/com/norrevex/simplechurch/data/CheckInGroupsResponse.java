/*
 * API response carrying the groups available for check-in in data.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

public class CheckInGroupsResponse extends APIResponse {
    public ArrayList<MemberGroup> data;
}
