package com.lf.commons.docking.task;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.AlwaysDisplayableProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * This class represents a renderer used in a progress column.
 * <p>
 * Use this class in combination with a {@link TaskWindow}.
 */
public class TaskTableProgressRenderer extends JPanel implements TableCellRenderer {

	/** The parent panel is used to find the tasks and their values. */
	private TaskWindow parent = null;

	/** The progress bar that is displayed. */
	private final JProgressBar progressBar = new JProgressBar();

	/** The indeterminate progress bar that is displayed. */
	private final AlwaysDisplayableProgressBar indeterminateBar = new AlwaysDisplayableProgressBar();

	/** The label containing the information. */
	private final JLabel label = new JLabel();

	/**
	 * The constructor that can only be used at design time, because a reference to the
	 * parent is required.
	 * 
	 * @throws InstantiationException
	 *             When this constructor is used outside design time.
	 */
	@Translations(entries = { @TranslationEntry(key = "FINISHED", value = "Finished"),
			@TranslationEntry(key = "WARNINGS", value = "Warnings"), @TranslationEntry(key = "ERRORS", value = "Errors"),
			@TranslationEntry(key = "CANCELLED", value = "Cancelled"), @TranslationEntry(key = "TIMEOUT", value = "Timeout"),
			@TranslationEntry(key = "INTERRUPTED", value = "Interrupted") })
	public TaskTableProgressRenderer() throws InstantiationException {
		super();

		// A reference to the parent is needed to find each row's task, so outside design time this
		// constructor refuses to build the renderer.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Creates a new renderer with properties for the layout.
	 * 
	 * @param parent
	 *            The parent class, containing the tasks to be rendered.
	 */
	public TaskTableProgressRenderer(final TaskWindow parent) {

		this.parent = parent;

		// layout of this cell renderer
		setLayout(new BorderLayout(0, 0));
		progressBar.setBorderPainted(true);
		progressBar.setStringPainted(false); // do not show a 0% in it
		indeterminateBar.setBorderPainted(true);
		indeterminateBar.setStringPainted(false); // do not show a 0% in it
		indeterminateBar.setString(" ");
		indeterminateBar.setIndeterminate(true); // show left to right progress

		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

		// The task is looked up by view row in column 0 of the parent's data, so this assumes rows
		// are not sorted or filtered.
		final BackgroundTask backgroundTask = (BackgroundTask) parent.tasksData[row][0];
		final boolean isRunning = parent.getDockingManager().getBackgroundTaskManager().isTaskInstanceAlive(backgroundTask);

		// get the UI colors used when drawing selected/unselected rows
		final UIDefaults defaults = UIManager.getDefaults();
		Color defForeground = defaults.getColor("Table.foreground");
		Color defBackground = defaults.getColor("Table.background");
		Color selForeground = defaults.getColor("Table.selectionForeground");
		Color selBackground = defaults.getColor("Table.selectionBackground");

		// use the look and feel specific colors for selected rows when the custom look
		// and feel is active
		if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
			// With the custom look and feel, the selection colors come from that look and feel's
			// keys; the foreground is read from the defaults and the background through UIManager.
			selForeground = defaults.getColor("Table[Enabled+Selected].textForeground");
			selBackground = UIManager.getColor("Table[Enabled+Selected].textBackground");
		}

		// update the cell rendering according to the selection state of the row
		progressBar.setForeground(isSelected ? selForeground : defForeground);
		// One shared component paints every cell, so the colors are set on every call; otherwise a
		// row would keep the colors of the previously painted row.
		progressBar.setBackground(isSelected ? selBackground : defBackground);
		indeterminateBar.setForeground(isSelected ? selForeground : defForeground);
		indeterminateBar.setBackground(isSelected ? selBackground : defBackground);
		label.setForeground(isSelected ? selForeground : defForeground);
		label.setBackground(isSelected ? selBackground : defBackground);

		// Only the progress column is expected here; any other column only logs a warning.
		if (column == 3) {
			if (isRunning) {
				// A task that shows its own dialog reports no progress to this table, so an
				// endless bar is shown in place of a percentage.
				if (backgroundTask.isShowDialog()) {
					// The shared panel holds exactly one child at a time, so it is cleared before
					// each add.
					removeAll();
					add(BorderLayout.CENTER, indeterminateBar);
				} else {
					// The progress value is rounded to the nearest whole number, for example 42.6
					// becomes 43.
					progressBar.setValue(Math.round(backgroundTask.getProgress()));
					removeAll();
					add(BorderLayout.CENTER, progressBar);
				}
			} else {
				// here a label is used
				final int status = backgroundTask.getStatus();
				// Status 3 and statuses without a listed code give an empty label, not a text.
				if (status == BackgroundTask.COMPLETED) {
					label.setText(CommonsCore.getText(TaskTableProgressRenderer.class, "FINISHED"));
				} else if (status == BackgroundTask.FAILED) {
					label.setText(CommonsCore.getText(TaskTableProgressRenderer.class, "WARNINGS"));
				} else if (status == BackgroundTask.ERROR) {
					label.setText(CommonsCore.getText(TaskTableProgressRenderer.class, "ERRORS"));
				} else if (status == BackgroundTask.CANCELLED) {
					label.setText(CommonsCore.getText(TaskTableProgressRenderer.class, "CANCELLED"));
				} else if (status == BackgroundTask.TIMED_OUT) {
					label.setText(CommonsCore.getText(TaskTableProgressRenderer.class, "TIMEOUT"));
				} else if (status == BackgroundTask.INTERRUPTED) {
					label.setText(CommonsCore.getText(TaskTableProgressRenderer.class, "INTERRUPTED"));
				} else {
					label.setText(""); //$NON-NLS-1$
				}
				// Only the finished-state label sets a tooltip, so a progress bar cell keeps the
				// tooltip from the last label it painted.
				setToolTipText(label.getText());
				removeAll();
				add(BorderLayout.CENTER, label);
			}
		} else {
			// unknown column
			CommonsCore.logWithPrefix(Level.WARNING, "Unknown column with value " + value.toString()); //$NON-NLS-1$
		}

		return this;
	}

}
