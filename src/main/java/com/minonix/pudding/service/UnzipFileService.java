/*
 * Runs queued unzip tasks on a background HandlerThread inside a started service. Callers add a
 * task to a static queue shared by all instances and then start the service. Each start records
 * its startId and posts a message carrying that id to the worker thread. The worker drains the
 * whole queue and then retires that id, and the service stops itself once no start ids remain.
 */
package com.minonix.pudding.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.minonix.pudding.task.UnZipFileTask;
import com.minonix.pudding.util.MLog;

import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 解压缩Service
 *
 */
public class UnzipFileService extends Service {
    private HandlerThread workerThread;
    private TaskHandler handler;
    /**
     * Holds the start ids still waiting for their worker message. It is written from onStart on
     * the main thread and updated on the worker thread, and the synchronized Vector allows both.
     */
    private Vector<Integer> runningTaskIds = new Vector<Integer>(5);
    private static Queue<UnZipFileTask> pendingTasks = new ConcurrentLinkedQueue<UnZipFileTask>();

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("ot");
        workerThread.start();
        handler = new TaskHandler(workerThread.getLooper());
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        runningTaskIds.add(startId);
        Message message = handler.obtainMessage();
        message.arg1 = startId;
        handler.sendMessage(message);
    }

    /**
     * 把任务放入队列中
     */
    private static void enqueueTask(UnZipFileTask task) {
        pendingTasks.offer(task);
    }

    /**
     * 执行任务
     */
    public static void addTaskAndExecute(Context context, UnZipFileTask task) {
        enqueueTask(task);
        launchService(context);
    }

    /**
     * 执行队列中的任务
     */
    private void executePendingTasks() {
        while (!pendingTasks.isEmpty()) {
            UnZipFileTask task = pendingTasks.poll();
            task.execute();
        }
    }

    /**
     * 启动服务
     */
    private static void launchService(Context context) {
        context.startService(new Intent(context, UnzipFileService.class));
    }

    /**
     * 之前队列中是否还有任务没执行
     */
    private void handleTaskEnd(int startId) {
        // Integer.valueOf makes remove match by value, while passing the int would remove by
        // index. Example: with starts 1 and 2 recorded, handling 1 leaves [2] and the service
        // keeps running; handling 2 empties the list and calls stopSelf(2).
        runningTaskIds.remove(Integer.valueOf(startId));
        if (runningTaskIds.size() == 0) {
            MLog.logi("UnzipFileService", "UnzipFileService handleTaskEnd! no more task! stop! taskId:" + startId);
            stopSelf(startId);
        } else {
            MLog.logi("UnzipFileService", "UnzipFileService handleTaskEnd! has task continue! taskId:" + startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit ends the worker looper without processing messages still waiting in it.
        workerThread.quit();
    }

    final class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            executePendingTasks();
            handleTaskEnd(msg.arg1);
        }
    }
}
