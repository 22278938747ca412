/*
 * Default table model over the given rows and column names, in which columns 4 to 7 are editable
 * and columns 0 to 3 are not.
 */
package com.lf.commons.docking.crypto;

import javax.swing.table.DefaultTableModel;

class PlaceholderTableModel extends DefaultTableModel {
     
       
     boolean[] columnEditable = new boolean[] {false, false, false, false, true, true, true, true};

     final CryptoResultsTab tab;
     
    
    PlaceholderTableModel(CryptoResultsTab tab, Object[][] filesData, Object[] filesColumns) {
        super(filesData, filesColumns);
        this.tab = tab;
    }
    
    
    @Override
    public boolean isCellEditable(int row, int column) {
        // A column index above 7 throws ArrayIndexOutOfBoundsException.
        return(columnEditable[column]);
    }
    
    
 }
