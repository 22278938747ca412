package com.lf.commons.ant;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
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
 *  Ant task to notarize transfer files for macOS remotely using a macOS SSH server  
 *
 */
public class NotarizeTask extends Task {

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
	 * User password for login to the remote SSH server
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
	 * The App Store Connect API key
	 */
	private String keyPath = null;

	/**
	 * The App Store Connect API key ID
	 */
	private String keyId = null;

	/**
	 * The App Store Connect API issuer
	 */
	private String issuer = null;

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
	 * Set App Store Connect API key path
	 * 
	 * @param keyPath	App Store Connect API key path
	 */
	public void setKeyPath(String keyPath) {
		this.keyPath = keyPath;
	}

	/**
	 * Set App Store Connect API key ID
	 * 
	 * @param keyId	App Store Connect API key ID
	 */
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	/**
	 * Set App Store Connect API issuer
	 * 
	 * @param issuer	App Store Connect API issuer
	 */
	public void setIssuer(String issuer) {
		this.issuer = issuer;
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
	 * The file set for notarization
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
			if (failOnError)
				throw new BuildException("Transfer files could not be accessed", getLocation());
		}
	}

	/**
	 * Copies the transfer files to the remote server, notarizes and staples them there and copies them back
	 * 
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() {
		int intPort = 22;

		// Here an unset value is also rejected, though only with failOnError.
		if ((host == null || host.trim().isEmpty()) && failOnError)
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

		if ((user == null || user.trim().isEmpty()) && failOnError)
			throw new BuildException("Property " + user + " is not valid", getLocation());

		if ((password == null || password.trim().isEmpty()) && failOnError)
			throw new BuildException("Property " + password + " is not valid", getLocation());

		if ((remoteDir == null || remoteDir.trim().isEmpty()) && failOnError)
			throw new BuildException("Property " + remoteDir + " is not valid", getLocation());

		if ((keyPath == null || keyPath.trim().isEmpty()) && failOnError)
			throw new BuildException("Property " + keyPath + " is not valid", getLocation());

		if ((keyId == null || keyId.trim().isEmpty()) && failOnError)
			throw new BuildException("Property " + keyId + " is not valid", getLocation());

		if ((issuer == null || issuer.trim().isEmpty()) && failOnError)
			throw new BuildException("Property " + issuer + " is not valid", getLocation());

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
			// Host keys are not checked here or in runCommand.
			sftpConfigBuilder.setStrictHostKeyChecking(fileSystemOptions, "no");
			sftpConfigBuilder.setUserDirIsRoot(fileSystemOptions, false);

			FileObject remoteFile = fileSystemManager.resolveFile(String.valueOf(vfsUri), fileSystemOptions);
			// This is remembered so that cleanup only deletes a directory this task created.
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
				// failOnError, and the task then stops.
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
					// Only the file name is used, so files with the same name from different
					// directories share one remote path.
					String remotePathAndName = remoteDir + (remoteDir.endsWith("/") ? localFile.getName() : "/" + localFile.getName());
					VFSURI vfsUri2 = new VFSURI("sftp", user + ":" + password, host, intPort, remotePathAndName, null, null);
					FileObject remoteFile2 = fileSystemManager.resolveFile(String.valueOf(vfsUri2), fileSystemOptions);

					// A skipped existing file is still notarized and copied back in the later
					// passes.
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
				// One failure ends this loop. Without failOnError, notarization still runs for
				// every file.
				if (failOnError) {
					e.printStackTrace();
					throw new BuildException("Local file " + file + " could not be copied to server", getLocation());
				}						
			}

			try {
				for (File localFile : files) {
					file = localFile;

					// The log name is fixed, so every failed file's log is written to the same
					// path in remoteDir.
					String logFile = "log.json";

					String remotePathAndName = remoteDir + (remoteDir.endsWith("/") ? localFile.getName() : "/" + localFile.getName());
					String remotePathAndNameLog = remoteDir + (remoteDir.endsWith("/") ? logFile : "/" + logFile);

					// With --wait the command blocks until the service answers, possibly for
					// hours. runCommand polls once a second meanwhile.
					String cmdStr = "xcrun notarytool submit " + shellQuote(remotePathAndName) + " --key " + shellQuote(keyPath) + " --key-id " + shellQuote(keyId) + " --issuer " + shellQuote(issuer) + " --wait";
					System.out.println("Started notarization at " + new Date());
					System.out.println("\nNotarization can take up to several hours, waiting for response from notarization service...\n");

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Output is captured so that the submission id and status can be parsed from
					// it.
					int exitStatus = runCommand(cmdStr, intPort, baos);
					byte[] json = baos.toByteArray();
					String id = extractField(json, "id");
					String status = extractField(json, "status");
					System.out.println("Completed notarization refid=" + id + " at " + new Date() + " with status [" + status + "]");

					// Any status other than "Accepted", including null when the field is absent,
					// leads to fetching the log.
					if (exitStatus != 0 || !"Accepted".equals(status)) {
						// If no id was parsed, shellQuote passes the literal 'null'.
						cmdStr = "xcrun notarytool log " + shellQuote(id) + " --key " + shellQuote(keyPath) + " --key-id " + shellQuote(keyId) + " --issuer " + shellQuote(issuer) + " " + shellQuote(remotePathAndNameLog);
						System.out.println("Fetching notarization log to " + remotePathAndNameLog);
						exitStatus = runCommand(cmdStr, intPort, null);
						if (exitStatus != 0 && failOnError)
							throw new BuildException("Fetching notarization log to file " + remotePathAndNameLog + " not successful", getLocation());

						// Without failOnError, stapling is still attempted after a rejected
						// submission.
						if (failOnError)
							throw new BuildException("Notarization of file " + file + " not successful (App Store Connect API params OK?)", getLocation());
					}

					// Stapling changes the remote file, which is why the copy back comes after
					// this pass.
					cmdStr = "xcrun stapler staple " + shellQuote(remotePathAndName);
					System.out.println("Adding trust information to file " + file);
					exitStatus = runCommand(cmdStr, intPort, null);
					if (exitStatus != 0 && failOnError)
						throw new BuildException("Adding trust information to file " + file + " not successful", getLocation());
				}
			} catch (Exception e) {
				if (failOnError) {
					e.printStackTrace();
					throw new BuildException("Notarization for " + file + " could not be executed (App Store Connect API params OK?)", getLocation());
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
					// This overwrites the local file in place with the stapled copy.
					OutputStream outputStream = new FileOutputStream(localFile);
					System.out.println("Copying back notarized remote file " + VFSUtils.getDisplayURIWithoutCredentials(vfsUri2, null));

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
				if (VFSUtils.exists(remoteFile, false))
					System.out.println("Remote directory " + remoteDir + " still exists");
			}

			System.out.println("Successfully notarized " + files.length + " file(s) remotely for macOS");
		} catch (Exception e) {
			if (failOnError) {
				e.printStackTrace();
				throw new BuildException("Connection to SSH server failed", getLocation());
			}						
		}
	}

	/**
	 * Run a given command on the remote SSH server
	 * 
	 * @param cmdStr	command string
	 * @param port		port
	 * @param baos		receives a copy of the command output, may be null
	 * @return			exit status of the command, -1 on failure
	 */
	private int runCommand(String cmdStr, int port, ByteArrayOutputStream baos) {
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
			channelExec.setErrStream(System.err);
			inputStream = channel.getInputStream();
			channel.connect();

			byte[] tmp = new byte[1024];
			while (true) {
				if (inputStream.available() > 0) {
					int i = inputStream.read(tmp, 0, 1024);
					if (i >= 0) {
						System.out.print(new String(tmp, 0, i));
						// A copy of the output is kept only when the caller asks for it.
						if (baos != null)
							baos.write(tmp, 0, i);
						continue;
					}
				}

				if (channel.isClosed()) {
					// After close, remaining output is drained before the exit status is read.
					if (inputStream.available() > 0) continue; 
					exitStatus = channel.getExitStatus();
					channel.disconnect();
					session.disconnect();
					return exitStatus;
				}

				// One-second polling keeps the long notarization wait from spinning.
				try { Thread.sleep(1000); } catch (Exception ee) {}
			}
		} catch (Exception e) {
			// A connection or I/O failure returns -1, which callers treat as a failed command.
			e.printStackTrace();
		}

		return exitStatus;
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
	 * Extracts a given field from the given stdout of the xcrun binary 
	 * 
	 * @param byteStdout	byteStdout
	 * @param field			field
	 * @return				field value or null if not found
	 */
	private String extractField(byte[] byteStdout, String field) {
		String ret = new String(byteStdout, StandardCharsets.UTF_8);
		// The pattern matches a line of two spaces, the field name, a colon and a space, then the
		// rest of the line. "  status: Accepted" yields "Accepted" after the cut below.
		ret = StringUtils2.parseByteSize(ret, "([ ]{2}" + field + ":[ ].*[\n\r]+)");
		if (ret != null)
			ret = ret.substring(ret.indexOf(':') + 1).trim();
		return ret;
	}
}
