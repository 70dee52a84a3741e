package com.norrevex.giving.service.handler;

import okhttp3.Call;

/**
 * Shared failure callbacks. Each handler interface below adds its own onSuccess shape.
 */
public interface BaseResponseHandler {
    // Implemented to handle request failures. Example: Network Connection failure
    void onRequestFailure(Call call, Exception e);

    // Implemented to handle response failures (i.e., non-200 response). Example: Unauthorized. The exception may or may not be provided.
    void onResponseFailure(String responseBody, Exception e);
}
