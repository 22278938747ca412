/*
 * Renders each node of the options tree with the text of the OptionsUnit stored as its user
 * object, drawn non-opaque; nodes whose user object is null keep the default rendering.
 */
package com.lf.commons.dialog;

import com.lf.commons.dialog.options.OptionsUnit;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class OptionsDialog$UnitTreeCellRenderer extends DefaultTreeCellRenderer 
{
	final OptionsDialog dialog;

	protected OptionsDialog$UnitTreeCellRenderer(OptionsDialog dialog)
	{
		this.dialog=dialog;
	}
	
	@Override
	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean selected,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus)
	{
		
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		// Every node must be a DefaultMutableTreeNode holding an OptionsUnit or null; anything
		// else throws ClassCastException.
		OptionsUnit unit = (OptionsUnit)((DefaultMutableTreeNode)value).getUserObject();
		if(unit!=null)
		{

			setOpaque(false);
			setText(unit.getText());

		}


		return this;
		
	}

}
