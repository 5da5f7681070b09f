package com.minonix.pudding.newstructure.http.postmodel;

import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.util.AccountUtil;

/**
 * @Description: 获取示例互动故事的请求体
 */
public class SampleStoryPostModel {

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
