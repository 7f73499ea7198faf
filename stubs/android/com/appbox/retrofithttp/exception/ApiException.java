/*
 * Stand-in for the HTTP library's failure type (the library is not served).
 */
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {

    public ApiException(Throwable cause) {
        super(cause);
    }
}
