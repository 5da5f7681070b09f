/*
 * Base of the response classes in this model package; ApiHelper first parses every reply into this
 * type to read result, then parses it again into the full subclass.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * @Description: 服务器应答 {result, msg}，result 为 0 表示成功；带数据的应答继承它并加上 data
 */
public class JuanRspData implements Serializable {

    private static final long serialVersionUID = 1L;
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
