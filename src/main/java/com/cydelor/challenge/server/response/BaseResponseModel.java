/*
 * Generic reply envelope whose data type differs per call; check code against CODE_SUCCESS before
 * using data.
 */
package com.cydelor.challenge.server.response;

/**
 * The chat server's answer: a code (200 is success), a message and the data.
 */
public class BaseResponseModel<T> {
    public static final int CODE_SUCCESS = 200;

    public int code;
    public String msg;
    public T data;
}
