package com.lf.commons.util;

import java.util.Vector;
import java.util.function.Predicate;

/**
 * Thread helpers: thread counts, waiting for a condition, timed interrupts and finding threads.
 */
public final class ThreadUtils {

	private ThreadUtils() {
	}

	/**
	 * The number of worker threads suited to the machine: its number of processors, at most 10, so
	 * that the callers can hand it on as a thread priority (1 to 10).
	 */
	public static int recommendedThreadCount() {
		// Clamps the processor count into the thread priority range 1 to 10. For example, 16
		// processors give 10 and 4 processors give 4.
		return Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Runtime.getRuntime().availableProcessors()));
	}

	/**
	 * Waits until the condition holds for the state, testing it every 50 ms.
	 *
	 * @return true when the condition held, false after the timeout (ms) or an interrupt
	 */
	public static <T> boolean waitUntil(long timeout, T state, Predicate<T> condition) {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.test(state)) {
			// The timeout is checked only after a failed test, so a timeout of 0 or less still
			// tests the condition once.
			if (System.currentTimeMillis() >= end)
				return false;
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				// Sets the interrupt flag again so that the caller can still see the interrupt.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/**
	 * Interrupts the thread when it still runs after the timeout (ms); repeats this up to the given
	 * number of times, a timeout apart. The waiting happens in a daemon thread.
	 */
	public static void interruptAfterTimeout(final long timeout, final Thread thread, final int times) {
		Thread watcher = new Thread(() -> {
			for (int i = 0; i < times; i++) {
				try {
					// join returns early when the thread ends, so a thread that has finished is
					// not interrupted.
					thread.join(timeout);
				} catch (InterruptedException ex) {
					return;
				}
				if (!thread.isAlive())
					return;
				thread.interrupt();
			}
		}, "Interrupter of " + thread.getName());
		// As a daemon, the watcher does not keep the JVM running.
		watcher.setDaemon(true);
		watcher.start();
	}

	/** The live threads whose name matches the regular expression (null: all live threads). */
	public static Vector<Thread> findThreadsByName(String regex) {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null)
			root = root.getParent();
		Vector<Thread> threads = new Vector<Thread>(0);
		collectThreads(threads, root, regex);
		return threads;
	}

	/** Adds the live threads of the group and its subgroups whose name matches the regular expression (null: all). */
	public static void collectThreads(Vector<Thread> threads, ThreadGroup group, String regex) {
		// activeCount is only an estimate and enumerate drops the threads that do not fit, so 16
		// spare slots are added.
		Thread[] list = new Thread[group.activeCount() + 16];
		// With true, enumerate also collects the threads of all subgroups.
		int n = group.enumerate(list, true);
		for (int i = 0; i < n; i++)
			if (regex == null || list[i].getName().matches(regex))
				threads.addElement(list[i]);
	}
}
