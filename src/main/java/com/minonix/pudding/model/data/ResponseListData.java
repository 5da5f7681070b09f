/*
 * Declares no fields of its own besides serialVersionUID.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * @Description: 问答列表数据，经 Intent 传给问答页
 */
public class ResponseListData implements Serializable {

    private static final long serialVersionUID = 1L;
}
