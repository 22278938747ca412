package com.lf.commons.docking;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;

/**
 * Focus listener on the components of the docked windows: the window holding the focus becomes
 * the active window, and when the focus moves elsewhere the shown unpinned windows are hidden,
 * except the one that receives the focus.
 */
class ComponentFocusListener implements FocusListener {

	final DockingManager manager;

	ComponentFocusListener(DockingManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void focusGained(FocusEvent e) {
		DockingWindow window = findWindow(e.getComponent());
		if (window != null) {
			manager.setActiveWindow(window);
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		Component opposite = e.getOppositeComponent();
		// focus moved to another application or temporarily away (e.g. a popup menu)
		if (opposite == null || e.isTemporary()) {
			return;
		}
		// a click on a bar button is handled by the controller
		if (manager.cacheWindowByButton.containsKey(opposite)) {
			return;
		}
		DockingWindow window = findWindow(opposite);
		// window is null when the focus goes to a component outside every docking window, and it
		// is passed on as is.
		if (window != findWindow(e.getComponent())) {
			manager.setActiveWindow(window);
		}
		// The component receiving the focus is passed so its own window stays shown.
		manager.hideUnpinnedWindows(opposite);
	}

	/**
	 * Gets the window of the docking manager which is or contains the given component.
	 */
	private DockingWindow findWindow(Component component) {
		if (component == null) {
			return null;
		}
		// The first match in getAllWindows order wins.
		for (DockingWindow w : manager.getAllWindows()) {
			Component c = w.getComponent();
			if (c == component || SwingUtilities.isDescendingFrom(component, c)) {
				return w;
			}
		}
		return null;
	}
}
