/*
 * Response for a quick-reply request: the inherited result and msg, plus a data list of
 * ChatResponseData items.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.ChatResponseData;
import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * @Description: 快捷回复列表应答
 */
public class ChatResponseRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;
    private List<ChatResponseData> data;

    /**
     * Exposes the field named data under a different getter name.
     */
    public List<ChatResponseData> getChatResponseDatas() {
        return data;
    }
}
