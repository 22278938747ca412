package com.lf.commons.tasks;

/**
 * Thrown when the user cancels a running task (for example the connection check of the VFS connection
 * dialog); unchecked, so it passes through code that knows nothing of tasks.
 */
public class TaskCancelledException extends RuntimeException {
	/**
	 * Declared because RuntimeException is Serializable; this class adds no state.
	 */
	private static final long serialVersionUID = 1L;

	public TaskCancelledException() {
		super();
	}

	public TaskCancelledException(String message) {
		super(message);
	}
}
