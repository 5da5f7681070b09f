package com.minonix.pudding.newstructure.http.postmodel;

import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.util.AccountUtil;

/**
 * @Description: 新结构请求体的公共部分：账号 token、用户 id 和当前主控 id
 */
public class MasterPostModel {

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
