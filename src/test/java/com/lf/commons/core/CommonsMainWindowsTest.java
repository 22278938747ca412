/*
 * Starts the program on a temporary settings folder and drives its screen capture, find in files,
 * output window, download, window layout and look-and-feel settings through menus and dialogs.
 * Actions that open dialogs are queued with invokeLater so the test thread can wait for them with
 * showing; state is read on the event thread through onEdt. The layout test changes the global
 * look-and-feel, so metal is run before the second start and again in a finally block. Each test
 * disposes its main frame, and closeAll runs after every test.
 */
package com.lf.commons.core;

import static com.lf.commons.dialog.Gui.await;
import static com.lf.commons.core.CommonsMainTest.click;
import static com.lf.commons.core.CommonsMainTest.closeAll;
import static com.lf.commons.core.CommonsMainTest.item;
import static com.lf.commons.core.CommonsMainTest.named;
import static com.lf.commons.dialog.Gui.onEdt;
import static com.lf.commons.core.CommonsMainTest.select;
import static com.lf.commons.dialog.Gui.showing;
import static com.lf.commons.core.CommonsMainTest.start;
import static com.lf.commons.dialog.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.commons.dialog.CaptureFrame;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.DownloadDialog;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.search.FileSearchOptionsPanel;
import com.lf.commons.docking.search.MultiViewSearchOptionsWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.sun.net.httpserver.HttpServer;

/** The start's screen capture, find, output, download, layout and look-and-feel jobs. */
class CommonsMainWindowsTest
{
  /**
   * The settings folder passed to start; the log, workspace.conf and saved layout go there.
   */
  @TempDir
  File dir;

  @AfterEach
  void closeWindows() throws Exception
  {
    closeAll();
  }

  /**
   * Puts back Metal; the checked exception is wrapped so the method can serve as a Runnable, as in
   * invokeAndWait(CommonsMainWindowsTest::metal).
   */
  static void metal()
  {
    try
    {
      UIManager.setLookAndFeel(new MetalLookAndFeel());
    }
    catch (final Exception ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  @Test
  void screenCaptureClosesByItsCloseBox() throws Exception
  {
    final CommonsMain main = start(dir);
    SwingUtilities.invokeLater(() -> item(main, "Screen capture").doClick());
    final CaptureFrame capture = showing(CaptureFrame.class);
    // Sends the event a close box sends, instead of hiding the frame directly.
    SwingUtilities.invokeAndWait(() -> capture.dispatchEvent(new WindowEvent(capture, WindowEvent.WINDOW_CLOSING)));
    await("the capture closed", () -> !capture.isShowing());
    SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
  }

  @Test
  void findInFilesListsTheHitsInTheFindWindow() throws Exception
  {
    // Only two names contain needle, one of them in a subfolder, so two hits show the search goes
    // into subfolders and skips other.txt; the contents do not hold the word.
    final File files = new File(dir, "files");
    new File(files, "sub").mkdirs();
    Files.writeString(new File(files, "needle-a.txt").toPath(), "a");
    Files.writeString(new File(files, "sub/needle-b.txt").toPath(), "b");
    Files.writeString(new File(files, "other.txt").toPath(), "c");
    final CommonsMain main = start(dir);
    // The file window is shown and the folder selected first, so Find is routed to it.
    SwingUtilities.invokeAndWait(() -> main.dockingManager.showWindow(main.fileSystemWindow));
    select(onEdt(() -> named(main.fileSystemWindow, null, JTree.class)), files);
    // Edit > Find, routed to the active file window, opens its search
    final JMenuItem findItem = item(main, "Find");
    // Find is enabled only after that routing, so it is awaited before the click.
    await("Edit > Find enabled", findItem::isEnabled);
    SwingUtilities.invokeAndWait(findItem::doClick);
    SwingUtilities.invokeAndWait(() -> named(main.fileSystemWindow, "searchField", HistoryComboBox.class).setText("needle"));
    // the Search window's own button, which the file window enables along with the Find action
    final JButton options = onEdt(() -> named((Component) Arrays.stream(main.dockingManager.getAllWindows())
      .filter(MultiViewSearchOptionsWindow.class::isInstance).findFirst().get(), null, FileSearchOptionsPanel.class).getSearchButton());
    await("the Search window's Search enabled", options::isEnabled);
    // Queued, since the search shows a progress dialog.
    SwingUtilities.invokeLater(options::doClick);
    final TaskDialog progress = showing(TaskDialog.class);
    // Done when the Find window has one tab whose table lists both hits.
    await("the two hits in the Find window", () -> {
      final TabbedWindowTab[] tabs = main.findWindow.getAllTabs();
      return tabs.length == 1 && tabs[0] != null && named(tabs[0].getComponent(), null, JTable.class).getRowCount() == 2;
    });
    SwingUtilities.invokeAndWait(progress::dispose);
    SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
  }

  @Test
  void theFileWindowKeepsTheSearchFieldsChoiceInItsStoredSettings() throws Exception
  {
    final CommonsMain main = start(dir);
    final HistoryComboBox search = onEdt(() -> named(main.fileSystemWindow, "searchField", HistoryComboBox.class));
    // Named in full because the program also has a config2 package.
    final com.lf.commons.config.Configuration stored = new com.lf.commons.config.Configuration();
    // The choice is stored while index 1 is selected, changed to 0, then the stored settings are
    // applied again, which must bring back 1.
    SwingUtilities.invokeAndWait(() -> {
      search.setItems(new String[] { "first", "second" });
      search.getComboBox().setSelectedIndex(1);
      main.fileSystemWindow.storeUnit("files", stored);
      search.getComboBox().setSelectedIndex(0);
      main.fileSystemWindow.configureUnit("files", stored);
    });
    assertEquals(1, (int) onEdt(() -> search.getComboBox().getSelectedIndex()), "the stored choice of the search field");
    SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
  }

  @Test
  void theLogGoesToAFileInTheSettingsFolderThatTheOutputWindowShows() throws Exception
  {
    final CommonsMain main = start(dir);
    // Read at once after logging: the line must already be in commons.log within the settings
    // folder.
    CommonsCore.getInstance().getLogger().warning("a line for the output window");
    final File log = new File(dir, "commons.log");
    assertTrue(Files.readString(log.toPath()).contains("a line for the output window"));
    // The output window's first tab is refreshed after the window is shown, and its text area must
    // then hold the same line.
    final TabbedWindowTab tab = onEdt(() -> main.outputWindow.getAllTabs()[0]);
    SwingUtilities.invokeAndWait(() -> {
      main.dockingManager.showWindow(main.outputWindow);
      tab.refresh();
    });
    assertTrue(onEdt(() -> named(tab.getComponent(), null, JTextArea.class).getText()).contains("a line for the output window"));
    SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
  }

  @Test
  void downloadSavesTheChosenFilesOfThoseFound() throws Exception
  {
    // Only one.txt and two.txt get contexts; HttpServer answers 404 for missing.txt.
    final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    for (final String name : new String[] {"one.txt", "two.txt"})
      server.createContext("/" + name, exchange -> {
        final byte[] body = ("content of " + name).getBytes(StandardCharsets.UTF_8);
        // HEAD gets length -1, so no body; other requests get the real length and the body.
        exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
        exchange.getResponseBody().write("HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : body);
        exchange.close();
      });
    server.start();
    try
    {
      final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      final File target = new File(dir, "downloads");
      target.mkdirs();
      final CommonsMain main = start(dir);
      SwingUtilities.invokeLater(() -> item(main, "Download").doClick());
      final InputDialog input = showing(InputDialog.class);
      SwingUtilities.invokeAndWait(() -> {
        // Three URLs in one field, separated by spaces.
        named(input, null, JTextField.class).setText(base + "one.txt " + base + "missing.txt " + base + "two.txt");
        input.getButtonOK().doClick();
      });
      final DownloadDialog dialog = showing(DownloadDialog.class);
      // Only the two files that answered count; OK is pressed once the list holds two.
      await("the two files found", () -> dialog.getItemCount() == 2 && dialog.getButtonOK().isEnabled());
      SwingUtilities.invokeAndWait(dialog.getButtonOK()::doClick);
      final FileSystemDialog folder = showing(FileSystemDialog.class);
      SwingUtilities.invokeAndWait(() -> named(folder, "textFieldPath", JTextField.class).setText(target.getPath()));
      click(folder, "buttonApprove_I18N");
      // The loop expects one task dialog per file and closes each before checking that file's
      // contents.
      for (final String name : new String[] {"one.txt", "two.txt"})
      {
        waitFor(name + " downloaded", () -> new File(target, name).isFile());
        final TaskDialog task = showing(TaskDialog.class);
        await("Close enabled", () -> task.getButton(TaskDialog.BUTTON_CLOSE).isEnabled());
        SwingUtilities.invokeAndWait(task.getButton(TaskDialog.BUTTON_CLOSE)::doClick);
        await("the task dialog closed", () -> !task.isShowing());
        assertEquals("content of " + name, Files.readString(new File(target, name).toPath()));
      }
      // The missing file never reaches the target folder.
      assertFalse(new File(target, "missing.txt").exists());
      SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  void aMovedAndResizedWindowAndTheLookAndFeelComeBackAfterARestart() throws Exception
  {
    final CommonsMain main = start(dir);
    try
    {
      SwingUtilities.invokeAndWait(() -> main.dockingManager.showWindow(main.outputWindow));
      await("the output window shown", () -> main.outputWindow.getComponent().isShowing());
      // the shown window's button: popup menu, "Move To > Right Bar"
      final JToggleButton button = main.dockingManager.getButton(main.outputWindow);
      // A right-button press marked as popup trigger opens the window button's popup menu.
      SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0,
        InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
      // The first element of the menu selection path is the popup just opened.
      final JPopupMenu popup = onEdt(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
      SwingUtilities.invokeAndWait(() -> {
        for (final Component menu : popup.getComponents())
          if (menu instanceof JMenu)
            for (final Component side : ((JMenu) menu).getMenuComponents())
              if (side instanceof JMenuItem && "Right Bar".equals(((JMenuItem) side).getText()))
                ((JMenuItem) side).doClick();
        popup.setVisible(false);
      });
      // 4 is the location the test expects after the move to Right Bar; the button must be
      // selected and the window shown.
      await("the output window shown on the right bar", () -> main.dockingManager.getWindowLocation(main.outputWindow) == 4
        && main.dockingManager.getButton(main.outputWindow).isSelected() && main.outputWindow.getComponent().isShowing());
      SwingUtilities.invokeAndWait(() -> {
        // Width and Nimbus are set, then saved; Metal is put back after the dispose, so Nimbus on
        // the next start can only come from the saved settings.
        main.fileSystemWindow.setPreferredWidth(420);
        LookAndFeels.getSettings().setLookAndFeel(NimbusLookAndFeel.class.getName(), null);
        main.save();
        main.getFrame().dispose();
        metal();
      });
      final CommonsMain again = start(dir);
      assertEquals(4, (int) onEdt(() -> again.dockingManager.getWindowLocation(again.outputWindow)));
      await("the output window shown again", () -> again.outputWindow.getComponent().isShowing());
      // The file window keeps location 2 while its width, 420, must come back.
      assertEquals(2, (int) onEdt(() -> again.dockingManager.getWindowLocation(again.fileSystemWindow)));
      assertEquals(420, (int) onEdt(again.fileSystemWindow::getPreferredWidth));
      assertEquals(NimbusLookAndFeel.class, UIManager.getLookAndFeel().getClass());
      SwingUtilities.invokeAndWait(() -> again.getFrame().dispose());
    }
    finally
    {
      // Runs even on failure, so later tests do not start under Nimbus.
      SwingUtilities.invokeAndWait(CommonsMainWindowsTest::metal);
    }
  }

  @Test
  void fileChooserUsesDoNotGrowTheWorkspaceFile() throws Exception
  {
    final CommonsMain main = start(dir);
    final File conf = new File(dir, "workspace.conf");
    // Three rounds of the same chooser use; the first may add its entry, and the second and third
    // must leave the file the same size.
    long[] sizes = new long[3];
    for (int i = 0; i < sizes.length; i++)
    {
      // what FileSystemDialog.showDefaultDialog does around a chooser without a workspace
      SwingUtilities.invokeAndWait(() -> {
        final JFileChooser chooser = new JFileChooser(dir);
        final com.lf.commons.config2.ConfigurableUnit unit = DialogUtils.getConfigurableUnit(chooser);
        // The chooser's unit is published and broadcast as a dialog would do, then saved, each
        // round.
        CommonsCore.publishEvent("Commons_RegisterFile", unit);
        CommonsCore.broadcastEvent(unit);
        main.save();
      });
      sizes[i] = conf.length();
    }
    assertEquals(sizes[1], sizes[2]);
    SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
  }
}
