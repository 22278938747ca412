package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingJob;
import com.lf.commons.printing.PrintingPage;
import com.lf.commons.printing.PrintingTask;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.table.TablePanel;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Printing task that renders the rows of a table (a {@code TablePanel} or a
 * {@code JTable}) onto printing pages.
 */
public class TablePrinterTask implements PrintingTask, Runnable {

    /**
     * The printer icon.
     */
    public static final URL PRINTER_ICON_URL = TablePrinterTask.class
            .getResource("/com/lf/commons/resource/printer_16.png");

    // Background task used for status, output and progress reporting
    private BackgroundTask task = null;

    /**
     * The table to print, a {@code TablePanel} or a {@code JTable}.
     */
    private Component component = null;

    /**
     * Required printing property.
     * 
     * @see PrintingTask#setOrientation(byte)
     */
    private byte orientation;

    /**
     * Required printing property, must be positive.
     * 
     * @see PrintingTask#setScale(float)
     */
    private float scale;

    /**
     * Required printing property: title / subject of new generated printing
     * job.
     */
    private String title = null;

    /**
     * Required printing property.
     * 
     * @see PrintingTask#setPaper(int)
     */
    private int paper;

    /**
     * Optional printing property: job name, which appears in the header of
     * each printing page (if not <i>null</i>).
     */
    private String jobName = null;

    /**
     * Optional subtitle passed to the page header.
     */
    private String subtitle = null;

    /**
     * Optional footer text passed to the page header.
     */
    private String footer = null;

    /**
     * Optional image that appears on each printing page of the printing job,
     * or <i>null</i> for no image.
     */
    private BufferedImage logo = null;

    /**
     * Optional notes; stored but not printed.
     */
    private String notes = null;

    /**
     * Optional information used for the subheader.
     */
    private String subheader = null;

    /**
     * Optional property that defines whether the grid lines should be shown.
     */
    private boolean showGridLines;

    /**
     * Optional property that defines whether all rows or only the selected
     * ones should be printed.
     */
    private boolean onlySelectedRows;

    /**
     * Style passed to the page header and the grid drawing.
     */
    private int headerStyle = 0;

    /**
     * The printing job being generated.
     * @see PrintingJob
     */
    private PrintingJob printingJob = null;

    /**
     * The page being under modification.
     * @see PrintingPage
     */
    private PrintingPage currentPage;

    /**
     * Columns excluded from the printing, matched against the column ids of
     * a {@code TablePanel} or the column names of a {@code JTable}.
     */
    private String[] excludedColumns = null;

    /**
     * The identifiers for the printed columns ({@code null} for a
     * {@code JTable}).
     */
    private String[] columnIds = null;

    /**
     * The names of the printed columns.
     */
    private String[] columnNames = null;

    /**
     * Font properties used for the body and for its header.
     * @see PrintingPage#drawStringTruncate
     */
    private final Font bodyFont = new Font("Arial", Font.PLAIN, 8);
    /**
     * The header font is the bold variant of the 8-point body font, so both share the same line
     * height.
     */
    private final Font headerFont = bodyFont.deriveFont(Font.BOLD);

    /**
     * Color used for the header and the body text.
     */
    private final Color textColor = Color.BLACK;

    /**
     * Color for the table grid, if enabled.
     */
    private final Color gridColor = Color.LIGHT_GRAY;

    /**
     * Key/value parameters printed underneath the page header.
     */
    private FormatProperties parameters = null;

    /**
     * The row indices to print from the given table.
     */
    private int[] rowIndices = null;

    /**
     * Height of one text line.
     */
    private final double lineHeight = 0.42333;

    /**
     * Space between columns.
     */
    private double columnGap = 0.2;

    /**
     * Margin for whole body.
     */
    private final double margin = 1.0;

    /**
     * X position of the first column.
     */
    private final double columnStartX = margin + columnGap;

    /**
     * X position used for printing to left.
     */
    private final double leftMargin = margin;

    /**
     * Right column's right border (max X position for body rows).
     */
    private double rightEdge;

    /**
     * Current Y position while adding rows to the page.
     */
    private double currentY;

    /**
     * The downmost limit for page generation. If a new row is about to be
     * appended beyond the limit a new page is started.
     */
    private double bottomLimit;

    /**
     * Start X position of each printed column.
     */
    private double[] columnPositions = null;

    /**
     * Number of rows printed so far, used for the progress.
     */
    private long rowsPrinted = 0;

    /**
     * Creates an unconfigured task; {@link #createTask} returns a configured
     * one.
     */
    @Translations(entries = {
            @TranslationEntry(key = "PROCESSING", value = "Processing printing job %jobname%"),
            @TranslationEntry(key = "SUCCESSFUL_SINGLE", value = "Successfully generated 1 printing page"),
            @TranslationEntry(key = "SUCCESSFUL_MULTI", value = "Successfully generated %count% printing pages"),
            @TranslationEntry(key = "NOT_AVAILABLE", value = "No printing pages available"),
            @TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
            @TranslationEntry(key = "CANCELLED", value = "Printing was cancelled"),
            @TranslationEntry(key = "TABLE_INVALID", value = "Table component is invalid"),
            @TranslationEntry(key = "ORIENTATION_INVALID", value = "Orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE"),
            @TranslationEntry(key = "SCALE_INVALID", value = "Scale is invalid, must be > 0"),
            @TranslationEntry(key = "PAPER_INVALID", value = "Paper is invalid, must be PAPER_A4 or PAPER_LETTER"),
            @TranslationEntry(key = "NEW_PAGE", value = "Creating new printing page %index%") })
    public TablePrinterTask() {
    }

    /**
     * All geometry below is in the page units of PrintingJob; the constants such as a 0.42333 line
     * height and 1.0 margin assume those units.
     */
    @Override
    public void run() {

        // Check parameters first before trying to print (invalid
        // parameters possibly because this task was initialized with a
        // wrong factory method)
        if (!this.validateParameters())
            return;

        // Validation runs before the try, so an invalid setup returns without the finally block
        // and never sets progress to 100.
        try {

            // Log what is currently processed
            if (this.jobName != null)
                this.reportInfo(this.jobName);

            // Create a new printing job and grab its dimensions
            this.printingJob = new PrintingJob(this.orientation, this.scale,
                    this.title, this.paper);
            // The right edge is the page width minus both margins, shifted by the left margin: for
            // a width of 21.0 it is 1.0 + 21.0 - 2.0 = 20.0.
            this.rightEdge = this.leftMargin
                    + this.printingJob.getWidth() - 2 * margin;
            this.rowsPrinted = 0;

            // Get the rows and columns of the table to print. The selection
            // is used if requested and not empty, otherwise all rows.
            // In the first phase we get the rows and the column names,
            // then the maximum column widths.
            double[] widths;
            if (this.component instanceof TablePanel) {
                TablePanel table = (TablePanel) this.component;
                int[] selections = table.getSelectedIndices();
                // An empty selection with onlySelectedRows set falls back to printing every row
                // instead of printing nothing.
                if (this.onlySelectedRows && (selections.length != 0)) {
                    this.rowIndices = selections;
                } else {
                    int rows = table.getRows().length;
                    this.rowIndices = new int[rows];
                    for (int i = 0; i < rows; i++)
                        this.rowIndices[i] = i;
                }
                // Without exclusions all visible columns are taken in visible order, and ids and
                // titles stay index-aligned.
                if ((this.excludedColumns == null) || (this.excludedColumns.length < 1)) {
                    int columnCount = table.getVisibleColumnCount();
                    this.columnIds = new String[columnCount];
                    this.columnNames = new String[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        this.columnIds[i] = table.getVisibleColumnKey(i);
                        this.columnNames[i] = table.getVisibleColumnTitle(i);
                    }
                } else {
                    // Ids and names start empty and grow together, so they keep the same length
                    // and order for later parallel indexing.
                    this.columnIds = new String[0];
                    this.columnNames = new String[0];
                    int columnCount = table.getVisibleColumnCount(); 
                    String[] myIDs = new String[columnCount];
                    String[] myNames = new String[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        myIDs[i] = table.getVisibleColumnKey(i);
                        myNames[i] = table.getVisibleColumnTitle(i);
                    }
                    for (int i = 0; i < myIDs.length; i++) {
                        // Exclusions are matched against column ids, not titles, for a TablePanel.
                        if (!Utils.arrayContains(myIDs[i], this.excludedColumns)) {
                            this.columnIds = (String[]) Utils.appendElement(this.columnIds, myIDs[i]);
                            this.columnNames = (String[]) Utils.appendElement(this.columnNames, myNames[i]);
                        }
                    }
                }

                // Widths are calculated over the rows to be printed
                widths = PrintingUtils.calculateMaxColumnWidths(
                        this.rowIndices, this.columnIds, this.columnNames,
                        this.bodyFont, table);
            } else {
                // validateParameters has ensured the component is a TablePanel or JTable, so this
                // cast cannot fail.
                JTable table = (JTable) this.component;
                int[] selections = table.getSelectedRows();
                if (this.onlySelectedRows && (selections.length != 0)) {
                    this.rowIndices = selections;
                } else {
                    int rows = table.getRowCount();
                    this.rowIndices = new int[rows];
                    for (int i = 0; i < rows; i++)
                        this.rowIndices[i] = i;
                }
                if ((this.excludedColumns == null) || (this.excludedColumns.length < 1)) {
                    int columnCount = table.getColumnCount();
                    // A JTable has no column ids, so columnIds stays null and the JTable path
                    // works by column name only.
                    this.columnIds = null;
                    this.columnNames = new String[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        this.columnNames[i] = table.getColumnName(i);
                    }
                } else {
                    this.columnIds = null;
                    this.columnNames = new String[0];
                    int columnCount = table.getColumnCount();
                    String[] myNames = new String[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        myNames[i] = table.getColumnName(i);
                    }
                    for(String myName : myNames) {
                        // For a JTable, exclusions are matched against column names, since no ids
                        // exist.
                        if (!Utils.arrayContains(myName, this.excludedColumns)) {
                            this.columnNames = (String[]) Utils.appendElement(this.columnNames, myName);
                        }
                    }
                }

                // Widths are calculated over the rows to be printed
                widths = PrintingUtils.calculateMaxColumnWidths(
                        this.rowIndices, this.columnNames,
                        this.bodyFont, table);
            }

            // The second phase is to calculate the column starting
            // positions, which are to be used when filling up all the rows.
            this.columnPositions = new double[widths.length];
            // Each column starts after the previous start plus its width and the gap: with widths
            // 3.0 and 2.0 and a gap of 0.2, starts are 1.2, 4.4 and 6.6.
            for (int i = 0; i < widths.length; i++) {
                if (i == 0)
                    this.columnPositions[0] = this.columnStartX;
                else
                    this.columnPositions[i] = this.columnPositions[i - 1]
                            + widths[i - 1] + this.columnGap;
            }

            // Log the computed layout
            CommonsCore.logWithPrefix(Level.CONFIG, "columnIDs=  "
                    + StringUtils2.join(this.columnIds, ","));
            // The ids are logged even when they are null on the JTable path.
            CommonsCore.logWithPrefix(Level.CONFIG, "columnNames="
                    + StringUtils2.join(this.columnNames, ","));
            CommonsCore.logWithPrefix(Level.CONFIG, "maxwidths=");
            for (double width : widths)
                CommonsCore.logWithPrefix(Level.CONFIG, "   -> " + width);
            CommonsCore.logWithPrefix(Level.CONFIG, "columnPositions=");
            for (double position : this.columnPositions)
                CommonsCore.logWithPrefix(Level.CONFIG, "   -> " + position);

            // Start the first page
            this.startNewPage();

            // Now create the whole system of pages containing the printing.
            this.printRows();

            // Page numbers are added once all pages exist
            this.printingJob.showPageNumbers(true);

            // Log success or failure (no page created in this branch)
            if ((this.printingJob == null) || (this.printingJob.getPageCount()) == 0)
                this.reportStatus(3,
                        CommonsCore.getText(TablePrinterTask.class, "NOT_AVAILABLE"));
            else
                // Singular and plural depends on number of generated pages
                this.reportStatus(BackgroundTask.COMPLETED,
                        CommonsCore.getDefaultTextWithArgs(TablePrinterTask.class,
                                (this.printingJob.getPageCount() == 1) ? "SUCCESSFUL_SINGLE"
                                        : "SUCCESSFUL_MULTI",
                                new String[] { "(%count%)" },
                                new String[] { String
                                        .valueOf(this.printingJob.getPageCount()) }));

        }

        // An interruption is reported as cancellation, anything else as error
        catch (Throwable t) {
            // The class is compared by name, so only InterruptedException itself counts as
            // cancellation, not its subclasses.
            if (t.getClass().getName().equals("java.lang.InterruptedException")) {
                this.reportStatus(BackgroundTask.CANCELLED,
                        CommonsCore.getText(TablePrinterTask.class, "CANCELLED"));
                // Returning here still runs the finally block, so progress reaches 100 on
                // cancellation too.
                return;
            } else {
                this.reportStatus(BackgroundTask.ERROR,
                        CommonsCore.getText(TablePrinterTask.class, "UNEXPECTED_ERROR"));
                // The full exception is logged because the status line only says to check the log.
                CommonsCore.logException(t);
            }
        }

        // In either failed or successful case we clean up
        finally {
            // We set progress to 100% thus implicitly stopping the progress
            // dialog from running any further.
            this.task.setProgress(100.0f);
            // The parameters object comes from the caller and is cleared after each run, so it
            // cannot be reused for a second run.
            if (this.parameters != null)
                this.parameters.clear();
        }

    }

    /**
     * Helper method. Adds a new page to the printingJob field and draws its
     * header, parameters and column headers.
     */
    private void startNewPage() {

        // Create a new (empty) page
        this.currentPage = new PrintingPage(this.orientation, this.paper);
        // Pages are numbered by the job's page count, so the first page reports index 1.
        this.printingJob.addPage(this.currentPage);
        int pnum = this.printingJob.getPageCount();
        this.reportInfo(CommonsCore.getDefaultTextWithArgs(TablePrinterTask.class,
                "NEW_PAGE",
                new String[] {"(%index%)"},
                new String[] {String.valueOf(pnum)}));

        // And add the header
        this.currentPage.drawHeader(
                this.jobName,
                this.subtitle,
                this.footer,
                this.logo,
                null,
                this.subheader,
                1,
                1,
                1, this.headerStyle);

        // The additional parameters are placed in a simple table underneath
        // the header.
        this.currentY = 3.4;
        // Parameter order follows the key enumeration, which need not match insertion order.
        if (this.parameters != null) {
            Enumeration keys = this.parameters.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) this.parameters.get(key);
                // Key and value share the row; the value is drawn a fixed 1.8 units to the right
                // of the key.
                this.currentPage.drawStringTruncate(this.currentY,
                        this.columnStartX, key + ":", this.bodyFont,
                        this.rightEdge, (byte) 0,
                        (byte) 1, Color.BLACK, null);
                this.currentPage.drawStringTruncate(this.currentY,
                        this.columnStartX + 1.8, value, this.bodyFont,
                        this.rightEdge, (byte) 0,
                        (byte) 1, Color.BLACK, null);
                this.currentY += this.lineHeight;
            }
        }

        // Skip an additional line
        this.currentY += this.lineHeight;

        // Compute how many data lines fit above the bottom margin
        double leaveSpaceForHeader = this.printingJob.getHeight() - margin
                - this.currentY;
        // Flooring counts only whole lines; with 20.0 units left and a 0.42333 line height, 47
        // lines fit.
        int datalinecount = (int) Math
                .floor(leaveSpaceForHeader / this.lineHeight);
        // The limit includes one extra line for the column header row, so the data rows fill the
        // counted lines below it.
        this.bottomLimit = this.currentY + (1 + datalinecount) * this.lineHeight;
        CommonsCore.logWithPrefix(Level.CONFIG, "datalinecount=" + datalinecount
                + ", yPosMax=" + this.bottomLimit);

        // Add a rectangle that encloses the column headers and data rows
        double w = this.printingJob.getWidth() - 2 * margin;
        // The frame height runs from the column header row down to the bottom limit, and vertical
        // separators reuse it.
        double h = this.bottomLimit - this.currentY;
        this.currentPage.drawRectangle(this.currentY - this.lineHeight
                + 0.1, this.leftMargin, w, h,
                (byte) 5, this.gridColor, null, this.headerStyle);

        // Loop through the headers of our columns...
        for (int i = 0; i < this.columnNames.length; i++) {

            // Draw the column header
            String header = this.columnNames[i];
            this.currentPage.drawStringTruncate(this.currentY,
                    this.columnPositions[i], header, this.headerFont,
                    this.rightEdge, (byte) 0,
                    (byte) 1, this.textColor, null);

            // Append a vertical column separator
            double x = this.columnPositions[i] - 0.1;
            // No separator is drawn left of the first column, since the frame already borders it,
            // nor beyond the right edge.
            if (this.showGridLines && (i >= 1) && (x < this.rightEdge))
                this.currentPage.drawLine(this.currentY - this.lineHeight
                        + 0.1, x, h,
                        PrintingPage.DIRECTION_VERTICAL, (byte) 5,
                        this.gridColor);

        }

        // A header line appears underneath the above header.
        this.currentY += this.lineHeight;
        // The 0.05 offset places the rule just under the header text baseline.
        this.currentPage.drawLine(this.currentY - this.lineHeight + 0.05,
                this.leftMargin, w,
                PrintingPage.DIRECTION_HORIZONTAL, (byte) 5,
                this.gridColor);

    }

    /**
     * Loops through the rows to print and adds them to the current page,
     * starting new pages as needed.
     */
    private void printRows() {

        // Separators span the full body width between the margins, the same as the frame.
        double w = this.printingJob.getWidth() - 2 * margin;
        double topCorrection = 0.05;
        // This branch mirrors the JTable branch below; changes to page breaking or grid drawing
        // must be made in both.
        if (this.component instanceof TablePanel) {

            TablePanel table = (TablePanel) this.component;
            // Row indices here are TablePanel row positions, either the selection or 0..n-1.
            for (int row : this.rowIndices) {

                // Start a new page if the current one is full
                if (this.currentY > this.bottomLimit - this.lineHeight)
                    this.startNewPage();

                // Print all columns in current row
                for (int col = 0; col < this.columnIds.length; col++) {

                    // Get value and skip if null
                    int index = table.getVisibleColumnIndex(this.columnIds[col]);
                    // Values are fetched by column id, so the printed order follows columnIds and
                    // not the table's current order.
                    Object o = table.getValueAt2(row, this.columnIds[col]);
                    // A null cell prints nothing and also skips that cell's separator line.
                    if (o == null)
                        continue;
                    String text = PrintingUtils.getPrintText(o, row, index,
                            this.columnIds[col], table);

                    // Print the string, truncated if too long
                    this.currentPage.drawStringTruncate(this.currentY,
                            this.columnPositions[col], text, this.bodyFont,
                            this.rightEdge, (byte) 0,
                            (byte) 1, this.textColor, null);

                    // Append a horizontal separator unless at the page bottom
                    if (this.showGridLines
                            && ((this.currentY + this.lineHeight) < this.bottomLimit))
                        this.currentPage
                                .drawLine(this.currentY + topCorrection,
                                        this.leftMargin, w,
                                        PrintingPage.DIRECTION_HORIZONTAL,
                                        (byte) 5, this.gridColor);

                }

                // Once all columns were printed we proceed with the next row.
                this.currentY += this.lineHeight;
                // Progress runs from 0 to the number of rows printed, independent of how many
                // pages were made.
                this.rowsPrinted++;
                this.task.setProgress(BackgroundTask.computeProgress(0,
                        this.rowIndices.length, this.rowsPrinted));

            }

        } else {

            // Column lookup by name assumes unique column names; with duplicates, getColumnIndex
            // returns the first match.
            JTable table = (JTable) this.component;
            for (int row : this.rowIndices) {

                // Start a new page if the current one is full
                if (this.currentY > this.bottomLimit - this.lineHeight)
                    this.startNewPage();

                // Print all columns in current row
                for (int col = 0; col < this.columnNames.length; col++) {

                    // Get value and skip if null
                    int index = table.getColumnModel().getColumnIndex(this.columnNames[col]);
                    // The index comes from the column model, so values follow view column
                    // positions, consistent with getColumnName.
                    Object o = table.getValueAt(row, index);
                    if (o == null)
                        continue;
                    String text = PrintingUtils.getPrintText(o, row, index, table);

                    // Print the string, truncated if too long
                    this.currentPage.drawStringTruncate(this.currentY,
                            this.columnPositions[col], text, this.bodyFont,
                            this.rightEdge, (byte) 0,
                            (byte) 1, this.textColor, null);

                    // Append a horizontal separator unless at the page bottom
                    if (this.showGridLines
                            && ((this.currentY + this.lineHeight) < this.bottomLimit))
                        this.currentPage
                                .drawLine(this.currentY + topCorrection,
                                        this.leftMargin, w,
                                        PrintingPage.DIRECTION_HORIZONTAL,
                                        (byte) 5, this.gridColor);

                }

                // Once all columns were printed we proceed with the next row.
                this.currentY += this.lineHeight;
                this.rowsPrinted++;
                this.task.setProgress(BackgroundTask.computeProgress(0,
                        this.rowIndices.length, this.rowsPrinted));

            }

        }

    }

    /**
     * Pops a status message in the reporting area.
     */
    private void reportStatus(int status, String message) {
        // A task built with the no-argument constructor has no BackgroundTask, so output is
        // silently dropped.
        if (this.task != null)
            this.task.reportStatus(status, message + Utils.LINE_SEPARATOR);
    }

    /**
     * Logs a general message in the reporting area.
     */
    private void reportInfo(String message) {
        if (this.task != null)
            this.task.printOutput(message + Utils.LINE_SEPARATOR);
    }

    /**
     * Checkup method to postpone checking input parameters as long as
     * possible.
     * 
     * @return true on validation success
     */
    private boolean validateParameters() {
        // The checks return false instead of throwing, so an invalid configuration ends run() with
        // only a status message.
        try {
            // Component must be a TablePanel or a JTable
            if ((this.component == null) || (!(this.component instanceof TablePanel)
                    && !(this.component instanceof JTable))) {
                // Status code 4 marks a configuration error, distinct from 5 for unexpected
                // failures and 6 for cancellation.
                this.reportStatus(BackgroundTask.FAILED,
                        CommonsCore.getText(TablePrinterTask.class, "TABLE_INVALID"));
                return false;
            }

            // Orientation must be portrait or landscape
            if ((this.orientation != 1)
                    && (this.orientation != 2)) {
                this.reportStatus(BackgroundTask.FAILED,
                        CommonsCore.getText(TablePrinterTask.class, "ORIENTATION_INVALID"));
                return false;
            }

            // Scale must be positive
            if (this.scale <= 0) {
                this.reportStatus(BackgroundTask.FAILED,
                        CommonsCore.getText(TablePrinterTask.class, "SCALE_INVALID"));
                return false;
            }

            // Paper must be A4 or letter
            if ((this.paper != PrintingPage.PAPER_A4)
                    && (this.paper != PrintingPage.PAPER_LETTER)) {
                this.reportStatus(BackgroundTask.FAILED,
                        CommonsCore.getText(TablePrinterTask.class, "PAPER_INVALID"));
                return false;
            }

            return true;

        } catch (Exception e) {
            CommonsCore.logException(e);
            return false;
        }
    }

    /**
     * @see PrintingTask#getPrintingJobs
     */
    @Override
    public Vector getPrintingJobs() {
        // Before run() or after a validation failure the vector is empty, never null.
        Vector vector = new Vector(0);
        if (this.printingJob != null)
            vector.addElement(this.printingJob);
        return vector;
    }

    /**
     * Returns the information what this task specifically needs to get set up
     * properly.
     */
    @Override
    public int getParameterMask() {
        // The mask value is the fixed set of printing properties this task requires.
        return 7;
    }

    /**
     * Only portrait or landscape orientation is allowed for this task.
     * 
     * @param orientation to use
     * @throws IllegalArgumentException if orientation invalid
     */
    @Override
    public void setOrientation(byte orientation) {
        // The same orientation rule is checked again in validateParameters, because createTask
        // assigns the field directly and bypasses this setter.
        if ((orientation != 1)
                && (orientation != 2))
            throw new IllegalArgumentException(
                    "Parameter orientation is invalid, must be "
                            + "ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");
        this.orientation = orientation;
    }

    /**
     * Only A4 and letter paper are allowed for this task.
     * 
     * @param paper to use
     * @throws IllegalArgumentException if paper invalid
     */
    @Override
    public void setPaper(int paper) {
        // createTask assigns paper directly too, so invalid values are caught only when run()
        // validates them.
        if ((paper != PrintingPage.PAPER_A4) && (paper != PrintingPage.PAPER_LETTER))
            throw new IllegalArgumentException(
                    "Parameter paper is invalid, must be " + "PAPER_A4 or PAPER_LETTER");
        this.paper = paper;
    }

    /**
     * Does nothing.
     */
    public void updateProgress(int progress) {
    }

    /**
     * Only positive scales are allowed for this task.
     * 
     * @param scale to use
     * @throws IllegalArgumentException if scale invalid
     */
    @Override
    public void setScale(float scale) {
        // Zero is rejected as well as negatives; NaN passes this comparison.
        if (scale <= 0)
            throw new IllegalArgumentException(
                    "Parameter scale is invalid, must be > 0, is " + scale);
        this.scale = scale;
    }

    /**
     * Creates a {@code TablePrinterTask} with the given settings and wraps
     * it into a background task.
     * 
     * @return The task
     */
    public static BackgroundTask createTask(Component component,
            byte orientation, float scale, String title, int paper,
            String jobName, String subtitle, String footer, BufferedImage logo,
            String notes, String subheader, boolean showGridLines,
            boolean onlySelectedRows, FormatProperties parameters,
            String[] excludedColumns, Double columnGap,
            int headerStyle, Icon icon, String tag, boolean closeOnFinish) {

        // Task naming
        String name = "[commons] Table Printer";
        // If jobName is null, the placeholder stays in the remarks text unreplaced.
        String remarks = CommonsCore.getText(TablePrinterTask.class, "PROCESSING");
        if (jobName != null)
            remarks = StringUtils2.replace(remarks, "(%jobname%)", jobName);
        String description = remarks;

        // Task settings
        int priority = Thread.MIN_PRIORITY;
        boolean inSeparateThread = true;
        boolean useProgressBar = false;
        int tickDelay = -1;
        boolean runImmediately = false;
        boolean exclusiveRun = false;
        boolean allowStopping = true;
        boolean allowClosing = true;
        boolean autoShowErrors = true;
        if (icon == null)
            icon = IconCache.getIcon(PRINTER_ICON_URL.toString());

        // Create the instance of this class and the background task
        // from these values.
        TablePrinterTask thread = new TablePrinterTask();
        // The background task and the printer reference each other, so the reference is set right
        // after construction and before the task is returned.
        BackgroundTask task = new BackgroundTask(thread, remarks,
                description, name, priority, inSeparateThread,
                useProgressBar, tickDelay, runImmediately, icon,
                exclusiveRun, allowStopping, allowClosing, autoShowErrors,
                tag, closeOnFinish);

        // Apply the settings to the job
        thread.task = task;
        thread.component = component;
        thread.orientation = orientation;
        thread.scale = scale;
        thread.title = title;
        thread.paper = paper;
        thread.jobName = jobName;
        thread.subtitle = subtitle;
        thread.footer = footer;
        thread.logo = logo;
        thread.notes = notes;
        thread.subheader = subheader;
        thread.showGridLines = showGridLines;
        thread.onlySelectedRows = onlySelectedRows;
        thread.parameters = parameters;
        thread.excludedColumns = excludedColumns;
        // A null gap keeps the default 0.2; columnStartX is already computed from the default and
        // does not change.
        if (columnGap != null)
            thread.columnGap = columnGap.doubleValue();
        thread.headerStyle = headerStyle;

        // Raise the creation event for the task
        CommonsCore.getEventValue("Commons_TablePrinterTask", task);

        // The task is returned unstarted; starting it is left to the caller.
        return task;

    }

}
