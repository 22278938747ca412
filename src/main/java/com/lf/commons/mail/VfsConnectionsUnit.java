package com.lf.commons.mail;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.s3.S3FileSystemConfigBuilder;

import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.FileSystemOptions;

import com.lf.commons.core.CommonsCore;

/**
 * The class <code>VfsConnectionsUnit</code> implements the
 * <code>ConfigurableUnit</code> interface and manages all VFS file system
 * connections.
 * 
*/
public class VfsConnectionsUnit implements ConfigurableUnit {
  protected VFSFileSystemManager fileSystemManager;

  /**
   * Creates a new VFS connection unit.
   * 
   * @param vfsManager
   *          The VFS file system manager.
   */
  public VfsConnectionsUnit(VFSFileSystemManager vfsManager) {
    fileSystemManager = vfsManager;
  }

  /**
   * {@inheritDoc}
   * <p>
   * Restores the VFS connections of the file system manager from the
   * <code>Configuration</code>.<br>
   * 
   * @param unitId
   *          the unitId of the <code>Unit</code>.
   * @param config
   *          the <code>Configuration</code> of the <code>Unit</code>.
   */
  @Override
  public void configureUnit(String unitId, Configuration config) {
    // The manager's live list is cleared and refilled in place, so holders of this Vector see the
    // restored connections.
    Vector connections = fileSystemManager.getConnections();
    connections.removeAllElements();
    String key = unitId + ":connections";
    int count = config.getInt(key + ".count", 0);
    // When nothing is stored under the unit's own id, the shared "VFS:connections" key is read as
    // a fallback.
    if (count == 0) {
      key = "VFS:connections";
      count = config.getInt(key + ".count", 0);
    }
    for (int idx = 0; idx < count; idx++) {
      try {
        // Entries are numbered from 1, as in "<unitId>:connections.1.". The trailing dot separates
        // the Properties prefix from the ".options" key.
        Properties connectionData = (Properties) config.getObject(key + "." + (idx + 1) + ".", Properties.class, null);
        if (connectionData != null) {
          String connectionId = connectionData.getProperty("VAR_CONNECTION_ID", null);
          // Entries missing an id or a protocol are skipped without a log entry. Only exceptions
          // are logged.
          if (connectionId != null) {
            String protocol = connectionData.getProperty("VAR_PROTOCOL", null);
            if (protocol != null) {
              FileSystemOptions options = (FileSystemOptions) config.getObject(key + "." + (idx + 1) + ".options", FileSystemOptions.class, null);
              // Options missing from the configuration fall back to the protocol defaults.
              if (options == null)
                options = VFSConnection.getDefaultFileSystemOptions(protocol, null);
              connections.addElement(VFSConnection.createConnection(fileSystemManager, protocol, connectionId, connectionData, options));
            }
          }
        }
      } catch (Exception ignore) {
        CommonsCore.logException(ignore);
      }
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * Stores the VFS connections of the file system manager in the provided
   * <code>Configuration</code>. Passwords and access keys are cleared
   * unless saving them is enabled for the connection.<br>
   * 
   * @param unitId
   *          the unitId of the <code>Unit</code>.
   * @param config
   *          the <code>Configuration</code> of the <code>Unit</code>.
   */
  @Override
  public void storeUnit(String unitId, Configuration config) {
    VFSLib vfsLib = VFSLib.getSharedInstance();
    Vector connections = fileSystemManager.getConnections();
    int count = connections.size();
    String key = unitId + ":connections";
    // The count is always written under the unit's own id, never under the shared fallback key.
    config.setInt(key + ".count", count);
    for (int idx = 0; idx < count; idx++) {
      VFSConnection connection = (VFSConnection) connections.elementAt(idx);
      Properties connectionData = connection.getSettings();
      try {
        // A missing flag counts as false, so secrets are blanked by default.
        boolean savePasswords = Boolean.parseBoolean(connectionData.getProperty("PARAM_SAVE_PWD", "false"));
        // The password is cleared on a copy of the settings, so the connection's in-memory
        // password stays intact and only the stored copy is blanked.
        if (!savePasswords && connectionData.containsKey("PARAM_USER_PWD") && !connectionData.getProperty("PARAM_USER_PWD", "").isEmpty()) {
          connectionData = (Properties) connectionData.clone();
          connectionData.setProperty("PARAM_USER_PWD", "");
        }
        config.setObject(key + "." + (idx + 1) + ".", connectionData);
        FileSystemOptions options = connection.getFileSystemOptions();
        // The token or secret key is blanked on a copy of the options, so the live connection
        // keeps its own.
        if (!savePasswords) {
          if (options != null)
            options = (FileSystemOptions) options.clone();
          String protocol = connection.getProtocol("");
          if (protocol.equals(vfsLib.getSchemeDropbox()))
            DbxFileSystemConfigBuilder.getSharedInstance().setAccessToken(options, "");
          if (protocol.equals(vfsLib.getSchemeGoogleDrive()))
            GDriveFileSystemConfigBuilder.getSharedInstance().setAccessToken(options, "");
          if (protocol.equals(vfsLib.getSchemeAmazonS3()))
            S3FileSystemConfigBuilder.getSharedInstance().setSecretKey(options, "");
        }
        config.setObject(key + "." + (idx + 1) + ".options", options);
      } catch (Exception ignore) {
        CommonsCore.logException(ignore);
      }
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * Does nothing.<br>
   * 
   * @param workspace
   *          the workspace for registering the unit.
   * @param unitId
   *          the unitId of the <code>Unit</code>.
   */
  @Override
  public void unitRegistered(Workspace workspace, String unitId) {
  }

  /**
   * {@inheritDoc}
   * <p>
   * Does nothing.<br>
   * 
   * @param workspace
   *          the workspace which unregister the unit.
   * @param unitId
   *          the unitId of the <code>Unit</code>.
   */
  @Override
  public void unitUnregistered(Workspace workspace, String unitId) {
  }
}
