/*
 * API response carrying the list of check-in stations in data.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

public class CheckInStationsResponse extends APIResponse {
    public ArrayList<CheckInStation> data;
}
