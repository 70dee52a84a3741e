/*
 * Extends APIResponse with a data field holding one Pledge.
 */
package com.norrevex.simplechurch.data;

public class PledgeResponse extends APIResponse {
    public Pledge data;
}
