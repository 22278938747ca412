/*
 * After every insertion or removal in the search field, the controller rechecks the pattern with
 * checkPattern(false), and then the tab's buttons are updated, in that order. Attribute changes do
 * nothing.
 */
package com.lf.commons.docking.vfs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchFieldDocumentListener implements DocumentListener {
    final  VFSSessionTab  tab;

    SearchFieldDocumentListener( VFSSessionTab  vfsSessionTab) {
        tab = vfsSessionTab;
    }

    public void changedUpdate(DocumentEvent documentevent) {
    }

    public void insertUpdate(DocumentEvent documentevent) {
        tab.controller.checkPattern(false);
        tab.updateButtons();
    }

    public void removeUpdate(DocumentEvent documentevent) {
        tab.controller.checkPattern(false);
        tab.updateButtons();
    }
}
