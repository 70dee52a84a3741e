/*
 * API response carrying the giving categories in data.
 */
package com.norrevex.simplechurch.data;

import java.util.ArrayList;

public class GivingCategoriesResponse extends APIResponse {
    public ArrayList<GivingCategory> data;
}
