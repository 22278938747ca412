/*
 * Turns sectioned rows of text into a paginated form-style printout, run as a background task.
 * createTask builds the BackgroundTask, then fills the printer's fields. run validates those
 * fields and measures column widths to fix each column's x position. It then opens the first page
 * and hands off to drawRows, which breaks to a new page whenever the next row would pass the
 * page's limit. startNewPage and drawRows share the current page and the vertical cursor and
 * limit, so a page must be started before any row is drawn. Status, messages and progress go back
 * through the owning task.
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
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;

/**
 * Print of data in form format<br> 
 */
public class FormPrinter implements PrintingTask, Runnable {
  /**
   * Default icon that createTask loads when the caller passes no icon.
   */
  public final static URL /* */PRINTER_ICON_URL = FormPrinter.class.getResource("/com/lf/commons/resource/printer_16.png");

  // others
  private BackgroundTask task = null;
  /**
   * Maps each section name to a String[][] of rows, each row holding one cell per column;
   * enumeration order of keys sets the order sections print in.
   */
  private FormatProperties rowData = null;
  private byte orientation;
  private float scale;
  private String title = null;
  private int paper;
  private String headerTitle = null; 
  private String headerSubtitle = null;
  private String headerNote = null;
  private BufferedImage logoImage = null;
  private String caption = null;
  private String footer = null;
  private boolean showRowLines;
  /**
   * Passed unchanged to drawHeader on every page.
   */
  private int headerFlags = 0;

  private PrintingJob printingJob = null;
  private PrintingPage currentPage;

  private final Font /*    */baseFont = new Font("Arial", Font.PLAIN, 8);
  private final Font /*    */boldFont =baseFont.deriveFont(Font.BOLD);
  private final Color textColor = Color.BLACK;
  private final Color shadeColor = Color.LIGHT_GRAY;

  private FormatProperties extraData = null;

  // layout etc
  private final double ROW_HEIGHT = 0.42333; // 1/6 inch
  /**
   * Space added after each column's widest text; createTask may replace it before run computes
   * column positions.
   */
  private double columnGap = 0.2;
  private final double MARGIN = 1.0;
  /**
   * Evaluated at construction from the default gap, so a gap given to createTask changes the
   * spacing between columns but not where the first column starts.
   */
  private final double firstColumnX = +MARGIN+columnGap;
  private final double topMargin = MARGIN;
  /**
   * Maximum width given to every truncated string; computed once in run.
   */
  private double textWidth;

  // state
  private double yCursor, yMax;
  /**
   * Left x of each column, one entry per width returned by calculateMaxColumnWidths.
   */
  private double[] columnPositions = null;
  /**
   * Count of rows drawn so far; with rowsTotal it drives the progress bar after each row.
   */
  private long rowsDone = 0;
  private long rowsTotal = 0;

  /**
   * Default texts for the keys looked up through CommonsCore with FormPrinter.class; placeholders
   * such as %count% are replaced by the callers below.
   */
  @Translations(entries = {
		@TranslationEntry(key = "PROCESSING", value = "Processing printing job %jobname%"),
		@TranslationEntry(key = "SUCCESSFUL_SINGLE", value = "Successfully generated 1 printing page"),
		@TranslationEntry(key = "SUCCESSFUL_MULTI", value = "Successfully generated %count% printing pages"),
		@TranslationEntry(key = "NOT_AVAILABLE", value = "No printing pages available"),
		@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
		@TranslationEntry(key = "CANCELLED", value = "Printing was cancelled"),
		@TranslationEntry(key = "ROWDATA_INVALID", value = "Print data is invalid"),
		@TranslationEntry(key = "ORIENTATION_INVALID", value = "Orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE"),
		@TranslationEntry(key = "SCALE_INVALID", value = "Scale is invalid, must be > 0"),
		@TranslationEntry(key = "PAPER_INVALID", value = "Paper is invalid, must be PAPER_A4 or PAPER_LETTER"),
		@TranslationEntry(key = "NEW_PAGE", value = "Creating new printing page %index%") })
  public FormPrinter() {
  }

  // ---------------------------------------------------------------------------
  // task interface implementation ---------------------------------------------
  // ---------------------------------------------------------------------------
  @Override
  public void run() {
    // Invalid settings end the run here with a FAILED status already reported, before any job or
    // page exists.
    if (!validateParameters())return;
    try {
      if (headerTitle!=null) reportMessage(headerTitle);
      printingJob = new PrintingJob(orientation, scale, title, paper);
      textWidth = topMargin+printingJob.getWidth()-2*MARGIN;
      rowsDone=0L;
      // Counts all rows across sections up front so progress can be a fraction of the total; a
      // value that is not a String[][] throws here and is reported as an unexpected error.
      for (Enumeration enumeration = rowData.keys(); enumeration.hasMoreElements();) {
        String[][] rows = (String[][]) rowData.get(enumeration.nextElement());
        rowsTotal += rows.length;
      }
      double[] maxWidths = PrintingUtils.calculateMaxColumnWidths(rowData, baseFont);
      columnPositions = new double[maxWidths.length];
      for (int i = 0; i < maxWidths.length; i++) {
        // Each column starts after the previous column's widest text plus the gap; e.g. widths
        // 2.0, 3.5, 1.0 with gap 0.2 give positions 1.2, 3.4, 7.1.
        if (i==0) columnPositions[0]=firstColumnX;
        else      columnPositions[i] = columnPositions[i-1]+maxWidths[i-1]+columnGap;
      }
      
      // Widths and positions are logged at CONFIG level only, for layout diagnosis.
      CommonsCore.logWithPrefix(Level.CONFIG, "maxwidths=");
      for (double w: maxWidths) CommonsCore.logWithPrefix(Level.CONFIG, "   -> "+w);
      CommonsCore.logWithPrefix(Level.CONFIG, "columnPositions=");
      for (double w: columnPositions) CommonsCore.logWithPrefix(Level.CONFIG, "   -> "+w);

      // The first page must exist before drawRows, because it sets currentPage, yCursor and yMax.
      startNewPage();
      drawRows();
      printingJob.showPageNumbers(true);
      // Wording is chosen by page count: exactly one page uses the singular text, otherwise the
      // count is substituted into the plural text.
      if (printingJob != null && printingJob.getPageCount() != 0) reportStatus(BackgroundTask.COMPLETED, CommonsCore.getDefaultTextWithArgs(FormPrinter.class, printingJob.getPageCount() == 1 ? "SUCCESSFUL_SINGLE" : "SUCCESSFUL_MULTI", new String[] { "(%count%)" }, new String[] { String .valueOf(printingJob.getPageCount()) }));
      else                                                                                                                                   reportStatus(3, CommonsCore.getText(FormPrinter.class, "NOT_AVAILABLE"));
    } catch (Exception e) {
      // Interruption is matched by class name and reported as a cancellation; every other
      // exception is reported as an error and logged.
      if (e.getClass().getName().equals("java.lang.InterruptedException") ) {
        reportStatus(BackgroundTask.CANCELLED, CommonsCore.getText(FormPrinter.class,"CANCELLED"));
      } else {
        reportStatus(BackgroundTask.ERROR, CommonsCore.getText(FormPrinter.class,"UNEXPECTED_ERROR"));
        CommonsCore.logException(e);
      }
    } finally {
      // Runs even after a failure, so the bar always reaches 100; task is used without a null
      // check here, so run needs the task set by createTask.
      task.setProgress(100F);
      // Empties the caller's own map, since createTask stores the reference it was given.
      if (extraData!=null) extraData.clear();
    }
  }

  /**
   * Step callback left empty; this printer has no steps.
   */
  public void onStepComplete(int nextStep) {
  }
  
  // ---------------------------------------------------------------------------
  // private methods -----------------------------------------------------------
  // ---------------------------------------------------------------------------
  private void startNewPage() {
    currentPage = new PrintingPage(this.orientation, this.paper);
    printingJob.addPage(currentPage);
    // Read after addPage, so the first page reports number 1.
    int pageNumber = printingJob.getPageCount();
    reportMessage(CommonsCore.getDefaultTextWithArgs(FormPrinter.class, "NEW_PAGE", new String[] { "(%index%)" }, new String[] { String.valueOf(pageNumber) }));
    
    // header
    currentPage.drawHeader(headerTitle, headerSubtitle, headerNote, logoImage, null, footer, MARGIN, MARGIN, MARGIN, headerFlags);

    // Content starts at a fixed y of 3.4 on every page, whichever header fields are set.
    yCursor = 3.4;
    
    if (extraData!=null) {
      String key, value;
      for (Enumeration enumeration = extraData.keys(); enumeration.hasMoreElements();) {
        key   = (String) enumeration.nextElement();
        value = (String) extraData.get(key);
        // Each extra entry prints as "key:" with its value 1.8 to the right, one row per entry,
        // repeated on every new page.
        currentPage.drawStringTruncate(yCursor, firstColumnX, key+":", baseFont, textWidth, (byte) 0, (byte) 1, Color.BLACK, null);      
        currentPage.drawStringTruncate(yCursor, firstColumnX+1.8     , value    , baseFont, textWidth, (byte) 0, (byte) 1, Color.BLACK, null);      
        
        yCursor+=ROW_HEIGHT;
      }
    }
    // Leaves one empty row between the extra entries and the data rows.
    yCursor+=ROW_HEIGHT;

    // calculate number of data lines based on printable area
    int datalinecount = (int) Math.floor(((printingJob.getHeight() - MARGIN) -yCursor) / ROW_HEIGHT);
    // Worked case: page height 29.7 with yCursor 3.82333 gives floor(24.87667 / 0.42333) = 58
    // lines and yMax = 3.82333 + 0.42333 * 59 ≈ 28.80.
    yMax = yCursor + ROW_HEIGHT * (datalinecount + 1);

    CommonsCore.logWithPrefix(Level.CONFIG, "datalinecount="+datalinecount+", yPosMax="+yMax);
   
    double x = printingJob.getWidth() - 2 * MARGIN;
    double y = yMax-yCursor;
    // Shades a frame the width of the page less both margins, from just above the first data row
    // down to yMax.
    currentPage.drawRectangle(yCursor-ROW_HEIGHT+0.1, topMargin, x, y, (byte) 5, shadeColor, null, 0);
  }
  
  private void drawRows() {
    // Full printable width, used for section shading and row lines rather than for column text.
    double columnWidth = printingJob.getWidth() - 2 * MARGIN;
    // Row lines sit this far below the row's y so they fall between text rows.
    double lineOffset = 0.05;

    Enumeration enumeration = rowData.keys();
    while (enumeration.hasMoreElements()) {
      // A section whose key is the literal text "null" gets no group header; its rows print
      // straight after the previous section.
      String    section = (String)enumeration.nextElement();
      String[][]rows    = (String[][]) rowData.get(section);

      // Page breaks are checked before each section and before each row, so long sections are
      // split across pages.
      if (yCursor > yMax - ROW_HEIGHT) startNewPage();

      // group header
      if (!section.equals("null")) {
        // Light grey band behind the section name, inset slightly from the margins and one row
        // tall.
        currentPage.drawRectangle(yCursor-ROW_HEIGHT+0.08, MARGIN+0.04, columnWidth-0.06, ROW_HEIGHT, (byte) 5, Color.LIGHT_GRAY, Color.LIGHT_GRAY, 0);
        currentPage.drawStringTruncate(yCursor, columnPositions[0], section, boldFont, textWidth, (byte) 0, (byte) 1, textColor, null);
        // A line is drawn only when another row still fits below it, so none is drawn on the last
        // row of a page.
        if (showRowLines && yCursor + ROW_HEIGHT < yMax) currentPage.drawLine(yCursor + lineOffset, MARGIN, columnWidth, PrintingPage.DIRECTION_HORIZONTAL, (byte) 5, shadeColor);
        yCursor += ROW_HEIGHT;
      }

      // rows
      for (String[] row : rows) {
        // Checked again for each row, so a long section continues on the next page without
        // repeating its header.
        if (yCursor > yMax - ROW_HEIGHT) startNewPage();
        for (int x = 0; x < row.length; x++) {
          String s = row[x];
          // Null cells are skipped, leaving their column blank; each cell is placed at its
          // column's fixed x.
          if (s!=null) currentPage.drawStringTruncate(yCursor, columnPositions[x]+0, s, baseFont, textWidth, (byte) 0, (byte) 1, textColor, null);
        }
        if (showRowLines && yCursor + ROW_HEIGHT < yMax) {
          currentPage.drawLine(yCursor+lineOffset, MARGIN, columnWidth, PrintingPage.DIRECTION_HORIZONTAL, (byte) 5, shadeColor);
        }
        yCursor += ROW_HEIGHT;
        rowsDone++;
        // Progress follows rows drawn against the total counted in run.
        task.setProgress(BackgroundTask.computeProgress(0, rowsTotal, rowsDone));
      }
    }
  }

  /**
   * Both helpers append a line separator and do nothing when no task is attached.
   */
  private void reportStatus(int status, String msg) {if (task!=null) task.reportStatus(status, msg+Utils.LINE_SEPARATOR);}
  private void reportMessage(String msg) {if (task != null) task.printOutput(msg+Utils.LINE_SEPARATOR);}

  // ---------------------------------------------------------------------------
  // validation ----------------------------------------------------------------
  // ---------------------------------------------------------------------------
  private boolean validateParameters() {
    // Applies the same ranges as the setters; createTask writes fields directly, so invalid values
    // are only caught here at run time.
    try {
      if (rowData == null) {
        reportStatus(BackgroundTask.FAILED, CommonsCore.getText(FormPrinter.class, "ROWDATA_INVALID"));
        return false;
      }
      if (orientation != 1 && orientation != 2) {
        reportStatus(BackgroundTask.FAILED, CommonsCore.getText(FormPrinter.class, "ORIENTATION_INVALID"));
        return false;
      }
      if (scale <= 0) {
        reportStatus(BackgroundTask.FAILED, CommonsCore.getText(FormPrinter.class, "SCALE_INVALID"));
        return false;
      }
      if (paper != PrintingPage.PAPER_A4 && paper != PrintingPage.PAPER_LETTER) {
        reportStatus(BackgroundTask.FAILED, CommonsCore.getText(FormPrinter.class, "PAPER_INVALID"));
        return false;
      }
    } catch (Exception e) {
      // Any exception during the checks is logged and treated as invalid, with no status reported.
      CommonsCore.logException(e);
      return false;
    }
    return true;
  }

  // ---------------------------------------------------------------------------
  // setter and getter ---------------------------------------------------------
  // ---------------------------------------------------------------------------
  @Override
  public Vector getPrintingJobs() {
    // Holds at most one job; stays empty until run has created one.
    Vector vector = new Vector(0);
    if (printingJob != null) vector.addElement(printingJob);
    return vector;
  }

  @Override
  public int getParameterMask() {
	  return 7;
  } 
  
  @Override
  public void setOrientation(byte orientation) {
    // Only 1 and 2 are accepted; others throw at once instead of failing later in run.
    if (orientation != 1 && orientation != 2) throw new IllegalArgumentException("Parameter orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");
    this.orientation = orientation;
  }

  @Override
  public void setPaper(int paper) {
    if (paper != PrintingPage.PAPER_A4 && paper != PrintingPage.PAPER_LETTER) throw new IllegalArgumentException("Parameter paper is invalid, must be PAPER_A4 or PAPER_LETTER");
    this.paper = paper;
  }

  @Override
  public void setScale(float scale) {
    if (scale <= 0) throw new IllegalArgumentException("Parameter scale is invalid, must be > 0, is " + scale);
    this.scale = scale;
  }

  // ---------------------------------------------------------------------------
  // create task ---------------------------------------------------------------
  // ---------------------------------------------------------------------------
  public static BackgroundTask createTask(FormatProperties rowData, byte orientation, float scale, String title, int paper, String headerTitle, String headerSubtitle, String headerNote, BufferedImage logoImage, String caption, String footer, boolean showRowLines, FormatProperties extraData, Double columnGap, int headerFlags, Icon icon, final String relatedProcess, final boolean isExcel) {
    // task properties
	String jobname = CommonsCore.getText(FormPrinter.class, "PROCESSING");
    // The job name falls back to the plain processing text when no header title is given.
    if (headerTitle!=null) jobname = StringUtils2.replace(jobname, "(%jobname%)", headerTitle);
    final String taskname = "[commons] Form Printer";
    final int taskPriority = 1;
    final boolean exclusiveMode = true;
    final boolean stoppable = false;
    final int closeDelay = -1;
    final boolean attachLog = false;
    final boolean compressLog = true;
    final boolean noAnimation = false;
    final boolean autoBackground = true;
    final boolean autoClose = true;

    // Callers may pass null to get the default printer icon.
    if (icon==null) icon = IconCache.getIcon(PRINTER_ICON_URL.toString());

    // instantiate thread runnable
    FormPrinter formPrinter = new FormPrinter();
    
    // create and return task
    BackgroundTask task = new BackgroundTask(
        formPrinter, // runnable
        jobname, // titleIn
        jobname, // titleOut
        taskname, // logFileName
        taskPriority,
        exclusiveMode,
        stoppable,
        closeDelay,
        attachLog, // attach debug and process log
        icon,
        noAnimation, // iconAnimation
        compressLog, // compress log
        autoBackground,
        autoClose,
        relatedProcess,
        isExcel);
    // Fields are assigned after the BackgroundTask is built, and run reads them all, so run
    // depends on these assignments being in place when it starts.
    formPrinter.rowData = rowData;
    formPrinter.task = task;
    formPrinter.orientation = orientation;
    formPrinter.scale = scale;
    formPrinter.title = title;
    formPrinter.paper = paper;
    formPrinter.headerTitle = headerTitle;
    formPrinter.headerSubtitle= headerSubtitle;
    formPrinter.headerNote = headerNote;
    formPrinter.logoImage = logoImage;
    formPrinter.caption = caption;
    formPrinter.footer = footer;
    formPrinter.showRowLines = showRowLines;
    formPrinter.extraData = extraData;
    // A null gap keeps the default of 0.2.
    if (columnGap!=null) formPrinter.columnGap =   columnGap.doubleValue();
    
    formPrinter.headerFlags = headerFlags;
    
    // register with local eventing
    CommonsCore.publishEvent("Commons_TablePrinterTask", task);
    return task;
  }
}
