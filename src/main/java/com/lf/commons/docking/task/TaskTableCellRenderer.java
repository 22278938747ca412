package com.lf.commons.docking.task;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.DateUtils;

import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A renderer for Background Tasks Docking Window which also shows other output, such as
 * warning icons.
 * <p>
 * Use this class in combination with a {@link TaskWindow}.
 */
public class TaskTableCellRenderer extends DefaultTableCellRenderer {

	/** The icon to display when the task is currently running. */
	public static final URL ICON_RUNNING = TaskTableCellRenderer.class.getResource("/com/lf/commons/resource/gear_16.png");

	/** The parent is used to request table information. */
	private TaskWindow parent = null;

	/**
	 * The constructor that can only be used at design time, because a reference to the
	 * parent is required in every cell.
	 * 
	 * @throws InstantiationException
	 *             When this constructor is used outside design time.
	 */
	public TaskTableCellRenderer() throws InstantiationException {
		super();
		// Every cell reads task data through the parent, so a renderer without one would fail on
		// the first paint; outside design time this constructor refuses to build one.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * The constructor that sets the reference to the parent panel.
	 * 
	 * @param parent
	 *            The panel that contains the table of information.
	 */
	public TaskTableCellRenderer(final TaskWindow parent) {
		super();

		this.parent = parent;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The task object is read from column 0 of the parent's data for the same row. The view
		// row is used directly as the data index, so this assumes the table is not sorted or
		// filtered.
		final BackgroundTask backgroundTask = (BackgroundTask) parent.tasksData[row][0];
		final boolean isRunning = parent.getDockingManager().getBackgroundTaskManager().isTaskInstanceAlive(backgroundTask);

		if (column == 0) {
			setText(backgroundTask.getTitle());
			setToolTipText(getText());
			setHorizontalAlignment(LEFT);

			final Icon customIcon = backgroundTask.getIcon();
			// A task without its own icon falls back to the shared running gear icon.
			if (customIcon != null)
				setIcon(customIcon);
			else
				setIcon((ImageIcon) IconCache.getInstance().request(ICON_RUNNING.toString()));

		} else if (column == 1) {
			// This column shows the cell value as given; a null value would throw here.
			setText(value.toString());
			setToolTipText(getText());
			setIcon(null);
			setHorizontalAlignment(RIGHT);

		} else if (column == 2) {
			final Date startTime = backgroundTask.getStartTime();
			Date endTime = backgroundTask.getEndTime();
			// A task with no end time is still running, so its duration is measured up to now and
			// grows on each repaint.
			if (endTime == null) {
				endTime = new Date();
			}
			final String duration = DateUtils.formatElapsed(startTime, endTime, DateUtils.FORMAT_HOURS_MINUTES_SECONDS);
			// A null from the formatter is shown as an empty text instead.
			setText(duration != null ? duration : "");
			setToolTipText(getText());
			setIcon(null);
			setHorizontalAlignment(CENTER);

		} else if (column == 4) {
			// An ETA is shown only for a running task that does not show its own dialog; in every
			// other case the cell is cleared.
			if (isRunning && !backgroundTask.isShowDialog())
				setText(parent.getETA(backgroundTask, row));
			else
				setText(null);
			setToolTipText(getText());
			setIcon(null);
			setHorizontalAlignment(CENTER);

		} else if (column == 5) {
			final String lastOutput = backgroundTask.getLastOutput();
			if (lastOutput != null) {
				setText(lastOutput);
				// A status icon is shown only after the task has finished; while it runs, only the
				// text appears.
				if (!isRunning) {
					// show the status of the result (icon)
					final int status = backgroundTask.getStatus();
					ImageIcon icon = null;
					// Status 3 shows info, 4 a warning, 5 an error, and every other value the OK
					// icon.
					if (status == BackgroundTask.PAUSED)
						icon = (ImageIcon) IconCache.getInstance().request(TaskDialog.ICON_INFO.toString());
					else if (status == BackgroundTask.FAILED)
						icon = (ImageIcon) IconCache.getInstance().request(TaskDialog.ICON_WARNING.toString());
					else if (status == BackgroundTask.ERROR)
						icon = (ImageIcon) IconCache.getInstance().request(TaskDialog.ICON_ERROR.toString());
					else
						icon = (ImageIcon) IconCache.getInstance().request(TaskDialog.ICON_OK.toString());
					setIcon(icon);
				} else {
					setIcon(null);
				}
			} else {
				setText("");
				setIcon(null);
			}
			setToolTipText(getText());
			setHorizontalAlignment(LEFT);
		} else {
			// Column 3 is handled by the progress renderer, so it arrives here only if that
			// renderer is not assigned. The text and icon from the previous cell are then left as
			// they were.
			CommonsCore.logWithPrefix(Level.WARNING, "Unknown column with value " + value.toString()); //$NON-NLS-1$
		}

		return this;
	}

}
