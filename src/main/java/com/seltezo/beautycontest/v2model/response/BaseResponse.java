/*
 * Wraps every server reply as a numeric code, a message and a typed data payload. Callers check
 * isSuccess first and read data only then; isTokenExpired tells them to log in again.
 */
package com.seltezo.beautycontest.v2model.response;

public class BaseResponse<T> {
    int code;
    String message;
    T data;

    @Override
    public String toString() {
        return "c=" + code +
                ", m=" + message;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess(){
        // Only code 200 counts as success; other 2xx codes do not.
        return code == 200;
    }

    // 如果返回true，则需要重新走登录流程
    public boolean isTokenExpired(){
        return code == 301;
    }

    public String getErrorMessage(){
        // Maps known codes to fixed texts: 301 expired token, 302 bad parameter, 500 system error;
        // any other code, for example 404, gives a generic text with the code.
        String err = "";
        switch (code){
            case 301:
                err = "token失效";
                break;
            case 302:
                err = "参数错误";
                break;
            case 500:
                err = "系统异常";
                break;
            default:
                err = "unknow error type, code=" + code;
        }

        return err;
    }


}
