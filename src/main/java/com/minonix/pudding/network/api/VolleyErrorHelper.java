/*
 * Turns a failed request into text for the user: if Util.getApiException yields an ApiException,
 * its code is looked up in ErrorCodeData, and the caller's fallback is used otherwise.
 */
package com.minonix.pudding.network.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.Util;

/**
 * 把请求错误转成给用户看的文字
 */
public class VolleyErrorHelper {

    /**
     * ErrorCodeData's message for the error's code, else fallback.
     */
    public static String getMessage(Context context, VolleyError error, String fallback) {
        ApiException apiException = Util.getApiException(error);
        String msg = apiException == null ? null : ErrorCodeData.getErrorMsg(apiException.getErrorCode());
        // A null or empty lookup result also falls back.
        return TextUtils.isEmpty(msg) ? fallback : msg;
    }
}
