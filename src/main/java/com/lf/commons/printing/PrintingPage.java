/*
 * Builds one printable JasperReports page from centimetre-based drawing calls. Each public draw
 * method converts its cm arguments with PrintingUtils.toPixels, builds a JR print element and adds
 * it to the page. Each returns true on success; on an exception it logs the error and returns
 * false. drawHeader lays out a framed header from the page width and records its position in the
 * header fields. drawPageNumber reads those fields, so it must be called after a successful
 * drawHeader. Page dimensions come from paper and orientation, or from paper and tapeWidth when a
 * tape constructor was used.
 */
package com.lf.commons.printing;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.StringUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.SneakyThrows;
import net.sf.jasperreports.engine.JRImageRenderer;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintLine;
import net.sf.jasperreports.engine.JRPrintRectangle;
import net.sf.jasperreports.engine.base.JRBasePrintImage;
import net.sf.jasperreports.engine.base.JRBasePrintLine;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintRectangle;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.base.JRBaseStyle;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.util.JRImageLoader;

/**
 * Printable page with helper methods to draw images, lines, rectangles, text and a header.
 */
@SuppressWarnings("deprecation")
public class PrintingPage extends JRBasePrintPage {




	/********************************************************************************/
	/*--------------------------------- Constants ----------------------------------*/
	/********************************************************************************/

	// Paper constants
	public static final int PAPER_A4 = 6;
	public static final int PAPER_LETTER = 17;
	public static final int PAPER_TAPE_12MM = 23;
	public static final int PAPER_TAPE_18MM = 31;
	public static final int PAPER_TAPE_24MM = 43;

	// Resolution constants
	public static final int DPI_SCREEN = 72;
	public static final int DPI_NEWSPAPER = 150;
	public static final int DPI_PRINTER_LOW = 300;
	public static final int DPI_PRINTER_MEDIUM = 600;
	public static final int DPI_PRINTER_FINE = 1200;

	// Direction constants
	public static final double DIRECTION_HORIZONTAL = Math.toRadians(0);
	/**
	 * Angles in radians, fed to sin/cos in drawLine. Horizontal (0) puts the whole length into the
	 * width. Vertical (90°) puts it into the height: cos gives about 6e-17, which the +0.5
	 * truncation turns into a width of 0.
	 */
	public static final double DIRECTION_VERTICAL = Math.toRadians(90);

	// Default logo icon (used if no logo is given)
	public static final URL ICON_LOGO = PrintingPage.class.getResource("/com/lf/commons/resource/cubes_128.png");




	/********************************************************************************/
	/*----------------------------------- Fields -----------------------------------*/
	/********************************************************************************/

	// Page settings
	public byte orientation;	// ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
	public int paper;			// PAPER_A4, PAPER_LETTER or one of the tape sizes
	/**
	 * A non-null value switches every size getter to the tape calculations; the sheet constructor
	 * leaves it null.
	 */
	public Double tapeWidth = null;	// Tape width, NULL for sheet paper

	// Header info
	public Double headerTopcm = null;		// Top coordinate in cm used to draw header
	/**
	 * All three stay null until drawHeader succeeds. A non-null headerTopcm blocks a second
	 * drawHeader call and is required by drawPageNumber.
	 */
	public Double headerLeftcm = null;		// Left coordinate in cm used to draw header
	public Double headerRightcm = null;	// Right coordinate in cm used to draw header




	/********************************************************************************/
	/*---------------------------------- Methods -----------------------------------*/
	/********************************************************************************/

	// <Constructors> -------------------------------------------------------------

	// Constructor for design time
	@Translations(entries = {
		@TranslationEntry(key = "DATE_FORMAT", value = "yyyy-MM-dd 'at' HH:mm:ss"),
		@TranslationEntry(key = "CREATED_BY", value = "Created by %username% on"),
		@TranslationEntry(key = "CREATED", value = "Created on"),
		@TranslationEntry(key = "WITH", value = "with"),
		@TranslationEntry(key = "INDEX_OF", value = "Page %index% of %totalpages%"),
		@TranslationEntry(key = "INDEX", value = "Page %index%")
	})
	@SneakyThrows
	public PrintingPage() {
		// Empty constructor only allowed at design time
		if (!java.beans.Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}


	// Constructor for A4 and Letter paper
	public PrintingPage(byte orientation, int paper) {
		// 1 = portrait, 2 = landscape
		if (!(orientation == 1 || orientation == 2))
			throw new IllegalArgumentException("Parameter orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");
		if (!(paper == PAPER_A4 || paper == PAPER_LETTER))
			throw new IllegalArgumentException("Parameter paper is invalid, must be PAPER_A4 or PAPER_LETTER");

		// tapeWidth is left null here, so the size getters use the sheet-paper calculation with
		// this orientation.
		this.orientation = orientation;
		this.paper = paper;
	}


	// Constructor for tapes
	public PrintingPage(int paper, double tapeWidth) {
		if (!(paper == PAPER_TAPE_12MM || paper == PAPER_TAPE_18MM || paper == PAPER_TAPE_24MM))
			throw new IllegalArgumentException("Parameter paper is invalid, must be one of the supported tape sizes");

		// Tapes are always landscape
		this.orientation = 2;
		this.paper = paper;
		// The tapeWidth value itself is not range-checked; it is handed on to PrintingUtils
		// whenever a page size is asked for.
		this.tapeWidth = tapeWidth;
	}
	// </Constructors> ------------------------------------------------------------


	// Draw methods (only convert all cm params to pixels and call private method!)
	public boolean drawImage(double topcm, double leftcm, URL image, int width, int height, int dpi) {
		// Only the position is converted from cm; width and height are passed through as pixels,
		// and the private overload ignores them unless dpi is DPI_SCREEN.
		return this.drawImage(PrintingUtils.toPixels(topcm), PrintingUtils.toPixels(leftcm), image, width, height, dpi);
	}


	/**
	 * Builds the image element from image data loaded from the URL. If loading or rendering
	 * throws, nothing is added to the page and false is returned.
	 */
	private boolean drawImage(int top, int left, URL image, int width, int height, int dpi) {
		try {
			JRBasePrintImage printImage = new JRBasePrintImage(new JRBaseStyle().getDefaultStyleProvider());

			printImage.setX(left);
			printImage.setY(top);
			JRImageRenderer renderer = JRImageRenderer.getInstance(JRImageLoader.loadImageDataFromURL(image));

			// Convert image DPI to 72!!!!
			if (dpi != DPI_SCREEN) {
				// Scales the image's own dimension to 72 dpi instead of using the width/height
				// arguments. For example, a 600x300 pixel image given as 300 dpi becomes
				// 600*72/300 = 144 by 300*72/300 = 72. Fractions are truncated by the int cast.
				printImage.setWidth((int)(renderer.getDimension().getWidth() * DPI_SCREEN / dpi));
				printImage.setHeight((int)(renderer.getDimension().getHeight() * DPI_SCREEN / dpi));
			} else {
				printImage.setWidth(width);
				printImage.setHeight(height);
			}

			printImage.setRenderer(renderer);
			super.addElement(printImage);
			return true;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}


	/**
	 * Same as the URL variant, but takes an in-memory image; width and height stay in pixels.
	 */
	public boolean drawImage(double topcm, double leftcm, BufferedImage image, int width, int height, int dpi) {
		return this.drawImage(PrintingUtils.toPixels(topcm), PrintingUtils.toPixels(leftcm), image, width, height, dpi);
	}


	private boolean drawImage(int top, int left, BufferedImage image, int width, int height, int dpi) {
		try {
			JRBasePrintImage printImage = new JRBasePrintImage(new JRBaseStyle().getDefaultStyleProvider());

			printImage.setX(left);
			printImage.setY(top);
			// The AWT image is handed to the JR loader to get image data; from here on, sizing
			// matches the URL variant.
			JRImageRenderer renderer = JRImageRenderer.getInstance(JRImageLoader.loadImageDataFromAWTImage(image));

			// Convert image DPI to 72!!!!
			if (dpi != DPI_SCREEN) {
				printImage.setWidth((int)(renderer.getDimension().getWidth() * DPI_SCREEN / dpi));
				printImage.setHeight((int)(renderer.getDimension().getHeight() * DPI_SCREEN / dpi));
			} else {
				printImage.setWidth(width);
				printImage.setHeight(height);
			}

			printImage.setRenderer(renderer);
			super.addElement(printImage);
			return true;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}


	public boolean drawLine(double topcm, double leftcm, double lengthcm, double direction, byte pen, Color color) {
		// The length is converted to pixels along with the position; direction is passed on
		// unchanged in radians.
		return this.drawLine(PrintingUtils.toPixels(topcm), PrintingUtils.toPixels(leftcm), PrintingUtils.toPixels(lengthcm), direction, pen, color);
	}


	private boolean drawLine(int top, int left, int length, double direction, byte pen, Color color) {
		try {
			JRBasePrintLine printLine = new JRBasePrintLine(new JRBaseStyle().getDefaultStyleProvider());

			printLine.setX(left);
			printLine.setY(top);
			printLine.setForecolor(color);
			printLine.setPen(pen);

			// Add +0.5 to round to absolute values (down -x.5; up +x.5)
			printLine.setHeight((int)((length * Math.sin(direction)) + 0.5));
			// With length 100 px horizontally, height = (int)(0 + 0.5) = 0 and width = (int)(100 +
			// 0.5) = 100. Vertically the values swap. Any other angle gives a diagonal bounding
			// box of the two projections.
			printLine.setWidth((int)((length * Math.cos(direction)) + 0.5));

			super.addElement(printLine);
			return true;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}


	public boolean drawRectangle(double topcm, double leftcm, double widthcm, double heightcm, byte pen, Color color, Color backcolor, int radius) {
		// All four geometry values are in cm. The radius is passed through unconverted and applied
		// only when it is at least 1.
		return this.drawRectangle(PrintingUtils.toPixels(topcm), PrintingUtils.toPixels(leftcm), PrintingUtils.toPixels(widthcm), PrintingUtils.toPixels(heightcm), pen, color, backcolor, radius);
	}


	private boolean drawRectangle(int top, int left, int width, int height, byte pen, Color color, Color backcolor, int radius) {
		try {
			JRBasePrintRectangle printBox = new JRBasePrintRectangle(new JRBaseStyle().getDefaultStyleProvider());

			printBox.setX(left);
			printBox.setY(top);
			// A radius of 0 or less leaves the element's default corner setting untouched.
			if (radius >= 1) {
				printBox.setRadius(radius);
			}

			printBox.setForecolor(color);
			// Transparent mode, if no back color is given
			if (backcolor == null)
				printBox.setMode((byte) 2);
			else
				printBox.setBackcolor(backcolor);

			printBox.setPen(pen);
			printBox.setHeight(height);
			printBox.setWidth(width);
			super.addElement(printBox);
			return true;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}


	public boolean drawString(double topcm, double leftcm, String text, Font font, byte rotation, byte alignment, Color color, Color backcolor) {
		try {
			JRDesignStyle style;
			String fontStyle = PrintingUtils.getFontStyleKey(font);
			// Looks up a shared style keyed by the font's style key, so text in the same font
			// reuses one style object. The cast assumes the factory returns a JRDesignStyle; any
			// failure in the cast, lookup or element creation is logged and the page stays
			// unchanged.
			style = (JRDesignStyle)StyleFactory.getSharedInstance().request(fontStyle);
			super.addElement(createString(topcm, leftcm, text, font, style, rotation, alignment, color, backcolor));
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}

		return true;
	}


	public boolean drawStringStrikeThrough(double topcm, double leftcm, String text, Font font, byte pen, byte rotation, byte alignment, Color color, Color backcolor) {
		try {
			// The line is drawn only if the text was drawn, because of && short-circuiting.
			boolean ok = this.drawString(topcm, leftcm, text, font, rotation, alignment, color, backcolor);

			double widthcm = PrintingUtils.calculateTextWidth(text, font);
			double heightcm = PrintingUtils.calculateTextHeight(text, font);
			// The line spans the measured text width and sits one third of the text height above
			// topcm. For example, a 0.6 cm tall string at topcm 5.0 gets its line at 4.8.
			ok = ok && drawLine(topcm - (heightcm / 3.0), leftcm, widthcm, DIRECTION_HORIZONTAL, pen, color);

			return ok;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}


	public boolean drawStringTruncate(double topcm, double leftcm, String text, Font font, double maxRightcm, byte rotation, byte alignment, Color color, Color backcolor) {
		try {
			// Ensure text does fit to defined size! (text truncated, if necessary)
			boolean strikethrough = false, ok = true;

			// Check text
			if (text.toLowerCase().startsWith("<html><strike>")) {
				// The prefix test ignores case. The tags are stripped before measuring, so they
				// never count toward the width or appear in the output. Null text throws here and
				// ends up as a logged false.
				strikethrough = true;
				text = StringUtils2.stripStrikeTags(text);
			}
			double widthcm = PrintingUtils.calculateTextWidth(text, font);
			// Drops one trailing character at a time and measures again until the text ends at or
			// before maxRightcm, or until nothing is left. An empty string is still drawn, because
			// the loop never fails.
			while (leftcm + widthcm > maxRightcm && !text.isEmpty()) {
				text = text.substring(0, text.length() - 1);
				widthcm = PrintingUtils.calculateTextWidth(text, font);
			}

			// Draw
			if (strikethrough)
				ok = ok && this.drawStringStrikeThrough(topcm, leftcm, text, font, (byte) 1, rotation, alignment, color, backcolor);
			else
				ok = ok && this.drawString(topcm, leftcm, text, font, rotation, alignment, color, backcolor);

			return ok;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}


	/**
	 * Builds, but does not add, a text element sized to the measured text. Width and height get
	 * one extra pixel before truncation, so a measured width of 57.4 becomes 58.
	 */
	protected JRBasePrintText createString(double topcm, double leftcm, String text, Font font, JRDesignStyle style, byte rotation, byte alignment, Color color, Color backcolor) {
		JRBasePrintText printString = new JRBasePrintText(new JRBaseStyle().getDefaultStyleProvider()); 

		int textWidth = (int)(PrintingUtils.calculateTextPixelWidth(text, font) + 1);
		int textHeight = (int)(PrintingUtils.calculateTextPixelHeight(text, font) + 1);

		printString.setX(PrintingUtils.toPixels(leftcm));
		printString.setY(PrintingUtils.toPixels(topcm));

		// Set text width/height depending on rotation (0 = no rotation)
		if (rotation == 0) {
			printString.setWidth(textWidth);
			printString.setHeight(textHeight);
		} else {
			// Any non-zero rotation swaps width and height, so the box fits the text turned on its
			// side.
			printString.setWidth(textHeight);
			printString.setHeight(textWidth);
		}

		// Adjust position for alignment 3 depending on rotation
		if (alignment == 3) {
			// For alignment 3 the position is nudged by fixed pixel offsets: 3 px left when
			// unrotated, 7 px up for rotation 2, 7 px down for rotation 1. Other rotation values
			// get no shift.
			if (rotation == 0)
				printString.setX(printString.getX() - 3);
			else if (rotation == 2)
				printString.setY(printString.getY() - 7);
			else if (rotation == 1)
				printString.setY(printString.getY() + 7);
		}

		// Text height is copied from the element height after the rotation swap, so rotated text
		// takes the measured width as its height.
		printString.setTextHeight(printString.getHeight());
		printString.setHorizontalAlignment(alignment);

		// Find colors
		printString.setForecolor(color);
		// As in drawRectangle, a missing back color selects mode 2 instead of setting a
		// background.
		if (backcolor != null)
			printString.setBackcolor(backcolor);
		else
			printString.setMode((byte) 2);

		printString.setLeftPadding(0);
		printString.setRightPadding(0);

		// Choose font style
		printString.setStyle(style);
		printString.setFontName(font.getName());
		printString.setFontSize(font.getSize());
		// Bold and italic are only ever switched on here, never explicitly off, so a plain font
		// keeps whatever the element defaults to.
		if (font.isBold())
			printString.setBold(true);
		if (font.isItalic())
			printString.setItalic(true);

		if (rotation != 0)
			printString.setRotation(rotation);

		printString.setText(text);

		return printString;
	}


	public boolean drawHeader(String pTitle, String pSubTitle, String pCreatedBy, BufferedImage logo, String pTaskpath, String pFlowvariantName, int radius) {
		// Convenience overload using 1 cm for the top, left and right margins.
		return drawHeader(pTitle, pSubTitle, pCreatedBy, logo, pTaskpath, pFlowvariantName, 1.0, 1.0, 1.0, radius);
	}


	public boolean drawHeader(String pTitle, String pSubTitle, String pCreatedBy, BufferedImage logo, String pTaskpath, String pFlowvariantName, double topcm, double leftcm, double rightcm, int radius) {
		// The check happens before the try block, so this exception reaches the caller instead of
		// becoming a logged false.
		if (headerTopcm != null)
			throw new IllegalArgumentException("Method drawHeader() must not be called twice (overpainting)");

		try {
			// Solve optional parameters (NULL-check)
			String string;
			Date date = new Date();
			// A null or blank creator selects the plain "Created on" text. Otherwise the name is
			// substituted into the CREATED_BY template through the %username% placeholder.
			if (pCreatedBy == null || pCreatedBy.trim().isEmpty())
				string = CommonsCore.getText(this.getClass(), "CREATED");
			else
				string = CommonsCore.getDefaultTextWithArgs(this.getClass(), "CREATED_BY", new String[]{"(%username%)"}, new String[]{pCreatedBy});

			// The date pattern also comes from the translations, so the timestamp format follows
			// the active language.
			String headerText = string + " " + (new SimpleDateFormat(CommonsCore.getText(this.getClass(), "DATE_FORMAT"))).format(date);
			if (pFlowvariantName != null)
				headerText += " " + CommonsCore.getText(this.getClass(), "WITH") + " " + pFlowvariantName;
			if (pTaskpath == null)
				pTaskpath = "";

			// Choose some page colors
			Color black = Color.BLACK;
			Color lightgray = Color.LIGHT_GRAY;

			// Choose page values
			byte pen = 1;

			boolean ok = true;
			// This is the header's right edge in cm. If getWidth() returned 21.0 and rightcm were
			// 1.0, it would be 20.0: the box would run from leftcm 1.0 with width 19.0, the logo
			// column divider would sit at 17.1, and the logo would start at 17.25.
			double leftside = getWidth() - rightcm;

			// Top box with lines and logo
			ok = ok && drawRectangle(topcm, leftcm, leftside - leftcm, 1.85, pen, lightgray, null, radius);
			// This rule separates the title area from the info row. It stops at the divider,
			// leaving the 2.9 cm logo column at the right.
			ok = ok && drawLine(topcm + 1.35, leftcm, leftside - leftcm - 2.9, DIRECTION_HORIZONTAL, pen, lightgray);
			ok = ok && drawLine(topcm, leftside - 2.9, 1.85, DIRECTION_VERTICAL, pen, lightgray);
			if (logo == null)
				logo = GuiUtils.toBufferedImage(IconCache.getIcon(String.valueOf(ICON_LOGO)));
			// DPI_SCREEN makes drawImage use the 80x40 pixel size as given, so any logo is
			// squeezed into the same slot.
			ok = ok && drawImage(topcm + 0.1, leftside - 2.75, logo, 80, 40, DPI_SCREEN);

			// Title1 and 2
			if (pTitle != null)
				ok = ok && drawStringTruncate(topcm + 1.0 - 0.4, leftcm + 0.2, pTitle, new Font("Arial", Font.BOLD, 14), leftside - 2.9, (byte) 0, (byte) 1, black, null);
			if (pSubTitle != null)
				ok = ok && drawStringTruncate(topcm + 1.6 - 0.4, leftcm + 0.2, pSubTitle, new Font("Arial", Font.PLAIN, 11), leftside - 2.9, (byte) 0, (byte) 1, black, null);

			// Path and creation date
			ok = ok && drawString(topcm + 2.1 - 0.4, leftcm + 0.2, headerText, new Font("Arial", Font.PLAIN, 8), (byte) 0, (byte) 1, black, null);
			// The task path sits in the logo column below the logo and is truncated at the
			// header's right edge. A null path was turned into "" above, so only the truncation
			// loop's empty case applies.
			ok = ok && drawStringTruncate(topcm + 2.1 - 0.4, leftside - 2.8, pTaskpath, new Font("Arial", Font.PLAIN, 6), leftside, (byte) 0, (byte) 1, black, null);

			// Save header position
			if (ok) {
				// Position is stored only on full success. After a partial failure, drawHeader may
				// be called again, and drawPageNumber keeps refusing to run.
				headerTopcm = topcm;
				headerLeftcm = leftcm;
				headerRightcm = rightcm;
			}

			return ok;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}


	/**
	 * Checks run outside the try block, so invalid arguments throw instead of returning false. -1
	 * is accepted as an unknown total, but -2 and below pass the checks and are treated like -1 by
	 * the text choice below.
	 */
	public boolean drawPageNumber(int index, int totalpages) {
		if (index <= 0)
			throw new IllegalArgumentException("Parameter index is invalid, must be >= 1");
		// totalpages -1 means unknown total
		if (totalpages == 0 || (totalpages != -1 && totalpages < index))
			throw new IllegalArgumentException("Parameter totalpages is invalid, must be >= 1 and >= index");
		if (headerTopcm == null)
			throw new IllegalArgumentException("Method drawHeader() must be called first");

		try {
			String pagenrtext;
			// Any known total (1 or more) uses "Page x of y"; the unknown case falls back to "Page
			// x".
			if (totalpages >= 1)
				pagenrtext = CommonsCore.getDefaultTextWithArgs(this.getClass(), "INDEX_OF", new String[]{"(%index%)", "(%totalpages%)"}, new String[]{String.valueOf(index), String.valueOf(totalpages)});
			else
				pagenrtext = CommonsCore.getDefaultTextWithArgs(this.getClass(), "INDEX", new String[]{"(%index%)"}, new String[]{String.valueOf(index)});

			Font pageNrFont = new Font("Arial", Font.PLAIN, 8);
			double pagewidthcm = PrintingUtils.calculateTextWidth(pagenrtext, pageNrFont);
			double leftside = getWidth() - headerRightcm;
			// The number is right-aligned to a point 0.2 cm left of the logo divider and sits on
			// the same row as the creation text. With leftside 20.0 and a 1.5 cm wide text, it
			// starts at 20.0 - 2.9 - 1.5 - 0.2 = 15.4.
			return drawString(headerTopcm + 2.1 - 0.4, leftside - 2.9 - pagewidthcm - 0.2, pagenrtext, pageNrFont, (byte) 0, (byte) 1, Color.BLACK, null);
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
	}




	/********************************************************************************/
	/*--------------------------------- Access Methods -----------------------------*/
	/********************************************************************************/

	public byte getOrientation() {
		return orientation;
	}


	public int getPaper() {
		return paper;
	}


	public Double getTapeWidth() {
		return tapeWidth;
	}


	/**
	 * Pixel size comes from the tape calculation when tapeWidth is set, otherwise from paper and
	 * orientation. The same split applies to the cm getters below.
	 */
	public int getPixelWidth() {
		if (tapeWidth != null)
			return PrintingUtils.calculateTapePrintingPagePixelSize(paper, tapeWidth).width;
		else
			return PrintingUtils.calculatePrintingPagePixelSize(paper, orientation).width;
	}


	public int getPixelHeight() {
		if (tapeWidth != null)
			return PrintingUtils.calculateTapePrintingPagePixelSize(paper, tapeWidth).height;
		else
			return PrintingUtils.calculatePrintingPagePixelSize(paper, orientation).height;
	}


	/**
	 * This cm width is what drawHeader and drawPageNumber use to place the header's right edge.
	 */
	public double getWidth() {
		if (tapeWidth != null)
			return PrintingUtils.calculateTapePrintingPageSize(paper, tapeWidth)[0];
		else
			return PrintingUtils.calculatePrintingPageSize(paper, orientation)[0];
	}


	public double getHeight() {
		if (tapeWidth != null)
			return PrintingUtils.calculateTapePrintingPageSize(paper, tapeWidth)[1];
		else
			return PrintingUtils.calculatePrintingPageSize(paper, orientation)[1];
	}

}
