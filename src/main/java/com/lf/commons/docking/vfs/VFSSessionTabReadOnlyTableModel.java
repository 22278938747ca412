/*
 * DefaultTableModel over the given rows and column names. Editability is looked up per column in
 * columnEditable, whose five entries are all false, so columns 0 to 4 cannot be edited.
 */
package com.lf.commons.docking.vfs;

import javax.swing.table.DefaultTableModel;

class VFSSessionTabReadOnlyTableModel extends DefaultTableModel {
    final  VFSSessionTab  tab;

    VFSSessionTabReadOnlyTableModel( VFSSessionTab  vfsSessionTab, Object data[][], Object columnNames[]) {
        super(data, columnNames);
        tab = vfsSessionTab;
    }

    public boolean isCellEditable(int i, int j) {
        return columnEditable[j];
    }

    boolean columnEditable[] = {
            false, false, false, false, false
    };
}
