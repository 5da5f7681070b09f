/*
 * Callback with abstract success and a failure handler that by default only logs the error.
 */
package com.minonix.pudding.task;

import com.minonix.pudding.util.MLog;

/**
 * 后台任务的结果回调，在主线程调用
 */
public abstract class OnTaskExecuteListener {

    public abstract void onSucceed(Object result);

    public void onFailed(Throwable e) {
        MLog.loge("OnTaskExecuteListener", "task failed: " + e, e);
    }
}
