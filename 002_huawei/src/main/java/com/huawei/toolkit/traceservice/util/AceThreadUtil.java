/*
 * Runs tasks on one shared cached thread pool, which creates threads on demand and reuses idle
 * ones, so each long-running task occupies its own thread.
 */
package com.huawei.toolkit.traceservice.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 */
public final class AceThreadUtil {
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    private AceThreadUtil() {
    }

    /**
     * 在共享线程池中执行任务
     *
     * @param runnable 任务
     */
    public static void excute(Runnable runnable) {
        EXECUTOR_SERVICE.execute(runnable);
    }
}
