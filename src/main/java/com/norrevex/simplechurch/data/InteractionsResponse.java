package com.norrevex.simplechurch.data;

import java.util.List;

/**
 * API response holding a list of interactions and a total count.
 */
public class InteractionsResponse extends APIResponse {

    public static class InteractionsData {
        public Long count; // Total number of items in list.
        public List<Interaction> items; // The actual interactions.
    }

    public InteractionsData data; // The response's data.
}
