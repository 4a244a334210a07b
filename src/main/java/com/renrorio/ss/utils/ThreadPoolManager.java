/*
 * A process-wide executor created on first use: getInstance builds it once under a class lock, and
 * addTask hands work to a fixed pool of three named daemon threads. Tasks beyond three wait in the
 * pool's unbounded queue in the order they were submitted.
 */
package com.renrorio.ss.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池：所有网络请求与缓存写入都在这里的后台线程执行
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private final ExecutorService pool;

	private ThreadPoolManager() {
		final AtomicInteger number = new AtomicInteger(1);
		pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ss-pool-" + number.getAndIncrement());
				// Daemon threads do not keep the process's JVM alive, so queued tasks may never
				// run at exit.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 加入一个任务
	 */
	public void addTask(Runnable task) {
		// A null task is ignored here instead of making execute throw.
		if (task != null) {
			pool.execute(task);
		}
	}
}
