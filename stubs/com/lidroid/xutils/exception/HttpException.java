// Stand-in for xUtils' com.lidroid.xutils.exception.HttpException (not served by any registry): an HTTP
// failure carrying its code (the HTTP status, or -1 when there is none).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
