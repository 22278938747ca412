package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.ui.FocusRequester;

import java.awt.Component;

/**
 * Interface implemented by panels that are embedded inside the {@link DatabaseConnectionDialog} allowing thereby to
 * configure add-on attributes of the item.
 */
public interface DatabaseConnectionPanel {

	/**
	 * Returns the Swing component embedded in the dialog.
	 */
	public Component getComponent();

	/**
	 * Called to give the panel a reference back to the hosting dialog.
	 */
	public void setDialog(DatabaseConnectionDialog dialog);

	/**
	 * Configure panel with specific configuration.
	 *
	 * @param config
	 *            configuration to configure within
	 */
	public void setConfiguration(Configuration config);

	/**
	 * Retrieves configuration of the panel that can be stored directly * @return configuration returned by panel
	 */
	public Configuration getConfiguration();

	/**
	 * Defines configuration as read only (that can mean locking the values to avoid user modifications.
	 */
	public void setReadOnly(boolean flag);

	/**
	 * Explicitly set the focus to the password field typically
	 */
	public FocusRequester setPasswordFocus();

	/** Last chance for the panel to view/get data. */
	public void updateFinally();
}
