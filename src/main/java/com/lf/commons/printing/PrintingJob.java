package com.lf.commons.printing;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;

import java.awt.Dimension;
import java.awt.Font;
import java.beans.Beans;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRReport;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignReportFont;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.type.OrientationEnum;

/**
 * The printing objects model the (page) size, orientation, etc
 *   of a printing job.
 * It is based on JasperPrint and is initialized with its parameters (page width, height, 
 *   orientation, etc.) when it is created:
 * PrintingJob(byte orientation, float scale, String name, int paper)
 * for paper-based printers and
 * PrintingJob(String name, int paper, double tapeWidth)
 * for tape based printers.
 */
public class PrintingJob extends JasperPrint { 
	
	/**
	 * The default font for Printing jobs.
	 */
	public static final JRDesignReportFont DEFAULT_FONT;
	static {
		// A single shared font instance is used by every job and returned by getDefaultFont;
		// changing it affects all jobs.
		DEFAULT_FONT = new JRDesignReportFont();
		DEFAULT_FONT.setName("Courier_Normal");
		DEFAULT_FONT.setDefault(true);
		DEFAULT_FONT.setFontName("Courier New");
		DEFAULT_FONT.setFontSize(12);
		DEFAULT_FONT.setPdfFontName("Courier New");
		// Cp1252 is the Windows Latin-1 code page; the PDF font is embedded so output does not
		// rely on installed fonts.
		DEFAULT_FONT.setPdfEncoding("Cp1252");
		DEFAULT_FONT.setPdfEmbedded(true);
	}
	
	// The paper size used by this job.
	protected int paper;
	/** The print scale, 1 means 100% (JasperPrint 3.7.6 keeps none). */
	protected float printScale;
	
	// By default tapeWidth == null, it assumes value != null only for tape printing jobs
	public Double tapeWidth = null;

	/** 
	 * Inhibited empty constructor. Do not use it! Outside of design time it throws an
	 *   InstantiationException.
	 */
	@Translations(entries = {})
	public PrintingJob() { 
		// Only a visual design tool may build an instance with this constructor. At run time the
		// checked InstantiationException is rethrown without being declared.
		super();
		try {
			if (!Beans.isDesignTime()) {
				throw new InstantiationException("Do not use this constructor!");
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	
	/**
	 * Constructor.
	 * @param orientation	The page orientation: ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 * @param scale			The page scale (1 is for 100%).
	 * @param name			Job name.
	 * @param paper 		The paper size, that is the constant number defining printing page paper size
	 * 							(6 for A4, 17 for Letter).
	 * @see PrintingUtils
	 * 
	 */
	public PrintingJob(byte orientation, float scale, String name, int paper) 
	{
		// Logs every parameter before validation, so rejected calls are logged too.
		CommonsCore.logWithPrefix(Level.CONFIG, "PrintingJob: orientation=" + orientation + ", scale=" + scale
														 + ", name=" + name + ", paper=" + paper);
		
		// Only the two JasperReports orientation constants are accepted.
		if (orientation != JRReport.ORIENTATION_PORTRAIT && orientation != JRReport.ORIENTATION_LANDSCAPE)
			throw new IllegalArgumentException("Parameter orientation is invalid, " +
							"must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");
		// Zero and negative scales are rejected; 1 means 100%.
		if (scale <= 0)
			throw new IllegalArgumentException("Parameter scale is invalid, must be > 0, is " + scale);
		// 6 = A4, 17 = Letter
		if (paper != PrintingPage.PAPER_A4 && paper != PrintingPage.PAPER_LETTER)
			throw new IllegalArgumentException("Parameter paper is invalid, " +
							"must be PAPER_A4 or PAPER_LETTER");
		
		// New PrintingPages added this job must have the provided orientation
		// (JasperPrint 3.7.6 reads its orientation only from the OrientationEnum form)
		super.setOrientation(OrientationEnum.getByValue(orientation));
		// The scale is stored as given; no upper bound is checked.
		this.printScale = scale;
		// A null name falls back to "Commons".
		super.setName((name != null ? name : "Commons"));
		this.paper = paper;
		
		// Set the page width and length
		Dimension dim = PrintingUtils.calculatePrintingPagePixelSize(paper, orientation);
		// The pixel size depends on both the paper and the orientation, so a landscape page swaps
		// the portrait width and height.
		super.setPageWidth(dim.width);
		super.setPageHeight(dim.height);
		
		// A failure while adding the font is only logged, and the job is still built.
		try {
			// Declare the default font
			super.addFont(DEFAULT_FONT);
		}
		catch(Exception ex) {
			CommonsCore.logException(ex);
		}
	}
	
	/**
	 * Constructor for tape-based printing jobs.
	 * @param name		Name of the printing job.
	 * @param paper		The tape paper size, that is the constant number defining the tape size
	 *  		 			(23, 31 or 43).
	 * @param tapeWidth	The tape width in millimeters.
	 * 
	 */
	public PrintingJob(String name, int paper, double tapeWidth) {
		// Only tape sizes 23, 31 and 43 are accepted; the A4/Letter paper sizes are rejected here.
		if (paper != PrintingPage.PAPER_TAPE_12MM && paper != PrintingPage.PAPER_TAPE_18MM && paper != PrintingPage.PAPER_TAPE_24MM)
			throw new IllegalArgumentException("Parameter paper is invalid, must be one of the tape sizes");
		// The width is in millimeters and must be positive; tapeWidth stays non-null only for jobs
		// built by this constructor.
		if (tapeWidth <= 0)
			throw new IllegalArgumentException("Parameter tapeWidth is invalid, must be > 0, is " + tapeWidth);
		
		// Tape-printing jobs always have ORIENTATION_LANDSCAPE orientation
		super.setOrientation(OrientationEnum.LANDSCAPE);
		// Tape jobs are always at 100% scale.
		this.printScale = 1.0f;
		super.setName((name != null ? name : "Commons"));
		this.paper = paper;
		this.tapeWidth = tapeWidth;
		
		// Set the page width and length
		Dimension dim = PrintingUtils.calculateTapePrintingPagePixelSize(paper, tapeWidth);
		super.setPageWidth(dim.width);
		super.setPageHeight(dim.height);

		try {
			// Declare the default font
			super.addFont(DEFAULT_FONT);
		}  catch(Exception ex) {
			CommonsCore.logException(ex);
		}
	}
	
	/**
	 * Only delegates to the parent finalizer and rethrows any Throwable it raises unchecked.
	 */
	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Always throws a new IllegalArgumentException exception.
	 */
	@Override
	@Deprecated
	public void addPage(JRPrintPage page) {
		// Blocks adding raw JRPrintPages, which would bypass the paper check and the orientation
		// rotation in addPage(PrintingPage).
		throw new IllegalArgumentException("New printing pages must be added using " +
				                                 "addPrintingPage() due to auto-rotation");
	}
	
	/**
	 * Appends a PrintingPage to this printing job. In case the orientation of the job and
	 *   of the page to add is discordant, the page is automatically rotated.
	 * @param page		The page to add.
	 * @return 			The just added page, possibly rotated to match the job orientation (if this
	 *                  job has ORIENTATION_PORTRAIT orientation, if parameter page has orientation
	 *                  ORIENTATION_LANDSCAPE then the returned page is rotated, a similar reasoning
	 *                  applies when this job has ORIENTATION_LANDSCAPE orientation).
	 * @throws NullPointerException if parameter page is null
	 * @throws IllegalArgumentException if parameter page has paper different from the one of this job
	 * @see #addEmptyPage()
	 * @see net.sf.jasperreports.engine.JasperPrint#addPage(JRPrintPage)
	 */
	public PrintingPage addPage(PrintingPage page) 
		throws NullPointerException, IllegalArgumentException
	{
		if (page == null)
			throw new NullPointerException();
		// Pages must use the same paper code as the job. The message names every code other than 6
		// as "Letter", including tape sizes.
		if (page.getPaper() != this.paper) {
			String paperName = (this.paper == PrintingPage.PAPER_A4 ? "A4" : "Letter");
			String pageName = (page.getPaper() == PrintingPage.PAPER_A4 ? "A4" : "Letter");
			throw new IllegalArgumentException("Parameter page is invalid, paper size is "
						+ pageName + ", must be " + paperName);
		}
		
		// The page to add, rotated if its orientation differs from the one of the job
		PrintingPage printingPage = page;
		// If rotation fails, the failure is only logged, and the original page is added in its own
		// orientation.
		try {
			if (page.getOrientation() == JRReport.ORIENTATION_PORTRAIT && 
				super.getOrientation() == JRReport.ORIENTATION_LANDSCAPE)
			{
				printingPage = PrintingUtils.rotatePrintingPageToLandscape(page);
			}
			else if (page.getOrientation() == JRReport.ORIENTATION_LANDSCAPE && 
					 super.getOrientation() == JRReport.ORIENTATION_PORTRAIT)
			{
				printingPage = PrintingUtils.rotatePrintingPageToPortrait(page);
			}
		}
		catch(Exception ex) {
			CommonsCore.logException(ex);
		}
		
		// The returned page may be a different object from the one passed in when it was rotated.
		super.addPage(printingPage);
		return printingPage;
	}
	
	/**
	 * Appends a new blank page having the same orientation and paper size of this report to this printing job.
	 */
	public PrintingPage addEmptyPage() {
		// The new page already matches the job orientation, so it is never rotated.
		return addPage(new PrintingPage(super.getOrientation(), paper));
	}
	
	
	public int getPaper() {
		return this.paper;
	}
  
	public int getPixelWidth() {
		// Uses the tape sizes for tape jobs, and the sheet sizes otherwise.
		Dimension dim = (tapeWidth != null
				? PrintingUtils.calculateTapePrintingPagePixelSize(paper, tapeWidth)
				: PrintingUtils.calculatePrintingPagePixelSize(paper, getOrientation())); 
		return dim.width;
	}
  
	public int getPixelHeight() {
		Dimension dim = (tapeWidth != null
				? PrintingUtils.calculateTapePrintingPagePixelSize(paper, tapeWidth)
				: PrintingUtils.calculatePrintingPagePixelSize(paper, getOrientation())); 
		return dim.height;
	}

	/**
	 * Returns the width of the paper of the printing job, in millimeters.
	 */
	public double getWidth() {
		// Index 0 is the width and index 1 is the height, both already adjusted for orientation.
		double[] sizes = PrintingUtils.calculatePrintingPageSize(paper, getOrientation());
		return sizes[0];
	}
	
	/**
	 * Returns the height of the paper of the printing job, in millimeters.
	 */
	public double getHeight() {
		double[] sizes = PrintingUtils.calculatePrintingPageSize(paper, getOrientation());
		return sizes[1];
	}

	/**
	 * Deletes all pages from this job.
	 */
	public void clear() {
		// Clears the parent page list in place.
		super.getPages().clear();
	}
	
	/**
	 * Returns the current page count.
	 * @return The page count.
	 */
	public int getPageCount() {
		return super.getPages().size();
	}
	
	/**
	 * Returns the printing page stored at specified index, or null if index is out of array bounds.
	 * Note that the returned object is a PrintingPage instance, not a JRPrintPage one.
	 * @param index The page index in the array (the first index is 0).
	 * @return The PrintingPage instance, or null if index is out of bounds.
	 */
	public PrintingPage getPageAt(int index) {
		try {
			// An out-of-range index, or a stored page that is not a PrintingPage, both give null
			// instead of throwing.
			return (PrintingPage)super.getPages().get(index);
		}
		catch(Exception ex) {
			return null;
		}
	}
	
	/**
	 * Returns the font using which paper printings are drawn.
	 */
	@Override
	public JRDesignReportFont getDefaultFont() {
		return DEFAULT_FONT;
	}
	
	/**
	 * Returns a JasperReports style associated to a font, and optionally adds it to the report
	 *   (if it is not already added) if requested.
	 * @param addToReport	Only if true, the style is added also to the current report, if it is
	 *                      not already added.
	 */
	public JRDesignStyle getStyle(Font font, boolean addToReport) {
		String key = PrintingUtils.getFontStyleKey(font);
		// Styles are shared per font key through the StyleFactory, so equal fonts give the same
		// style object.
		JRDesignStyle style = (JRDesignStyle)StyleFactory.getSharedInstance().request(key);
		if (addToReport) {
			try {
				// The style is added with the true flag; any JRException is only logged, and the
				// style is still returned.
				super.addStyle(style, true);
			}
			catch(Exception JRException) {
				CommonsCore.logException(JRException);
			}
		}
		return style;
	}


	/**
	 * Merges the given jobs into a single one, returned as resulting value. The pages of all
	 *   the other jobs are added to the first given job, so the orientation of the resulting
	 *   job is equal to the one of the first given job.
	 * @param jobs	A Vector of PrintingJobs.
	 * @return The PrintingJob resulting from merging all the given jobs, or null if jobs is empty.
	 */
	public static PrintingJob mergeJobs(Vector jobs) { 
		// With an empty vector the result is null. With one job, that same job is returned
		// unchanged.
		PrintingJob firstJob = null;
		PrintingJob currJob = null;
		for (Iterator iter = jobs.iterator(); iter.hasNext(); ) {
			currJob = (PrintingJob)iter.next();
			if (firstJob == null) {
				firstJob = currJob;
			}
			else {
				// The pages of later jobs are appended to the first job, which is modified in
				// place; the pages go through addPage, so they are rotated and their paper is
				// checked.
				int pageCount = currJob.getPageCount();
				for (int ii = 0; ii < pageCount; ii++)
					firstJob.addPage(currJob.getPageAt(ii));
			}
		}
		return firstJob;
	}
	
	/**
	 * Numbers pages from 1. Passing -1 as the total tells drawPageNumber to leave the total out.
	 */
	public void showPageNumbers(boolean showTotal) {
		// Show pages
		int pageCount = getPageCount();
		for (int ii = 0; ii < pageCount; ii++) {
			PrintingPage page = getPageAt(ii);
			page.drawPageNumber(ii + 1, (showTotal ? pageCount : -1)); 
		}
	}
	

	public static void main(String[] args) {
		// Paper 23 is a tape size, so this paper-printer constructor throws
		// IllegalArgumentException here.
		PrintingJob struct = new PrintingJob(JRReport.ORIENTATION_PORTRAIT, 1.0f, "Test", PrintingPage.PAPER_TAPE_12MM);
		struct.clear();
		
		System.out.println("radians(0 degrees) = " + Math.toRadians(0));
		System.out.println("radians(90 degrees) = " + Math.toRadians(90));
		System.out.println("radians(180 degrees) = " + Math.toRadians(180));
		System.out.println("radians(270 degrees) = " + Math.toRadians(270));
		System.out.println("radians(360 degrees) = " + Math.toRadians(360));

		System.exit(0);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
