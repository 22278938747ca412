/*
 * Checks that VfsPanel connects through a VFSConnection and lists the entries of the connection's
 * folder in its rows. The first test starts an SSHD SFTP server on the loopback interface with a
 * free port. The server is rooted at a JUnit temp folder that holds two files, and the test tries
 * a refused login before a successful one. The second test uses the in-memory ram scheme instead.
 * Both tests build the panel on the Swing event thread with invokeAndWait. Because connect and
 * loadFolder complete later, every result is polled with Gui.await instead of being asserted right
 * away.
 */
package com.lf.commons.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.Gui;
import com.lf.commons.renderer.DisplayItem;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.UnknownCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote chooser panel connects to an SFTP server on 127.0.0.1 (started here) and lists its folder.
 */
class VfsPanelTest {

	/**
	 * Collects the base names of the listed entries. Each row's first cell must be a DisplayItem
	 * whose userObject is a FileObject, otherwise the casts throw ClassCastException.
	 */
	private static List<String> listedNames(VfsPanel panel) {
		List<String> names = new ArrayList<>();
		for (Object[] row : panel.rows)
			names.add(((FileObject) ((DisplayItem) row[0]).userObject).getName().getBaseName());
		return names;
	}

	@Test
	void listsServerFolderAndRefusesWrongPassword(@TempDir Path home) throws Exception {
		Files.writeString(home.resolve("a.txt"), "a");
		Files.writeString(home.resolve("b.txt"), "b");
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port. After start, sshd.getPort() returns the real
		// port, which the connection is given as a string setting further down.
		sshd.setPort(0);
		// The host key is produced by the provider with the EC algorithm, so no key file has to be
		// prepared for the test.
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
		keys.setAlgorithm("EC");
		sshd.setKeyPairProvider(keys);
		// Only user tester with the one matching password is accepted. The first connect, made
		// with the wrong password, relies on this refusal.
		sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.setCommandFactory(UnknownCommandFactory.INSTANCE);
		// The virtual file system makes the temp folder the root the client sees, so server path
		// "/" lists exactly a.txt and b.txt.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home));
		sshd.start();
		try {
			// Obtained first in both tests, before the network file manager from VFSLibSettings is
			// used.
			CommonsCore.getInstance();
			VFSConnection connection = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "sftp", "test");
			connection.setName("test server");
			connection.setServerName("127.0.0.1");
			connection.getSettings().setProperty("PARAM_SERVER_PORT", String.valueOf(sshd.getPort()));
			connection.setUser("tester");
			connection.setPassword("wrong");
			connection.setServerPath("/");

			AtomicReference<VfsPanel> created = new AtomicReference<>();
			// The panel is constructed on the event dispatch thread, and the AtomicReference
			// carries it back to the test thread.
			SwingUtilities.invokeAndWait(() -> created.set(new VfsPanel()));
			VfsPanel panel = created.get();
			panel.setConnections(new Vector(List.of(connection)));

			// a wrong password: nothing listed, the connection row stays usable
			panel.connect(connection);
			// A null connectThread marks that the connection attempt has ended. Only after that is
			// it meaningful to check for no rows and an enabled connect button.
			Gui.await("the refused connection ended", () -> panel.connectThread == null);
			assertFalse(connection.isConnected());
			assertEquals(0, panel.rows.length);
			assertTrue(panel.buttonConnect_I18N.isEnabled());

			connection.setPassword("secret");
			panel.connect(connection);
			// At the root "/" the expected rows are just the two files, with no extra row leading
			// up.
			Gui.await("the server folder listed", () -> panel.rows.length == 2);
			assertEquals(List.of("a.txt", "b.txt"), listedNames(panel));
			assertTrue(panel.buttonDisconnect_I18N.isEnabled());
			// The connection is closed before the finally block stops the server.
			connection.close(null);
		} finally {
			// Passing true asks SSHD to stop immediately instead of waiting for open sessions.
			sshd.stop(true);
		}
	}

	@Test
	void runsTheTaskOfAFolderLoadedWhileConnected() throws Exception {
		CommonsCore.getInstance();
		// Creating the file also creates its parent folders vfspanel and sub in the ram file
		// system, which is why the listing of /vfspanel shows sub.
		FileObject file = VFSLibSettings.getManagerNetwork().resolveFile("ram:///vfspanel/sub/c.txt");
		file.createFile();
		VFSConnection connection = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "ram", "memory");
		connection.setName("memory");
		connection.setServerPath("/vfspanel");

		AtomicReference<VfsPanel> created = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> created.set(new VfsPanel()));
		VfsPanel panel = created.get();
		panel.setConnections(new Vector(List.of(connection)));
		panel.connect(connection);
		// row 0 leads up to the parent folder
		Gui.await("the memory folder listed", () -> listedNames(panel).subList(1, panel.rows.length).equals(List.of("sub")));

		// a folder shown with a task to run once it is listed (as after going up or creating a folder)
		AtomicBoolean ran = new AtomicBoolean();
		// The sub folder is the one that holds c.txt. It is opened directly, without a new
		// connect.
		FileObject sub = file.getParent();
		// Gui.edt runs loadFolder on the event thread. The task passed in only sets the flag, so
		// the test can tell that the task ran after the folder was loaded.
		Gui.edt(() -> panel.loadFolder(sub, () -> ran.set(true)));
		Gui.await("the sub folder listed", () -> listedNames(panel).subList(1, panel.rows.length).equals(List.of("c.txt")));
		// The flag is awaited separately because the listing may show up before the task has run.
		Gui.await("the task of the loaded folder ran", ran::get);
		connection.close(null);
	}
}
