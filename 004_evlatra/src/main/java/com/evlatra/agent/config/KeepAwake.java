/*
 * Runs one daemon thread on Windows that calls SetThreadExecutionState through JNA every minute to
 * keep the system awake, and clears the request when the thread is interrupted. The synchronized
 * start and stop share the worker and running fields. stop only interrupts, leaving the thread to
 * make its own final call, because the execution state belongs to the thread that set it.
 */
package com.evlatra.agent.config;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统防休眠 —— 在 Windows 上通过 SetThreadExecutionState 告诉系统"本线程运行期间不要进入睡眠"，
 * 让打印代理在电脑无人值守时不会因空闲自动休眠而离线。
 *
 * <p>只阻止"系统休眠"（ES_SYSTEM_REQUIRED），不阻止屏幕熄灭（不加 ES_DISPLAY_REQUIRED）。
 *
 * <p>后台线程周期续期；关闭时该线程清除持续执行状态，系统电源策略即恢复。
 * 非 Windows 系统上开启为空操作。
 */
public final class KeepAwake {

    private static final Logger log = LoggerFactory.getLogger(KeepAwake.class);

    /** kernel32：SetThreadExecutionState(DWORD) -> DWORD（以有符号 int 表示）。 */
    public interface Kernel32Ex extends StdCallLibrary {
        /**
         * INSTANCE is first touched inside the worker thread, so the library is never loaded on
         * non-Windows systems.
         */
        Kernel32Ex INSTANCE = Native.load("kernel32", Kernel32Ex.class);

        int SetThreadExecutionState(int esFlags);
    }

    /**
     * This flag sets the top bit, so as an int it is negative; JNA passes the same bits as the
     * DWORD.
     */
    private static final int ES_CONTINUOUS = 0x80000000;
    private static final int ES_SYSTEM_REQUIRED = 0x00000001;
    private static final long REFRESH_MS = 60_000L;

    private KeepAwake() {
    }

    /** 后台续期线程引用；running 反映当前是否已开启防休眠。 */
    private static volatile Thread worker;
    /**
     * Volatile so isRunning() can read it without taking the class lock.
     */
    private static volatile boolean running;

    /** 当前防休眠是否已开启。 */
    public static boolean isRunning() {
        return running;
    }

    /** 按开关开启/关闭系统防休眠。 */
    public static synchronized void setEnabled(boolean enabled) {
        if (enabled) {
            start();
        } else {
            stop();
        }
    }

    /** 开启防休眠（幂等）：启动后台续期线程。非 Windows 为空操作。 */
    public static synchronized void start() {
        // Returns before touching JNA, leaving running false.
        if (!System.getProperty("os.name", "").toLowerCase().contains("win")) {
            return;
        }
        // Idempotent only while the previous thread is alive; a dead worker is replaced.
        if (running && worker != null && worker.isAlive()) {
            return;
        }
        Thread thread = new Thread(() -> {
            Kernel32Ex kernel = Kernel32Ex.INSTANCE;
            // 阻止系统休眠、不阻止屏幕熄灭；每个周期重新设置一次。
            // 退出时只传 ES_CONTINUOUS，清除持续的"系统必须运行"请求。
            while (!Thread.currentThread().isInterrupted()) {
                int previousState = kernel.SetThreadExecutionState(ES_CONTINUOUS | ES_SYSTEM_REQUIRED);
                // A zero return means the call failed; the loop simply tries again on the next
                // cycle.
                if (previousState == 0) {
                    log.warn("设置系统防休眠失败（SetThreadExecutionState 返回 0）");
                }
                try {
                    Thread.sleep(REFRESH_MS);
                } catch (InterruptedException e) {
                    // 响应关闭请求，退出循环后清除持续执行状态。
                    break;
                }
            }
            kernel.SetThreadExecutionState(ES_CONTINUOUS);
        }, "keep-awake");
        // As a daemon, the thread never keeps the JVM alive on its own.
        thread.setDaemon(true);
        worker = thread;
        running = true;
        thread.start();
        log.info("已开启系统防休眠：电脑在打印服务运行期间不休眠（屏幕仍可熄灭）");
    }

    /** 关闭防休眠：停止续期线程，系统电源策略随之恢复。 */
    public static synchronized void stop() {
        Thread thread = worker;
        if (thread == null) {
            running = false;
            return;
        }
        running = false;
        // 中断后由后台线程自己清除 ES_CONTINUOUS。
        thread.interrupt();
        // The worker is cleared without waiting for the thread to exit, so a following start()
        // creates a fresh thread immediately.
        worker = null;
        log.info("已关闭系统防休眠：恢复系统电源策略");
    }
}
