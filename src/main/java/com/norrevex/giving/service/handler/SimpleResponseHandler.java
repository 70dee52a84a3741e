/*
 * Callback for requests whose success carries no data, plus failure callbacks.
 */
package com.norrevex.giving.service.handler;

public interface SimpleResponseHandler extends BaseResponseHandler {
    void onSuccess();
}
