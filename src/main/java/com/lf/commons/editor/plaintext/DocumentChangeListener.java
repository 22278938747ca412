/*
 * Sets the owning editor's modified flag and recomputes its buttons whenever text is inserted or
 * removed; attribute-only changes are ignored. The editor detaches it while loading.
 */
package com.lf.commons.editor.plaintext;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

    final PlainTextEditor owner;

    DocumentChangeListener(PlainTextEditor owner) {
        this.owner = owner;
    }

    public void changedUpdate(DocumentEvent e) {}

    public void insertUpdate(DocumentEvent e) {
        owner.modified = true;
        owner.updateButtons();
    }

    public void removeUpdate(DocumentEvent e) {
        owner.modified = true;
        owner.updateButtons();
    }

}
