package com.lf.commons.dialog;

import java.awt.Component;

/**
 * <code>DialogConfigurator</code> interface allows various components to be notified when dialog to be displayed is
 * created.
 */
public interface DialogConfigurator {

	/**
	 * Notifies this configurator that some interactive dialog is about to be opened but has not been made visible as
	 * yet.
	 *
	 * @param dialog
	 *            to be shown
	 */
	public void configureDialog(Component dialog);
}
