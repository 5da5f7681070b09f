/*
 * Request body for renaming the current master; newname is its only added field and is write-only.
 */
package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * @Description: 修改主控名称
 */
public class UpdateMasterName extends JuanReqData {

    private static final long serialVersionUID = 1L;
    private String newname;

    public void setNewname(String newname) {
        this.newname = newname;
    }
}
