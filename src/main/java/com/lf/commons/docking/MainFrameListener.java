package com.lf.commons.docking;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Window listener on the main frame: the frames of windows in window mode follow the main frame
 * when it is iconified, deiconified or brought to front, as the flags of the docking manager
 * (setMainWindowActions) say.
 */
class MainFrameListener extends WindowAdapter {

	final DockingManager manager;
	final JFrame mainFrame;

	MainFrameListener(DockingManager manager, JFrame mainFrame) {
		super();
		this.manager = manager;
		this.mainFrame = mainFrame;
	}

	@Override
	public void windowIconified(WindowEvent e) {
		if (manager.iconify) {
			for (Frame frame : getSeparateFrames()) {
				// OR-ing keeps the other state bits: a MAXIMIZED_BOTH frame becomes
				// MAXIMIZED_BOTH|ICONIFIED and comes back maximized.
				frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
			}
		}
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		if (manager.deiconify) {
			for (Frame frame : getSeparateFrames()) {
				// Clears only the iconified bit and keeps maximized and similar bits.
				frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
			}
		}
	}

	@Override
	public void windowActivated(WindowEvent e) {
		if (!manager.tofront) {
			return;
		}
		Frame[] frames = getSeparateFrames();
		for (Frame frame : frames) {
			// focus coming from one of the separate frames: leave the order as the user chose it
			if (frame == e.getOppositeWindow()) {
				return;
			}
		}
		for (Frame frame : frames) {
			// autoRequestFocus is off during toFront, so the frames come forward without taking
			// the focus from the main frame; the old value is then restored.
			boolean autoRequestFocus = frame.isAutoRequestFocus();
			frame.setAutoRequestFocus(false);
			frame.toFront();
			frame.setAutoRequestFocus(autoRequestFocus);
		}
	}

	/**
	 * Gets the frames showing the windows in window mode, other than the main frame.
	 */
	private Frame[] getSeparateFrames() {
		DockingWindow[] windows = manager.getSeparateWindows();
		java.util.Vector<Frame> frames = new java.util.Vector<>(windows.length);
		for (DockingWindow w : windows) {
			Window window = SwingUtilities.getWindowAncestor(w.getComponent());
			// The main frame and non-Frame windows such as dialogs are skipped, and a frame shared
			// by several windows is listed once.
			if (window instanceof Frame && window != mainFrame && !frames.contains(window)) {
				frames.add((Frame)window);
			}
		}
		return frames.toArray(new Frame[0]);
	}
}
