/*
 * Callback receiving one parsed entity on success, plus the inherited failure callbacks.
 */
package com.norrevex.giving.service.handler;

public interface ResponseHandler<T> extends BaseResponseHandler {
    void onSuccess(T entity);
}
