package com.lf.commons.ui.message;

import java.net.URL;

import com.lf.commons.message.MessageLabel;

/**
 * The kinds of status messages, each given by the icon the status bar shows beside the text
 * (StatusBar.showMessage(String, URL, int)).
 */
public final class MessageType {
	/** An information message. */
	public static final URL INFORMATION = MessageLabel.informationIcon;
	/** A warning. */
	public static final URL WARNING = MessageLabel.warningIcon;

	/**
	 * Holds constants only and is never instantiated.
	 */
	private MessageType() {
	}
}
