package com.lf.commons.core;

import static com.lf.commons.core.CommonsMainTest.item;
import static com.lf.commons.core.CommonsMainTest.showing;
import static com.lf.commons.core.CommonsMainTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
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
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.SupportDataDialog;
import com.lf.commons.dialog.SupportDataViewer;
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
  @TempDir
  File dir;

  /** The first component of the type with the name (any name for null) below the parent. */
  static <T extends Component> T named(final Container parent, final String name, final Class<T> type)
  {
    for (final Component child : parent.getComponents())
    {
      if (type.isInstance(child) && (name == null || name.equals(child.getName())))
        return type.cast(child);
      if (child instanceof Container)
      {
        final T found = named((Container) child, name, type);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  static void await(final BooleanSupplier condition) throws Exception
  {
    for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
      Thread.sleep(100);
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(condition.getAsBoolean());
  }

  static void click(final CommonsMain main, final String text)
  {
    SwingUtilities.invokeLater(() -> item(main, text).doClick());
  }

  static void dispose(final CommonsMain main) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      for (final Window window : Window.getWindows())
        window.dispose();
    });
    CommonsCore.getInstance().getLogger().setLevel(Level.INFO);
  }

  @Test
  void optionsRefuseAWrongValueApplyOnOkAndAreKeptOverARestart() throws Exception
  {
    final CommonsMain main = start(dir);
    try
    {
      click(main, "Options");
      await(() -> main.options.isShowing());
      final String editor = EditorWindowUnit.class.getName();
      SwingUtilities.invokeAndWait(() -> main.options.setSelectedUnit(editor));
      final JTextField maxFiles = named(main.options, "textFieldMaxFiles_I18N", JTextField.class);
      final JButton ok = named(main.options, "buttonOK_I18N", JButton.class);
      SwingUtilities.invokeAndWait(() -> maxFiles.setText("seven"));
      SwingUtilities.invokeAndWait(ok::doClick);
      Thread.sleep(500);
      SwingUtilities.invokeAndWait(() -> { });
      assertTrue(main.options.isShowing());

      SwingUtilities.invokeAndWait(() -> {
        maxFiles.setText("7");
        main.options.setSelectedUnit(GUIUnit.class.getName());
        final JComboBox<?> levels = named(main.options, "comboBoxLogLevel_I18N", JComboBox.class);
        for (int i = 0; i < levels.getItemCount(); i++)
          if (String.valueOf(levels.getItemAt(i)).equals(Level.CONFIG.getName()))
            levels.setSelectedIndex(i);
      });
      SwingUtilities.invokeAndWait(ok::doClick);
      await(() -> !main.options.isShowing());
      assertEquals(7, EditorWindowUnit.getMaxFiles(main.workspace.findOptionUnitId(EditorWindowUnit.class),
        main.workspace.getConfiguration(), 25));
      assertEquals(Level.CONFIG, CommonsCore.getInstance().getLogger().getLevel());
      SwingUtilities.invokeAndWait(main::save);
    }
    finally
    {
      dispose(main);
    }

    final CommonsMain again = start(dir);
    try
    {
      assertEquals(Level.CONFIG, CommonsCore.getInstance().getLogger().getLevel());
      assertEquals(7, EditorWindowUnit.getMaxFiles(again.workspace.findOptionUnitId(EditorWindowUnit.class),
        again.workspace.getConfiguration(), 25));
      click(again, "Options");
      await(() -> again.options.isShowing());
      SwingUtilities.invokeAndWait(() -> again.options.setSelectedUnit(EditorWindowUnit.class.getName()));
      assertEquals("7", named(again.options, "textFieldMaxFiles_I18N", JTextField.class).getText());
    }
    finally
    {
      dispose(again);
    }
  }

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
    final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/update", exchange -> {
      asked.incrementAndGet();
      final byte[] body = UPDATES.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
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
      click(main, "Status");
      final StatusDialog status = showing(StatusDialog.class);
      assertNotNull(status);
      assertEquals(16, named(status, "tabbedPane", JTabbedPane.class).getTabCount());
      final UpdateTab update = (UpdateTab) status.getTab(UpdateTab.class);
      SwingUtilities.invokeAndWait(() -> update.getButtonCheck().doClick());
      final JTable releases = named(update, "tableReleasesApp", JTable.class);
      await(() -> releases.getRowCount() == 1);
      assertEquals("Commons 2.0.0 Build 3", releases.getValueAt(0, 0));

      final HelpDialog help = (HelpDialog) CommonsCore.getInstance().getCacheStore();
      final JButton helpButton = named(status, "buttonHelp", JButton.class);
      assertTrue(helpButton.isEnabled());
      SwingUtilities.invokeAndWait(helpButton::doClick);
      await(() -> help.getHelpFrame().isShowing() && String.valueOf(help.getCurrentURL()).endsWith("pages/options.html"));

      SwingUtilities.invokeAndWait(() -> item(main, "Contents").doClick());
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
        click(main, "Status");
        final StatusDialog status = showing(StatusDialog.class);
        assertNotNull(status);
        SwingUtilities.invokeAndWait(() -> {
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
        await(() -> asked.get() == 2 && Thread.getAllStackTraces().keySet().stream()
          .noneMatch(thread -> thread.getName().endsWith(UpdateChecker.class.getName())));
        click(again, "Status");
        final StatusDialog status = showing(StatusDialog.class);
        assertNotNull(status);
        final JTable releases = named((UpdateTab) status.getTab(UpdateTab.class), "tableReleasesApp", JTable.class);
        await(() -> releases.getRowCount() == 1);
        assertEquals("Commons 2.0.0 Build 3", releases.getValueAt(0, 0));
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
    Files.writeString(new File(dir, "commons.log").toPath(), "INFO: a line of my own\n");
    final File saved = new File(dir, "support.zip");
    final CommonsMain main = start(dir);
    try
    {
      click(main, "Support data");
      final SupportDataDialog dialog = showing(SupportDataDialog.class);
      assertNotNull(dialog);
      SwingUtilities.invokeAndWait(() -> named(dialog, "buttonMessage_I18N", JButton.class).doClick());
      SwingUtilities.invokeAndWait(() -> named(dialog, null, MessageComposerPanel.class).getSubjectField().setText("My subject"));
      SwingUtilities.invokeLater(() -> named(dialog, "buttonSave_I18N", JButton.class).doClick());
      final List<JFileChooser> chooser = new ArrayList<>();
      await(() -> {
        for (final Window window : Window.getWindows())
          if (window instanceof JDialog && window.isShowing() && named((JDialog) window, null, JFileChooser.class) != null)
            chooser.add(named((JDialog) window, null, JFileChooser.class));
        return !chooser.isEmpty();
      });
      SwingUtilities.invokeAndWait(() -> {
        chooser.get(0).setSelectedFile(saved);
        chooser.get(0).approveSelection();
      });
      await(saved::isFile);
      final List<String> entries = new ArrayList<>();
      try (ZipFile zip = new ZipFile(saved))
      {
        zip.stream().forEach(entry -> entries.add(entry.getName()));
        // the message as typed
        assertTrue(new String(zip.getInputStream(zip.getEntry("1 User Message")).readAllBytes(), StandardCharsets.UTF_8)
          .contains("subject=My subject"));
      }
      assertTrue(entries.contains("2 commons.log"), entries.toString());
      assertTrue(entries.stream().anyMatch(name -> name.endsWith(" About")), entries.toString());
      assertTrue(entries.get(entries.size() - 1).endsWith(main.getFrame().getTitle()), entries.toString());

      SupportDataViewer.main(new String[] {"-files", saved.getPath()});
      await(() -> viewer() != null);
      assertEquals(1, viewer().getAttachmentsTabbedPane().getTabCount());
      assertEquals(saved.getName(), viewer().getAttachmentsTabbedPane().getTitleAt(0));
    }
    finally
    {
      dispose(main);
    }
  }

  static SupportDataViewer viewer()
  {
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
      click(main, "Release notes");
      final ReleaseNotesDialog dialog = showing(ReleaseNotesDialog.class);
      assertNotNull(dialog);
      final JTable products = named(dialog, "tableProducts", JTable.class);
      assertEquals(1, products.getRowCount());
      SwingUtilities.invokeAndWait(() -> products.setRowSelectionInterval(0, 0));
      final JTable entries = named(dialog, "tableEntries", JTable.class);
      await(() -> entries.getRowCount() == 3);
      assertFalse(String.valueOf(entries.getValueAt(0, 1)).isEmpty());
    }
    finally
    {
      dispose(main);
    }
  }
}
