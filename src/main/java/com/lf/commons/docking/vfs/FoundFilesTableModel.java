/*
 * Table model that reads column names, column classes and cell data directly from the owning
 * VFSFindTab's arrays on every call. What it reports follows whatever those arrays currently hold.
 */
package com.lf.commons.docking.vfs;

import javax.swing.table.AbstractTableModel;

class FoundFilesTableModel extends AbstractTableModel 
{
	final VFSFindTab tab;


	FoundFilesTableModel(VFSFindTab tab)
  {
		super();
		this.tab = tab;
  }

	public int getColumnCount()
	{
		return(this.tab.filesColumns.length);
	}

	public String getColumnName(int col)
	{
		return(this.tab.filesColumns[col]);
	}

	public Class getColumnClass(int col)
	{
		return(this.tab.filesClasses[col]);
	}

	public int getRowCount()
	{
		return(this.tab.filesData.length);
	}

	public Object getValueAt(int row, int col)
	{
		return(this.tab.filesData[row][col]);
	}
}
