/*
 * API response carrying people not yet checked in, in data.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

public class CheckInPersonsResponse extends APIResponse {
    public ArrayList<CheckInPersonDTO> data;
}
