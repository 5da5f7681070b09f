package com.minonix.pudding.newstructure.http.resultmodel;

/**
 * @Description: 新结构接口的基本应答，result 为 0 表示成功
 */
public class BaseModel {

    public int result;
}
