/*
 * Starts an SSH server on a free loopback port that accepts one user and password and serves SFTP
 * over the local file system. Each exec command runs through /bin/sh with the stubs/macos
 * directory first on the PATH. The host key is kept in hostkey.ser under the given state
 * directory, and every command also gets that directory as NOTARY_STANDIN_DIR. Tests create the
 * server, read port() for their task attributes, and close it when done.
 */
package com.lf.commons.ant;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * SSH and SFTP server on 127.0.0.1 standing for the macOS build machine: commands run in /bin/sh with the
 * stand-ins of security, codesign and xcrun (stubs/macos) first on the PATH. User "mac", password "secret".
 */
public final class MacSshServer implements AutoCloseable
{
  private final SshServer sshd;

  public MacSshServer(final Path stateDir) throws Exception
  {
    sshd = SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(0);
    // The key file sits in the state directory, so each server gets its own EC host key, generated
    // there on first use.
    final SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(stateDir.resolve("hostkey.ser"));
    keys.setAlgorithm("EC");
    sshd.setKeyPairProvider(keys);
    // Any other user name or password is refused.
    sshd.setPasswordAuthenticator((user, password, session) -> "mac".equals(user) && "secret".equals(password));
    // SFTP paths map to the real local file system, so uploaded files land where the test can read
    // them.
    sshd.setFileSystemFactory(NativeFileSystemFactory.INSTANCE);
    sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    // The PATH is built once at startup, and stubs/macos resolves against the working directory
    // the tests run in.
    final String path = Paths.get("stubs/macos").toAbsolutePath() + ":" + System.getenv("PATH");
    // Each exec request gets a new ShellCommand; the channel argument is not used.
    sshd.setCommandFactory((channel, command) -> new ShellCommand(command, path, stateDir.toString()));
    sshd.start();
  }

  public int port()
  {
    return sshd.getPort();
  }

  @Override
  public void close() throws Exception
  {
    sshd.stop(true);
  }

  /**
   * Runs one command line in a child shell and relays its stdout and stderr to the channel. The
   * SSH library sets the streams and the exit callback before it calls start.
   */
  private static final class ShellCommand implements Command
  {
    private final String command;
    private final String path;
    private final String stateDir;
    private OutputStream out;
    private OutputStream err;
    private ExitCallback exit;
    private Process process;

    ShellCommand(final String command, final String path, final String stateDir)
    {
      this.command = command;
      this.path = path;
      this.stateDir = stateDir;
    }

    /**
     * Client input is discarded; nothing is fed to the child process.
     */
    @Override
    public void setInputStream(final InputStream in)
    {
    }

    @Override
    public void setOutputStream(final OutputStream out)
    {
      this.out = out;
    }

    @Override
    public void setErrorStream(final OutputStream err)
    {
      this.err = err;
    }

    @Override
    public void setExitCallback(final ExitCallback exit)
    {
      this.exit = exit;
    }

    @Override
    public void start(final ChannelSession channel, final Environment env)
    {
      final ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", command);
      builder.environment().put("PATH", path);
      builder.environment().put("NOTARY_STANDIN_DIR", stateDir);
      // The work runs on its own thread so start returns at once; the client learns the result
      // only through exit.onExit.
      new Thread(() -> {
        // -1 is the code reported when starting or waiting on the process throws.
        int code = -1;
        try
        {
          process = builder.start();
          // Stderr is pumped on a second thread while this one drains stdout, so a full pipe on
          // either side cannot stall the child. Joining that thread before waitFor ensures all
          // error output is sent before the exit is reported.
          final Thread errPump = new Thread(() -> pump(process.getErrorStream(), err));
          errPump.start();
          pump(process.getInputStream(), out);
          errPump.join();
          code = process.waitFor();
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
        // onExit is reached both on success and after a caught exception, so the client still gets
        // an exit status.
        exit.onExit(code);
      }).start();
    }

    private static void pump(final InputStream in, final OutputStream to)
    {
      try
      {
        // transferTo copies until the process closes its end of the stream; flush then pushes the
        // last bytes onto the channel.
        in.transferTo(to);
        to.flush();
      }
      catch (final Exception e)
      {
        // the channel closed
      }
    }

    @Override
    public void destroy(final ChannelSession channel)
    {
      // destroy can arrive before the worker thread has set process, hence the null check.
      if (process != null)
      {
        process.destroy();
      }
    }
  }
}
