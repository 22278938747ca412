package com.lf.commons.ant;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.xml.xmp.XmpWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task setting the document info and XMP metadata of a PDF file.
 */
public class PdfMetadataTask extends Task
{
	private String  myInputFile = null;
	private String  myOutputFile = null;
	private String  myTitle = null;
	private String  mySubject = null;
	private String  myAuthor = null;
	private String  myKeywords = null;
	private String  myCreator = null;
	private String  myProducer = null;
	private boolean myFailOnError = false;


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
	* Set output file
	*
	* @param outputFile
	*/
	public void setOutputFile(String outputFile)
	{
		myOutputFile = outputFile;
	}

	/**
	 * Set PDF document's title
	 *
	 * @param text
	 */
	public void setTitle(String text)
	{
		myTitle = text;
	}

	/**
	 * Set user-defined subject
	 *
	 * @param text
	 */
	public void setSubject(String text)
	{
		mySubject = text;
	}

	/**
	 * Set author
	 *
	 * @param text
	 */
	public void setAuthor(String text)
	{
		myAuthor = text;
	}

	/**
	 * Set key words
	 *
	 * @param text
	 */
	public void setKeywords(String text)
	{
		myKeywords = text;
	}

	/**
	 * Set user application generating the PDF document
	 *
	 * @param text
	 */
	public void setCreator(String text)
	{
		myCreator = text;
	}

	/**
	 * Set PDF maker application used to create the document
	 *
	 * @param text
	 */
	public void setProducer(String text)
	{
		myProducer = text;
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
		File inputFile = null;
		File outputFile = null;
		try
		{
			inputFile = new File(myInputFile);
		}
		catch (Exception ex)
		{
			// ignore
		}
		// Invalid input only stops the task with failOnError; otherwise reading the PDF fails
		// below, and that error is swallowed.
		if (((inputFile == null) || (!inputFile.exists()) || (!inputFile.isFile()) || (!inputFile.canRead()) || (!inputFile.isFile())) && (myFailOnError))
			throw new BuildException("Input file " + myInputFile + " is not valid", super.getLocation());

		try
		{
			outputFile = new File(myOutputFile);
		}
		catch (Exception ex)
		{
			// ignore
		}
		// An existing output file is rejected only with failOnError; without it the file is
		// overwritten.
		if (((outputFile == null) || (outputFile.exists())) && (myFailOnError))
			throw new BuildException("Output file " + myOutputFile + " exists", super.getLocation());

		try
		{
			// Open input file
			PdfReader reader = new PdfReader(inputFile.toString());

			// Set info
			PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputFile.toString()));
			// Starting from the existing info keeps every field not set on the task.
			HashMap<String, String> moreInfo = reader.getInfo();
			if (myTitle != null)
				moreInfo.put("Title", myTitle);
			if (mySubject != null)
				moreInfo.put("Subject", mySubject);
			if (myAuthor != null)
				moreInfo.put("Author", myAuthor);
			if (myKeywords != null)
				moreInfo.put("Keywords", myKeywords);
			if (myCreator != null)
				moreInfo.put("Creator", myCreator);
			if (myProducer != null)
				moreInfo.put("Producer", myProducer);

			stamper.setMoreInfo(moreInfo);
			// The XMP packet is built from the same map, so the document info and XMP metadata
			// agree.
			ByteArrayOutputStream xmp = new ByteArrayOutputStream();
			XmpWriter xmpw = new XmpWriter(xmp, moreInfo);
			xmpw.close();
			stamper.setXmpMetadata(xmp.toByteArray());
			// Closing the stamper writes the output file; nothing is written before this.
			stamper.close();
		}
		catch(Exception ex)
		{
			// Without failOnError any failure is dropped silently, and a partial output file may
			// remain.
			if (myFailOnError)
				throw new BuildException("PDF file " + myOutputFile + " could not be manipulated", super.getLocation());
		}
	}
}
