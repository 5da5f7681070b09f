package com.minonix.pudding.newstructure.http.postmodel;

/**
 * @Description: 读取当前主控状态（含播放信息）的请求体
 */
public class UpdateMasterStatePostState extends MasterPostModel {
}
