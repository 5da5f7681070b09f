package com.minonix.pudding.newstructure.http;

import com.minonix.pudding.newstructure.http.postmodel.PlayResourcePostModel;
import com.minonix.pudding.newstructure.http.resultmodel.BaseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PlayHttp {
    /**
     * Plays or stops a resource on the current master.
     */
    @POST("play/resource")
    Call<BaseModel> playResource(@Body PlayResourcePostModel postModel);
}
