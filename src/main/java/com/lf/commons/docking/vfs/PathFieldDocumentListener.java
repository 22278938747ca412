/*
 * Rechecks the path field through the controller's checkPath after each insertion or removal in
 * its document. The check runs on a new worker thread, and only for edits made on the event
 * dispatch thread. Attribute changes are ignored.
 */
package com.lf.commons.docking.vfs;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PathFieldDocumentListener implements DocumentListener {
    final  VFSSessionTab  tab;

    PathFieldDocumentListener( VFSSessionTab  vfsSessionTab) {
        tab = vfsSessionTab;
    }

    public void changedUpdate(DocumentEvent documentevent) {
    }

    public void insertUpdate(DocumentEvent documentevent) {
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(
                    () -> tab.controller.checkPath(),
                    "[commons] VFS Session Tab").start();
        }
    }

    public void removeUpdate(DocumentEvent documentevent) {
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(
                    () -> tab.controller.checkPath(),
                    "[commons] VFS Session Tab").start();
        }
    }
}
