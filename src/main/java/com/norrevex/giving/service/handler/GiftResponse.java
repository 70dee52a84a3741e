/*
 * Plain result holder for a gift call: success, update flag, error text.
 */
package com.norrevex.giving.service.handler;

public class GiftResponse {
    public boolean successful;
    public boolean updated;
    public String errorMessage;

}
