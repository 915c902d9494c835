/*
 * Lazily created singleton around a cached thread pool: addTask runs each runnable on an idle
 * thread or a new one. Threads are named "ThreadPool" and are daemon, so they never keep the JVM
 * alive, and getInstance is synchronized so that only one pool is ever made.
 */
package com.ralvitor.util.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs background work (requests, downloads) on shared daemon threads.
 */
public class ThreadPool {
	private static ThreadPool instance;
	private ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadPool");
			t.setDaemon(true);
			return t;
		}
	});

	private ThreadPool() {
	}

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		executor.execute(task);
	}
}
