package com.lf.commons.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs2.FileObject;

/**
 * Lets the user pick entries of an open connection's file system in a tree, loaded folder by folder
 * as it is expanded (VFSConnectionDialog's Browse button makes a connection from each one picked).
 */
public class VFSConnectionBrowserDialog extends BrowserDialog implements TreeWillExpandListener {
	private static final long serialVersionUID = 1L;

	protected final BrowseableFileSystem fileSystem;
	/**
	 * The hidden root; its children are the top entries set by setRoots.
	 */
	protected final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	protected final DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
	protected final JTree tree = new JTree(treeModel);
	protected VFSConnectionBrowserFilter filter = null;
	protected boolean showFiles = true;
	protected boolean saveAllowed = true;

	public VFSConnectionBrowserDialog(Frame owner, String title, BrowseableFileSystem fileSystem) {
		super(owner, title);
		this.fileSystem = fileSystem;
		tree.setName("treeEntries");
		// With the root hidden, root handles still let each top entry be expanded.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// Folder contents are read lazily in treeWillExpand, not here.
		tree.addTreeWillExpandListener(this);
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(380, 320));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		// Single selection by default; getSelectedItem reads only the first selected path.
		setMultipleSelection(false);
	}

	/**
	 * Whether the dialog may be used to save (name a new entry); this dialog only chooses.
	 */
	public void allowSave(boolean allowed) {
		saveAllowed = allowed;
	}

	/**
	 * Sets the top entries: a FileObject array (as VFSConnection.getRoots() gives), else the file
	 * system's root.
	 */
	public void setRoots(Object roots) {
		// Replaces earlier roots. A non-array or empty array falls back to the file system's root;
		// if that throws, the tree stays empty.
		rootNode.removeAllChildren();
		List<BrowserItem> items = new ArrayList<>();
		if (roots instanceof FileObject[]) {
			for (FileObject root : (FileObject[]) roots)
				items.add(new BrowserItem(root));
		}
		if (items.isEmpty()) {
			try {
				items.add(fileSystem.getRoot());
			} catch (Exception ex) {
				// nothing to show
			}
		}
		for (BrowserItem item : items)
			rootNode.add(createNode(item));
		treeModel.reload();
	}

	public void setMultipleSelection(boolean multiple) {
		tree.getSelectionModel().setSelectionMode(multiple ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
				: TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Sets the filter of the shown entries; with <code>showFiles</code> false only folders are shown.
	 */
	public void setFileFilter(VFSConnectionBrowserFilter filter, boolean showFiles) {
		this.filter = filter;
		this.showFiles = showFiles;
	}

	protected DefaultMutableTreeNode createNode(BrowserItem item) {
		// Only folders may have children; the "..." placeholder makes a folder expandable before
		// its content is read.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(item, item.isFolder());
		if (item.isFolder())
			node.add(new DefaultMutableTreeNode("..."));
		return node;
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
		// Placeholder nodes hold a String, not a BrowserItem, and are left alone.
		if (!(node.getUserObject() instanceof BrowserItem))
			return;
		// Children are read again on every expansion, so a re-expanded folder shows current
		// content and the placeholder is dropped.
		node.removeAllChildren();
		for (BrowserItem child : fileSystem.getChildren((BrowserItem) node.getUserObject())) {
			// The filter applies to folders too; with showFiles false, files are left out whatever
			// the filter says.
			if ((filter == null || filter.accept(child)) && (showFiles || child.isFolder()))
				node.add(createNode(child));
		}
		// Without this the tree would keep showing the old children.
		treeModel.nodeStructureChanged(node);
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event) {
	}

	public BrowserItem getSelectedItem() {
		TreePath path = tree.getSelectionPath();
		return path == null ? null : (BrowserItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	public Object[] getSelectedItems() {
		TreePath[] paths = tree.getSelectionPaths();
		// Nothing selected gives an empty array, not null.
		if (paths == null)
			return new Object[0];
		List<Object> items = new ArrayList<>();
		for (TreePath path : paths) {
			Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			if (object instanceof BrowserItem)
				items.add(object);
		}
		return items.toArray();
	}
}
