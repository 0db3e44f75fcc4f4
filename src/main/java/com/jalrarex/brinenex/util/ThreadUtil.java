/*
 * Creates one shared pool on first use and builds fixed-size pools of named daemon threads.
 * getGlobalThreadPoolExecutor is synchronized, so only one global pool is ever created. That pool
 * uses CallerRunsPolicy: when its queue is full, the thread that submitted the task runs it
 * itself.
 */
package com.jalrarex.brinenex.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools for background image work.
 */
public class ThreadUtil {

    private static ThreadPoolExecutor sGlobalExecutor;

    public static synchronized Executor getGlobalThreadPoolExecutor() {
        if (sGlobalExecutor == null) {
            sGlobalExecutor = generateThreadPoolExecutor("global", new ThreadPoolExecutor.CallerRunsPolicy());
        }
        return sGlobalExecutor;
    }

    /**
     * A pool of as many threads as processors (at least two), each named name-N; work beyond a
     * queue of 128 goes to the given handler.
     */
    public static ThreadPoolExecutor generateThreadPoolExecutor(final String name, RejectedExecutionHandler handler) {
        // 8 processors give 8 threads, and a single processor still gets 2. Core size and maximum
        // size are equal, so extra work waits in the queue instead of adding threads.
        int size = Math.max(2, Runtime.getRuntime().availableProcessors());
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        }, handler);
        // Idle threads end after 30 seconds, core threads included, so a pool with no work holds
        // no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
