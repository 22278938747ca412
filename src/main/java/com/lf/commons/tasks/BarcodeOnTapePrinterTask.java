/*
 * Builds a print job of tape labels, one page per entry of barcodeData, and runs as the body of a
 * BackgroundTask. createBarcodeTask creates the instance, links it to a new BackgroundTask and
 * copies the inputs into its fields. run then validates those fields, opens a PrintingJob with a
 * fixed 3.7 cm page length and moves currentIndex through the data. On each step it calls
 * addFittedLabel or addBarcodeLabel, and each of these adds one page, advances currentIndex by one
 * and updates progress. In barcode mode the alternative entry is rendered as a Code128 image and
 * the barcode entry is drawn as text after it; in fit mode only the barcode entry is drawn, as
 * text at the largest size found.
 */
package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingJob;
import com.lf.commons.printing.PrintingPage;
import com.lf.commons.printing.PrintingTask;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Vector;

import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.output.Java2DRenderer;

/**
 * Task prints barcodes on tape pages, one label per page.
 * <p>
 * Supported barcodes: Code128.
 * <p>
 * Either the alternative data is printed as barcode together with the barcode data as text, or the barcode data
 * is printed as text only, fitted to the label.
 * <p>
 * The DPI is predefined to 300.
 */
public class BarcodeOnTapePrinterTask implements PrintingTask, Runnable {

	/**
	 * Class-path URL of the printer icon image; Class.getResource yields null when the resource
	 * cannot be found.
	 */
	public static final URL PRINTER_ICON = BarcodeOnTapePrinterTask.class.getResource("/com/lf/commons/resource/printer_16.png");

	/**
	 * Edge offset in centimetres, the same unit as PAGE_LENGTH_CM; it is used as the image and
	 * text origin, and fit mode subtracts it twice from both page dimensions.
	 */
	private static final double MARGIN = 0.2;
	/**
	 * Gap in cm between the bottom edge of the barcode image and the text line in barcode mode.
	 */
	private static final double PADDING = 0.05;
	/**
	 * Length of every tape page in cm, given to the PrintingJob and to each PrintingPage so both
	 * agree on label size.
	 */
	private static final double PAGE_LENGTH_CM = 3.7;

	// --------------------------------------------------------------------------------------------------------------

	private BackgroundTask task = null;
	/**
	 * One label page per element; must be non-null, non-empty and free of null entries, as checked
	 * by validateInputs.
	 */
	private String[] barcodeData = null;
	/**
	 * Must have the same length as barcodeData, with every entry non-null, at most 16 characters
	 * and passing isAsciiValid. It is checked even when fitText is true, though only barcode mode
	 * encodes it.
	 */
	private String[] alternativeData = null;
	private String jobName = null;
	private int paper;
	/**
	 * Code128 module width handed to renderBarcode; validateInputs rejects values below 1.
	 */
	private int moduleWidth;
	/**
	 * Selects addFittedLabel (true) or addBarcodeLabel (false) for every entry of the run.
	 */
	private boolean fitText;
	/**
	 * Stays null until run has passed validation; getPrintingJobs returns it once set.
	 */
	private PrintingJob printingJob = null;
	/**
	 * Shared cursor into barcodeData and alternativeData; the loop in run ends only because each
	 * add method increments it exactly once.
	 */
	private int currentIndex = 0;

	// --------------------------------------------------------------------------------------------------------------

	@Translations(entries = {
			@TranslationEntry(key = "PAPER_INVALID", value = "Paper is invalid, must be PAPER_TAPE_12MM or PAPER_TAPE_18MM or PAPER_TAPE_24MM"),
			@TranslationEntry(key = "MODULE_WIDTH_INVALID", value = "Module width is invalid, must be a value >= 1") })
	public BarcodeOnTapePrinterTask() {
		super();
	}

	// --------------------------------------------------------------------------------------------------------------

	/**
	 * @see Runnable
	 */
	@Override
	public void run() {
		// A failed validation has already reported FAILED, and returning here skips the finally
		// block, so progress is not set to 100.
		if (!validateInputs()) {
			return;
		}

		try {
			printingJob = new PrintingJob(jobName, paper, PAGE_LENGTH_CM);
			printingJob.showPageNumbers(false);

			// Reset so that a repeated run starts again at the first entry.
			currentIndex = 0;
			// One page per entry, so three entries give three pages in either mode.
			while (currentIndex < barcodeData.length) {
				if (fitText) {
					addFittedLabel();
				}
				else {
					addBarcodeLabel();
				}
			}

			// Chooses the singular or plural success text from the page count and substitutes the
			// count for the placeholder.
			if ((printingJob != null) && (printingJob.getPageCount() != 0)) {
				reportStatus(BackgroundTask.COMPLETED, CommonsCore
						.getDefaultTextWithArgs(BarcodePrinterTask.class, (printingJob.getPageCount() == 1 ? "SUCCESSFUL_SINGLE" : "SUCCESSFUL_MULTI"),
								new String[] { "(%count%)" }, new String[] { String.valueOf(printingJob.getPageCount()) }));
			}
			else {
				reportStatus(3, CommonsCore.getText(BarcodePrinterTask.class, "NOT_AVAILABLE"));
			}
		}
		catch (final Exception exception) {
			// Compares the exact runtime class name, so a subclass of InterruptedException falls
			// into the error branch instead of cancellation.
			if (exception.getClass().getName().equals("java.lang.InterruptedException")) {
				reportStatus(BackgroundTask.CANCELLED, CommonsCore.getText(BarcodePrinterTask.class, "CANCELLED"));
			}
			else {
				reportStatus(BackgroundTask.ERROR, CommonsCore.getText(BarcodePrinterTask.class, "UNEXPECTED_ERROR"));
				CommonsCore.logException(exception);
			}
		}
		finally {
			// Runs after success, cancellation or error; it dereferences task, so run relies on
			// createBarcodeTask having linked it.
			task.setProgress(100.0F);
		}
	}

	// --------------------------------------------------------------------------------------------------------------

	private void addBarcodeLabel() {
		final PrintingPage printingPage = new PrintingPage(paper, PAGE_LENGTH_CM);
		printingJob.addPage(printingPage);

		final int count = printingJob.getPageCount();
		// The page count after addPage serves as a 1-based page index in the progress message.
		reportInfo(CommonsCore.getDefaultTextWithArgs(BarcodePrinterTask.class, "NEW_PAGE", new String[] { "(%index%)" }, new String[] { String.valueOf(count) }));

		// --- barcode

		final String content = barcodeData[currentIndex];
		// The alternative entry is what gets encoded as the barcode, while content is only printed
		// as text.
		final String alternative = alternativeData[currentIndex];

		final int fontSize = fontSizeFor(paper);
		final Font font = new Font("Arial", Font.PLAIN, fontSize);
		final Color color = Color.BLACK;
		final double labelLength = PAGE_LENGTH_CM;
		// Barcode height in cm chosen by tape width; for example 18 mm tape gives 1.1 cm.
		final double alternativeMargin = labelMarginFor(paper);
		// Text may run to 3.7 - 0.2 = 3.5 cm before being truncated.
		final double textMaxLength = labelLength - MARGIN;

		final BufferedImage image = renderBarcode(alternative, alternativeMargin);
		// Drawn at DPI_PRINTER_LOW, the same DPI renderBarcode used to convert the height to
		// pixels, so the image keeps the alternativeMargin height in cm.
		printingPage.drawImage(MARGIN, MARGIN, image, image.getWidth(), image.getHeight(), PrintingPage.DPI_PRINTER_LOW);

		// Places the text past the barcode; on 18 mm tape this gives 0.2 + 1.1 + 0.05 + half the
		// text height = 1.35 cm plus half the text height.
		final double pos = MARGIN + alternativeMargin + PADDING + PrintingUtils.calculateTextHeight(content, font) / 2;
		printingPage.drawStringTruncate(pos, MARGIN, content, font, textMaxLength, (byte) 0, (byte) 1, color, null);
		currentIndex++;

		// Progress is computed after the increment, so the last label reports barcodeData.length
		// of barcodeData.length.
		task.setProgress(BackgroundTask.computeProgress(0L, barcodeData.length, currentIndex));
	}

	private void addFittedLabel() {
		final Color color = Color.BLACK;
		final double labelLength = PAGE_LENGTH_CM;

		final String content = barcodeData[currentIndex];
		final PrintingPage printingPage = new PrintingPage(paper, PAGE_LENGTH_CM);
		printingJob.addPage(printingPage);

		final int count = printingJob.getPageCount();
		reportInfo(CommonsCore.getDefaultTextWithArgs(BarcodePrinterTask.class, "NEW_PAGE", new String[] { "(%index%)" }, new String[] { String.valueOf(count) }));

		// Usable width is 3.7 - 2 × 0.2 = 3.3 cm.
		final double maxWidth = labelLength - 2 * MARGIN;
		// Usable height comes from the job's page height, converted to cm and reduced by a margin
		// on each side.
		final double maxHeight = PrintingUtils.toCM(printingJob.getPageHeight()) - 2.0 * MARGIN;
		final int minFontSize = 6;

		final Font font = new Font("Arial", Font.PLAIN, minFontSize);
		// Searches for the largest font for content within 3.3 cm by maxHeight, starting from the
		// 6 point Arial font.
		final Font maxFont = PrintingUtils.calculateMaximumFontSize(content, font, maxWidth, maxHeight);
		// With no result, or one smaller than 6 points, the text is drawn at 6 points and
		// truncated instead.
		if ((maxFont == null) || (maxFont.getSize() < minFontSize)) {
			// Vertically centres around the middle of the usable height using half the text
			// height, then truncates at 3.7 - 0.2 = 3.5 cm.
			final double pos = MARGIN + maxHeight / 2 + PrintingUtils.calculateTextHeight(content, font) / 2;
			printingPage.drawStringTruncate(pos, MARGIN, content, font, labelLength - MARGIN, (byte) 0, (byte) 1, color, null);
		}
		else {
			// For the fitted font, a third of the text height is used instead of half, which
			// shifts the text less than in the fallback.
			final double pos = MARGIN + maxHeight / 2 + PrintingUtils.calculateTextHeight(content, maxFont) / 3.0;
			// Not truncated, since the font size was chosen against maxWidth and maxHeight.
			printingPage.drawString(pos, MARGIN, content, maxFont, (byte) 0, (byte) 1, color, null);
		}

		currentIndex++;

		task.setProgress(BackgroundTask.computeProgress(0L, barcodeData.length, currentIndex));
	}

	private BufferedImage renderBarcode(final String content, final double heightCM) {
		// Converts the requested cm height to pixels at DPI_PRINTER_LOW, so drawImage at the same
		// DPI restores the cm height.
		final int targetPixelHeight = PrintingUtils.toPixels(heightCM, PrintingPage.DPI_PRINTER_LOW);

		final Code128 barcode = new Code128();
		// Horizontal quiet zone is zero and no human-readable text is rendered, so the image holds
		// only the bars.
		barcode.setQuietZoneHorizontal(0);
		barcode.setModuleWidth(moduleWidth);
		barcode.setBarHeight(targetPixelHeight);
		barcode.setHumanReadableLocation(HumanReadableLocation.NONE);
		barcode.setContent(content);

		// Read only after setContent, because the symbol width depends on the encoded content and
		// the module width.
		final int targetPixelWidth = barcode.getWidth();

		// Grayscale image sized exactly to the symbol; the renderer paints a white background and
		// black bars at scale 1.0.
		final BufferedImage image = new BufferedImage(targetPixelWidth, targetPixelHeight, BufferedImage.TYPE_BYTE_GRAY);
		final Graphics2D g = image.createGraphics();

		final Java2DRenderer renderer = new Java2DRenderer(g, 1.0, uk.org.okapibarcode.graphics.Color.WHITE, uk.org.okapibarcode.graphics.Color.BLACK);
		renderer.render(barcode);

		return image;
	}

	/**
	 * Barcode height in cm per tape width: 12 mm gives 0.7, 18 mm gives 1.1 and 24 mm gives 1.7;
	 * any other value falls back to 0.7.
	 */
	private Double labelMarginFor(final int pPaper) {
		if (pPaper == PrintingPage.PAPER_TAPE_12MM) {
			return 0.7;
		}

		if (pPaper == PrintingPage.PAPER_TAPE_18MM) {
			return 1.1;
		}

		if (pPaper == PrintingPage.PAPER_TAPE_24MM) {
			return 1.7;
		}

		return 0.7;
	}

	/**
	 * Text font size in points per tape width: 12 mm gives 7, 18 mm gives 8 and 24 mm gives 10;
	 * any other value falls back to 7.
	 */
	private int fontSizeFor(final int pPaper) {
		if (pPaper == PrintingPage.PAPER_TAPE_12MM) {
			return 7;
		}

		if (pPaper == PrintingPage.PAPER_TAPE_18MM) {
			return 8;
		}

		if (pPaper == PrintingPage.PAPER_TAPE_24MM) {
			return 10;
		}

		return 7;
	}

	// --------------------------------------------------------------------------------------------------------------

	private void reportStatus(final int pStatus, final String pText) {
		// Status and output are silently dropped when no BackgroundTask is linked; each text gets
		// a line separator appended.
		if (task != null) {
			task.reportStatus(pStatus, pText + Utils.LINE_SEPARATOR);
		}
	}

	private void reportInfo(final String pText) {
		if (task != null) {
			task.printOutput(pText + Utils.LINE_SEPARATOR);
		}
	}

	/**
	 * Checks in a fixed order and stops at the first failure, reporting FAILED with its message.
	 * An exception inside the checks is logged and yields false without any status report.
	 */
	private boolean validateInputs() {
		try {
			// An empty array is treated like null and reported as DATA_INVALID.
			if ((barcodeData != null) && (barcodeData.length != 0)) {
				for (final String string : barcodeData) {
					if (string == null) {
						reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "DATA_INVALID"));
						return false;
					}
				}

				// Paper and module width are checked here as well, because createBarcodeTask
				// assigns the fields directly without going through setPaper.
				if ((alternativeData != null) && (alternativeData.length == barcodeData.length)) {
					for (final String string : alternativeData) {
						if ((string == null) || (string.length() > 16) || !StringUtils2.isAsciiValid(string)) {
							reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "ALTERNATIVES_INVALID"));
							return false;
						}
					}

				}
				else {
					reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "ALTERNATIVES_INVALID"));
					return false;
				}

				// --- other values

				if ((paper != PrintingPage.PAPER_TAPE_12MM) && (paper != PrintingPage.PAPER_TAPE_18MM) && (paper != PrintingPage.PAPER_TAPE_24MM)) {
					reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodeOnTapePrinterTask.class, "PAPER_INVALID"));
					return false;
				}

				if (moduleWidth < 1) {
					reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodeOnTapePrinterTask.class, "MODULE_WIDTH_INVALID"));
					return false;
				}

			}
			else {
				reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "DATA_INVALID"));
				return false;
			}

			return true;
		}
		catch (final Exception exception) {
			CommonsCore.logException(exception);
			return false;
		}
	}

	// --------------------------------------------------------------------------------------------------------------

	/**
	 * @see PrintingTask
	 */
	@Override
	public Vector getPrintingJobs() {
		// Before run, or after failed validation, the returned Vector is empty.
		final Vector vector = new Vector(0);
		if (printingJob != null) {
			vector.addElement(printingJob);
		}
		return vector;
	}

	/**
	 * @see PrintingTask
	 */
	@Override
	public int getParameterMask() {
		return 6;
	}

	/**
	 * @see PrintingTask
	 */
	@Override
	public void setOrientation(final byte pOrientation) {
		// not supported
	}

	/**
	 * @see PrintingTask
	 */
	@Override
	public void setPaper(final int pPaper) {
		// Only the three tape widths are accepted, matching the check in validateInputs.
		if ((pPaper != PrintingPage.PAPER_TAPE_12MM) && (pPaper != PrintingPage.PAPER_TAPE_18MM) && (pPaper != PrintingPage.PAPER_TAPE_24MM)) {
			throw new IllegalArgumentException("Parameter paper is invalid, must be PAPER_TAPE_12MM or PAPER_TAPE_18MM or PAPER_TAPE_24MM");
		}
		paper = pPaper;
	}

	public void setDensity(final int pDensity) {
		// not supported
	}

	/**
	 * @see PrintingTask
	 */
	@Override
	public void setScale(final float pScale) {
		// not supported
	}

	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Creates a task for printing barcodes on tape.
	 * 
	 * @param pBarcodeData
	 *            barcode data
	 * @param pAlternativeData
	 *            alternative data, one non-null entry of max. 16 ASCII chars per barcode, printed as barcode
	 * @param pJobName
	 *            name of printing job, nullable
	 * @param pPaper
	 *            paper format, one of the PAPER_TAPE_... values
	 * @param pInfoMessage
	 *            text inserted into the processing message, nullable
	 * @param pModuleWidth
	 *            width of bar lines, larger value means wider barcodes
	 * @param pFitText
	 *            if true, only the barcode data is printed as text, fitted to the label
	 * @param pDescription
	 *            optional task description
	 * @param pShowProgressDialog if true, a progress dialog is visible in Desktop Applications
	 * @return the task
	 */
	public static BackgroundTask createBarcodeTask(String[] pBarcodeData, String[] pAlternativeData, final String pJobName, final int pPaper, final String pInfoMessage,
			final int pModuleWidth, final boolean pFitText, final String pDescription, final boolean pShowProgressDialog) {
		// --- task parameters

		final int priority = 1;
		// The placeholder is filled from pInfoMessage, not pJobName, and only when pInfoMessage is
		// non-null.
		String message = CommonsCore.getText(BarcodePrinterTask.class, "PROCESSING");
		if (pInfoMessage != null) {
			message = StringUtils2.replacePlaceholder(message, "(%jobname%)", pInfoMessage);
		}
		final String title = message;
		final String category = "[commons] Barcode On Tape Printer";
		final boolean autoClose = true;
		final boolean autoDispose = false;
		final int autoCloseSeconds = -1;
		final boolean startImmediately = false;
		final boolean enableClose = false;
		final boolean enableStop = true;
		final boolean changePriority = true;
		final boolean backgroundSupported = true;

		// --- task 

		final BarcodeOnTapePrinterTask internalTask = new BarcodeOnTapePrinterTask();
		// Created with a null icon; the task is linked back and the inputs are copied before the
		// task is published.
		final BackgroundTask task = new BackgroundTask(internalTask, message, title, category, priority, autoClose, autoDispose, autoCloseSeconds, startImmediately, null, enableClose, enableStop,
				changePriority, backgroundSupported, pDescription, pShowProgressDialog);
		internalTask.task = task;
		internalTask.barcodeData = pBarcodeData;
		internalTask.alternativeData = pAlternativeData;
		internalTask.jobName = pJobName;
		internalTask.paper = pPaper;
		internalTask.moduleWidth = pModuleWidth;
		internalTask.fitText = pFitText;

		// Published under the same event name as BarcodePrinterTask uses, so listeners cannot tell
		// the two kinds apart by name.
		CommonsCore.publishEvent("Commons_BarcodePrinterTask", task);

		return task;
	}
	// --------------------------------------------------------------------------------------------------------------

}
