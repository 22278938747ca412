package com.lf.commons.info;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Panel showing the entries of a JAR file as a tree, with an action to extract the JAR into a
 * directory and a status line. Texts come from the bundle <code>com.lf.commons.info.JarInfo</code>.
 */
public class JarInfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Name of the bundle holding the panel's texts (keys <code>JarInfo.*</code>). */
	public static final String BUNDLE_NAME = "com.lf.commons.info.JarInfo";

	/** Settings of a panel, e.g. <code>JAVAINFO_ENTRIES_EXPAND_TREE=true</code> to show the tree expanded. */
	public static class Context {
		public final Properties properties = new Properties();
	}

	final Context context = new Context();
	final JTree entryTree = new JTree(new DefaultMutableTreeNode());
	private final JLabel statusBar = new JLabel(" ");

	/**
	 * Creates the panel for the JAR file and starts showing its entries.
	 */
	public JarInfoPanel(File jar) {
		super(new BorderLayout());
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
		entryTree.setRootVisible(true);
		JButton extract = new JButton(new JarExtractAction(this, jar.getAbsolutePath(), bundle));
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel(jar.getName()), BorderLayout.CENTER);
		top.add(extract, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(entryTree), BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		Vector entries = new Vector(0);
		// The entries are read on the constructing thread; if reading fails part way, the names
		// read so far are still shown.
		try (JarFile jarFile = new JarFile(jar)) {
			for (Enumeration<JarEntry> e = jarFile.entries(); e.hasMoreElements();)
				entries.addElement(e.nextElement().getName());
		} catch (Exception ex) {
			showStatus(statusBar, bundle.getString("JarInfo.read.error"), Boolean.FALSE, 10000);
		}
		((DefaultMutableTreeNode) entryTree.getModel().getRoot()).setUserObject(jar.getName());
		// The names are handed to the tree only after the constructor has returned, on the event
		// thread.
		SwingUtilities.invokeLater(new ExpandTreeTask(this, entries));
	}

	/**
	 * Shows the entry names (paths with '/') in the tree, one node per path element; expands all
	 * rows when expand is true.
	 */
	static void showEntries(JarInfoPanel panel, JTree tree, Vector entries, boolean expand) {
		// Nodes are changed directly without model events, so the model is reloaded once all
		// entries have been added.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		root.removeAllChildren();
		for (Object entry : entries) {
			DefaultMutableTreeNode node = root;
			for (String part : ((String) entry).split("/")) {
				// Empty parts come from a leading or trailing '/' (e.g. "META-INF/"); skipping
				// them avoids nameless nodes.
				if (part.isEmpty())
					continue;
				DefaultMutableTreeNode child = null;
				// Entries that share a folder reuse its node. The search is linear over the
				// siblings.
				for (int i = 0; i < node.getChildCount() && child == null; i++)
					if (part.equals(((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()))
						child = (DefaultMutableTreeNode) node.getChildAt(i);
				if (child == null) {
					child = new DefaultMutableTreeNode(part);
					node.add(child);
				}
				node = child;
			}
		}
		((DefaultTreeModel) tree.getModel()).reload();
		// getRowCount grows as rows open, so the loop also reaches and opens the nested rows.
		if (expand)
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
	}

	/** The location that centers a window of the size on the component (on the screen without a component). */
	static Point getCenteredLocation(Component component, int width, int height) {
		if (component != null && component.isShowing()) {
			Point p = component.getLocationOnScreen();
			// For example, a component at (100, 100) of size 400x300 and a 200x100 window give
			// (200, 200). A window larger than the component gets a smaller x or y.
			return new Point(p.x + (component.getWidth() - width) / 2, p.y + (component.getHeight() - height) / 2);
		}
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		return new Point((screen.width - width) / 2, (screen.height - height) / 2);
	}

	static JLabel getStatusBar(JarInfoPanel panel) {
		return panel.statusBar;
	}

	/**
	 * Shows the text in the status line, green for success (TRUE), red for failure (FALSE), plain
	 * otherwise, and clears it after the given milliseconds.
	 */
	static void showStatus(final JLabel bar, final String text, Boolean success, int millis) {
		bar.setText(text);
		// A null success flag restores the look-and-feel label colour.
		bar.setForeground(success == null ? UIManager.getColor("Label.foreground") : success.booleanValue() ? new Color(0, 128, 0) : Color.RED);
		Timer timer = new Timer(millis, e -> {
			// The line is cleared only if no newer text has replaced this one. It is cleared to "
			// " rather than "", so the label keeps its height.
			if (text.equals(bar.getText()))
				bar.setText(" ");
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Extracts all entries of the JAR into the directory.
	 *
	 * @return true when every entry was extracted
	 */
	boolean extractJar(File jar, File directory, ResourceBundle bundle) {
		try (JarFile jarFile = new JarFile(jar)) {
			byte[] buffer = new byte[8192];
			for (Enumeration<JarEntry> e = jarFile.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				File target = new File(directory, entry.getName());
				// The separator is added so that "/out/dir2" does not pass as inside "/out/dir".
				// Extraction stops at the first entry outside the directory; the files already
				// written stay.
				if (!(target.getCanonicalPath() + File.separator).startsWith(directory.getCanonicalPath() + File.separator))
					return false;
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// The target is inside the directory, so its parent is never null. A JAR need not
				// list directory entries before their files.
				target.getParentFile().mkdirs();
				try (InputStream in = jarFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					// read returns -1 at the end of the entry; the loop then stops.
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
				}
			}
			return true;
		} catch (Exception ex) {
			// Any failure returns false and leaves the files written so far in place.
			return false;
		}
	}
}
