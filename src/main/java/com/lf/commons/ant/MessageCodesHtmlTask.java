/*
 * Turns the message codes of one domain and locale, loaded by LocalizationManager from the input
 * directory, into an HTML fragment written as UTF-8 to a file or to standard output. Ant calls the
 * setters from the task's attributes and then execute. execute validates them, writes an index of
 * all keys linking to anchors, and then writes one section per key. Each section's body comes from
 * loadDetails or, failing that, from the message itself. With failOnError set, invalid settings
 * and runtime errors become BuildExceptions; otherwise the task carries on or just returns.
 */
package com.lf.commons.ant;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.io.FileUtils;
import com.lf.commons.localization.LocalizationManager;
import com.lf.commons.util.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task writing the message codes of a domain as HTML.
 */
public class MessageCodesHtmlTask extends Task
{
	private String  myInputDir = null;
	private String  myLocale = null;
	private String  myOutputFile = null;
	private String  myDomain = null;
	/**
	 * Only "cms_html" is accepted, and it is checked only when failOnError is set; with it unset,
	 * any value including null lets the conversion run.
	 */
	private String  myConversion = null;
	private boolean myOverwrite = false;
	private boolean myFailOnError = false;


	/**
	* Set input directory.
	* The directory contains information for localization.
	*
	* @param inputDir
	*/
	public void setInputDir(String inputDir)
	{
		myInputDir = inputDir;
	}

	public void setLocale(String locale)
	{
		myLocale = locale;
	}

	/**
	 * Set output file.
	 *
	 * @param outputFile
	 */
	public void setOutputFile(String outputFile)
	{
		myOutputFile = outputFile;
	}

	/**
	 * Set message domain
	 *
	 * @param domain Domain
	 */
	public void setDomain(String domain)
	{
		myDomain = domain;
	}

	/**
	 * Choose conversion to be accomplished.
	 *
	 * @param conversion
	 */
	public void setFormat(String conversion)
	{
		myConversion = conversion;
	}

	/**
	 * Choose whether existing output files will be overwritten
	 *
	 * @param overwrite if <code>true</code> output file will be overwritten
	 */
	public void setOverwrite(boolean overwrite)
	{
		myOverwrite = overwrite;
	}

	/**
	 * Choose whether task fails on processing errors
	 *
	 * @param failOnError if <code>true</code> any error will cause task to fail
	 */
	public void setFailOnError(boolean failOnError)
	{
		myFailOnError = failOnError;
	}

	/**
	 * Execute task
	 */
	public void execute()
	{
		File inputDir = new File(myInputDir);
		// A relative path that does not exist from the working directory is retried against the
		// project's base directory, so "i18n" becomes "<basedir>/i18n".
		if (!inputDir.exists() && !inputDir.isAbsolute())
			inputDir = new File(super.getProject().getBaseDir(), myInputDir);
		if (((myInputDir == null) || (myInputDir.trim().isEmpty())
			|| (!inputDir.exists())) && (myFailOnError))
			throw new BuildException("Input directory " + myInputDir + " is not valid", super.getLocation());

		File outputFile = (myOutputFile != null) ? new File(myOutputFile) : null;
		if ((outputFile != null) && !outputFile.exists() && !outputFile.isAbsolute())
			outputFile = new File(super.getProject().getBaseDir(), myOutputFile);
		// An existing output file without overwrite ends the task with a log message only,
		// whatever failOnError says.
		if ((outputFile != null) && (outputFile.exists()) && (!myOverwrite))
		{
			super.log("Output file does already exist and must not be overwritten");
			return;
		}

		if ((myDomain == null) && (myFailOnError))
			throw new BuildException("Message domain " + myDomain + " is not valid", super.getLocation());
		if (((myConversion == null) || (!myConversion.equals("cms_html"))) && (myFailOnError))
		{
			throw new BuildException("Conversion format " + myConversion + " is not valid", super.getLocation());
		}

		OutputStream os = null;
		try
		{
			 LocalizationManager cms = new LocalizationManager(myDomain, inputDir);
			 LocaleId localeId = LocaleId.of(myLocale);
			 // Nothing is written and no output is opened unless messages are loaded for this
			 // locale.
			 if (cms.isLoaded(localeId))
			 {
				// Open output file
				 if (myOutputFile != null)
					 os = Files.newOutputStream(outputFile.toPath());
				 else
					 os = System.out;

				// Both passes iterate this same vector, so index lines and sections come out in
				// the same order.
				Vector<String> keys = cms.getKeys(localeId);
				String key;

				// The index
				for (Iterator<String> iterator=keys.iterator(); iterator.hasNext(); )
				{
					key = iterator.next();
					String message = cms.getMessage(key, localeId, false);
					String line = "<a href=\"#" + key + "\">" + key + "</a>";
					// Each index line links to "#key", the anchor written for that key in the
					// second pass.
					writeLine(os, line + "&nbsp;&nbsp;&nbsp;" + message + "<br/>\n");
				}

				// The list of messages
				writeLine(os, "<br/>&nbsp;<br/>\n");
				for (Iterator<String> iterator=keys.iterator(); iterator.hasNext(); )
				{
					key = iterator.next();
					String message = cms.getMessage(key, localeId, false);
					// loadDetails returns null on any failure, so the section then repeats the
					// short message as its text.
					String description = loadDetails(key, localeId);
					if (description == null)
						description = message;

					writeLine(os, "<a name=\"" + key + "\"></a>\n"); // Anchor
					writeLine(os, "<hr />\n");
					writeLine(os, "<h2>" + key + ":&nbsp;" + message + "</h2>\n"); // Headline
					writeLine(os, description + "<br/>\n"); // Text
				}

				// Close output file
				if (os != System.out)
				{
					os.flush();
					os.close();
				}
			 }
			 else
			 {
				 String message = "Input directory seems not to contain appropriate message codes files";
				 if (myFailOnError)
						throw new BuildException(message, super.getLocation());
				 else
					 super.log(message);
			 }
		}
		catch(Exception ex)
		{
			// The stack trace is printed whether or not failOnError is set.
			ex.printStackTrace();

			try
			{
				if ((os != null) && (os != System.out))
				{
					os.flush();
					os.close();
				}
			}
			catch (Exception ex1)
			{
				// ignore
			}

			if (myFailOnError)
				throw new BuildException("Unexpected error during conversion", super.getLocation());
		}
	}

	private static void writeLine(OutputStream os,
								  String       line) throws java.io.IOException
	{
		// Always UTF-8, independent of the platform default charset.
		os.write(line.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Load description from file for a given key
	 *
	 * @param key
	 * @return
	 */
	private String loadDetails(String key,
							   LocaleId localeId)
	{
		try
		{
			// Only the last four characters of the key name the details file: key "ABC1234" reads
			// "1234.html" in the locale's mcodes folder. A key shorter than four characters throws
			// here, and the method returns null.
			key = key.substring(key.length()-4); // Decompose key
			// Built from the raw input directory setting rather than the directory resolved in
			// execute, so a relative path is again tried from the working directory first.
			String descFile = myInputDir + "/" + localeId + "/mcodes/" + key + ".html";
			File f = new File(descFile);
			if (!f.exists() && !f.isAbsolute())
				f = new File(super.getProject().getBaseDir(), descFile);
			if ((!f.exists()) && (myFailOnError))
				throw new BuildException("Message details file " + descFile + " is not valid", super.getLocation());

            FileObject descFo = CommonsCore.getFileSystemManager().resolveFile(f.getAbsolutePath());
            String desc = new String(FileUtils.readAllBytes(descFo.getContent().getInputStream()), java.nio.charset.StandardCharsets.UTF_8);

			// Extract text outside of comment blocks
			StringBuilder comment = new StringBuilder(0);
			String[] lines = StringUtils2.splitLines(desc, "UTF-8");
			boolean isComment = false;
			for (String s : lines)
			{
				// A line that is exactly "<!--" starts a skipped block and a line that is exactly
				// "-->" ends it; both marker lines and everything between are dropped. Kept lines
				// are rejoined with the platform line separator. Markers sharing a line with other
				// text are not recognized.
				if (StringUtils2.matches(s, "(^[<][\\!][\\-][\\-]$)"))
					isComment = true;
				if (!isComment)
				{
					comment.append(s);
					comment.append(System.getProperties().getProperty("line.separator"));
				}
				if (StringUtils2.matches(s, "(^[\\-][\\-][>]$)"))
					isComment = false;
			}

			return comment.toString();
		}
		catch (Exception ex)
		{
			// ignore
		}
		return null;
	}

	/**
	 * Runs the task outside Ant with no output file set, so the HTML goes to standard output.
	 */
	public static void main(String[] args)
	{
		MessageCodesHtmlTask task = new MessageCodesHtmlTask();
		task.setInputDir("L:\\lf\\digester\\src\\com\\lf\\digester\\core\\i18n"); // Windows
		task.setLocale("eng_US");
		task.setDomain("DIGEST");
		task.setFormat("cms_html");
		task.setOverwrite(true);
		task.setFailOnError(true);
		task.execute();

		System.exit(0);
	}

}
