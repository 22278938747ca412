package com.lf.commons.core;

import static com.lf.commons.dialog.Gui.await;
import static com.lf.commons.dialog.Gui.onEdt;
import static com.lf.commons.dialog.Gui.showing;
import static com.lf.commons.dialog.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.renderer.DisplayItem;

class CommonsMainTest
{
  @TempDir
  File dir;

  /**
   * invokeAndWait returns only after the frame is built and shown on the event thread, so the
   * caller gets a visible window.
   */
  static CommonsMain start(final File dir) throws Exception
  {
    final AtomicReference<CommonsMain> main = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      main.set(new CommonsMain(dir));
      main.get().getFrame().setVisible(true);
    });
    return main.get();
  }

  /**
   * This looks only at the items of the top-level menus, not inside submenus. getItem gives null
   * for a separator, hence the null check. It returns null when no item has the text.
   */
  static JMenuItem item(final CommonsMain main, final String text)
  {
    for (int m = 0; m < main.getFrame().getJMenuBar().getMenuCount(); m++)
    {
      final JMenu menu = main.getFrame().getJMenuBar().getMenu(m);
      for (int i = 0; i < menu.getItemCount(); i++)
        if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
          return menu.getItem(i);
    }
    return null;
  }

  /** Closes every window the tests opened, so none is found by the next test's waits. */
  static void closeAll() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      for (final Window window : Window.getWindows())
        window.dispose();
    });
  }

  /** The first component the match takes: the root or one below it. */
  static Component find(final Component root, final Predicate<Component> match)
  {
    // Depth first, the parent before its children, so the result is the first match in that order.
    if (match.test(root))
      return root;
    if (root instanceof Container)
      for (final Component child : ((Container) root).getComponents())
      {
        final Component found = find(child, match);
        if (found != null)
          return found;
      }
    return null;
  }

  /** The first component of the type, with the name unless that is null, at or below the root. */
  static <T> T named(final Component root, final String name, final Class<T> type)
  {
    return type.cast(find(root, c -> type.isInstance(c) && (name == null || name.equals(c.getName()))));
  }

  /**
   * Expands the tree down to the folder and selects it, as a user's clicks do, once the file
   * window's own filling of the tree at the start has ended (its root expanded), which would
   * otherwise rebuild the nodes under the walk. Each node is taken once the tree shows it: the
   * reading of an expanded folder adds its nodes first and tells the tree last, which clears a
   * selection made below that folder in between.
   */
  static void select(final JTree tree, final File folder) throws Exception
  {
    // The chain runs from the file system root down to the folder, since each parent is put in
    // front: for /a/b it holds /, /a and /a/b, in that order.
    final Vector<File> chain = new Vector<>();
    for (File step = folder; step != null; step = step.getParentFile())
      chain.insertElementAt(step, 0);
    // The walk starts only once the root has children and is expanded, that is, when the window's
    // first filling is over.
    DefaultMutableTreeNode node = await("the tree filled", () -> {
      final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
      return root != null && root.getChildCount() > 0 && tree.isExpanded(new TreePath(root.getPath())) ? root : null;
    });
    for (final File step : chain)
    {
      final DefaultMutableTreeNode parent = node;
      // A step that is already the current node, such as the root's own folder, is passed over, so
      // the walk goes on from that same node.
      if (step.equals(((DisplayItem) parent.getUserObject()).userObject))
        continue;
      SwingUtilities.invokeAndWait(() -> tree.expandPath(new TreePath(parent.getPath())));
      node = await("the tree showing the node of " + step, () -> {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
          final DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
          if (step.equals(((DisplayItem) child.getUserObject()).userObject))
          {
            // until the tree is told of the new nodes, the row there still shows the folder's placeholder
            final TreePath shown = new TreePath(child.getPath());
            return shown.equals(tree.getPathForRow(tree.getRowForPath(shown))) ? child : null;
          }
        }
        return null;
      });
    }
    final TreePath path = new TreePath(node.getPath());
    SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path));
  }

  /** Clicks the button with the name or text once it shows enabled in the window. */
  static void click(final Container window, final String nameOrText) throws Exception
  {
    final AbstractButton button = (AbstractButton) await("an enabled button " + nameOrText, () -> find(window,
      c -> c instanceof AbstractButton && c.isEnabled() && (nameOrText.equals(c.getName()) || nameOrText.equals(((AbstractButton) c).getText()))));
    // invokeLater, not invokeAndWait, so the test thread is not held if the click opens a window
    // that blocks the event thread until it closes.
    SwingUtilities.invokeLater(button::doClick);
  }

  @Test
  void startsTheMainWindowOpensADialogAndKeepsTheWorkspace() throws Exception
  {
    final CommonsMain main = start(dir);
    final DockingManager manager = main.getDockingManager();
    assertSame(main.getFrame(), onEdt(() -> SwingUtilities.getWindowAncestor(manager)));
    assertTrue(onEdt(() -> manager.getAllWindows().length) >= 4);
    assertTrue(main.getWorkspace().isFresh());

    // invokeLater, so the test goes on to wait for the dialog even if the click's handler does not
    // return while the dialog shows.
    SwingUtilities.invokeLater(() -> item(main, "Release notes").doClick());
    final JDialog shown = showing(JDialog.class);
    SwingUtilities.invokeAndWait(shown::dispose);

    SwingUtilities.invokeAndWait(main::save);
    assertTrue(new File(dir, "workspace.conf").isFile());
    SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());

    // The second start reads the same folder and so must find the workspace that the first one
    // saved.
    final CommonsMain again = start(dir);
    assertFalse(again.getWorkspace().isFresh());
    assertNotNull(again.getWorkspace().getConfiguration());
    assertFalse(again.getWorkspace().getConfiguration().isEmpty());
    SwingUtilities.invokeAndWait(() -> again.getFrame().dispose());
  }
}
