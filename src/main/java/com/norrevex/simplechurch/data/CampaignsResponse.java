/*
 * API response carrying the list of giving campaigns in data.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

public class CampaignsResponse extends APIResponse {
    public ArrayList<Campaign> data;
}
