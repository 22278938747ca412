/*
 * Stores the connections of one VFSFileSystemManager into a Configuration with VfsConnectionsUnit
 * and reads them into a new manager. It checks names, protocol, server, user, the host key setting
 * and which passwords come back. A second test shows that a stored entry without a protocol is
 * skipped.
 */
package com.lf.commons.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Configuration;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.junit.jupiter.api.Test;

class VfsConnectionsUnitTest {

	@Test
	void storesAndRestoresConnectionsWithoutUnsavedPasswords() {
		VFSFileSystemManager manager = new VFSFileSystemManager();
		VFSConnection sftp = VFSConnection.createConnection(manager, "sftp", "id1");
		sftp.setName("server");
		sftp.setServerName("127.0.0.1");
		sftp.setUser("tester");
		sftp.setPassword("secret");
		VFSConnection memory = VFSConnection.createConnection(manager, "ram", "id2");
		memory.setName("memory");
		memory.setPassword("kept");
		// Only this connection asks for its password to be saved; the sftp one does not.
		memory.getSettings().setProperty("PARAM_SAVE_PWD", "true");
		manager.getConnections().add(sftp);
		manager.getConnections().add(memory);

		Configuration config = new Configuration();
		new VfsConnectionsUnit(manager).storeUnit("VFS", config);
		VFSFileSystemManager restoredManager = new VFSFileSystemManager();
		new VfsConnectionsUnit(restoredManager).configureUnit("VFS", config);

		Vector restored = restoredManager.getConnections();
		// Both connections come back in the order they were added.
		assertEquals(2, restored.size());
		VFSConnection first = (VFSConnection) restored.get(0);
		assertEquals("server", first.getName(""));
		assertEquals("sftp", first.getProtocol(""));
		assertEquals("127.0.0.1", first.getServerName(""));
		assertEquals("tester", first.getUser(""));
		// not saved: blanked in the configuration only, the live connection keeps it
		assertEquals("", first.getPassword(""));
		assertEquals("secret", sftp.getPassword(""));
		// The restored sftp connection has strict host key checking set to no.
		assertEquals("no", SftpFileSystemConfigBuilder.getInstance().getStrictHostKeyChecking(first.getFileSystemOptions()));
		// The connection marked to save its password gets it back.
		assertEquals("kept", ((VFSConnection) restored.get(1)).getPassword(""));
	}

	@Test
	void skipsStoredEntriesWithoutProtocol() {
		Configuration config = new Configuration();
		Properties entry = new Properties();
		entry.setProperty("VAR_CONNECTION_ID", "x");
		// A hand-built layout: a count under the unit name, then one Properties object per
		// connection, keyed by its number.
		config.setInt("VFS:connections.count", 1);
		config.setObject("VFS:connections.1.", entry);

		VFSFileSystemManager manager = new VFSFileSystemManager();
		new VfsConnectionsUnit(manager).configureUnit("VFS", config);
		// The entry has an id but no protocol, so no connection is created.
		assertTrue(manager.getConnections().isEmpty());
	}
}
