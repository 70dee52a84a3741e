/*
 * Extends APIResponse with a data field holding a list of Pledge objects.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

public class PledgesResponse extends APIResponse {
    public ArrayList<Pledge> data;
}
