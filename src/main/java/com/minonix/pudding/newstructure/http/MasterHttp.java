/*
 * Retrofit endpoint that posts the account's token, user id and current master id, and returns
 * that master's state, including what it is playing.
 */
package com.minonix.pudding.newstructure.http;

import com.minonix.pudding.home.entity.MasterStatusRsp;
import com.minonix.pudding.newstructure.http.postmodel.UpdateMasterStatePostState;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MasterHttp {
    /**
     * The current master's state, with its play info.
     */
    @POST("master/state")
    Call<MasterStatusRsp> updateMasterState(@Body UpdateMasterStatePostState postState);
}
