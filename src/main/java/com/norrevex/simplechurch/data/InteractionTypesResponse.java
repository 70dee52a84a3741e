package com.norrevex.simplechurch.data;

import java.util.ArrayList;

/**
 * API response whose data is the list of available interaction types.
 */
public class InteractionTypesResponse extends APIResponse {
    public ArrayList<InteractionType> data; // The interaction types data.
}
