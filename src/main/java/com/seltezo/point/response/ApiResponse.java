/*
 * Generic response envelope holding a status code, a message and a typed payload. Code 200 counts
 * as success and 301 as a redirect, and toString shows only the code and the message.
 */
package com.seltezo.point.response;

public class ApiResponse<T> {
    int code;
    String message;
    T data;

    @Override
    public String toString() {
        return "c=" + code + ", m=" + message;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public boolean isRedirect() {
        return code == 301;
    }

    public int getCode() {
        return code;
    }
}
