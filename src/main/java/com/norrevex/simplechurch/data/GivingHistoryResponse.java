/*
 * API response carrying the list of gifts in data.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

public class GivingHistoryResponse extends APIResponse {
    public ArrayList<Gift> data;
}
