/*
 * Callback receiving a list of parsed entities on success, plus failure callbacks.
 */
package com.norrevex.giving.service.handler;

import java.util.List;

public interface ResponseListHandler<T> extends BaseResponseHandler {
    void onSuccess(List<T> entities);
}
