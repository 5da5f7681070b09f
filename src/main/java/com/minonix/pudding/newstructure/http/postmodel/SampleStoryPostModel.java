package com.minonix.pudding.newstructure.http.postmodel;

/**
 * @Description: 获取示例互动故事的请求体
 */
public class SampleStoryPostModel extends MasterPostModel {
}
