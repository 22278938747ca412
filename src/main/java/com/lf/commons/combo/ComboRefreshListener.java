/*
 * Resynchronizes two combo boxes: every add, remove or change event on the observed list data
 * calls ComboBoxUtils.copyItems with both boxes and the flag true.
 */
package com.lf.commons.combo;

import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Calls {@link ComboBoxUtils#copyItems} for the two combo boxes whenever the
 * observed list data changes
 */
class ComboRefreshListener implements ListDataListener {
    
    /**
     * Set once by the constructor; neither box is checked for null here.
     */
    final JComboBox firstBox;
    final JComboBox secondBox;
        
    ComboRefreshListener(JComboBox cb1, JComboBox cb2) {
	this.firstBox = cb1;
	this.secondBox = cb2;
    }

    /**
     * All three callbacks ignore the event's range and redo the full copy.
     */
    @Override
    public void intervalAdded(ListDataEvent e) {
	ComboBoxUtils.copyItems(firstBox, secondBox, true);
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
	ComboBoxUtils.copyItems(firstBox, secondBox, true);
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
	ComboBoxUtils.copyItems(firstBox, secondBox, true);
    }

}
