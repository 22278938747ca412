package com.lf.commons.docking.filesys;

import java.io.File;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
 * Dispatches user-selected local files or VFS file objects to viewers and editors. The
 * array-returning methods return the files that were, or with listonly would be, handled.
 */
public interface FileHandler {
	
	/**
	 * Allows a file handler class to execute implementation specific actions.
	 * Thereby the meaning of above actions is not defined here.
	 *
	 * @param files List of the selected files
	 */
	public JMenuItem[] handle(File[] files);
	
	/**
	 * Opens the selected files in one or multiple editor instances. Thereby a
	 * specific behavior can be implemented which is not defined so far.
	 *
	 * @param files List of the selected files
	 */
	public File[] open(File[] files, boolean listonly);
	
	/**
	 * Opens the selected files in editor instances which allow to edit contents
	 *
	 * @param files List of the selected files
	 */
	public File[] edit(File[] files, boolean listonly);
	
	/**
	 * Opens the selected files in a hex editor instance
	 *
	 * @param files List of the selected files
	 */
	public File[] hexedit(File[] files);

	/**
	 * Allows a file handler class to execute implementation specific actions.
	 * Thereby the meaning of above actions is not defined here.
	 *
	 * @param files List of the selected files
	 */
	public JMenuItem[] handle(FileObject[] files);
	
	/**
	 * Opens the selected files in one or multiple editor instances. Thereby a
	 * specific behavior can be implemented which is not defined so far.
	 *
	 * @param files List of the selected files
	 */
	public FileObject[] open(FileObject[] files, boolean listonly);
	
	/**
	 * Opens the selected files in editor instances which allow to edit contents
	 *
	 * @param files List of the selected files
	 */
	public FileObject[] edit(FileObject[] files, boolean listonly);
	
	/**
	 * Opens the selected files in a hex editor instance
	 *
	 * @param files List of the selected files
	 */
	public FileObject[] hexedit(FileObject[] files);

}
