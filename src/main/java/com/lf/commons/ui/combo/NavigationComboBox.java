package com.lf.commons.ui.combo;

import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.renderer.ItemListCellRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Combo box of local folders for {@link com.lf.commons.filesystem.FileSystemPanel}: the file system
 * roots and the user's home, and the chain of folders down to the selected one. Its items are
 * {@link DisplayItem}s holding the {@link File}; the roots are read in the background, see
 * {@link #isLoaded()}.
 */
public class NavigationComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	private volatile boolean loaded = false;
	private List<File> roots = new ArrayList<>();

	public NavigationComboBox() {
		setRenderer(new ItemListCellRenderer());
		// The root list is built locally and assigned to roots in one step, so rebuild never
		// iterates a half-filled list.
		new Thread(() -> {
			List<File> found = new ArrayList<>();
			File[] listRoots = File.listRoots();
			if (listRoots != null)
				for (File root : listRoots)
					found.add(root);
			File home = new File(System.getProperty("user.home"));
			if (home.isDirectory())
				found.add(home);
			roots = found;
			SwingUtilities.invokeLater(() -> {
				// Only fills an empty combo; a folder selected meanwhile keeps its items. The home
				// folder is preselected when it exists.
				if (getItemCount() == 0)
					rebuild(home.isDirectory() ? home : null);
				loaded = true;
			});
		}, "[commons] Navigation Combo Loader").start();
	}

	/**
	 * Whether the roots have been read.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * The folder of the selected item, <code>null</code> without one.
	 */
	public File getSelectedFolder() {
		Object item = getSelectedItem();
		return item instanceof DisplayItem ? (File) ((DisplayItem) item).userObject : null;
	}

	/**
	 * Shows the roots and the folders down to the given one and selects it (which fires the item
	 * listeners). The second argument is not used.
	 */
	public void setSelectedFolder(File folder, Object unused) {
		if (folder == null)
			return;
		Runnable runnable = () -> rebuild(folder.getAbsoluteFile());
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Selects the folder, then runs the task (if any) on the event thread.
	 */
	public void navigateTo(File folder, Runnable runnable) {
		setSelectedFolder(folder, null);
		if (runnable != null)
			SwingUtilities.invokeLater(runnable);
	}

	private void rebuild(File selected) {
		List<File> chain = new ArrayList<>();
		// The chain runs from the topmost ancestor down, e.g. /a/b gives [/, /a, /a/b].
		for (File file = selected; file != null; file = file.getParentFile())
			chain.add(0, file);
		List<File> items = new ArrayList<>();
		for (File root : roots) {
			items.add(root);
			// The chain goes right under the root it starts with; a chain under no listed root is
			// appended after all roots.
			if (!chain.isEmpty() && chain.get(0).equals(root)) {
				for (File file : chain.subList(1, chain.size()))
					items.add(file);
				chain.clear();
			}
		}
		items.addAll(chain);
		// Item listeners are detached while the items are replaced, so removing and adding items
		// fires no selection events at them.
		Object[] listeners = getItemListeners();
		for (Object listener : listeners)
			removeItemListener((java.awt.event.ItemListener) listener);
		removeAllItems();
		int index = -1;
		for (File file : items) {
			addItem(DisplayItem.fromFile(file));
			if (file.equals(selected))
				index = getItemCount() - 1;
		}
		// Clearing the selection first makes the final setSelectedIndex a change, so the listeners
		// are told even when the same folder is selected again.
		setSelectedIndex(-1);
		for (Object listener : listeners)
			addItemListener((java.awt.event.ItemListener) listener);
		if (index >= 0)
			setSelectedIndex(index);
	}
}
