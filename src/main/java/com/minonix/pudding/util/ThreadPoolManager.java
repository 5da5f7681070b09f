/*
 * Holds one eagerly created, app-wide executor with three fixed threads. addTask hands work to it,
 * and tasks beyond three wait in its unbounded queue until a thread is free.
 */
package com.minonix.pudding.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        pool.execute(task);
    }
}
