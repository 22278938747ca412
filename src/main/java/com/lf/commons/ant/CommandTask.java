/*
 * Builds one command line for an external executable and runs it as an Ant task. The protected
 * append methods write flags, named values, quoted values and -J options into the shared args
 * builder. execute then adds the main argument, the absolute paths matched by the file sets and
 * dir sets, and the raw arguments. It puts the quoted executable path in front, prints the line
 * and runs it, copying the child's output and error streams to the console while it waits.
 * failOnError decides whether launch errors and a non-zero exit code fail the build.
 */
package com.lf.commons.ant;

import com.lf.commons.ant.types.ValueType;
import com.lf.commons.cli.CliArgs;
import com.lf.commons.io.StreamPumper;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;

public abstract class CommandTask extends Task
{
	protected File                executable = null;
	/**
	 * Holds the argument text. Every append adds a separating space only when the builder is
	 * already non-empty, so the line never starts with a space. It is never reset here, so each
	 * execute call appends to whatever earlier calls left.
	 */
	protected StringBuilder       args = null;

	/**
	 * When true, launch errors and a non-zero exit code become BuildExceptions; when false they
	 * are dropped silently.
	 */
	protected boolean             failOnError = false;

	/**
	 * Raw vectors whose elements execute casts to FileSet, DirSet and String when iterating.
	 */
	protected Vector              fileSets      = new Vector(0);
	protected Vector              dirSets      = new Vector(0);
	protected Vector              rawArgs    = new Vector(0);
	
	/**
	 * Placed before all other inputs, and only when at least one input exists.
	 */
	protected String              mainArgument = null;

	public CommandTask()
	{
		super();

		args = new StringBuilder(0);
	}

	public void setExecutable(final String f)
	{
		executable = new File(f);
	}

	public void setMainArgument(final String arg)
	{
		mainArgument = arg;
	}

	/**
	 * Returns false and appends nothing when the value is set to anything other than true. For
	 * example, "false" or "yes" both reject the flag, because Boolean.parseBoolean accepts only
	 * "true", ignoring case. A null value counts as unset, so the flag is appended.
	 */
	protected boolean appendFlag(final String flag, final ValueType val)
	{
		// an explicit value other than true rejects the flag
		if ( (val.getValue() != null) && (!Boolean.parseBoolean(val.getValue())))
		{
			return(false);
		}

		if (args.length() >= 1)
		{
			args.append(' ');
		}
		
		args.append(flag);
		
		return(true);
	}

	/**
	 * Appends the name and the value as two tokens. For example, name -o with value out dir gives
	 * -o followed by the value as returned by CliArgs.quoteIfNeeded. A null or blank value skips
	 * the name as well.
	 */
	protected void appendNamedValue(final String name, final ValueType val)
	{
		if ( (val.getValue() == null) || (val.getValue().trim().isEmpty()))
		{
			return;
		}

		if (args.length() >= 1)
		{
			args.append(' ');
		}
		
		args.append(name);
		args.append(' ');
		args.append(CliArgs.quoteIfNeeded(val.getValue()));
	}

	protected void appendQuoted(final String value)
	{
		if ( (value == null) || (value.trim().isEmpty()))
		{
			return;
		}

		if (args.length() >= 1)
		{
			args.append(' ');
		}
		
		args.append(CliArgs.quoteIfNeeded(value));
	}

	protected void appendValue(final ValueType val)
	{
		if ( (val.getValue() == null) || (val.getValue().trim().isEmpty()))
		{
			return;
		}

		if (args.length() >= 1)
		{
			args.append(' ');
		}
		
		args.append(CliArgs.quoteIfNeeded(val.getValue()));
	}

	/**
	 * Prefixes the value with -J and appends it unquoted, so -Xmx512m becomes -J-Xmx512m; null or
	 * blank values are skipped.
	 */
	protected void appendJvmOption(final ValueType opt)
	{
		if ( (opt.getValue() == null) || (opt.getValue().trim().isEmpty()))
		{
			return;
		}

		if (args.length() >= 1)
		{
			args.append(' ');
		}
		
		args.append("-J");
		args.append(opt.getValue());
	}

	@Override
	public void execute()
	{
		try
 		{
			// main argument
			boolean hasinputs = false;
			
			// An input exists when a file set matches at least one file, a dir set's scanner
			// reports at least one included file, or a raw argument is present; scanning stops at
			// the first hit.
			if (mainArgument != null)
			{
				for (final FileSet fs : ((Vector<FileSet>)fileSets))
				{
					final DirectoryScanner  scanner = fs.getDirectoryScanner(this.getProject());
					final String[]          files = scanner.getIncludedFiles();

					if (files.length >= 1)
					{
						hasinputs = true;
						break;
					}
				}

				if (!hasinputs)
				{
					for (final DirSet fs : ((Vector<DirSet>)dirSets))
					{
						final DirectoryScanner  scanner = fs.getDirectoryScanner(this.getProject());
						final String[]          files = scanner.getIncludedFiles();

						if (files.length >= 1)
						{
							hasinputs = true;
							break;
						}
					}
				}

				if ( (!hasinputs) && (!rawArgs.isEmpty()) )
				{
					hasinputs = true;
				}

				if (hasinputs)
				{
					if (args.length() >= 1)
					{
						args.append(' ');
					}

					args.append(mainArgument);
				}
			}
			
			//filesets
			for (final FileSet fs : ((Vector<FileSet>)fileSets))
			{
				// Each match is resolved against its set's base directory and appended as an
				// absolute path, passed through quoteIfNeeded, in scanner order.
				final DirectoryScanner  scanner = fs.getDirectoryScanner(this.getProject());
				final File              basedir = scanner.getBasedir();
				final String[]          files = scanner.getIncludedFiles();

				for (final String _f : files)
				{
					final File f = new File(basedir, _f);
					if (args.length() >= 1)
					{
						args.append(' ');
					}
					args.append(CliArgs.quoteIfNeeded(f.getAbsolutePath()));
				}
			}

			//dirsets
			for (final DirSet fs : ((Vector<DirSet>)dirSets))
			{
				// Dir sets contribute the matched directories themselves, not the files inside
				// them.
				final DirectoryScanner  scanner = fs.getDirectoryScanner(this.getProject());
				final File              basedir = scanner.getBasedir();
				final String[]          files = scanner.getIncludedDirectories();

				for (final String _f : files)
				{
					final File f = new File(basedir, _f);
					if (args.length() >= 1)
					{
						args.append(' ');
					}
					args.append(CliArgs.quoteIfNeeded(f.getAbsolutePath()));
				}
			}

			// handle raw arguments
			for (final String raw : ((Vector<String>)rawArgs))
			{
				if (args.length() >= 1)
				{
					args.append(' ');
				}
				// Raw arguments go in unquoted, so one containing spaces is split into several
				// arguments when the line is tokenized below.
				args.append(raw);
			}

			// construct command string
			String command = CliArgs.quoteIfNeeded(executable.getAbsolutePath());

			if (args.length() >= 1)
			{
				command = command + " " + args.toString();
			}
			
			// console out
			System.out.println(command);

			// launch process
			StreamPumper  stdout, stderr;
		    
		    // The line is split as Ant splits one, so a value quoted by quoteIfNeeded stays one
		    // argument.
		    Process p = Runtime.getRuntime().exec(Commandline.translateCommandline(command));
            
            // The platform default charset name is passed to both pumpers for copying the child's
            // streams.
            String encoding = Charset.defaultCharset().name();
            
            stdout = new StreamPumper(p.getInputStream(), System.out,
                                             encoding);
            stderr = new StreamPumper(p.getErrorStream(), System.err,
                                             encoding);
            stdout.start();
            stderr.start();
            
            // A non-zero exit code counts as a failure when failOnError is set, as exceptions do.
            final int exitCode = p.waitFor();

            //wait on stream pumpers
            while (stdout.isAlive() || stderr.isAlive())
            {
                try
                {
                    // Polls every 50 ms until both pumper threads end, so the output is fully
                    // copied before the exit code is judged; an interrupt is ignored and polling
                    // goes on.
                    Thread.sleep(50);
                }
                catch(final Exception e) {}
            }

            if ( (exitCode != 0) && failOnError )
            {
                // The handler below catches this BuildException and wraps it in another one, since
                // failOnError is true there too.
                throw new BuildException("Command exited with code " + exitCode);
            }
		}
		catch( final Exception e )
		{
			// Without failOnError every failure, including an executable that cannot be started,
			// is swallowed, and only the printed command line remains.
			if (failOnError)
			{
				// bubble the exception up the stack
				throw new BuildException( e );
			}
		}
	}

	public boolean isFailOnError()
	{
		return(failOnError);
	}

}
// class CommandTask
