package com.lf.commons.tasks;

import java.beans.Beans;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import com.lf.commons.util.Utils;

/**
 * A cron scheduled task.
 */
public class CronPlan {
	private Runnable task;
	private String description, threadName, cronExpression;
	private Date lastExecuted;
	private int executionCount, priority;

	private int[] minutes, hours, daysOfMonth, months, daysOfWeek;

	/**
	 * Dummy constructor - do not use!.
	 */
	@SuppressWarnings("unused")
	public CronPlan() throws InstantiationException {
		// Only bean design tools may use this constructor. Everywhere else it throws, so every
		// usable plan comes from the full constructor with a parsed expression.
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Create a cron scheduled task.
	 * 
	 * @param task               Task to execute.
	 * @param description        Task description.
	 * @param threadName         Thread name or null.
	 * @param cronExpression     Cron expression.
	 * @param lastExecuted       Last execution timestamp.
	 * @param executionCount     Number of executions.
	 * @param priority           Thread priority (1-10).
	 */
	public CronPlan(Runnable task, String description, String threadName, String cronExpression, Date lastExecuted, int executionCount, int priority) {
		// The checks run in this order, and a failing check throws before the expression is
		// parsed.
		if(task == null) {
			throw new NullPointerException();
		}
		this.task = task;
		if(executionCount < 0) {
			throw new IllegalArgumentException("Execution count must be >= 0");
		}
		setExecutionCount(executionCount);
		// Priority must lie in Thread.MIN_PRIORITY..Thread.MAX_PRIORITY (1..10), the range
		// Thread.setPriority accepts.
		if(priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
			throw new IllegalArgumentException("Thread priority is invalid");
		}
		this.priority = priority;
		this.description = description;
		this.threadName = threadName;
		setLastExecuted(lastExecuted);
		this.cronExpression = cronExpression;
		// Parsing must come after cronExpression is assigned, because it reads the expression
		// through the getter. A malformed expression makes the constructor throw
		// IllegalArgumentException.
		parseSchedule();
	}

	/**
	 * Textual description.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getDescription() == null ? "" : getDescription();
	}

	/**
	 * Compare this plan to another plan.
	 * 
	 * @param other Instance to compare.
	 * @return True or false.
	 */
	public boolean matches(CronPlan other) {
		// Priority and the parsed arrays are not compared, since the arrays follow from the
		// expression. other must not be null.
		if(!Utils.nullSafeEquals(getDescription(), other.getDescription())) {
			return false;
		}
		if(!Utils.nullSafeEquals(getLastExecuted(), other.getLastExecuted())) {
			return false;
		}
		if(!Utils.nullSafeEquals(getCronExpression(), other.getCronExpression())) {
			return false;
		}
		if(!Utils.nullSafeEquals(getTask(), other.getTask())) {
			return false;
		}
		if(!Utils.nullSafeEquals(getThreadName(), other.getThreadName())) {
			return false;
		}
		if(getExecutionCount() != other.getExecutionCount()) {
			return false;
		}
		return true;
	}

	/**
	 * Parse the cron expression.
	 */
	private void parseSchedule() {
		// Split expression into its parts
		StringTokenizer stk = new StringTokenizer(getCronExpression(), " ");
		// There must be exactly five fields: minute, hour, day of month, month and day of week.
		// The tokenizer skips repeated spaces, but tabs are not separators.
		if(stk.countTokens() != 5) {
			throw new IllegalArgumentException("Execution plan " + getCronExpression() + " is invalid (wrong number of parts)");
		}
		String left = stk.nextToken(), leftHr = stk.nextToken(), leftDom = stk.nextToken(), leftMon = stk.nextToken(), leftDow = stk.nextToken();

		// Parse '*'
		left = left.replaceAll("([\\*])", "0-59");
		leftHr = leftHr.replaceAll("([\\*])", "0-23");
		leftDom = leftDom.replaceAll("([\\*])", "1-31");
		leftMon = leftMon.replaceAll("([\\*])", "1-12");
		leftDow = leftDow.replaceAll("([\\*])", "0-6");

		// Parse textual month and weekday expressions
		leftMon = leftMon.replaceAll("([Jj][Aa][Nn])", "1");
		leftMon = leftMon.replaceAll("([Ff][Ee][Bb])", "2");
		leftMon = leftMon.replaceAll("([Mm][Aa][Rr])", "3");
		leftMon = leftMon.replaceAll("([Aa][Pp][Rr])", "4");
		leftMon = leftMon.replaceAll("([Mm][Aa][Yy])", "5");
		leftMon = leftMon.replaceAll("([Jj][Uu][Nn])", "6");
		leftMon = leftMon.replaceAll("([Jj][Uu][Ll])", "7");
		leftMon = leftMon.replaceAll("([Aa][Uu][Gg])", "8");
		leftMon = leftMon.replaceAll("([Ss][Ee][Pp])", "9");
		leftMon = leftMon.replaceAll("([Oo][Cc][Tt])", "10");
		leftMon = leftMon.replaceAll("([Nn][Oo][Vv])", "11");
		leftMon = leftMon.replaceAll("([Dd][Ee][Cc])", "12");
		leftDow = leftDow.replaceAll("([Ss][Uu][Nn])", "0");
		leftDow = leftDow.replaceAll("([Mm][Oo][Nn])", "1");
		leftDow = leftDow.replaceAll("([Tt][Uu][Ee])", "2");
		leftDow = leftDow.replaceAll("([Ww][Ee][Dd])", "3");
		leftDow = leftDow.replaceAll("([Tt][Hh][Uu])", "4");
		leftDow = leftDow.replaceAll("([Ff][Rr][Ii])", "5");
		leftDow = leftDow.replaceAll("([Ss][Aa][Tt])", "6");

		// Compile all entries to their internal arrays
		minutes = parseField(left, 0, 59);
		hours = parseField(leftHr, 0, 23);
		daysOfMonth = parseField(leftDom, 1, 31);
		months = parseField(leftMon, 1, 12);
		// 7 is Sunday as 0 is (see isDue), so "7" and "1-7" are accepted.
		daysOfWeek = parseField(leftDow, 0, 7);
	}

	/**
	 * Parse a cron string part.
	 * 
	 * @param value Part.
	 * @param min   Min. value.
	 * @param max   Max. value.
	 * @return Parts integer array.
	 */
	private int[] parseField(String value, int min, int max) {
		// Collects the distinct values of one field. The result is sorted ascending and holds no
		// duplicates.
		Vector v = new Vector(0);

		// Process all tokens as comma separated list
		StringTokenizer stk = new StringTokenizer(value, ",");
		while(stk.hasMoreTokens()) {
			String entry = stk.nextToken();

			// Simple numerical value?
			if(entry.indexOf('-') == -1) {
				int pos = 0;
				try {
					pos = Integer.parseInt(entry);
				} catch(Exception e) {
					throw new IllegalArgumentException("Execution plan " + getCronExpression() + " is invalid (part " + entry + " is no proper value)");
				}
				if(pos < min || pos > max) {
					throw new IllegalArgumentException("Execution plan " + getCronExpression() + " is invalid (part " + entry + " is out of range)");
				}
				if(!v.contains(pos)) {
					v.addElement(pos);
				}
			} else {

				// Try to build a range from string
				int start = 0, end = 0, divisible = -1;
				try {
					// "10-50/20" splits into start 10, end 50 and step 20. Without a third token
					// the step stays -1, which means every value.
					StringTokenizer stk2 = new StringTokenizer(entry, "-/");
					start = Integer.parseInt(stk2.nextToken());
					end = Integer.parseInt(stk2.nextToken());
					try {
						divisible = Integer.parseInt(stk2.nextToken());
					} catch(Exception e) {
						divisible = -1;
					}
				} catch(Exception e) {
					throw new IllegalArgumentException("Execution plan " + getCronExpression() + " is invalid (part " + entry + " is no range)");
				}
				if(start < min || start > max) {
					throw new IllegalArgumentException("Execution plan " + getCronExpression() + " is invalid (part " + entry + " is out of range)");
				}
				if(end < min || end > max) {
					throw new IllegalArgumentException("Execution plan " + getCronExpression() + " is invalid (part " + entry + " is out of range)");
				}
				// Ranges do not wrap, so "22-2" is rejected rather than meaning 22..23 and 0..2.
				if(start > end) {
					throw new IllegalArgumentException("Execution plan " + getCronExpression() + " is invalid (part " + entry + " is invalid)");
				}

				// Create the numerical entries from range
				for(int i = start; i <= end; i++) {
					// The step counts from start: "10-50/20" yields 10, 30 and 50.
					if(divisible != -1 && (i - start) % divisible != 0) {
						continue;
					}
					if(!v.contains(i)) {
						v.addElement(i);
					}
				}
			}
		}

		// Sort all single entries and return them
		Collections.sort(v);
		int size = v.size();
		int[] result = new int[size];
		for(int i = 0; i < size; i++) {
			int entry = ((Integer) v.elementAt(i)).intValue();
			result[i] = entry;
		}
		v.removeAllElements();
		return result;
	}

	/**
	 * Print cron content.
	 */
	public void print() {
		System.out.println("Plan:          " + getCronExpression());
		if(getDescription() != null) {
			System.out.println("Description:   " + getDescription());
		}
		System.out.print("\nMinutes:       ");
		for(int i = 0; i < minutes.length; i++) {
			System.out.print(minutes[i]);
			if(i + 1 < minutes.length) {
				System.out.print(',');
			}
		}
		System.out.print("\nHours:         ");
		for(int i = 0; i < hours.length; i++) {
			System.out.print(hours[i]);
			if(i + 1 < hours.length) {
				System.out.print(',');
			}
		}
		System.out.print("\nDays of Month: ");
		for(int i = 0; i < daysOfMonth.length; i++) {
			System.out.print(daysOfMonth[i]);
			if(i + 1 < daysOfMonth.length) {
				System.out.print(',');
			}
		}
		System.out.print("\nMonths:        ");
		for(int i = 0; i < months.length; i++) {
			System.out.print(months[i]);
			if(i + 1 < months.length) {
				System.out.print(',');
			}
		}
		System.out.print("\nDays of Week:  ");
		for(int i = 0; i < daysOfWeek.length; i++) {
			System.out.print(daysOfWeek[i]);
			if(i + 1 < daysOfWeek.length) {
				System.out.print(',');
			}
		}
	}

	/**
	 * Check if execution plan is applicable for a given issue time.
	 * 
	 * @param date Date instance to check.
	 * @return True or false.
	 */
	public boolean isDue(Date date) {

		// Init calender to given date
		GregorianCalendar cal = new GregorianCalendar();
		// Fields are read in the JVM default time zone. Seconds are ignored, so any instant within
		// a matching minute is due.
		cal.clear();
		cal.setTime(date);

		// Compare the various fields - minute with minute, hour with hour  ...
		int value = cal.get(GregorianCalendar.MINUTE);
		if(!containsValue(minutes, value)) {
			return false;
		}
		value = cal.get(GregorianCalendar.HOUR_OF_DAY);
		if(!containsValue(hours, value)) {
			return false;
		}
		value = cal.get(GregorianCalendar.DAY_OF_MONTH);
		if(!containsValue(daysOfMonth, value)) {
			return false;
		}
		// Calendar months count from 0, while plan months count from 1.
		value = cal.get(GregorianCalendar.MONTH) + 1;
		if(!containsValue(months, value)) {
			return false;
		}

		// Map week day values (sun=0 to sat=6)
		value = cal.get(GregorianCalendar.DAY_OF_WEEK);
		// Calendar numbers days Sunday=1..Saturday=7, while the plan uses Sunday=0..Saturday=6.
		if(value == GregorianCalendar.SUNDAY) {
			value = 0;
		} else if(value == GregorianCalendar.MONDAY) {
			value = 1;
		} else if(value == GregorianCalendar.TUESDAY) {
			value = 2;
		} else if(value == GregorianCalendar.WEDNESDAY) {
			value = 3;
		} else if(value == GregorianCalendar.THURSDAY) {
			value = 4;
		} else if(value == GregorianCalendar.FRIDAY) {
			value = 5;
		} else if(value == GregorianCalendar.SATURDAY) {
			value = 6;
		}
		// All five fields must match, so "0 12 13 * 5" is due only at noon on a 13th that is a
		// Friday. Sunday is 0 or 7.
		if(!containsValue(daysOfWeek, value) && !(value == 0 && containsValue(daysOfWeek, 7))) {
			return false;
		}
		return true;
	}

	/**
	 * Search a value for an integer array.
	 * 
	 * @param array  Array to search.
	 * @param value  Value to check.
	 * @return True if a value was found.
	 */
	private static boolean containsValue(int[] array, int value) {
		for(int entry: array) {
			if(value == entry) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Standalone tests.
	 * 
	 * @param args Arguments.
	 */
	public static void main(String[] args) {

		// Create task instance
		Runnable task = () -> {};

		// Init schedule
		CronPlan plan = new CronPlan(task, "Test execution plan", "Test Thread", "38 18 * * 7", null, 0, Thread.NORM_PRIORITY);
		plan.print();

		// Check plan
		Date date = new Date();
		System.out.println("\n\nExecute " + date + "? " + plan.isDue(date));
	}

	/**
	 * Get the task of this plan.
	 * 
	 * @return Task.
	 */
	public Runnable getTask() {
		return task;
	}

	/**
	 * Get the description text.
	 * 
	 * @return Description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the thread name.
	 * 
	 * @return Thread name or null.
	 */
	public String getThreadName() {
		return threadName;
	}

	/**
	 * Get cron expression.
	 * 
	 * @return Scheduler cron expression.
	 */
	public String getCronExpression() {
		return cronExpression;
	}

	/**
	 * Get the execution plan last executed timestamp.
	 * 
	 * @return Last execution timestamp.
	 */
	public Date getLastExecuted() {
		return lastExecuted;
	}

	/**
	 * Sets the execution plan last executed timestamp.
	 * 
	 * @param lastExecuted The execution plan last executed timestamp.
	 */
	public void setLastExecuted(Date lastExecuted) {
		this.lastExecuted = lastExecuted;
	}

	/**
	 * Get the number of executions.
	 * 
	 * @return Number of executions.
	 */
	public int getExecutionCount() {
		return executionCount;
	}

	/**
	 * Set the number of executions.
	 * 
	 * @param executionCount Number of executions.
	 */
	public void setExecutionCount(int executionCount) {
		this.executionCount = executionCount;
	}

	/**
	 * Get the thread priority (1 to 10).
	 * 
	 * @return Thread priority.
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Convert a future timestamp to a cron expression that executes then the
	 * next time only.
	 * 
	 * @param date Date/time (must be in the future).
	 * @return Cron expression or null on failure.
	 */
	public static String toCronExpression(Date date) {
		if(date == null) {
			throw new NullPointerException();
		}
		// Only strictly earlier instants are rejected, so the current millisecond passes.
		if(date.getTime() < new Date().getTime()) {
			throw new IllegalArgumentException("Date is in the past");
		}
		try {

			// Build cron expression
			GregorianCalendar cal = new GregorianCalendar();
			cal.clear();
			cal.setTime(date);
			// Minute, hour, day and month are copied and the weekday is left as '*', so 14:05 on
			// day 9 of March gives "5 14 9 3 *". The year is not encoded, so the expression
			// matches that minute in every year.
			String result = String.valueOf(cal.get(GregorianCalendar.MINUTE));
			result += (" " + String.valueOf(cal.get(GregorianCalendar.HOUR_OF_DAY)));
			result += (" " + String.valueOf(cal.get(GregorianCalendar.DAY_OF_MONTH)));
			result += (" " + String.valueOf(cal.get(GregorianCalendar.MONTH) + 1));
			result += " *";
			return result;
		} catch(Exception e) {
		}
		return null;
	}
}
