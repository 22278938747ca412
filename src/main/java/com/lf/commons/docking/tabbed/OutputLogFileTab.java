package com.lf.commons.docking.tabbed;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.Controllable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A tab of the output window showing the end of a log file. At most 'Maximum Characters'
 * characters are shown (the event value {@link #MAX_CHARACTERS_KEY}, default
 * {@link #DEFAULT_MAX_CHARACTERS}); OutputWindow.updateMaxCharacters makes the tabs read it again.
 */
public class OutputLogFileTab extends JPanel implements TabbedWindowTab {

	/** Key of the 'Maximum Characters' setting. */
	public static final String MAX_CHARACTERS_KEY = "OUTPUT_MAX_CHARACTERS";
	/** Characters shown when the setting is not defined. */
	public static final int DEFAULT_MAX_CHARACTERS = 100000;

	protected final File logFile;
	protected final JTextArea textArea = new JTextArea();
	protected int maxCharacters;
	protected TabbedWindow window;

	public OutputLogFileTab(File logFile) {
		super(new BorderLayout());
		this.logFile = logFile;
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		// The limit is read once here; later changes to the setting apply only through
		// updateMaxCharacters.
		maxCharacters = readMaxCharacters();
		refresh();
	}

	private static int readMaxCharacters() {
		// The setting may arrive as any object; its trimmed text form is parsed, so " 250 " gives
		// 250.
		Object value = CommonsCore.getEventValue(MAX_CHARACTERS_KEY, DEFAULT_MAX_CHARACTERS);
		try {
			int max = Integer.parseInt(String.valueOf(value).trim());
			// Zero, negative or unparseable values fall back to the default rather than showing
			// nothing.
			return max > 0 ? max : DEFAULT_MAX_CHARACTERS;
		} catch (NumberFormatException e) {
			return DEFAULT_MAX_CHARACTERS;
		}
	}

	/**
	 * Reads the 'Maximum Characters' setting again and shows the end of the log file within it.
	 */
	public void updateMaxCharacters() {
		maxCharacters = readMaxCharacters();
		refresh();
	}

	/**
	 * Shows the last characters of the log file, at most the maximum number of characters.
	 */
	@Override
	public void refresh() {
		String text;
		try (RandomAccessFile file = new RandomAccessFile(logFile, "r")) {
			// a UTF-8 character has at most 4 bytes; the tail is cut to maxCharacters below
			long length = file.length();
			// Example: with a limit of 100000 and a 1,000,000-byte file, reading starts at byte
			// 600000 and covers the last 400000 bytes. A shorter file is read from its start.
			long start = Math.max(0, length - 4L * maxCharacters);
			byte[] bytes = new byte[(int) (length - start)];
			file.seek(start);
			file.readFully(bytes);
			text = new String(bytes, StandardCharsets.UTF_8);
			if (text.length() > maxCharacters) {
				text = text.substring(text.length() - maxCharacters);
			}
		} catch (IOException e) {
			// On a read error, the error message replaces the log text in the area.
			text = e.getMessage();
		}
		textArea.setText(text);
		// Puts the caret at the end so the newest lines are in view.
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}

	@Override
	public String getTitle() {
		return logFile.getName();
	}

	@Override
	public String getToolTip() {
		return logFile.getAbsolutePath();
	}

	@Override
	public Icon getIcon() {
		java.net.URL url = OutputLogFileTab.class.getResource("/com/lf/commons/resource/messages_16.png");
		return url != null ? new ImageIcon(url) : null;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public ActionDescriptor getMessage() {
		return null;
	}

	@Override
	public boolean isCloseAllowed() {
		return true;
	}

	@Override
	public void tabAdded(final TabbedWindow window, final String groupID) {
		this.window = window;
	}

	@Override
	public void tabBecomesRemoved() {
	}

	@Override
	public void tabRemoved(final TabbedWindow window, final String groupID) {
		this.window = null;
	}

	@Override
	public void tabBecomesShown() {
		// Reread each time the tab is shown, so it picks up lines written while it was hidden.
		refresh();
	}

	@Override
	public void tabBecomesHidden() {
	}

	@Override
	public void tabIsShowing() {
	}

	@Override
	public void tabIsHiding() {
	}

	@Override
	public TabbedWindow getTabbedWindow() {
		return window;
	}

	@Override
	public Controllable getActionDelegate() {
		return null;
	}
}
