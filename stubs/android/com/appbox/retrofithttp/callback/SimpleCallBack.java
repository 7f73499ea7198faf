/*
 * Stand-in for the HTTP library's callback (the library is not served): a request hands its
 * reply body, or the failure, here on the main thread.
 */
package com.appbox.retrofithttp.callback;

import com.appbox.retrofithttp.exception.ApiException;

public abstract class SimpleCallBack {

    public abstract void onSuccess(Object o);

    public abstract void onError(ApiException e);
}
