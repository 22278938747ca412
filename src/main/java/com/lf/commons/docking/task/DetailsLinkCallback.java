package com.lf.commons.docking.task;

import com.lf.commons.renderer.LocationEntry;
import com.lf.commons.renderer.NodeCallback;
import com.lf.commons.tasks.BackgroundTask;

/**
 * Callback of the "details" links in the task table: shows all output messages of the task the
 * link belongs to.
 */
class DetailsLinkCallback implements NodeCallback {

    final TaskWindow window;

    DetailsLinkCallback(TaskWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void run(LocationEntry entry) {
        // The link entry's user object must be a BackgroundTask; any other object throws
        // ClassCastException.
        window.showAllMessages((BackgroundTask) entry.getUserObject());
    }
}
