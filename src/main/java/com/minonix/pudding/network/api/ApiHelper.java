/*
 * Single shared gateway to the server's JSON API: each public method only fixes a path and a
 * response class, then hands everything to post. post serialises the request to UTF-8 JSON once,
 * builds an anonymous Volley Request whose body is that byte array, and queues it through
 * GlobalApplication.addRequest under the caller's tag. parseNetworkResponse reads each reply
 * twice, first as JuanRspData to check result, then as the caller's class. Successes go to the
 * listener. Failures pass through deliverError, which calls IntentUtil for the two token error
 * codes before the normal error path.
 */
package com.minonix.pudding.network.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.configwifi.entity.GetBabyInfoRsp;
import com.minonix.pudding.model.ChatResponseRsp;
import com.minonix.pudding.model.ControlDefenceReq;
import com.minonix.pudding.model.GetChatResponseReq;
import com.minonix.pudding.model.GetConfigWifiResultReq;
import com.minonix.pudding.model.GetConfigWifiResultRsp;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.HomePageRsp;
import com.minonix.pudding.model.LoginReq;
import com.minonix.pudding.model.LoginRsp;
import com.minonix.pudding.model.NightModeSetReq;
import com.minonix.pudding.model.ResetData;
import com.minonix.pudding.model.SecurityTimeReq;
import com.minonix.pudding.model.TransManagerReq;
import com.minonix.pudding.model.TtsNewResponseRsp;
import com.minonix.pudding.model.UnbindPuddingReq;
import com.minonix.pudding.model.UpdateMasterName;
import com.minonix.pudding.model.UpdatePhone;
import com.minonix.pudding.model.UpdatePwd;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.data.CheckRegist;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.update.entity.CheckUpdateRsp;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.JsonUtil;

import java.nio.charset.Charset;

/**
 * 服务器接口：每个调用把请求对象以 JSON POST 到 AppConfig.URL_HOST + 路径。应答
 * {"result", "msg", "data"} 解析为监听器的应答类；result 0 交给 listener，其他交给 errorListener
 * (ApiException)。两个监听器都可以为 null。
 */
public class ApiHelper {
    /**
     * Created eagerly when the class loads; the class keeps no per-call state, so one instance
     * serves every caller.
     */
    private static final ApiHelper INSTANCE = new ApiHelper();

    public static ApiHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Uses LoginRsp as the parse class, so the reply's data becomes a LoginData object.
     */
    public void login(LoginReq req, String tag, Response.Listener<LoginRsp> l, Response.ErrorListener e) {
        post("user/login", req, tag, LoginRsp.class, l, e);
    }

    /**
     * Only result and msg are read from this reply.
     */
    public void logout(JuanReqData req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("user/logout", req, tag, JuanRspData.class, l, e);
    }

    /**
     * The account's data with its masters as the server has them now.
     */
    public void getUserInfo(JuanReqData req, String tag, Response.Listener<LoginRsp> l, Response.ErrorListener e) {
        // Shares LoginRsp with login, so both replies yield the same LoginData shape.
        post("user/info", req, tag, LoginRsp.class, l, e);
    }

    public void sendValidCode(ValidCode req, String tag, Response.Listener<ValidCodeRsp> l, Response.ErrorListener e) {
        // ValidCodeRsp adds nothing to JuanRspData, so a success carries only result and msg.
        post("user/sendValidCode", req, tag, ValidCodeRsp.class, l, e);
    }

    public void resetPwd(ResetData req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("user/resetPwd", req, tag, JuanRspData.class, l, e);
    }

    public void updatePwd(UpdatePwd req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("user/updatePwd", req, tag, JuanRspData.class, l, e);
    }

    public void updatePhone(UpdatePhone req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("user/updatePhone", req, tag, JuanRspData.class, l, e);
    }

    /**
     * Result 0 when the phone is registered, -110 when not.
     */
    public void checkRegister(CheckRegist req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        // Any non-zero result goes to the error listener, so an unregistered phone arrives there
        // as an ApiException built from -110, not at the listener.
        post("user/checkRegister", req, tag, JuanRspData.class, l, e);
    }

    public void sendMasterCmd(JuanHttpMasterCmd req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        // All master commands share this one path; the action string inside JuanHttpMasterCmd is
        // what tells them apart.
        post("master/cmd", req, tag, JuanRspData.class, l, e);
    }

    public void updateMasterRemark(UpdateMasterName req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("master/updateName", req, tag, JuanRspData.class, l, e);
    }

    public void autoDenfense(ControlDefenceReq req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("master/autoDefense", req, tag, JuanRspData.class, l, e);
    }

    public void securitytime(SecurityTimeReq req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("master/securityTime", req, tag, JuanRspData.class, l, e);
    }

    public void setNightMode(NightModeSetReq req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("master/nightMode", req, tag, JuanRspData.class, l, e);
    }

    public void deleteMaster(UnbindPuddingReq req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("master/delete", req, tag, JuanRspData.class, l, e);
    }

    public void transmgr(TransManagerReq req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("master/transManager", req, tag, JuanRspData.class, l, e);
    }

    public void checkMasterVersion(JuanReqData req, String tag, Response.Listener<GetMasterMaxVersionRsp> l, Response.ErrorListener e) {
        // The reply is parsed into GetMasterMaxVersionRsp, whose data carries the version and
        // module features.
        post("master/maxVersion", req, tag, GetMasterMaxVersionRsp.class, l, e);
    }

    public void forceUpdateMaster(JuanReqData req, String tag, Response.Listener<JuanRspData> l, Response.ErrorListener e) {
        post("master/forceUpdate", req, tag, JuanRspData.class, l, e);
    }

    public void checkAppVersion(JuanReqData req, String tag, Response.Listener<CheckUpdateRsp> l, Response.ErrorListener e) {
        post("app/checkVersion", req, tag, CheckUpdateRsp.class, l, e);
    }

    public void getHomePage(JuanReqData req, String tag, Response.Listener<HomePageRsp> l, Response.ErrorListener e) {
        post("home/categories", req, tag, HomePageRsp.class, l, e);
    }

    public void getBabyInfo(JuanReqData req, Response.Listener<GetBabyInfoRsp> l, Response.ErrorListener e) {
        // Passes a null tag to post, so the caller cannot supply a tag for this request.
        post("baby/info", req, null, GetBabyInfoRsp.class, l, e);
    }

    public void getTtsNewResponse(JuanReqData req, String tag, Response.Listener<TtsNewResponseRsp> l, Response.ErrorListener e) {
        post("tts/topics", req, tag, TtsNewResponseRsp.class, l, e);
    }

    public void response(GetChatResponseReq req, String tag, Response.Listener<ChatResponseRsp> l, Response.ErrorListener e) {
        post("chat/response", req, tag, ChatResponseRsp.class, l, e);
    }

    public void getConfigWifiResult(GetConfigWifiResultReq req, Response.Listener<GetConfigWifiResultRsp> l, Response.ErrorListener e) {
        // Also passes a null tag, like getBabyInfo.
        post("configwifi/result", req, null, GetConfigWifiResultRsp.class, l, e);
    }

    /**
     * Generic sender: T ties the parse class to the listener's type, so each public method can
     * only deliver its own response class.
     */
    private <T> void post(String path, Object req, String tag, final Class<T> clazz,
                          final Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Serialised once, before the request exists, so getBody returns the same bytes on every
        // call, including retries.
        final byte[] body = JsonUtil.toJsonString(req).getBytes(Charset.forName("UTF-8"));
        // Plain concatenation: path is appended to URL_HOST with nothing inserted between them.
        // errorListener goes to the Volley base class, which later receives it in
        // super.deliverError.
        Request<T> request = new Request<T>(Request.Method.POST, AppConfig.URL_HOST + path, errorListener) {
            @Override
            public String getBodyContentType() {
                // Matches the UTF-8 bytes built above.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                // Decodes with the charset named in the Content-Type header, falling back to UTF-8
                // when none is given.
                String json = new String(response.data,
                        Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                // The first pass reads only result and msg through the base class, so the check
                // works the same for every response type.
                JuanRspData rsp = JsonUtil.getObject(json, JuanRspData.class);
                if (rsp == null) {
                    // A null parse is reported as ParseError, which deliverError passes on without
                    // any token handling.
                    return Response.error(new ParseError(response));
                }
                if (rsp.getResult() != ErrorCodeData.SUCCESS_CODE) {
                    // Example: the reply {"result":-110,"msg":...} to checkRegister stops here and
                    // becomes an ApiException carrying -110 and the message.
                    return Response.error(new ApiException(rsp.getResult(), rsp.getMsg()));
                }
                // The second pass parses the same text into the caller's class; the null cache
                // entry means Volley caches nothing for this reply.
                return Response.success(JsonUtil.getObject(json, clazz), null);
            }

            @Override
            protected void deliverResponse(T response) {
                // Callers may pass no listener; a success is then dropped without notice.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                // Only server result codes are inspected; network errors, timeouts and ParseError
                // go straight to super.
                if (error instanceof ApiException) {
                    int code = ((ApiException) error).getErrorCode();
                    // Each token code triggers its own IntentUtil call, and the error still
                    // reaches the errorListener afterwards, so the caller sees the failure too.
                    if (code == ErrorCodeData.TOKEN_IS_INVALIDATE_OR_TIMEOUT_CODE) {
                        IntentUtil.sendReceiverTokenInvalid();
                    } else if (code == ErrorCodeData.TOKEN_IS_HAS_OTHERS_LOGIN_CODE) {
                        IntentUtil.sendReceiverTokenInvalidWithHasOtherLogin();
                    }
                }
                // Hands the error to the errorListener given to the constructor.
                super.deliverError(error);
            }
        };
        // post returns right after queueing; replies arrive later through the overridden delivery
        // methods.
        GlobalApplication.addRequest(request, tag);
    }
}
