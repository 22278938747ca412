package com.lf.commons.dialog.options;

import com.lf.commons.dialog.OptionsDialog;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.ImageIcon;

/**
 * 
 * Specialized unit used to show category entries. It has no panel of its own. You
 * usually do not instantiate this class manually
 * 
 */
public class CategoryUnit implements OptionsUnit {

	/**
	 * Category text
	 * 
	 */
	protected String text = null;

	/**
	 * Category hint
	 * 
	 */
	protected String title = null;

	/**
	 * Do not call this outside design time, otherwise exception
	 * 
	 * @throws InstantiationException
	 */
	public CategoryUnit() throws InstantiationException {
		// Beans.isDesignTime() is true only inside a GUI builder, so at runtime this no-arg
		// constructor always throws; regular code must pass the text and title.
		super();
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Creates the category
	 * 
	 * @param text
	 * @param title
	 */
	public CategoryUnit(String text, String title) {
		super();
		// Both values are stored as given, without a null check; getText() and getTitle() hand
		// them back unchanged.
		this.text = text;
		this.title = title;
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#getText()
	 * @return String
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * The category has no icon
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#getBigIcon()
	 * @return ImageIcon
	 */
	public ImageIcon getBigIcon() {
		// A category has no icon of either size, so callers of getBigIcon() and getSmallIcon() get
		// null and must handle it.
		return null;
	}

	/**
	 * The category has no icon
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#getSmallIcon()
	 * @return ImageIcon
	 */
	public ImageIcon getSmallIcon() {
		return null;
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#getTitle()
	 * @return String
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * The category does not have any panel
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#getComponent()
	 * @return Component
	 */
	public Component getComponent() {
		// Returning null marks this entry as a header with nothing to display, unlike units that
		// return a panel.
		return null;
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#find(String)
	 * @param searchText String
	 * @return int
	 */
	public int find(String searchText) {
		// With no components to search, a category always reports zero matches, so it never adds
		// to a search count.
		return 0;
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#resetSearch(String)
	 * @param searchText String
	 */
	public void resetSearch(String searchText) {
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#isModified()
	 * @return boolean
	 */
	public boolean isModified() {
		// A category holds no state, so it never asks for anything to be stored.
		return false;
	}

	/**
	 * Always valid by default. Need to override this method to get another behavior
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#isInputValid()
	 * @return boolean
	 */
	public boolean isInputValid() {
		// This always returns true, so a category never blocks the dialog from being confirmed.
		return true;
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitAdded(OptionsDialog, String)
	 * @param parent OptionsDialog
	 * @param label String
	 */
	public void unitAdded(OptionsDialog parent, String label) {
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitRemoved(OptionsDialog, String)
	 * @param parent OptionsDialog
	 * @param label String
	 */
	public void unitRemoved(OptionsDialog parent, String label) {
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitBecomesShown()
	 */
	public void unitBecomesShown() {
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitBecomesHidden()
	 */
	public void unitBecomesHidden() {
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitIsShowing()
	 */
	public void unitIsShowing() {
	}

	/**
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitIsHiding()
	 */
	public void unitIsHiding() {
	}

}
