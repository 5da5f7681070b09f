/*
 * Declares the single goBack action that implementers supply for navigating back.
 */
package com.minonix.pudding.util;

/**
 * 标题栏返回键的处理，设置后代替默认的 finish()
 */
public interface GoBackListener {
    void goBack();
}
