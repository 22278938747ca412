package com.lf.commons.docking.multiview;

import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.Controllable;

import java.awt.Component;

/**
 * A view that can be shown within a {@link MultiViewWindow}, which handles multiple different views within the same window.
 */
public interface WindowView {
	/**
	 * A short title that identifies the view.
	 */
	public String getTitle();

	/**
	 * Returns the component representing the view.
	 */
	public Component getComponent();

	/**
	 * The descriptor of the message that needs to be off-loaded to the docking manager when the view is added.
	 */
	public ActionDescriptor getMessage();

	/**
	 * Called as soon as the view has been added to the implementing multi window.
	 */
	public void viewAdded(MultiViewWindow multiWindow, String viewID);

	/**
	 * Called as soon as the view has been removed from the implementing multi window.
	 */
	public void viewRemoved(MultiViewWindow multiWindow, String viewID);

	/**
	 * Called each time the window of the view is shown.
	 */
	public void viewBecomesShown();

	/**
	 * Called each time the window of the view is hidden.
	 */
	public void viewBecomesHidden();

	/**
	 * Called each time the window of the view is showing.
	 */
	public void viewIsShowing();

	/**
	 * Called each time the window of the view is hiding.
	 */
	public void viewIsHiding();

	/**
	 * Indicates to which multi window the view has been affected.
	 */
	public MultiViewWindow getMultiViewWindow();

	/**
	 * Rebuilds the view's content.
	 */
	public void refresh();

	/**
	 * Returns the action delegate of the view, or <code>null</code> if it has none.
	 */
	public Controllable getActionDelegate();
}
