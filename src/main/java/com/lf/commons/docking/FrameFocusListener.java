package com.lf.commons.docking;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.SwingUtilities;

/**
 * Window focus listener on the frames of windows in window mode: the docking window shown in a
 * frame becomes the active window when that frame receives the focus.
 */
class FrameFocusListener implements WindowFocusListener {

	final DockingManager manager;

	FrameFocusListener(DockingManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		Window frame = e.getWindow();
		// The first window whose component lies in this frame wins; a frame with no docking window
		// leaves the active window unchanged.
		for (DockingWindow w : manager.getSeparateWindows()) {
			if (SwingUtilities.getWindowAncestor(w.getComponent()) == frame) {
				manager.setActiveWindow(w);
				return;
			}
		}
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
	}
}
