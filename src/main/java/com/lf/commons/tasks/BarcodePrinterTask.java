/*
 * Prints barcodes in a grid on A4 or Letter pages, with up to 15 × 4 = 60 labels per page, and
 * runs as the body of a BackgroundTask. createBarcodeTask copies the inputs into a new instance;
 * run validates them, creates a PrintingJob from orientation, scale and paper, then calls
 * addBarcodePage until currentIndex reaches the end. Each call fills one page and advances the
 * shared currentIndex once per label, stopping early when the data runs out, so 130 entries give
 * pages of 60, 60 and 10. An entry longer than 16 characters or failing isAsciiValid is encoded
 * from alternativeData instead, while the original entry is always printed as text. The
 * translation entries declared here are also looked up under this class by
 * BarcodeOnTapePrinterTask.
 */
package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingJob;
import com.lf.commons.printing.PrintingPage;
import com.lf.commons.printing.PrintingTask;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;

import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.output.Java2DRenderer;

/**
 * Task prints barcodes on single pages as grid.
 * <p>
 * Supported barcodes: Code128.
 * <p>
 * Barcode data longer than 16 characters or not in ASCII is encoded using the alternative data, the barcode data
 * is printed as text below.
 * <p>
 * The DPI is predefined to 300.
 */
public class BarcodePrinterTask implements PrintingTask, Runnable {

	/**
	 * Default icon for createBarcodeTask when no icon is passed, fetched through IconCache using
	 * the URL string as key.
	 */
	public static final URL PRINTER_ICON = BarcodePrinterTask.class.getResource("/com/lf/commons/resource/printer_16.png");

	// --------------------------------------------------------------------------------------------------------------

	private BackgroundTask task = null;
	private String[] barcodeData = null;
	private String[] alternativeData = null;
	/**
	 * Valid values are 1 and 2; createBarcodeTask does not set it, so it stays 1 unless
	 * setOrientation is called.
	 */
	private byte orientation = 1;
	/**
	 * Must be greater than 0; createBarcodeTask copies it without the check setScale performs, so
	 * validateInputs catches bad values.
	 */
	private float scale;
	private String jobName = null;
	private int paper;
	/**
	 * Printed at the start of run and also substituted into the task message by createBarcodeTask.
	 */
	private String infoMessage = null;
	private PrintingJob printingJob = null;
	private int currentIndex = 0;

	// --------------------------------------------------------------------------------------------------------------

	@Translations(entries = { @TranslationEntry(key = "PROCESSING", value = "Processing printing job %jobname%"),
			@TranslationEntry(key = "SUCCESSFUL_SINGLE", value = "Successfully generated 1 printing page"),
			@TranslationEntry(key = "SUCCESSFUL_MULTI", value = "Successfully generated %count% printing pages"),
			@TranslationEntry(key = "NOT_AVAILABLE", value = "No printing pages available"),
			@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
			@TranslationEntry(key = "CANCELLED", value = "Printing was cancelled"), @TranslationEntry(key = "DATA_INVALID", value = "Barcode data array is invalid"),
			@TranslationEntry(key = "ALTERNATIVES_INVALID", value = "Alternative data array is invalid, max. 16 ASCII chars 0-127"),
			@TranslationEntry(key = "ORIENTATION_INVALID", value = "Orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE"),
			@TranslationEntry(key = "SCALE_INVALID", value = "Scale is invalid, must be > 0"), @TranslationEntry(key = "PAPER_INVALID", value = "Paper is invalid, must be PAPER_A4 or PAPER_LETTER"),
			@TranslationEntry(key = "NEW_PAGE", value = "Creating new printing page %index%") })
	public BarcodePrinterTask() {
		super();
	}

	// --------------------------------------------------------------------------------------------------------------

	/**
	 * @see Runnable
	 */
	@Override
	public void run() {
		// A failed validation returns before the try, so the finally block does not set progress
		// to 100.
		if (!validateInputs()) {
			return;
		}

		try {
			// Printed before the job is built, so it appears ahead of the page messages.
			if (infoMessage != null) {
				reportInfo(infoMessage);
			}

			printingJob = new PrintingJob(orientation, scale, jobName, paper);
			printingJob.showPageNumbers(false);

			currentIndex = 0;
			// Each call consumes at least one entry, because the inner loop body runs once
			// whenever currentIndex is below the length.
			while (currentIndex < barcodeData.length) {
				addBarcodePage();
			}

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
			// Matches the exact class name only, so a subclass of InterruptedException is reported
			// as an unexpected error.
			if (exception.getClass().getName().equals("java.lang.InterruptedException")) {
				reportStatus(BackgroundTask.CANCELLED, CommonsCore.getText(BarcodePrinterTask.class, "CANCELLED"));
			}
			else {
				reportStatus(BackgroundTask.ERROR, CommonsCore.getText(BarcodePrinterTask.class, "UNEXPECTED_ERROR"));
				CommonsCore.logException(exception);
			}
		}
		finally {
			// Always dereferences task, which createBarcodeTask links before returning.
			task.setProgress(100.0F);
		}
	}

	// --------------------------------------------------------------------------------------------------------------

	private void addBarcodePage() {
		final PrintingPage printingPage = new PrintingPage(orientation, paper);
		printingJob.addPage(printingPage);

		final int count = printingJob.getPageCount();
		// The page count after addPage is used as a 1-based page number in the message.
		reportInfo(CommonsCore.getDefaultTextWithArgs(BarcodePrinterTask.class, "NEW_PAGE", new String[] { "(%index%)" }, new String[] { String.valueOf(count) }));

		// --- barcodes

		final Font font = new Font("Arial", Font.PLAIN, 8);
		final Color color = Color.BLACK;

		final Color background = Color.LIGHT_GRAY;
		final int dpi = PrintingPage.DPI_PRINTER_LOW;
		// columns drives the outer loop and steps along the job height; rows drives the inner loop
		// and steps along the width.
		final int columns = 15;
		final int rows = 4;
		// Grid margin in cm; the height loses it twice, the width only once.
		final double margin = 1.5;
		// Amount in cm subtracted from the text position to pull it toward the barcode.
		final double power = 0.1;
		// Added to labelPosX, which is passed as the text length limit, so the limit grows with
		// the row index.
		final double leftShift = 3.7;
		final double barcodeMargin = 0.7; // height of plain barcode

		final double paddingX = 0.05;
		// For a job 21.0 wide, step = (21.0 - 1.5) / 4 = 4.875.
		final double step = (printingJob.getWidth() - margin) / rows;
		// For a job 29.7 high, step2 = (29.7 - 3.0) / 15 = 1.78.
		final double step2 = (printingJob.getHeight() - 2.0 * margin) / columns;

		for (int i = 0; i < columns; i++) {
			for (int j = 0; j < rows; j++) {
				// With step 4.875, the limit is 5.2 for j = 0 and 10.075 for j = 1.
				final double labelPosX = margin + j * step + leftShift;

				String content = barcodeData[currentIndex];
				// Only the encoded content is replaced; the text drawn below still uses the
				// original barcodeData entry.
				if ((content.length() > 16) || !StringUtils2.isAsciiValid(content)) {
					content = alternativeData[currentIndex];
				}
				final BufferedImage image = renderBarcode(content, barcodeMargin);

				// The first coordinate advances with i by step2 and the second with j by step, at
				// the same DPI used to size the image.
				printingPage.drawImage(margin + i * step2, margin + j * step, image, image.getWidth(), image.getHeight(), dpi);
				// Offsets the text past the barcode by its 0.7 cm height plus the text height,
				// minus power.
				printingPage.drawStringTruncate(margin + i * step2 + barcodeMargin + PrintingUtils.calculateTextHeight(barcodeData[currentIndex], font) - power, margin + j * step,
						barcodeData[currentIndex], font, labelPosX, (byte) 0, (byte) 1, color, null);

				currentIndex++;

				task.setProgress(BackgroundTask.computeProgress(0L, barcodeData.length, currentIndex));

				// Leaves the inner loop once the data is used up; the outer check then stops the
				// page, so the remaining cells stay empty.
				if (currentIndex == barcodeData.length) {
					break;
				}
			}

			if (currentIndex == barcodeData.length) {
				break;
			}
		}
	}

	private BufferedImage renderBarcode(final String content, final double heightCM) {
		// The height in cm is converted at DPI_PRINTER_LOW, matching the dpi used by drawImage.
		final int targetPixelHeight = PrintingUtils.toPixels(heightCM, PrintingPage.DPI_PRINTER_LOW);

		final Code128 barcode = new Code128();
		barcode.setQuietZoneHorizontal(0);
		// The module width is fixed at 2 here, unlike the tape task, which takes it as a
		// parameter.
		barcode.setModuleWidth(2);
		barcode.setBarHeight(targetPixelHeight);
		barcode.setHumanReadableLocation(HumanReadableLocation.NONE);
		barcode.setContent(content);

		// Read after setContent, since the width depends on the encoded symbol.
		final int targetPixelWidth = barcode.getWidth();

		// Grayscale image sized exactly to the symbol; the renderer paints white background and
		// black bars at scale 1.0.
		final BufferedImage image = new BufferedImage(targetPixelWidth, targetPixelHeight, BufferedImage.TYPE_BYTE_GRAY);
		final Graphics2D g = image.createGraphics();

		final Java2DRenderer renderer = new Java2DRenderer(g, 1.0, uk.org.okapibarcode.graphics.Color.WHITE, uk.org.okapibarcode.graphics.Color.BLACK);
		renderer.render(barcode);

		return image;
	}

	// --------------------------------------------------------------------------------------------------------------

	private void reportStatus(final int pStatus, final String pText) {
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
	 * Checks run in order and the first failure reports FAILED and returns false. alternativeData
	 * is required even when every entry would fit as barcode data; exceptions are only logged.
	 */
	private boolean validateInputs() {
		try {
			if ((barcodeData != null) && (barcodeData.length != 0)) {
				for (final String string : barcodeData) {
					if (string == null) {
						reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "DATA_INVALID"));
						return false;
					}
				}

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

				if ((orientation != 1) && (orientation != 2)) {
					reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "ORIENTATION_INVALID"));
					return false;
				}

				if (scale <= 0.0f) {
					reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "SCALE_INVALID"));
					return false;
				}

				// Repeats the check from setPaper because createBarcodeTask writes paper directly.
				if ((paper != PrintingPage.PAPER_A4) && (paper != PrintingPage.PAPER_LETTER)) {
					reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "PAPER_INVALID"));
					return false;
				}

			}
			else {
				reportStatus(BackgroundTask.FAILED, CommonsCore.getText(BarcodePrinterTask.class, "DATA_INVALID"));
				return false;
			}

			return true;
		}
		catch (final Exception pException) {
			CommonsCore.logException(pException);
			return false;
		}
	}

	// --------------------------------------------------------------------------------------------------------------

	/**
	 * @see PrintingTask
	 */
	@Override
	public Vector getPrintingJobs() {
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
		// Accepts only 1 or 2, the same values validateInputs allows.
		if ((pOrientation != 1) && (pOrientation != 2)) {
			throw new IllegalArgumentException("Parameter orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");
		}
		orientation = pOrientation;
	}

	/**
	 * @see PrintingTask
	 */
	@Override
	public void setPaper(final int pPaper) {
		if ((pPaper != PrintingPage.PAPER_A4) && (pPaper != PrintingPage.PAPER_LETTER)) {
			throw new IllegalArgumentException("Parameter paper is invalid, must be PAPER_A4 or PAPER_LETTER");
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
		// Rejects zero and negatives and includes the offending value in the exception message.
		if (pScale <= 0.0f) {
			throw new IllegalArgumentException("Parameter scale is invalid, must be > 0, is " + pScale);
		}
		scale = pScale;
	}

	// --------------------------------------------------------------------------------------------------------------

	/**
	 * Creates a task for printing barcodes.
	 * 
	 * @param pBarcodeData
	 *            barcode data
	 * @param pAlternativeData
	 *            alternative data, one non-null entry of max. 16 ASCII chars per barcode, encoded instead of barcode data that is too long or not ASCII
	 * @param pScalePercent
	 *            scale factor for printer, must be &gt; 0
	 * @param pJobName
	 *            name of printing job, nullable
	 * @param pPaper
	 *            paper format, PAPER_A4 or PAPER_LETTER
	 * @param pInfoMessage
	 *            a message to be displayed at the beginning of the printing process
	 * @param pIconURL
	 *            icon, null for default
	 * @param pDescription
	 *            optional task description
	 * @param pShowProgressDialog if true, a progress dialog is visible in Desktop Applications
	 * @return the task
	 */
	public static BackgroundTask createBarcodeTask(String[] pBarcodeData, String[] pAlternativeData, final float pScalePercent, final String pJobName, final int pPaper, final String pInfoMessage,
			final Icon pIconURL, final String pDescription, final boolean pShowProgressDialog) {
		// --- task parameters

		final int priority = 1;
		// The placeholder is filled from pInfoMessage, not pJobName, and only when pInfoMessage is
		// non-null.
		String message = CommonsCore.getText(BarcodePrinterTask.class, "PROCESSING");
		if (pInfoMessage != null) {
			message = StringUtils2.replacePlaceholder(message, "(%jobname%)", pInfoMessage);
		}
		final String title = message;
		final String category = "[commons] Barcode Printer";
		final boolean autoClose = true;
		final boolean autoDispose = false;
		final int autoCloseSeconds = -1;
		final boolean startImmediately = false;
		final boolean enableClose = false;
		final boolean enableStop = true;
		final boolean changePriority = true;
		final boolean backgroundSupported = true;

		Icon icon;
		// A null icon argument selects PRINTER_ICON from IconCache.
		if (pIconURL == null) {
			icon = IconCache.getIcon(PRINTER_ICON.toString());
		}
		else {
			icon = pIconURL;
		}

		// --- task 

		final BarcodePrinterTask internalTask = new BarcodePrinterTask();
		final BackgroundTask task = new BackgroundTask(internalTask, message, title, category, priority, autoClose, autoDispose, autoCloseSeconds, startImmediately, icon, enableClose, enableStop,
				changePriority, backgroundSupported, pDescription, pShowProgressDialog);
		internalTask.task = task;
		internalTask.barcodeData = pBarcodeData;
		internalTask.alternativeData = pAlternativeData;
		// Assigned without the setScale check; a value of 0 or less fails only later in
		// validateInputs.
		internalTask.scale = pScalePercent;
		internalTask.jobName = pJobName;
		internalTask.paper = pPaper;
		internalTask.infoMessage = pInfoMessage;

		// Uses the same event name as the tape task's factory.
		CommonsCore.publishEvent("Commons_BarcodePrinterTask", task);

		return task;
	}
	// --------------------------------------------------------------------------------------------------------------

}
