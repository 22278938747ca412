/*
 * Converts a release notes file, parsed by ReleaseNotes, into an HTML fragment listing each
 * product version with its change entries. execute validates the attributes set by Ant and
 * switches the CommonsCore locale to that of the notes. It then writes an index of product
 * headlines linking to anchors, followed by one section per product. Each entry in a section gets
 * a headline with an icon, its text, and a table of links, type, categories and editions. Labels
 * come from the translations declared on the constructor through CommonsCore.getText, and all
 * output goes through writeLine with the chosen encoding.
 */
package com.lf.commons.ant;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.DelimitedBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task writing release notes as HTML.
 */
public class ReleaseNotesHtmlTask extends Task
{
	/**
	 * Icon file names appended to the resource base; the entry's change type picks which one is
	 * used.
	 */
	public static final String ICON_NEW = "add_24.png";
	public static final String ICON_ENHANCEMENT = "lightbulb_on_24.png";
	public static final String ICON_BUGFIX = "bug_green_24.png";
	public static final String ICON_SECURITY = "shield_green_24.png";
	public static final String ICON_MISC = "about_24.png";

	private String  myInputFile = null;
	private String  myOutputFile = null;
	private String  myConversion = null;
	/**
	 * Always ends with "/" once set, so icon file names can be appended directly.
	 */
	private String  myIconBase = null;
	private boolean myOverwrite = false;
	private String  myEncoding = null;
	private boolean myFailOnError = false;
	/**
	 * When true, caught exceptions print their stack traces; otherwise they are dropped silently.
	 */
	private boolean isTalk = false;


	/**
	 * Default texts for the labels read with CommonsCore.getText(this.getClass(), key) while
	 * writing; these keys must match those lookups.
	 */
	@Translations(entries={
       @TranslationEntry(key = "LABEL_LINKS",
                         value = "Links"),
       @TranslationEntry(key="LABEL_CATEGORIES",
                         value="Categories"),
       @TranslationEntry(key = "LABEL_EDITIONS",
    	                 value = "Editions"),
    	@TranslationEntry(key = "LABEL_CHANGES",
    	                  value = "Changes in version"),
       @TranslationEntry(key="LABEL_TYPE",
                         value="Type")
       })
	public ReleaseNotesHtmlTask()
	{
		super();
	}


	/**
	 * Set input file
	 *
	 * @param inputFile
	 */
	public void setInputFile(String inputFile)
	{
		myInputFile = inputFile;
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
	 * Choose conversion to be accomplished.
	 *
	 * @param conversion
	 */
	public void setFormat(String conversion)
	{
		myConversion = conversion;
	}

	/**
	 * Set base of an icon resource.
	 *
	 * @param iconBase
	 */
	public void setIconBase(String iconBase)
	{
		myIconBase = iconBase;
		if (myIconBase != null)
		{
			// "icons" becomes "icons/", so an entry of type "new" later gets "icons/add_24.png".
			if (!myIconBase.endsWith("/"))
				myIconBase = myIconBase + "/";
		}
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
	 * Set optional output encoding.
	 *
	 * @param e Encoding, for example "UTF-8", "US-ASCII" or "ISO-8859-1"
	 */
	public void setEncoding(String e)
	{
		myEncoding = e;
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
	 * Choose whether stack traces of errors are printed
	 *
	 * @param lb
	 */
	public void setVerbose(boolean lb)
	{
		isTalk = lb;
	}

	/**
	 * Execute task
	 */
	public void execute()
	{
		File inputFile = new File(myInputFile);
		// A relative path that does not exist from the working directory is retried against the
		// project's base directory.
		if (!inputFile.exists() && !inputFile.isAbsolute())
			inputFile = new File(super.getProject().getBaseDir(), myInputFile);
		if (((myInputFile == null) || (myInputFile.trim().isEmpty())
			|| (!inputFile.exists())) && (myFailOnError))
			throw new BuildException("Input file " + myInputFile + " is not valid", super.getLocation());
		File outputFile = null;
		outputFile = new File(myOutputFile);
		// Unlike the input file, a relative output path is always placed under the project's base
		// directory, even if it exists from the working directory.
		if (!outputFile.isAbsolute())
			outputFile = new File(super.getProject().getBaseDir(), myOutputFile);
		// The parent directory must already exist; nothing here creates it.
		if (((myOutputFile.trim().isEmpty()) || (!outputFile.getParentFile().exists())) && (myFailOnError))
			throw new BuildException("Output file " + myOutputFile + " is not valid", super.getLocation());
		// An existing output file without overwrite ends the task with a log message only,
		// whatever failOnError says.
		if (outputFile.exists() && (!myOverwrite))
		{
			super.log("Output file does already exist and must not be overwritten");
			return;
		}
		// Only "cms_html" is accepted, and only when failOnError is set; otherwise any format,
		// including null, is converted.
		if (((myConversion == null) || (!myConversion.equals("cms_html"))) && (myFailOnError))
		{
			throw new BuildException("Conversion format " + myConversion + " is not valid", super.getLocation());
		}

		InputStream is = null;
		FileOutputStream os = null;
		try
		{
			ReleaseNotes rn = new ReleaseNotes();

			// Open input file and read release notes
			is = new FileInputStream(inputFile);
			rn.read(is);
			is.close();

			// If release notes are armed...
			if (rn.isArmed())
			{
				// Open output file
				os = new FileOutputStream(outputFile);

				// Adjust locale settings to the locale of the release notes
				LocaleId l = rn.getLocale();

				try
				{
					// Setting the locale before any getText call makes labels and type names
					// appear in the language of the release notes; if it fails, the current locale
					// stays.
					if (l != null)
						CommonsCore.getInstance().setLocale(l);
				}
				catch (Exception ex)
				{
					if (isTalk)
						ex.printStackTrace();
				}

				// Get various data
				Hashtable   categories = rn.getCategoriesByID(true);
				Hashtable   editions = rn.getEditionsByID();
				Hashtable   changeTypes = rn.getChangeTypesByID();
				Vector      products = rn.getProducts();
				Properties  product;

				// The index
				String id,
				       name,
				       releaseDate;
				// First pass writes one index link per product; its "id" property must match the
				// anchor written in the second pass.
				for (Iterator<Properties> iterator=products.iterator(); iterator.hasNext(); )
				{
					product  = iterator.next();
					id		 = product.getProperty("id");
					name	 = product.getProperty("name");
					releaseDate = product.getProperty("date");
					String line = "<a href=\"#" + id + "\">" + CommonsCore.getText(this.getClass(), "LABEL_CHANGES") + " " + name + " (" + releaseDate + ")</a>";
					writeLine(os, line + "<br/>\n");
				}

				// The list of entries
				writeLine(os, "<br/>&nbsp;<br/>\n");
				Properties  entry = null;
				String      change,
				            title,
				            iconName;
				String iconToolTip = "";
				Vector      entries;
				for (Iterator<Properties> iterator=products.iterator(); iterator.hasNext(); )
				{
					product = (Properties) iterator.next();
					id = product.getProperty("id");
					name = product.getProperty("name");
					releaseDate = product.getProperty("date");

					writeLine(os, "<a name=\"" + id + "\"></a>\n"); // Anchor
					writeLine(os, "<hr />\n");
					writeLine(os, "<h2>" + name + " (" + releaseDate + ")" + "</h2>\n"); // Headline
					entries = rn.getEntries(id, true);
					for (Iterator<Properties> iterator2=entries.iterator(); iterator2.hasNext(); )
					{
						entry = (Properties) iterator2.next();
						title = entry.getProperty("title");
						change = entry.getProperty("change");

						// Reset for each entry so that an unknown change type shows no icon rather
						// than the previous entry's.
						iconName = null;
						iconToolTip = "";
						String resourceBase = null;
						// Without an icon base, icons are referenced under the built-in resource
						// path.
						if (myIconBase == null)
							resourceBase = "com/lf/commons/info/resource/";
						else
							resourceBase = myIconBase;
						// Values other than the five listed leave iconName null, so the title
						// below is written without an image.
						switch (change)
						{
						case "new":
							iconName = resourceBase + ICON_NEW;
							iconToolTip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_NEW");
							break;
						case "enhancement":
							iconName = resourceBase + ICON_ENHANCEMENT;
							iconToolTip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_ENHANCEMENT");
							break;
						case "bugfix":
							iconName = resourceBase + ICON_BUGFIX;
							iconToolTip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_BUGFIX");
							break;
						case "security":
							iconName = resourceBase + ICON_SECURITY;
							iconToolTip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_SECURITY");
							break;
						case "misc":
							iconName = resourceBase + ICON_MISC;
							iconToolTip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_MISC");
							break;
						}

						// Title
						writeLine(os, "<h3>" + (iconName != null ? "<img align=\"top\" alt=\"" + iconToolTip + "\" src=\"" + iconName + "\"/>" + "&nbsp;&nbsp;" : "") + title + "</h3>\n"); // Headline

						// Text
						writeLine(os, "<p>" + entry.getProperty("text").replaceAll("[\\n][\\n]", "<br/> <br/>") + "</p>\n");
						// The text above turns each double newline into two breaks, so "a\n\nb"
						// becomes "a<br/> <br/>b"; single newlines stay as they are.
						String link = null;

						// Links
						writeLine(os, "<table>\n");
						DelimitedBuilder sbLink = new DelimitedBuilder("&nbsp;&nbsp;");
						for (int i=1; ; i++)
						{
							name = entry.getProperty("link_name_" + i);
							link = entry.getProperty("link_url_" + i);
							if ((name == null) || (link == null))
								break;
							// Only accept web and FTP links
							if ((link.startsWith("http://")) || (link.startsWith("https://")) || (link.startsWith("ftp://")))
								sbLink.append("<a href=\"" + link + "\">" + name + "</a>");
						}
						// The links row is written only when at least one link passed the scheme
						// check.
						if (!sbLink.toString().isEmpty())
							writeLine(os, "<tr><td><b>" + CommonsCore.getText(this.getClass(), "LABEL_LINKS") + ":</b>&nbsp;&nbsp;</td><td nowrap=\"nowrap\">" + sbLink.toString() + "</td>\n");

						// Type(s)
						name = rn.replaceIDs(entry.getProperty("change"), changeTypes);
						// The change value is passed to replaceIDs with the change-type table;
						// categories and editions below use their own tables the same way.
						writeLine(os, "<tr><td><b>" + CommonsCore.getText(this.getClass(), "LABEL_TYPE") + ":</b>&nbsp;&nbsp;</td><td nowrap=\"nowrap\">" + name + "</td></tr>\n");

						// Categories
						name = rn.replaceIDs(entry.getProperty("categories"), categories);
						writeLine(os, "<tr><td><b>" + CommonsCore.getText(this.getClass(), "LABEL_CATEGORIES") + ":</b>&nbsp;&nbsp;</td><td>" + name + "</td></tr>\n");

						// Editions
						name = rn.replaceIDs(entry.getProperty("editions"), editions);
						writeLine(os, "<tr><td><b>" + CommonsCore.getText(this.getClass(), "LABEL_EDITIONS") + ":</b>&nbsp;&nbsp;</td><td nowrap=\"nowrap\">" + name + "</td></tr>\n");
						writeLine(os, "</table>\n");
					}
				}

				// Close input/output file
				is.close();
				// The output is flushed and closed only on success; the catch block below does the
				// same on failure.
				os.flush();
				os.close();
			}
			else
			{
				String message = "Input file seems not to be a valid release notes file";
				if (myFailOnError)
					throw new BuildException(message, super.getLocation());
				else
					super.log(message);
			}
		}
		catch(Exception ex)
		{
			// Streams are closed on any error, each close attempt failing silently on its own.
			if (isTalk)
				ex.printStackTrace();

			try
			{
				if (is != null)
					is.close();
			}
			catch (Exception ex1)
			{
				// ignore
			}

			try
			{
				if (os != null)
				{
					os.flush();
					os.close();
				}
			}
			catch (Exception ex1)
			{
				// ignore
			}

			// Without failOnError the task ends quietly, possibly leaving partial output behind.
			if (myFailOnError)
				throw new BuildException("Unexpected error during conversion", super.getLocation());
		}
	}

	private void writeLine(FileOutputStream fos,
			               String           line) throws java.io.IOException
	{
		// A null encoding uses the platform default charset; an unknown encoding name makes
		// getBytes throw UnsupportedEncodingException, which execute handles like any other error.
		if (myEncoding != null)
			fos.write(line.getBytes(myEncoding));
		else
			fos.write(line.getBytes());
	}

	/**
	 * Runs the conversion outside Ant with fixed absolute paths, printing the output path first.
	 */
	public static void main(String[] args)
	{
		ReleaseNotesHtmlTask task = new ReleaseNotesHtmlTask();

		task.setFormat("cms_html");
		task.setInputFile("L:\\lf\\digester\\dist\\prod\\cms\\eng_US\\release_notes.xml");
		task.setOutputFile("L:\\lf\\digester\\dist\\prod\\cms\\eng_US\\release_notes.html");
		task.setOverwrite(true);
		System.out.println("out file=" + task.myOutputFile);
		task.execute();

		System.exit(0);
	}

}
