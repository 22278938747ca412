package com.lf.commons.ant;

import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task merging the entries of one release notes file into another.
 */
public class ReleaseNotesMergeTask extends Task
{
	private String  myInputFile = null;
	private String  myMergeFile = null;
	private Date    myFromDate = null;
	private Date    myToDate = null;
	private String  myProduct = null;
	private String  myVersion = null;
	private String[] myIDs = new String[0];
	private String  myEncoding = null;
	private boolean myFailOnError = false;
	private boolean isTalk = false;


	/**
	* Set input file.
	* The merged release notes are written back to this file.
	*
	* @param inputFile
	* @see com.lf.commons.dialog.ReleaseNotes
	*/
	public void setInputFile(String inputFile)
	{
		myInputFile = inputFile;
	}

	/**
	 * Set merge file
	 *
	 * @param mergeFile
	 */
	public void setMergeFile(String mergeFile)
	{
		myMergeFile = mergeFile;
	}

	/**
	 * Set start of editions to be included.
	 *
	 * @param date
	 */
	public void setFromDate(String date)
	{
		try
		{
			// An unparsable date is ignored and keeps the previous value. A null date leaves that
			// end of the range open.
			myFromDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
		}
		catch (Exception ex)
		{
			// ignore
		}
	}

	/**
	 * Set end of editions to be included.
	 *
	 * @param date
	 */
	public void setToDate(String date)
	{
		try
		{
			myToDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
		}
		catch (Exception ex)
		{
			// ignore
		}
	}

	/**
	 * Set product key.
	 *
	 * @param productKey
	 */
	public void setProduct(String productKey)
	{
		myProduct = productKey;
	}

	/**
	 * Set product version
	 *
	 * @param version
	 */
	public void setVersion(String version)
	{
		myVersion = version;
	}

	/**
	 * Provide list of IDs.
	 *
	 * @param ids
	 */
	public void setIds(String ids)
	{
		try
		{
			// Only runs of digits are taken as IDs, e.g. "12, 7;x30" gives {"12", "7", "30"}. An
			// empty string gives an empty array; on failure the previous array is kept.
			Vector v = StringUtils2.findAll(ids, "([0-9]+)");
			myIDs = new String[v.size()];
			String id;
			for (int i=0; i<myIDs.length; i++)
			{
				id = (String) v.elementAt(i);
				myIDs[i] = id;
			}
		}
		catch (Exception ex)
		{
			// ignore
		}
	}

	/**
	 * Set output encoding
	 *
	 * @param encoding
	 */
	public void setEncoding(String encoding)
	{
		myEncoding = encoding;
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
		if (!inputFile.exists() && !inputFile.isAbsolute())
			inputFile = new File(super.getProject().getBaseDir(), myInputFile);
		if (((myInputFile == null) || (myInputFile.trim().isEmpty())
			|| (!inputFile.exists())) && (myFailOnError))
			throw new BuildException("Input file " + myInputFile + " is not valid", super.getLocation());
		File mergeFile = new File(myMergeFile);
		if (!mergeFile.exists() && !mergeFile.isAbsolute())
			mergeFile = new File(super.getProject().getBaseDir(), myMergeFile);
		if (((myMergeFile == null) || (myMergeFile.trim().isEmpty())
				|| (!mergeFile.exists())) && (myFailOnError))
			throw new BuildException("Merge file " + myMergeFile + " is not valid", super.getLocation());
		File outputFile = null;
		outputFile = new File(myMergeFile);
		if (!outputFile.isAbsolute())
			outputFile = new File(super.getProject().getBaseDir(), myMergeFile);
		if (((myMergeFile.trim().isEmpty()) || (!outputFile.getParentFile().exists())) && (myFailOnError))
			throw new BuildException("Output file " + myMergeFile + " is not valid", super.getLocation());

		InputStream is = null;
		FileOutputStream os = null;
		try
		{
			ReleaseNotes rn0 = new ReleaseNotes();

			// Open input file and read release notes
			is = new FileInputStream(inputFile);
			// The input file is read completely and closed before it is opened again for writing
			// below.
			rn0.read(is);
			is.close();

			// If release notes are armed...
			if (rn0.isArmed())
			{
				ReleaseNotes rn1 = new ReleaseNotes();

				// Open merge file and read release notes
				is = new FileInputStream(mergeFile);
				rn1.read(is);
				is.close();

				// If release notes are armed...
				if (rn1.isArmed())
				{
					// The entries of rn1 are merged into rn0, filtered by the date range, product,
					// version and IDs; the returned count is only logged.
					int cnt = rn0.merge(rn1,
							            myFromDate,
							            myToDate,
							            myProduct,
							            myVersion,
							            myIDs);
					// The merged result is written back over the input file, not the merge file.
					super.log("Merged " + cnt + " entries from file " + FileUtils.getDisplayName(mergeFile));

					// Open output file
					os = new FileOutputStream(inputFile);

					// Write release notes
					rn0.write(os, myEncoding);

					// Close output file
					os.flush();
					os.close();

				}
				else
				{
					String message = "Merge file seems not to be a valid release notes file";
					if (myFailOnError)
						throw new BuildException(message, super.getLocation());
					else
						super.log(message);
				}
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

			if (myFailOnError)
				throw new BuildException("Unexpected error during conversion", super.getLocation());
			else
				super.log("Unexpected error during conversion: " + ex);
		}
	}

	public static void main(String[] args)
	{
		try
		{
			// Manual run on a copy, so the source release notes are not overwritten.
			byte[] buf = FileUtils.readFileBytes(new File("L:\\lf\\digester\\src\\com\\lf\\digester\\core\\i18n\\eng_US\\release_notes.xml")); // Windows
			String tmpFileName = "L:\\Temp\\release_notes.xml"; // Windows
			FileUtils.writeBytes(tmpFileName, buf);
			ReleaseNotesMergeTask task = new ReleaseNotesMergeTask();
			task.setInputFile(tmpFileName);
			task.setMergeFile("L:\\lf\\commons\\src\\com\\lf\\commons\\core\\i18n\\eng_US\\release_notes.xml"); // Windows
			task.setFromDate("2008-10-31");
			task.setProduct("commons");
			task.setVersion("Commons-Framework");
			task.setIds("");
			task.execute();

	        System.out.println("File " + tmpFileName + " has been merged");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		System.exit(0);
	}

}
