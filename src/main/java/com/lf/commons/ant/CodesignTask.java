package com.lf.commons.ant;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 *  Ant task to sign transfer files for macOS remotely using a macOS SSH server  
 *
 */
public class CodesignTask extends Task {

	/**
	 * Host name or IP address of the remote SSH server
	 */
	private String host = null;

	/**
	 * Port of the remote SSH server
	 */
	private String port = "22";

	/**
	 * User for login to the remote SSH server
	 */
	private String user = null;

	/**
	 * Password for login to the remote SSH server
	 */
	private String password = null;

	/**
	 * Remote directory where the file to sign are copied
	 */
	private String remoteDir = null;

	/**
	 * Cleanup remote directory after signing and copying back
	 */
	private boolean cleanup = false;

	/**
	 * Overwrite remote transfer file with same name (otherwise it is ignored)
	 */
	private boolean overwrite = false;

	/**
	 * Identity to create signature
	 */
	private String identity = null;

	/**
	 * Transfer files
	 */
	private File[] files = new File[0];

	/**
	 * Fail the build on errors
	 */
	private boolean failOnError = false;


	/**
	 * Setter in accordance with Ant task layout
	 * 
	 * @param host	host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Setter in accordance with Ant task layout
	 * 
	 * @param port	port
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Setter in accordance with Ant task layout
	 * 
	 * @param user	user
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Setter in accordance with Ant task layout
	 * 
	 * @param password	password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Remote directory
	 * 
	 * @param remoteDir	remote directory
	 */
	public void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	/**
	 * Cleanup temporary remote directory
	 * 
	 * @param cleanup	cleanup
	 */
	public void setCleanup(boolean cleanup) {
		this.cleanup = cleanup;
	}

	/**
	 * Setter in accordance with Ant task layout
	 * 
	 * @param overwrite	overwrite
	 */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * Identity to use for signature
	 * 
	 * @param identity	signature identity
	 */
	public void setIdentity(String identity) {
		this.identity = identity;
	}

	/**
	 * Setter in accordance with Ant task layout
	 * 
	 * @param failOnError	failOnError
	 */
	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	/**
	 * The file set for signing
	 * 
	 * @param fileSet	file set
	 */
	public void addConfiguredFileSet(FileSet fileSet) {
		if (fileSet == null)
			return;

		try {
			DirectoryScanner scanner = fileSet.getDirectoryScanner(getProject());
			File dir = scanner.getBasedir();
			String[] files = scanner.getIncludedFiles();
			for (String file : files) {
				// Each nested fileset adds its included files, resolved against that fileset's
				// base directory.
				this.files = (File[])Utils.appendElement(this.files, new File(dir, file));
			}
		} catch (Exception e) {
			// Without failOnError a scan failure is ignored and the files collected so far remain.
			if (failOnError)
				throw new BuildException("Transfer files could not be accessed", getLocation());
		}
	}

	/**
	 * Copies the transfer files to the remote server, signs them there and copies them back
	 * 
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		int intPort = 22;

		// This rejects only a value that is set but blank. An unset property passes and goes on as
		// null.
		if (host != null && host.trim().isEmpty() && failOnError)
			throw new BuildException("Property " + host + " is not valid", getLocation());

		if (port != null) {
			try {
				// Without failOnError an unparsable port leaves intPort at 22.
				intPort = Integer.parseInt(port);
			} catch (Exception e) {
				if (failOnError) {
					e.printStackTrace();
					throw new BuildException("Port " + port + " is not valid", getLocation());
				}
			}
		}

		if (user != null && user.trim().isEmpty() && failOnError)
			throw new BuildException("Property " + user + " is not valid", getLocation());

		if (password != null && password.trim().isEmpty() && failOnError)
			throw new BuildException("Property " + password + " is not valid", getLocation());

		if (remoteDir != null && remoteDir.trim().isEmpty() && failOnError)
			throw new BuildException("Property " + remoteDir + " is not valid", getLocation());

		if (identity != null && identity.trim().isEmpty() && failOnError)
			throw new BuildException("Property " + identity + " is not valid", getLocation());

		// With no files the task ends before any connection is opened.
		if (files.length == 0) {
			System.out.println("No transfer files specified, exiting");
			return;
		}

		File file = null;
		try {
			DefaultFileSystemManager fileSystemManager = (DefaultFileSystemManager) VFS.getManager();
			VFSURI vfsUri = new VFSURI("sftp", user + ":" + password, host, intPort, remoteDir, null, null);
			FileSystemOptions fileSystemOptions = new FileSystemOptions();

			SftpFileSystemConfigBuilder sftpConfigBuilder = SftpFileSystemConfigBuilder.getInstance();
			// Host keys are not checked here or in runCommand, so both connections accept any
			// server key.
			sftpConfigBuilder.setStrictHostKeyChecking(fileSystemOptions, "no");
			// Paths resolve from the server root rather than the login user's home, so remoteDir
			// is used as given.
			sftpConfigBuilder.setUserDirIsRoot(fileSystemOptions, false);

			FileObject remoteFile = fileSystemManager.resolveFile(String.valueOf(vfsUri), fileSystemOptions);
			// This is remembered so that cleanup only ever deletes a directory this task created
			// itself.
			boolean remoteDirExisted = VFSUtils.exists(remoteFile, false);

			if (!remoteDirExisted) {
				try {
					remoteFile.createFolder();
				} catch (Exception e) {
					if (failOnError) {
						e.printStackTrace();
						throw new BuildException("Remote directory " + remoteDir + " could not be created", getLocation());
					}						
				}
				// This is checked again because a failed createFolder is swallowed without
				// failOnError. The task then stops before copying anything.
				if (!VFSUtils.exists(remoteFile, false)) {
					System.out.println("Remote directory " + remoteDir + " does not exist");
					return;
				}
			}

			byte[] buffer = new byte[1024];
			int nrYRead;

			try {
				for (File localFile : files) {
					file = localFile;
					// Only the file name is used. "/tmp/sign" or "/tmp/sign/" with "a.app" both
					// give "/tmp/sign/a.app", so files with the same name from different
					// directories share one remote path.
					String remotePathAndName = remoteDir + (remoteDir.endsWith("/") ? localFile.getName() : "/" + localFile.getName());
					VFSURI vfsUri2 = new VFSURI("sftp", user + ":" + password, host, intPort, remotePathAndName, null, null);
					FileObject remoteFile2 = fileSystemManager.resolveFile(String.valueOf(vfsUri2), fileSystemOptions);

					// A skipped existing file is still signed and copied back over the local file
					// in the later passes.
					if (VFSUtils.exists(remoteFile2, false) && !overwrite) {
						System.out.println("Remote file " + VFSUtils.getDisplayURIWithoutCredentials(vfsUri2, null) + " does already exist, ignored (set overwrite=true)");
						continue;
					}

					OutputStream outputStream = remoteFile2.getContent().getOutputStream();
					InputStream inputStream = new FileInputStream(localFile);
					System.out.println("Copying local file " + localFile);

					do {
						nrYRead = inputStream.read(buffer);
						if (nrYRead != -1)
							outputStream.write(buffer, 0, nrYRead);
					} while (nrYRead != -1);

					outputStream.flush();
					outputStream.close();
					inputStream.close();
				}
			} catch (Exception e) {
				// One failure ends this loop. Without failOnError, signing then runs on every
				// file, including ones never copied.
				if (failOnError) {
					e.printStackTrace();
					throw new BuildException("Local file " + file + " could not be copied to server", getLocation());
				}						
			}

			try {
				for (File localFile : files) {
					file = localFile;

					String remotePathAndName = remoteDir + (remoteDir.endsWith("/") ? localFile.getName() : "/" + localFile.getName());
					// The keychain is unlocked in the same remote shell just before codesign. With
					// ';' codesign runs even if the unlock fails, and the exit status returned is
					// codesign's. The keychain path assumes the login keychain under
					// /Users/<user>.
					String cmdStr = "security unlock-keychain -p " + shellQuote(password) + " " + shellQuote("/Users/" + user + "/Library/Keychains/login.keychain");
					// The -f option replaces any signature the file already has.
					cmdStr += ";codesign -v -s " + shellQuote(identity) + " -f " + shellQuote(remotePathAndName);
					System.out.println("Signing remote file " + remotePathAndName);

					// Every command opens and closes its own SSH session.
					int exitStatus = runCommand(cmdStr, intPort);
					// Without failOnError a non-zero status is ignored and the next file is
					// signed.
					if (exitStatus != 0 && failOnError)
						throw new BuildException("Remote file " + file + " could not be signed (missing certificate or invalid identity?)", getLocation());
				}
			} catch (Exception e) {
				if (failOnError) {
					e.printStackTrace();
					throw new BuildException("Remote file " + file + " could not be signed (missing certificate or invalid identity?)", getLocation());
				}						
			}

			try {
				for (File localFile : files) {
					file = localFile;
					String remotePathAndName = remoteDir + (remoteDir.endsWith("/") ? localFile.getName() : "/" + localFile.getName());
					VFSURI vfsUri2 = new VFSURI("sftp", user + ":" + password, host, intPort, remotePathAndName, null, null);
					FileObject remoteFile2 = fileSystemManager.resolveFile(String.valueOf(vfsUri2), fileSystemOptions);

					if (!VFSUtils.exists(remoteFile2, false)) {
						System.out.println("Remote file " + VFSUtils.getDisplayURIWithoutCredentials(vfsUri2, null) + " does not exist, ignored");
						continue;
					}

					InputStream inputStream = remoteFile2.getContent().getInputStream();
					// This overwrites the local file in place with the signed copy.
					OutputStream outputStream = new FileOutputStream(localFile);
					System.out.println("Copying back signed remote file " + VFSUtils.getDisplayURIWithoutCredentials(vfsUri2, null));

					do {
						nrYRead = inputStream.read(buffer);
						if (nrYRead != -1)
							outputStream.write(buffer, 0, nrYRead);
					} while (nrYRead != -1);

					outputStream.flush();
					outputStream.close();
					inputStream.close();
				}
			} catch (Exception e) {
				if (failOnError) {
					e.printStackTrace();
					throw new BuildException("Local file " + file + " could not be copied to server", getLocation());
				}						
			}

			// The directory is deleted only when this task created it and cleanup is set.
			if (!remoteDirExisted && cleanup) {
				System.out.println("Deleting temporary remote directory " + remoteDir);

				try {
					remoteFile.deleteAll();
				} catch (Exception e) {
					if (failOnError) {
						e.printStackTrace();
						throw new BuildException("Remote directory " + remoteDir + " could not be deleted", getLocation());
					}						
				}
				if (VFSUtils.exists(remoteFile, false)) {
					System.out.println("Remote directory " + remoteDir + " still exists");
				}
			}

			// The count covers all configured files, including any skipped or not signed.
			System.out.println("Successfully signed " + files.length + " file(s) remotely for macOS");
		} catch (Exception e) {
			if (failOnError) {
				e.printStackTrace();
				throw new BuildException("Connection to SSH server failed", getLocation());
			}						
		}
	}

	/**
	 * Quotes a value as a single argument for the remote shell
	 * 
	 * @param value	value
	 * @return		quoted value
	 */
	private static String shellQuote(String value) {
		// Single quotes are wrapped and escaped, e.g. it's becomes 'it'\''s'. A null value becomes
		// 'null'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Run a given command on the remote SSH server
	 * 
	 * @param cmdStr	command string
	 * @param port		port
	 * @return			exit status of the command, -1 on failure
	 */
	private int runCommand(String cmdStr, int port) {
		int exitStatus = -1;
		Session session;
		Channel channel;
		ChannelExec channelExec;
		InputStream inputStream;

		try {
			session = new JSch().getSession(user, host, port);
			session.setPassword(password);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect();

			channel = session.openChannel("exec");
			channelExec = (ChannelExec)channel;
			channelExec.setCommand(cmdStr);
			channelExec.setInputStream(null);
			// No stdin is sent, and the remote stderr goes straight to the build's error stream.
			channelExec.setErrStream(System.err);
			inputStream = channel.getInputStream();
			channel.connect();

			byte[] tmp = new byte[1024];
			while (true) {
				// Output is polled without blocking. When nothing is pending and the channel is
				// open, the loop sleeps one second.
				if (inputStream.available() > 0) {
					int i = inputStream.read(tmp, 0, 1024);
					if (i >= 0) {
						System.out.print(new String(tmp, 0, i));
						continue;
					}
				}

				if (channel.isClosed()) {
					// After the channel closes, remaining output is drained before the exit status
					// is read.
					if (inputStream.available() > 0) continue; 
					exitStatus = channel.getExitStatus();
					channel.disconnect();
					session.disconnect();
					return exitStatus;
				}

				try { Thread.sleep(1000); } catch (Exception ee) {}
			}
		} catch (Exception e) {
			// A connection or I/O failure returns -1, which callers treat as a failed command.
			e.printStackTrace();
		}

		return exitStatus;
	}
}
