/*
 * API response carrying a person's interactions in data.
 */
package com.norrevex.simplechurch.data;

import java.util.List;

public class IndividualInteractionsResponse extends APIResponse {
    public List<Interaction> data;
}
