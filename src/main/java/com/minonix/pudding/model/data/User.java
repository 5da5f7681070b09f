/*
 * User bound to a master; equality and hash code use only userId, so two User objects with the
 * same id match in lists and sets, whatever their name or manager flag.
 */
package com.minonix.pudding.model.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @Description: 绑定在主控上的用户，manager 为管理员标志
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;
    private String userId;
    private String name;
    private boolean manager;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    /**
     * 同一用户 id 即同一用户，所以从另一份主控详情取出的 User 也能在列表中找到并删除。
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof User && TextUtils.equals(userId, ((User) o).userId);
    }

    @Override
    public int hashCode() {
        // A null userId hashes to 0, which stays consistent with equals, where TextUtils.equals
        // treats two null ids as equal.
        return userId == null ? 0 : userId.hashCode();
    }
}
