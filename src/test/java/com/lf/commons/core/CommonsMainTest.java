package com.lf.commons.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.commons.docking.DockingManager;

class CommonsMainTest
{
  @TempDir
  File dir;

  static CommonsMain start(final File dir) throws Exception
  {
    final AtomicReference<CommonsMain> main = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      main.set(new CommonsMain(dir));
      main.get().getFrame().setVisible(true);
    });
    return main.get();
  }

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

  /** Waits up to ten seconds for a showing window of the given type, for tests of the start's menus. */
  static <T extends Window> T showing(final Class<T> type) throws InterruptedException
  {
    for (int i = 0; i < 100; i++)
    {
      final Optional<Window> found = Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).findFirst();
      if (found.isPresent())
        return type.cast(found.get());
      Thread.sleep(100);
    }
    return null;
  }

  @Test
  void startsTheMainWindowOpensADialogAndKeepsTheWorkspace() throws Exception
  {
    final CommonsMain main = start(dir);
    final DockingManager manager = main.getDockingManager();
    assertSame(main.getFrame(), SwingUtilities.getWindowAncestor(manager));
    assertTrue(manager.getAllWindows().length >= 4);
    assertTrue(main.getWorkspace().isFresh());

    SwingUtilities.invokeLater(() -> item(main, "Release notes").doClick());
    final JDialog shown = showing(JDialog.class);
    assertNotNull(shown);
    SwingUtilities.invokeAndWait(shown::dispose);

    SwingUtilities.invokeAndWait(main::save);
    assertTrue(new File(dir, "workspace.conf").isFile());
    SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());

    final CommonsMain again = start(dir);
    assertFalse(again.getWorkspace().isFresh());
    assertNotNull(again.getWorkspace().getConfiguration());
    assertFalse(again.getWorkspace().getConfiguration().isEmpty());
    SwingUtilities.invokeAndWait(() -> again.getFrame().dispose());
  }
}
