/*
 * Holds a process-wide flag that GlobalApplication sets in the UI process.
 */
package com.minonix.pudding;

public class IPC {
    public static boolean sIsUiProcess = false; // 默认都不是主要进程-UI进程
}
