/*
 * API response carrying checked-in people in data.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

public class CheckedInPersonResponse extends APIResponse {
    public ArrayList<CheckedInPerson> data;
}
