/*
 * Table model that serves SchemaConfigPanel's own columnNames, columnClasses and rows arrays
 * directly, so replacing owner.rows changes what it reports.
 */
package com.lf.commons.filesystem;

import javax.swing.table.AbstractTableModel;

class SchemaTableModel extends AbstractTableModel {

		final SchemaConfigPanel owner;
		
		SchemaTableModel(SchemaConfigPanel owner) {
			super();
			this.owner = owner;
		}
		
		@Override
		public int getColumnCount() {
			return owner.columnNames.length;
		}
		@Override
		public String getColumnName(int col) {
			return owner.columnNames[col];
		}
		@Override
		public Class getColumnClass(int col) {
			return owner.columnClasses[col];
		}
		@Override
		public int getRowCount() {
			return owner.rows.length;
		}
		@Override
		public Object getValueAt(int row, int col) {
			return owner.rows[row][col];
		}
		
		@Override
		public void setValueAt(Object obj, int row, int col) {
			
			//never allow setting a cell to a blank string
			String val = ((String)obj).trim();
			if(val.isEmpty()) return;
			
			// Blank or whitespace-only input is ignored; otherwise the original, untrimmed object
			// is stored. JTable edits only column 1 here, so the names in column 0 stay fixed.
			owner.rows[row][col] = obj;
			fireTableCellUpdated(row,col);
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			return ((col == 1) ? true : false);
		}
		

	}
