package com.minonix.pudding.newstructure.http.postmodel;

import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.util.AccountUtil;

/**
 * @Description: 读取当前主控状态（含播放信息）的请求体
 */
public class UpdateMasterStatePostState {

    String token;
    String myid;
    String mainctl;

    /**
     * 从当前账号填入 token、用户 id 和当前主控 id
     */
    public void init() {
        LoginData ld = AccountUtil.getLoginData();
        token = ld == null ? null : ld.getToken();
        myid = AccountUtil.getUserId();
        mainctl = AccountUtil.getCurrentMasterId();
    }
}
