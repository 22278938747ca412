package com.lf.commons.docking;

import java.awt.Dimension;

import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.dialog.custom.LogHistoryCustom;
import com.lf.commons.filesystem.CollapsibleListener;
import com.lf.commons.filesystem.CollapsiblePanel;

/**
 * Resizes a task dialog when its log panel is collapsed or expanded: collapsed, the dialog gets
 * its size without the log plus the log header; expanded, 145 pixels more for the log text.
 */
class TaskDialogResizeListener implements CollapsibleListener {

	final DockingManager manager;
	final TaskDialog taskDialog;
	final Dimension sizeDeco;
	final LogHistoryCustom logHistory;

	TaskDialogResizeListener(DockingManager manager, TaskDialog taskDialog, Dimension sizeDeco, LogHistoryCustom logHistory) {
		super();
		this.manager = manager;
		this.taskDialog = taskDialog;
		this.sizeDeco = sizeDeco;
		this.logHistory = logHistory;
	}

	@Override
	public void panelExpanded(CollapsiblePanel collapsible) {
		resize(collapsible, 145);
	}

	@Override
	public void panelCollapsed(CollapsiblePanel collapsible) {
		resize(collapsible, 0);
	}

	@Override
	public void panelClosed(CollapsiblePanel collapsible) {
		// Closed means no header either, so the height goes back to sizeDeco.height.
		taskDialog.setSize(taskDialog.getWidth(), sizeDeco.height);
		taskDialog.validate();
	}

	private void resize(CollapsiblePanel collapsible, int logHeight) {
		int header = collapsible.getHeader().getPreferredSize().height;
		// Example: sizeDeco.height 200 and header 25 give 370 when expanded and 225 when
		// collapsed. The width is kept.
		taskDialog.setSize(taskDialog.getWidth(), sizeDeco.height + header + logHeight);
		// validate lays the dialog out again at the new size.
		taskDialog.validate();
	}
}
