/*
 * Giving URL response, using capitalized field names rather than APIResponse.
 */
package com.norrevex.simplechurch.data;

public class GivingURLResponse {
    public Boolean Success;
    public String ErrorReason;
    public String GivingUrl;
}
