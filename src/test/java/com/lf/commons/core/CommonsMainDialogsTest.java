/*
 * Drives the options, status, support data, release notes and help dialogs of the started program
 * through their menu items and named components. Each case starts the program in a temporary
 * folder and finishes with dispose. dispose closes all windows and resets the shared logger level,
 * since CommonsCore is one instance for the whole run. Some cases restart the program in the same
 * folder to check that what was saved is read again. Two cases start a local HTTP server and point
 * the update check at it through a system property, and both remove it afterwards.
 */
package com.lf.commons.core;

import static com.lf.commons.dialog.Gui.await;
import static com.lf.commons.core.CommonsMainTest.closeAll;
import static com.lf.commons.core.CommonsMainTest.item;
import static com.lf.commons.core.CommonsMainTest.named;
import static com.lf.commons.dialog.Gui.onEdt;
import static com.lf.commons.dialog.Gui.showing;
import static com.lf.commons.core.CommonsMainTest.start;
import static com.lf.commons.dialog.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.SupportDataDialog;
import com.lf.commons.dialog.SupportDataViewer;
import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.dialog.options.DragAndDropUnit;
import com.lf.commons.dialog.options.EditorWindowUnit;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.dialog.status.UpdateTab;
import com.lf.commons.filesystem.MessageComposerPanel;
import com.lf.commons.help.HelpDialog;
import com.lf.commons.tasks.update.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

/** The options, status, support data, release notes and help of the start, as its menus open them. */
class CommonsMainDialogsTest
{
  /**
   * A new folder for each test, holding the settings the program writes and reads.
   */
  @TempDir
  File dir;

  static void open(final CommonsMain main, final String text)
  {
    // invokeLater because most of these items open modal dialogs, which would block invokeAndWait
    // until closed.
    SwingUtilities.invokeLater(() -> item(main, text).doClick());
  }

  static void dispose(final CommonsMain main) throws Exception
  {
    closeAll();
    // The options case sets the level to CONFIG on the logger CommonsCore shares. Putting it back
    // to INFO stops that level leaking into later tests.
    CommonsCore.getInstance().getLogger().setLevel(Level.INFO);
  }

  @Test
  void optionsRefuseAWrongValueApplyOnOkAndAreKeptOverARestart() throws Exception
  {
    final CommonsMain main = start(dir);
    try
    {
      open(main, "Options");
      await("the options dialog", main.options::isShowing);
      final String editor = EditorWindowUnit.class.getName();
      SwingUtilities.invokeAndWait(() -> main.options.setSelectedUnit(editor));
      final JTextField maxFiles = onEdt(() -> named(main.options, "textFieldMaxFiles_I18N", JTextField.class));
      final JButton ok = onEdt(() -> named(main.options, "buttonOK_I18N", JButton.class));
      // A non-numeric value for the maximum number of files, which OK must refuse.
      SwingUtilities.invokeAndWait(() -> maxFiles.setText("seven"));
      SwingUtilities.invokeAndWait(ok::doClick);
      // Gives a wrongly closing dialog time to close before the check, since there is nothing else
      // to wait for.
      Thread.sleep(500);
      assertTrue(onEdt(main.options::isShowing), "the options dialog kept open on a wrong value");

      // One event-thread task corrects the value, switches to the GUI unit and picks CONFIG by its
      // name among the level items.
      SwingUtilities.invokeAndWait(() -> {
        maxFiles.setText("7");
        main.options.setSelectedUnit(GUIUnit.class.getName());
        final JComboBox<?> levels = named(main.options, "comboBoxLogLevel_I18N", JComboBox.class);
        for (int i = 0; i < levels.getItemCount(); i++)
          if (String.valueOf(levels.getItemAt(i)).equals(Level.CONFIG.getName()))
            levels.setSelectedIndex(i);
      });
      SwingUtilities.invokeAndWait(ok::doClick);
      await("the options dialog closed", () -> !main.options.isShowing());
      // 25 is the default answered when no value is stored, so 7 proves the new value was applied.
      assertEquals(7, EditorWindowUnit.getMaxFiles(main.workspace.findOptionUnitId(EditorWindowUnit.class),
        main.workspace.getConfiguration(), 25));
      assertEquals(Level.CONFIG, CommonsCore.getInstance().getLogger().getLevel());
      // Saved on the event thread before the restart below, which must read the values from the
      // folder.
      SwingUtilities.invokeAndWait(main::save);
    }
    finally
    {
      dispose(main);
    }

    // A new start in the same folder; the level and the maximum are expected to be read from the
    // saved settings.
    final CommonsMain again = start(dir);
    try
    {
      assertEquals(Level.CONFIG, CommonsCore.getInstance().getLogger().getLevel());
      assertEquals(7, EditorWindowUnit.getMaxFiles(again.workspace.findOptionUnitId(EditorWindowUnit.class),
        again.workspace.getConfiguration(), 25));
      open(again, "Options");
      await("the options dialog", again.options::isShowing);
      SwingUtilities.invokeAndWait(() -> again.options.setSelectedUnit(EditorWindowUnit.class.getName()));
      assertEquals("7", onEdt(() -> named(again.options, "textFieldMaxFiles_I18N", JTextField.class).getText()));
    }
    finally
    {
      dispose(again);
    }
  }

  @Test
  void dragSwitchedOffInTheOptionsStopsADragOfTheLocalFilesAndOnAgainAllowsIt() throws Exception
  {
    final CommonsMain main = start(dir);
    try
    {
      // The files table of the local file system window, whose drag support the options switch.
      final JTable files = onEdt(() -> named(main.fileSystemWindow, "tableFiles", JTable.class));
      // the drag and drop unit's Disable All, then Enable All, each applied on OK
      for (final String button : new String[] {"buttonDisable_I18N", "buttonEnable_I18N"})
      {
        open(main, "Options");
        await("the options dialog", main.options::isShowing);
        SwingUtilities.invokeAndWait(() -> {
          main.options.setSelectedUnit(DragAndDropUnit.class.getName());
          named(main.options, button, JButton.class).doClick();
        });
        SwingUtilities.invokeAndWait(() -> named(main.options, "buttonOK_I18N", JButton.class).doClick());
        await("the options dialog closed", () -> !main.options.isShowing());
        // Disable All should leave no source action; Enable All should allow copying.
        final int drag = button.equals("buttonEnable_I18N") ? TransferHandler.COPY : TransferHandler.NONE;
        assertEquals(drag, (int) onEdt(() -> files.getTransferHandler().getSourceActions(files)), "the drag of the local files after " + button);
      }
    }
    finally
    {
      dispose(main);
    }
  }

  @Test
  void escapeClosesTheRemoteConnectionsDialog() throws Exception
  {
    final CommonsMain main = start(dir);
    try
    {
      // the dialog's owner is the active window while the remote window is hidden in its bar
      await("the main window active", main.getFrame()::isActive);
      open(main, "Remote connections");
      final VFSConnectionDialog dialog = showing(VFSConnectionDialog.class);
      // the key action Escape runs, as its key binding does
      SwingUtilities.invokeAndWait(() -> dialog.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
        .actionPerformed(new ActionEvent(dialog.getRootPane(), ActionEvent.ACTION_PERFORMED, null)));
      await("the remote connections dialog closed", () -> !dialog.isShowing());
    }
    finally
    {
      dispose(main);
    }
  }

  /**
   * The update service's answer: one release with the version 2.0.0, build 3. The status tab is
   * expected to show it as one row.
   */
  static final String UPDATES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update_message version=\"1.0\">"
    + "<request count=\"0\"/><updates count=\"1\"><release count=\"4\"><property name=\"APPLICATION\">Commons</property>"
    + "<property name=\"VERSION\">2.0.0</property><property name=\"BUILD\">3</property>"
    + "<property name=\"ID\">commons-2.0.0_3</property></release></updates><config count=\"0\"/></update_message>";

  /** How often the update service of serveUpdates was asked. */
  static final AtomicInteger asked = new AtomicInteger();

  /** An update service on 127.0.0.1 answering UPDATES, named by the system property the start reads. */
  static HttpServer serveUpdates() throws Exception
  {
    asked.set(0);
    // Port 0 lets the system choose a free port; the real one is read back below.
    final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/update", exchange -> {
      asked.incrementAndGet();
      final byte[] body = UPDATES.getBytes(StandardCharsets.UTF_8);
      // The content length is the body's byte count, so the client can read the whole answer.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    // Must be set before the program starts, since the start reads the update address from it.
    System.setProperty(CommonsMain.UPDATE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/update");
    return server;
  }

  @Test
  void statusListsTheUpdatesOfTheLocalServiceAndHelpShowsPages() throws Exception
  {
    final HttpServer server = serveUpdates();
    final CommonsMain main = start(dir);
    try
    {
      open(main, "Status");
      final StatusDialog status = showing(StatusDialog.class);
      // The status dialog is expected to have 16 tabs.
      assertEquals(16, (int) onEdt(() -> named(status, "tabbedPane", JTabbedPane.class).getTabCount()));
      final UpdateTab update = (UpdateTab) status.getTab(UpdateTab.class);
      SwingUtilities.invokeAndWait(() -> update.getButtonCheck().doClick());
      final JTable releases = onEdt(() -> named(update, "tableReleasesApp", JTable.class));
      // the tab fills the row's cells from the check's thread, after the row itself
      await("one release listed", () -> releases.getRowCount() == 1 && releases.getValueAt(0, 0) != null);
      assertEquals("Commons 2.0.0 Build 3", onEdt(() -> releases.getValueAt(0, 0)));

      // The cache store is the help dialog here, so its frame and current page can be checked.
      final HelpDialog help = (HelpDialog) CommonsCore.getInstance().getCacheStore();
      final JButton helpButton = onEdt(() -> named(status, "buttonHelp", JButton.class));
      assertTrue(onEdt(helpButton::isEnabled));
      SwingUtilities.invokeAndWait(helpButton::doClick);
      // The status dialog's help button is expected to open the page options.html.
      await("the status dialog's help page", () -> help.getHelpFrame().isShowing() && String.valueOf(help.getCurrentURL()).endsWith("pages/options.html"));

      SwingUtilities.invokeAndWait(() -> item(main, "Contents").doClick());
      // The Contents item opens the help at the page with the id intro.
      assertEquals("intro", help.getCurrentID().id);
    }
    finally
    {
      server.stop(0);
      System.clearProperty(CommonsMain.UPDATE_URL);
      dispose(main);
    }
  }

  @Test
  void autoCheckOnEveryStartListsTheUpdatesAfterARestart() throws Exception
  {
    final HttpServer server = serveUpdates();
    try
    {
      final CommonsMain main = start(dir);
      try
      {
        open(main, "Status");
        final StatusDialog status = showing(StatusDialog.class);
        SwingUtilities.invokeAndWait(() -> {
          // Index 0 of the update combo box is the choice meant to check at each start. Hiding the
          // dialog and saving keep that choice in the settings.
          named((UpdateTab) status.getTab(UpdateTab.class), "comboBoxUpdateApp_I18N", JComboBox.class).setSelectedIndex(0);
          status.setVisible(false);
        });
        SwingUtilities.invokeAndWait(main::save);
      }
      finally
      {
        dispose(main);
      }

      final CommonsMain again = start(dir);
      try
      {
        // the check at start (the first start's was the first) ends before Help > Status shows the tab
        waitFor("the check at the second start ended", () -> asked.get() == 2 && Thread.getAllStackTraces().keySet().stream()
          .noneMatch(thread -> thread.getName().endsWith(UpdateChecker.class.getName())));
        open(again, "Status");
        final StatusDialog status = showing(StatusDialog.class);
        final JTable releases = onEdt(() -> named((UpdateTab) status.getTab(UpdateTab.class), "tableReleasesApp", JTable.class));
        // The release comes from the check made at start, since Status here does not click Check.
        await("the release listed", () -> releases.getRowCount() == 1);
        assertEquals("Commons 2.0.0 Build 3", onEdt(() -> releases.getValueAt(0, 0)));
      }
      finally
      {
        dispose(again);
      }
    }
    finally
    {
      server.stop(0);
      System.clearProperty(CommonsMain.UPDATE_URL);
    }
  }

  @Test
  void supportDataSavesTheChosenItemsIntoAFileTheViewerOpens() throws Exception
  {
    // A log file in the settings folder, which the support data is expected to include as its
    // second item.
    Files.writeString(new File(dir, "commons.log").toPath(), "INFO: a line of my own\n");
    final File saved = new File(dir, "support.zip");
    final CommonsMain main = start(dir);
    try
    {
      open(main, "Support data");
      final SupportDataDialog dialog = showing(SupportDataDialog.class);
      // buttonMessage opens the message composer, whose subject field is filled next.
      SwingUtilities.invokeAndWait(() -> named(dialog, "buttonMessage_I18N", JButton.class).doClick());
      SwingUtilities.invokeAndWait(() -> named(dialog, null, MessageComposerPanel.class).getSubjectField().setText("My subject"));
      // invokeLater, because Save opens a modal file chooser.
      SwingUtilities.invokeLater(() -> named(dialog, "buttonSave_I18N", JButton.class).doClick());
      // The chooser has no class of its own to look for, so the search goes through the showing
      // dialogs for one that holds a JFileChooser.
      final JFileChooser chooser = await("the save dialog", () -> {
        for (final Window window : Window.getWindows())
          if (window instanceof JDialog && window.isShowing() && named(window, null, JFileChooser.class) != null)
            return named(window, null, JFileChooser.class);
        return null;
      });
      SwingUtilities.invokeAndWait(() -> {
        chooser.setSelectedFile(saved);
        chooser.approveSelection();
      });
      // the ZIP file's end, written last, tells the save has ended
      waitFor("the support data saved", () -> {
        // ZipFile reads the central directory at the end of the file, so it opens only once the
        // save has written that end.
        try (ZipFile zip = new ZipFile(saved))
        {
          return true;
        }
        catch (final IOException ex)
        {
          return false;
        }
      });
      final List<String> entries = new ArrayList<>();
      try (ZipFile zip = new ZipFile(saved))
      {
        zip.stream().forEach(entry -> entries.add(entry.getName()));
        // the message as typed
        assertTrue(new String(zip.getInputStream(zip.getEntry("1 User Message")).readAllBytes(), StandardCharsets.UTF_8)
          .contains("subject=My subject"));
      }
      // Entries get a running number before their name, so the log is expected as the second item.
      assertTrue(entries.contains("2 commons.log"), entries.toString());
      assertTrue(entries.stream().anyMatch(name -> name.endsWith(" About")), entries.toString());
      // The last entry's name is expected to end with the main window's title.
      assertTrue(entries.get(entries.size() - 1).endsWith(main.getFrame().getTitle()), entries.toString());

      // Starts the viewer as the command line would, with -files naming the saved ZIP file.
      SupportDataViewer.main(new String[] {"-files", saved.getPath()});
      final SupportDataViewer viewer = await("the support data viewer", CommonsMainDialogsTest::viewer);
      // The viewer is expected to show the ZIP file as a single attachment tab titled with its
      // name.
      assertEquals(1, (int) onEdt(() -> viewer.getAttachmentsTabbedPane().getTabCount()));
      assertEquals(saved.getName(), onEdt(() -> viewer.getAttachmentsTabbedPane().getTitleAt(0)));
    }
    finally
    {
      dispose(main);
    }
  }

  static SupportDataViewer viewer()
  {
    // Answers the showing frame whose content pane is a SupportDataViewer, or null so that await
    // keeps polling.
    for (final Window window : Window.getWindows())
      if (window instanceof JFrame && window.isShowing() && ((JFrame) window).getContentPane() instanceof SupportDataViewer)
        return (SupportDataViewer) ((JFrame) window).getContentPane();
    return null;
  }

  @Test
  void releaseNotesListTheShippedNotes() throws Exception
  {
    final CommonsMain main = start(dir);
    try
    {
      open(main, "Release notes");
      final ReleaseNotesDialog dialog = showing(ReleaseNotesDialog.class);
      final JTable products = onEdt(() -> named(dialog, "tableProducts", JTable.class));
      // One product row is expected in the shipped release notes.
      assertEquals(1, (int) onEdt(products::getRowCount));
      SwingUtilities.invokeAndWait(() -> products.setRowSelectionInterval(0, 0));
      final JTable entries = onEdt(() -> named(dialog, "tableEntries", JTable.class));
      // The entries load after a product is selected, so the wait polls until there are three.
      await("the release's three entries", () -> entries.getRowCount() == 3);
      assertFalse(String.valueOf(onEdt(() -> entries.getValueAt(0, 1))).isEmpty());
    }
    finally
    {
      dispose(main);
    }
  }
}
