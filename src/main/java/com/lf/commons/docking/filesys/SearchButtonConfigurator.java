/*
 * Relabels a file dialog's approve button with the text stored under FileSystemController's
 * BUTTON_SEARCH key; the controller passed in is only stored.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogConfigurator;
import com.lf.commons.dialog.FileSystemDialog;

import java.awt.Component;

import javax.swing.JFileChooser;

class SearchButtonConfigurator implements DialogConfigurator {
	 
	final FileSystemController controller;
	
	/**
	 * Pass through initialization
	 */
	SearchButtonConfigurator(FileSystemController carg) {
		
		super();
		this.controller = carg;
		
	}
	
	/**
	 * Sets the approve button text of the dialog to the translated search label.
	 */
	@Override
	public void configureDialog(Component dialog) {
		
		String searchText = CommonsCore.getText(FileSystemController.class, "BUTTON_SEARCH");
		// Only these two dialog types are relabelled; any other component is left unchanged,
		// although the text is still looked up.
		if (dialog instanceof FileSystemDialog) {
			((FileSystemDialog)dialog).setApproveButtonText(searchText);
		}
		else
		if (dialog instanceof JFileChooser) {
			((JFileChooser)dialog).setApproveButtonText(searchText);
		}
		
	}
	
}
