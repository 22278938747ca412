/*
 * Read-only model that reads column names, column classes and cell values straight from the tab's
 * arrays on every call. Replacing those arrays in the tab changes what the table shows.
 */
package com.lf.commons.docking.crypto;

import javax.swing.table.AbstractTableModel;

class FilesTableModel extends AbstractTableModel {

    final CryptoResultsTab tab;

    FilesTableModel(CryptoResultsTab tab) {
        super();
        this.tab = tab;
    }
    
    @Override
    public int getColumnCount() {
        return(tab.filesColumns.length);
    }
    
    @Override
    public String getColumnName(int col) {
        return(tab.filesColumns[col]);
    }
     
    @Override
    public Class getColumnClass(int col) {
        return(tab.filesClasses[col]);
    }


    @Override
    public int getRowCount() {
        return(tab.filesData.length);
    }

    
    @Override
    public Object getValueAt(int row, int col){
        // Row and column must lie within filesData, since no bounds are checked here.
        return(tab.filesData[row][col]);
    }
}
