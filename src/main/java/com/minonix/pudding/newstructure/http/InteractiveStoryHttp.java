/*
 * Retrofit endpoint for the sample interactive story: it posts the account's token, user id and
 * master id, and the reply holds the questions, demo and story.
 */
package com.minonix.pudding.newstructure.http;

import com.minonix.pudding.newstructure.http.postmodel.SampleStoryPostModel;
import com.minonix.pudding.newstructure.http.resultmodel.SampleStoryModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface InteractiveStoryHttp {
    /**
     * The sample interactive story.
     */
    @POST("story/sample")
    Call<SampleStoryModel> getSampleStory(@Body SampleStoryPostModel postModel);
}
