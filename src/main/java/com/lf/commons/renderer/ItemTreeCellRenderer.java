/*
 * Tree renderer that shows the DisplayItem held as a node's user object, using its text, icon and
 * tool tip; other user objects keep the default tree rendering.
 */
package com.lf.commons.renderer;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree renderer for mixed entries.
 */
public class ItemTreeCellRenderer extends DefaultTreeCellRenderer {
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// Every node must be a DefaultMutableTreeNode; any other node type makes this cast throw
		// ClassCastException.
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		final Object userObject = node.getUserObject();
		if(userObject instanceof DisplayItem) {
			final DisplayItem entry = (DisplayItem) userObject;
			super.setText(entry.text);
			// Replaces the default leaf and folder icon, so the expanded and leaf state no longer
			// change the icon.
			super.setIcon(entry.icon);
			super.setDisabledIcon(entry.icon);
			super.setToolTipText(entry.tooltip);
		}
		return this;
	}
}
