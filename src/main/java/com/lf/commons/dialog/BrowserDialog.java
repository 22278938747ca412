package com.lf.commons.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog frame for choosing entries: subclasses fill the center, this class brings the OK and
 * Cancel buttons and reports which one closed it.
 */
public class BrowserDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	public static final int BUTTON_OK = 1;
	public static final int BUTTON_CANCEL = 2;

	/**
	 * Starts at Cancel, so any close other than the OK button reports BUTTON_CANCEL.
	 */
	protected int exitButton = BUTTON_CANCEL;
	protected JButton buttonOK_I18N = new JButton("OK");
	protected JButton buttonCancel_I18N = new JButton("Cancel");

	public BrowserDialog(Frame owner, String title) {
		super(owner, title, true);
		buttonOK_I18N.setName("buttonOK_I18N");
		buttonCancel_I18N.setName("buttonCancel_I18N");
		buttonOK_I18N.addActionListener(e -> {
			exitButton = BUTTON_OK;
			setVisible(false);
		});
		buttonCancel_I18N.addActionListener(e -> {
			exitButton = BUTTON_CANCEL;
			setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(buttonOK_I18N);
		buttons.add(buttonCancel_I18N);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttons, BorderLayout.SOUTH);
		((JPanel) getContentPane()).setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getRootPane().setDefaultButton(buttonOK_I18N);
		// The frame's close button only hides the dialog, which ends execute() with the Cancel
		// value.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	/**
	 * Shows the dialog until it is closed and returns BUTTON_OK or BUTTON_CANCEL.
	 */
	public int execute() {
		// Reset on every call, so a dialog shown again does not repeat an earlier OK.
		exitButton = BUTTON_CANCEL;
		pack();
		setLocationRelativeTo(getOwner());
		// Blocks until a button or the window close hides the modal dialog.
		setVisible(true);
		return exitButton;
	}

	public void close() {
		dispose();
	}
}
