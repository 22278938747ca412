package com.lf.commons.renderer;

/**
 * Callback for tree nodes navigation.
 */
public interface NodeCallback {
	/**
	 * Runs the callback for the given entry.
	 */
	public void run(LocationEntry entry);
}
