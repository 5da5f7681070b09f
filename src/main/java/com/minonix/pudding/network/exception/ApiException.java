/*
 * Carries a server-reported failure through Volley's error path, holding the numeric code and the
 * description, which is also passed up as the exception message.
 */
package com.minonix.pudding.network.exception;

import com.android.volley.VolleyError;

/**
 * 服务器返回的错误：result 不为 0 时的错误码和描述
 */
public class ApiException extends VolleyError {
    private final int errorCode;
    private final String errorDesc;

    public ApiException(int errorCode, String errorDesc) {
        super(errorDesc);
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
