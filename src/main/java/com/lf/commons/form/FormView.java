/*
 * Declares what a form panel offers to its host: title and icon, a status bar listener, and action
 * buttons set by index. It also covers access by key to components, data and values, and to their
 * editable, selectable and required state. The icon URLs and the ACTION and FLAG numbers are
 * shared constants for implementations and callers.
 */
package com.lf.commons.form;

import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.FormatProperties;

import java.awt.Component;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * <p>
 * Interface for form views.
 * </p>
 */
public interface FormView {
	/**
	 * Class.getResource yields null when the image is not on the class path, so users of these
	 * URLs must allow for null.
	 */
	public static final URL ADD_ICON = FormView.class
			.getResource("/com/lf/commons/resource/add2_24.png");
	public static final URL EDIT_ICON = FormView.class
			.getResource("/com/lf/commons/resource/pencil2_24.png");
	public static final URL COPY_ICON = FormView.class
			.getResource("/com/lf/commons/resource/copy_24.png");
	public static final URL SEARCH_ICON = FormView.class
			.getResource("/com/lf/commons/resource/eyeglasses_24.png");

	/**
	 * Numbered from 1 to 4, one per icon above, in the same order.
	 */
	public static final int ACTION_ADD = 1;
	public static final int ACTION_EDIT = 2;
	public static final int ACTION_COPY = 3;
	public static final int ACTION_SEARCH = 4;

	public static final int FLAG_GROUPED = 17;
	public static final int FLAG_HIDDEN = 23;
	public static final int FLAG_LOCKED = 47;
	public static final int FLAG_READONLY = 103;

	public static final int FLAG_REQUIRED = 111;

	public abstract String getTitle();

	public abstract ImageIcon getIcon();

	public abstract void setListener(StatusBar listener);

	public abstract void setButton(int index, JButton button);

	public abstract void setEnabled(boolean value);

	public abstract int indexOf(String name);

	public abstract void setTitle(String title);

	public abstract FormatProperties getData();

	/**
	 * The flags value comes from the caller; the interface puts no rule on it.
	 */
	public abstract Component getComponent(Object key, int flags);

	public abstract void applyProperties(Object key, Properties properties);

	public abstract boolean isEditable(Object key);

	public abstract boolean isSelectable(Object key);

	public abstract boolean isRequired(Object key);

	/**
	 * Set the value for the given key.
	 * 
	 * @param key
	 *            The object to be set
	 */
	public abstract void setValue(Object key);

	/**
	 * Load values from a Properties object into components.
	 * 
	 * @param key
	 *            Object
	 * @param items
	 *            Properties
	 * @return boolean
	 */
	public abstract boolean loadValue(Object key, Properties items);

	public void removeItem(Object key);

	public void addItem(Object key);
}
