package com.lf.commons.core;

import static com.lf.commons.dialog.Gui.await;
import static com.lf.commons.core.CommonsMainTest.named;
import static com.lf.commons.dialog.Gui.onEdt;
import static com.lf.commons.core.CommonsMainTest.select;
import static com.lf.commons.dialog.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs2.FileObject;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.UnknownCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lf.commons.docking.editor.EditorTab;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.vfs.VFSSessionTab;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.ui.GuiUtils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

/**
 * The remote files, as the start joins them, against an SFTP server on 127.0.0.1 started here: a
 * saved connection opens a session from the toolbar, the session lists the server's folder and shows
 * a file made on the server after a refresh, files are copied both ways between the local and the
 * remote window by copy and paste, and a remote file and a local image are opened in the editor and
 * saved.
 */
class CommonsMainRemoteTest
{
  @TempDir
  File dir;
  @TempDir
  Path served;

  private SshServer sshd;
  private VFSConnection connection;

  @BeforeEach
  void startServer() throws Exception
  {
    sshd = SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(0);
    final SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
    keys.setAlgorithm("EC");
    sshd.setKeyPairProvider(keys);
    sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
    sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    sshd.setCommandFactory(UnknownCommandFactory.INSTANCE);
    sshd.setFileSystemFactory(new VirtualFileSystemFactory(served));
    sshd.start();
  }

  @AfterEach
  void stopServer() throws Exception
  {
    if (connection != null)
    {
      VFSLibSettings.getManagerNetwork().getConnections().remove(connection);
      connection.close(null);
    }
    sshd.stop(true);
    CommonsMainTest.closeAll();
  }

  private static List<String> listed(final JTable table)
  {
    final List<String> names = new ArrayList<>();
    for (int row = 0; row < table.getRowCount(); row++)
      names.add(((FileObject) ((DisplayItem) table.getValueAt(row, 0)).userObject).getName().getBaseName());
    return names;
  }

  /** The file's text; empty while it cannot be read. */
  private static String text(final Path file)
  {
    try
    {
      return Files.readString(file);
    }
    catch (final IOException ex)
    {
      return "";
    }
  }

  /** Runs the copy or paste key action of the component, as Ctrl+C and Ctrl+V do. */
  private static void key(final JComponent component, final String action) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> component.getActionMap().get(action).actionPerformed(new ActionEvent(component, 0, action)));
  }

  /** Starts the program with the server's connection saved and opens a session from the toolbar. */
  private VFSSessionTab session(final CommonsMain main) throws Exception
  {
    connection = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "sftp", "remote-test");
    connection.setName("test server");
    connection.setServerName("127.0.0.1");
    connection.getSettings().setProperty("PARAM_SERVER_PORT", String.valueOf(sshd.getPort()));
    connection.setUser("tester");
    connection.setPassword("secret");
    connection.setServerPath("/");
    VFSLibSettings.getManagerNetwork().getConnections().add(connection);
    SwingUtilities.invokeAndWait(() -> {
      main.remoteWindow.updateConnections();
      main.remoteWindow.setSelectedComboConnection(connection);
      main.remoteWindow.updateMenuAndToolbar();
      main.remoteWindow.getMenuItemNew().doClick();
    });
    return (VFSSessionTab) await("a session tab", main.remoteWindow::getSelectedTab);
  }

  @Test
  void connectsListsAndShowsTheServersChangesAfterARefresh() throws Exception
  {
    Files.writeString(served.resolve("a.txt"), "a");
    final CommonsMain main = CommonsMainTest.start(dir);
    try
    {
      final VFSSessionTab tab = session(main);
      final JTable table = onEdt(() -> named(tab.getComponent(), null, JTable.class));
      await("a.txt listed", () -> listed(table).contains("a.txt"));

      Files.writeString(served.resolve("made-on-server.txt"), "new");
      SwingUtilities.invokeAndWait(tab::refresh);
      await("made-on-server.txt listed", () -> listed(table).contains("made-on-server.txt"));
    }
    finally
    {
      SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
    }
  }

  @Test
  void startsNoSecondConnectionCheckWhileTheFirstStillRuns() throws Exception
  {
    final CommonsMain main = CommonsMainTest.start(dir);
    try
    {
      connection = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "sftp", "remote-test");
      final AtomicInteger checks = new AtomicInteger();
      // a tab whose connection check runs for 5 s, added to the window as the window adds its sessions
      SwingUtilities.invokeAndWait(() -> main.remoteWindow.addTab(new VFSSessionTab(connection, "slow check", null, true)
      {
        @Override
        public Thread checkConnection()
        {
          checks.incrementAndGet();
          final Thread thread = new Thread(() -> {
            try
            {
              Thread.sleep(5000);
            }
            catch (final InterruptedException ex)
            {
              // ends the check
            }
          });
          thread.start();
          return thread;
        }
      }));
      // shown, the window's check pass runs from the status bar about once a second
      SwingUtilities.invokeAndWait(() -> main.dockingManager.showWindow(main.remoteWindow));
      waitFor("a connection check started", () -> checks.get() > 0);
      Thread.sleep(2500);
      assertEquals(1, checks.get(), "connection checks started while the first still ran");
    }
    finally
    {
      SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
    }
  }

  @Test
  void editsARemoteFileAndSavesItToTheServer() throws Exception
  {
    Files.writeString(served.resolve("notes.txt"), "first");
    final CommonsMain main = CommonsMainTest.start(dir);
    try
    {
      session(main);
      final FileObject remote = VFSLibSettings.getManagerNetwork().resolveFile("/notes.txt", connection);
      final FileHandler handler = (FileHandler) main.remoteWindow.getFileHandlers().get(0);
      SwingUtilities.invokeAndWait(() -> handler.edit(new FileObject[] { remote }, false));
      final EditorTab tab = (EditorTab) await("an editor tab", main.editorWindow::getSelectedTab);
      final JTextComponent text = await("the remote file's text", () -> {
        final JTextComponent found = named(tab.getComponent(), null, JTextComponent.class);
        return found != null && "first".equals(found.getText()) ? found : null;
      });

      SwingUtilities.invokeAndWait(() -> {
        text.setText("changed in the editor");
        main.getDockingManager().setActiveWindow(main.editorWindow);
        main.getDockingManager().updateActionDelegate(main.editorWindow);
      });
      await("Save enabled", () -> main.editorWindow.getMenuItemSave().isEnabled());
      SwingUtilities.invokeAndWait(() -> main.editorWindow.getMenuItemSave().doClick());
      waitFor("the text saved on the server", () -> "changed in the editor".equals(text(served.resolve("notes.txt"))));
      assertNotNull(onEdt(tab::getEditor));
    }
    finally
    {
      SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
    }
  }

  @Test
  void copiesFilesBothWaysBetweenTheLocalAndTheRemoteWindow() throws Exception
  {
    final File up = new File(dir, "up.txt");
    Files.writeString(up.toPath(), "to the server");
    Files.writeString(served.resolve("down.txt"), "from the server");
    final File local = new File(dir, "local");
    local.mkdir();
    final CommonsMain main = CommonsMainTest.start(dir);
    try
    {
      final VFSSessionTab tab = session(main);
      final JTable table = onEdt(() -> named(tab.getComponent(), null, JTable.class));
      await("down.txt listed", () -> listed(table).contains("down.txt"));

      // local -> remote: a local file copied (as the local window's copy does), pasted into the session's folder
      GuiUtils.copyFilesToClipboard(new File[] { up });
      key(onEdt(() -> named(tab.getComponent(), null, JTree.class)), "paste");
      waitFor("up.txt copied to the server", () -> "to the server".equals(text(served.resolve("up.txt"))));

      // remote -> local: the file selected in the session copied, then pasted into a local folder
      await("up.txt listed", () -> listed(table).contains("up.txt"));
      SwingUtilities.invokeAndWait(() -> {
        final int row = listed(table).indexOf("down.txt");
        table.setRowSelectionInterval(row, row);
      });
      key(table, "copy");
      // the local folder selected in the tree as a user's click selects it, so the window's selection follows
      final JTree tree = onEdt(() -> named(main.fileSystemWindow.getComponent(), null, JTree.class));
      select(tree, local);
      key(tree, "paste");
      waitFor("down.txt copied into the local folder", () -> "from the server".equals(text(new File(local, "down.txt").toPath())));
    }
    finally
    {
      SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
    }
  }

  @Test
  void opensALocalImageInTheEditorAndSavesIt() throws Exception
  {
    final File image = new File(dir, "picture.png");
    final BufferedImage pixels = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    pixels.setRGB(1, 2, 0xff0000);
    ImageIO.write(pixels, "png", image);
    image.setLastModified(0);
    final CommonsMain main = CommonsMainTest.start(dir);
    try
    {
      final FileHandler handler = (FileHandler) main.fileSystemWindow.getFileHandlers().get(0);
      SwingUtilities.invokeAndWait(() -> handler.open(new File[] { image }, false));
      await("an editor tab", main.editorWindow::getSelectedTab);
      SwingUtilities.invokeAndWait(() -> {
        main.getDockingManager().setActiveWindow(main.editorWindow);
        main.getDockingManager().updateActionDelegate(main.editorWindow);
      });
      // Save needs the image format, which the file types' filter of the image names
      await("Save enabled", () -> main.editorWindow.getMenuItemSave().isEnabled());
      SwingUtilities.invokeAndWait(() -> main.editorWindow.getMenuItemSave().doClick());
      // written anew, its pixels kept (read once the whole file is there)
      waitFor("the image saved", () -> {
        try
        {
          final BufferedImage saved = image.lastModified() != 0 ? ImageIO.read(image) : null;
          return saved != null && (saved.getRGB(1, 2) & 0xffffff) == 0xff0000;
        }
        catch (final IOException ex)
        {
          return false;
        }
      });
    }
    finally
    {
      SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
    }
  }
}
