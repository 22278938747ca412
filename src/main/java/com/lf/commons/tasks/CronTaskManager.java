package com.lf.commons.tasks;

import java.beans.Beans;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Run cron scheduled tasks.
 */
public class CronTaskManager {
	/**
	 * Tasks.
	 */
	protected Hashtable tasks = new Hashtable(0);

	/**
	 * Task add counter.
	 */
	protected int taskCounter = 0;

	/**
	 * Cron task call thread.
	 */
	private Thread thread;

	/**
	 * Polling interval in milliseconds.
	 */
	private final int pollIntervalMillis = 1000;

	/**
	 * Priority of thread.
	 */
	private int threadPriority = Thread.MIN_PRIORITY;

	/**
	 * Last execution time (minute).
	 */
	private int lastCheckedMinute = -1;
	
	/**
	 * Description for threads.
	 */
	private String name;

	/**
	 * Constructor - do not use!.
	 * 
	 * @throws InstantiationException on failure.
	 */
	@SuppressWarnings("unused")
	public CronTaskManager() throws InstantiationException {
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param name Name for threads.
	 */
	public CronTaskManager(String name) {
		// A null name falls back to a default, which is used in the loop thread's name.
		this.name = name != null ? name : "Cron Task Manager";
	}

	/**
	 * Finalizer.
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(tasks != null) {
			tasks.clear();
		}
		try {
			// thread is null when the loop was never started or has already stopped. The resulting
			// exception is swallowed.
			thread.interrupt();
		} catch(Exception e) {
		}
	}

	/**
	 * Add a cron task.
	 * 
	 * @param task Task to add.
	 * @return Task ID.
	 */
	public synchronized String addTask(CronPlan task) {
		if(task == null) {
			throw new NullPointerException();
		}
		// IDs run "1", "2", ... per instance and are not reused after removal.
		taskCounter++;
		String id = String.valueOf(taskCounter);
		tasks.put(id, task);
		return id;
	}

	/**
	 * Remove a cron task.
	 * 
	 * @param taskID Task ID.
	 * @return Removed task.
	 */
	public synchronized CronPlan removeTask(String taskID) {
		return (CronPlan) tasks.remove(taskID);
	}

	/**
	 * Remove a task from the task table by task instance reference.
	 * 
	 * @param task Cron plan instance to remove.
	 * @return Removed task or null if not found.
	 */
	public synchronized CronPlan removeTaskInstance(CronPlan task) {
		for(Enumeration i = tasks.keys(); i.hasMoreElements();) {
			String id = (String) i.nextElement();
			CronPlan cur = (CronPlan) tasks.get(id);
			// Matches by identity, not by CronPlan.matches, so an equal but distinct plan is not
			// removed.
			if(cur == task) {
				return (CronPlan) tasks.remove(id);
			}
		}
		return null;
	}

	/**
	 * Start cron task call thread.
	 */
	public synchronized void start() {
		// Calling start again while a loop thread exists does nothing.
		if(thread != null) {
			return;
		}

		// Create loop runnable
		Runnable r = createLoop(true);

		// Create and start thread
		thread = new Thread(r, "[commons] " + name);
		thread.setPriority(threadPriority);
		thread.start();
	}

	/**
	 * Stop cron task call thread.
	 */
	public synchronized void stop() {
		try {
			thread.interrupt();
		} catch(Exception e) {
		}
		thread = null;
		// After this reset, the next start takes the then-current minute as already checked.
		lastCheckedMinute = -1;
	}

	/**
	 * Create task spawn loop as runnable.
	 * 
	 * @param endlessly Repeat endlessly or just once.
	 * @return Runnable.
	 */
	public Runnable createLoop(boolean endlessly) {
		final boolean repeat = endlessly;
		return () -> {
			// The starting minute counts as checked, so a task due in that minute is skipped. The
			// first check happens at the next minute change.
			if(lastCheckedMinute == -1) {
				lastCheckedMinute = new GregorianCalendar().get(GregorianCalendar.MINUTE);
			}
			while(true) {
				try {

					// Init calender to current date/time
					GregorianCalendar cal = new GregorianCalendar();

					// Only check if minute has changed
					int minute = cal.get(GregorianCalendar.MINUTE);
					// The loop polls every second but acts only when the minute value changes, so
					// each due plan runs at most once per minute.
					if(minute != lastCheckedMinute) {

						// Check all tasks
						for(Enumeration i = tasks.keys(); i.hasMoreElements();) {
							String id = (String) i.nextElement();
							CronPlan task = (CronPlan) tasks.get(id);

							// Execute task when due (given date)
							if(task != null && task.isDue(cal.getTime())) {

								// Update plan data
								task.setLastExecuted(cal.getTime());
								task.setExecutionCount(task.getExecutionCount() + 1);

								// Get the thread priority (or default)
								int priority = task.getPriority();
								// Plans built through the CronPlan constructor are always in
								// range, so this only guards other values.
								if(priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
									priority = Thread.MIN_PRIORITY;
								}

								// Start task in its own thread named by task ID
								try {
									String name = "[commons] Cron Task " + id;
									Thread newThread = new Thread(task.getTask(), name);
									newThread.setPriority(priority);
									newThread.start();
								} catch(Exception e) {
								}
							}
						}

						// Update last checked minute
						lastCheckedMinute = minute;
					}

					// Wait for next iteration
					if(repeat) {
						// With repeat false the loop makes one pass and returns without sleeping.
						Thread.sleep(pollIntervalMillis);
					}
				} catch(Exception e) {

					// Stop looping on interruption or failure
					synchronized(CronTaskManager.this) {
						if(thread == Thread.currentThread()) {
							thread = null;
							lastCheckedMinute = -1;
						}
					}
					return;
				}

				// Check if thread shall keep looping
				if(!repeat) {
					break;
				}
			}
		};
	}

	/**
	 * Get IDs of all currently registered tasks.
	 * 
	 * @return Tasks IDs.
	 */
	public String[] getTaskIds() {
		String[] result = null;

		// Copy keys and sort them
		Vector v = new Vector(3);
		try {
			for(Enumeration i = tasks.keys(); i.hasMoreElements();) {
				v.addElement((String) i.nextElement());
			}

		} catch(Exception e) {
			v.removeAllElements();
		}
		// IDs sort as strings, so "10" comes before "2".
		Collections.sort(v);

		// Build array
		int size = v.size();
		result = new String[size];
		for(int i = 0; i < size; i++) {
			String entry = (String) v.elementAt(i);
			result[i] = entry;
		}
		v.removeAllElements();
		return result;
	}

	/**
	 * Get a task by ID.
	 * 
	 * @param taskID Task ID.
	 * @return Task instance.
	 */
	public CronPlan getTask(String taskID) {
		return (CronPlan) tasks.get(taskID);
	}
}
