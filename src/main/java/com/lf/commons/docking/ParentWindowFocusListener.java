package com.lf.commons.docking;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Window focus listener on the parent window of the docking manager: when it receives the focus
 * back, the window on top of the dock becomes the active window again.
 */
class ParentWindowFocusListener implements WindowFocusListener {

	final DockingManager manager;

	ParentWindowFocusListener(DockingManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		DockingWindow window = manager.getActiveWindowInDock();
		// With nothing in the dock, the active window stays as it is.
		if (window != null) {
			manager.setActiveWindow(window);
		}
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
	}
}
