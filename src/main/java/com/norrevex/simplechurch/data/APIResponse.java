package com.norrevex.simplechurch.data;

/**
 * Boxed types, so fields absent from the response stay null.
 */
public class APIResponse {
    public Boolean success;

    /**
     * A numerical response code that summarizes the outcome of the request.
     */
    public Long statusCode;
}
