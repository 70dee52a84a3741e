/*
 * Check-in entry for one person, with primary and further group ids.
 */
package com.norrevex.simplechurch.data;

import java.util.List;

public class CheckInDetails {
    public long uid;
    public long primaryGid;
    public List<Long> gids;
    public String note;
}
