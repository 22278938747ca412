package com.lf.commons.printing;

import com.lf.commons.i18n.Translations;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.table.TablePanel;
import com.lf.commons.ui.ImageUtils;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import lombok.SneakyThrows;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.print.JRPrinterAWT;

public class PrintingUtils
{
    /**
     * Constructor
     * @exception InstantiationException if this is not design time
     */
    @Translations(entries={
    })
    public PrintingUtils() throws InstantiationException
    {
        // Static helper class: the constructor refuses instantiation except at bean design time,
        // so callers use only the static methods.
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }
    
    /**
     * calculate the size of a page in CM, based on the selected paper and orientation
     * @param paper 6 (A4) or 17 (Letter)
     * @param orientation 1 (portrait) or 2 (landscape)
     * @return double[] array with [0] = width, [1] = height
     */
    public static double[] calculatePrintingPageSize(int paper, byte orientation)
    {
    	// 29,7 x 21 // 21,6 x 27,9 // 
    	 if ((orientation != 1) && 
    		(orientation != 2))
    		throw new IllegalArgumentException("Parameter orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");

 	    // Only paper 6 and 17 are accepted; any other value falls through to the exception at the
 	    // end, after orientation was already validated.
 	    if (paper == PrintingPage.PAPER_A4)
        {
            // Portrait A4 is 21.0 x 29.7 cm; landscape swaps the two values into a new array,
            // giving 29.7 x 21.0.
            double[] result = new double[]{21.0D, 29.7D};
            if (orientation == 1)
                return result;
            else
                return new double[]{result[1], result[0]};
        }
 	    else if (paper == PrintingPage.PAPER_LETTER)
        {
            // Letter in cm: 8.5 in x 2.54 = 21.59 and 11 in x 2.54 = 27.94.
            double[] result = new double[]{21.59D, 27.94D};
            if (orientation == 1)
                return result;
            else
                return new double[]{result[1], result[0]};
        }

 	    throw new IllegalArgumentException("Parameter paper is invalid, must be PAPER_A4 or PAPER_LETTER");
    }
    
    /**
     * calculate the size of a page in pixels, based on the selected paper and orientation
     * @param paper 6 (A4) or 17 (Letter)
     * @param orientation 1 (portrait) or 2 (landscape)
     * @return Dimension with width and height
     */
    public static Dimension calculatePrintingPagePixelSize(int paper, byte orientation)
    {
    	// 842 x 595 // 792 x 612//    	
   	 if ((orientation != 1) && 
    		(orientation != 2))
    		throw new IllegalArgumentException("Parameter orientation is invalid, must be ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE");

 	    // Sizes are in points at 72 DPI, matching toPixels: 21.0 cm x 72 / 2.54 = 595 and 29.7 cm
 	    // gives 842.
 	    if (paper == PrintingPage.PAPER_A4)
        {
            if (orientation == 1)
               return new Dimension(595, 842);
            else
              return new Dimension(842, 595);
        }
 	    else if (paper == PrintingPage.PAPER_LETTER)
        {
            // Letter at 72 DPI: 8.5 in x 72 = 612 and 11 in x 72 = 792.
            if (orientation == 1)
                return new Dimension(612, 792);
  	        else
  		    return new Dimension(792, 612);
        }

 	    throw new IllegalArgumentException("Parameter paper is invalid, must be PAPER_A4 or PAPER_LETTER");
    }
    
    /**
     * Wraps a page into a job of its own orientation and paper, as JRPrinterAWT renders jobs only.
     */
    private static PrintingJob toJob(PrintingPage printpage)
    {
        PrintingJob job = new PrintingJob(printpage.getOrientation(), 1.0F, null, printpage.getPaper());
        job.addPage(printpage);
        return job;
    }

    /**
     * convert a PrintingPage from landscape format to portrait format
     * @param printpage landscape format PrintingPage
     * @return PrintingPage in portrait format
     */
    @SneakyThrows
    public static PrintingPage rotatePrintingPageToPortrait(PrintingPage printpage)
    {
    	// Only orientation 2 is accepted; a portrait page would otherwise be rotated into a page
    	// the wrong way round.
    	if (printpage.getOrientation() != 2)
    		throw new IllegalArgumentException("Parameter printpage is invalid, must be in landscape format");
    	
    	// create a 90 degrees bitmap from the landscape printpage (int pageIndex - page index - it should be from 0 to Report pageCount - 1)
        BufferedImage image = (BufferedImage)JRPrinterAWT.printPageToImage(toJob(printpage), 0, 1.0F);
        // The rendered page is turned by ImageUtils.rotate with argument 3 before being drawn onto
        // a fresh portrait page of the same paper.
        BufferedImage rotated_image = ImageUtils.rotate(image, 3);

        // now bufferedimage rotated_portrait is in portrait format ! 
        PrintingPage rotated_portrait = new PrintingPage((byte) 1, printpage.getPaper());
        // The rotated bitmap is placed at the origin with 72 as the last argument, the same DPI
        // used throughout these conversions.
        rotated_portrait.drawImage(0, 0, rotated_image, 0, 0, PrintingPage.DPI_SCREEN);
        
        return rotated_portrait;
    }

    /**
     * convert a PrintingPage from portrait format to landscape format
     * @param printpage portrait format PrintingPage
     * @return PrintingPage in landscape format
     */
    @SneakyThrows
    public static PrintingPage rotatePrintingPageToLandscape(PrintingPage printpage)
    {
        // Only orientation 1 is accepted here; the message text mentions landscape although the
        // check requires portrait.
        if (printpage.getOrientation() != 1)
            throw new IllegalArgumentException("Parameter printpage is invalid, must be in landscape format");

        // create a 90 degrees bitmap from the portrait printpage (int pageIndex - page index - it should be from 0 to Report pageCount - 1)
        BufferedImage image = (BufferedImage)JRPrinterAWT.printPageToImage(toJob(printpage), 0, 1.0F);
        // The same rotate argument 3 is used as for the landscape-to-portrait direction.
        BufferedImage rotated_image = ImageUtils.rotate(image, 3);

        // now bufferedimage rotated_landscape is in landscape format !
        PrintingPage rotated_landscape = new PrintingPage((byte) 2, printpage.getPaper());
        rotated_landscape.drawImage(0, 0, rotated_image, 0, 0, PrintingPage.DPI_SCREEN);

        return rotated_landscape;
    }

    /**
     * paint print page image on buffered image
     * @param image BufferedImage
     * @param printpage PrintingPage
     * @return boolean, always true
     */
    @SneakyThrows
    public static boolean paintPrintingPage(BufferedImage image, PrintingPage printpage)
    {
    	// Non-short-circuit OR evaluates both operands; either null argument ends in a
    	// NullPointerException before any graphics are created.
    	if ((image == null) | (printpage == null))
            throw new NullPointerException();

    	float zoomrat = 1.0f;
    	Graphics2D g = image.createGraphics();

    	// The exporter draws page content straight into the image's Graphics2D using the page,
    	// zoom and offset parameters set below.
    	JRGraphics2DExporter jrexporter = new JRGraphics2DExporter();
    	jrexporter.setParameter(JRExporterParameter.JASPER_PRINT, toJob(printpage));
    	jrexporter.setParameter(JRGraphics2DExporterParameter.GRAPHICS_2D, g);
    	jrexporter.setParameter(JRExporterParameter.PAGE_INDEX, Integer.valueOf(0));
    	jrexporter.setParameter(JRGraphics2DExporterParameter.ZOOM_RATIO, Float.valueOf(zoomrat));
    	jrexporter.setParameter(JRExporterParameter.OFFSET_X, Integer.valueOf(1));
    	jrexporter.setParameter(JRExporterParameter.OFFSET_Y, Integer.valueOf(1));

    	jrexporter.exportReport();

       	// The result is always true; failures surface only as exceptions.
       	return true;
    }
    
    /**
     * generate the key for the style repository from a font
     * @param font
     * @return String key
     */
    public static String getFontStyleKey(Font font)
    {
        // Spaces become underscores so the key is a single token; for example "Arial Bold" at size
        // 12, bold, gives "Arial_Bold_12_BOLD".
        String styleName = font.getFontName().replaceAll(" ", "_") + 
                           "_" + font.getSize();
        
        if (font.isBold())
            styleName += "_BOLD";
        if (font.isItalic())
            styleName += "_ITALIC";

        return styleName;
    }
    
    /**
     * calculate the width in CM of the text with the font
     * @param text String
     * @param font Font
     * @return double
     */
    public static double calculateTextWidth(String text, Font font)
    {
        return toCM(calculateTextPixelWidth(text, font));        
    }

    /**
     * calculate the width in pixels of the text with the font
     * @param text String
     * @param font Font
     * @return int
     */
    public static int calculateTextPixelWidth(String text, Font font)
    {
        // An empty string returns 0 without measuring; a null text throws NullPointerException.
        if (text.isEmpty())
            return 0;
        AffineTransform transform = new AffineTransform();
        // Identity transform with antialiasing and fractional metrics on, so the measured width
        // does not depend on any screen device.
        FontRenderContext frc = new FontRenderContext(transform,true,true);
        Rectangle2D b2 = font.getStringBounds(text, frc);
        // The width is truncated toward zero, so text narrower than one pixel measures as 0.
        return (int)b2.getWidth();
    }

    /**
     * calculate the height in CM of the text with the font
     * @param text String
     * @param font Font
     * @return double
     */
    public static double calculateTextHeight(String text, Font font)
    {
        return toCM(calculateTextPixelHeight(text, font));
    }

    /**
     * calculate the height in pixels of the text with the font
     * @param text String
     * @param font Font
     * @return int
     */
    public static int calculateTextPixelHeight(String text, Font font)
    {
        // Same empty and null handling as the width method.
        if (text.isEmpty())
            return 0;
        AffineTransform transform = new AffineTransform();
        FontRenderContext frc = new FontRenderContext(transform,true,true);
        Rectangle2D b2 = font.getStringBounds(text, frc);
        // Height comes from the font's string bounds, so it covers ascent plus descent rather than
        // only the visible glyphs.
        return (int)b2.getHeight();
    }
    
    /**
     * convert an amount of cm to pixels at 72 DPI
     * @param cm double
     * @return int
     */
    public static int toPixels(double cm)
    {
        return toPixels(cm, PrintingPage.DPI_SCREEN);
    }
    
    /**
     * convert an amount of pixels at 72 DPI to CM
     * @param pixels int
     * @return double
     */
    public static double toCM(int pixels)
    {
        return toCM(pixels, PrintingPage.DPI_SCREEN);
    }

    /**
     * convert an amount of cm to pixels
     * @param cm double
     * @return int
     */
    public static int toPixels(double cm, int DPI)
    {
        // Truncates; 1 cm at 72 DPI is 72 / 2.54 = 28.35, giving 28.
        return (int)((cm * DPI) / 2.54D);
    }
    
    /**
     * convert an amount of pixels to CM
     * @param pixels int
     * @return double
     */
    public static double toCM(int pixels, int DPI)
    {
        // The inverse of toPixels without rounding: 28 pixels at 72 DPI is 0.988 cm, so a round
        // trip can lose a little.
        return (((double)pixels * 2.54D) / DPI);
    }
    
    /**
     * calculate the maximum width of each column by traversing all rows from table
     * the calculated width will be only for the visibleRows given
     * @param visibleRows  rows that have been selected by the user for print
     * @param visibleColumns columns that are visible to the user
     * @param headerTexts header of columns
     * @param headerFont font used for measuring headers and values
     * @param tablePanel table panel holding the values
     * @return double[] array with widths for each column
     */
    public static double[] calculateMaxColumnWidths(int[] visibleRows, String[] visibleColumns, String[] headerTexts, Font headerFont, 
    											    TablePanel tablePanel)
    {
    	// Widths are indexed by position in visibleColumns; headerTexts must not be longer, or the
    	// header loop throws ArrayIndexOutOfBoundsException.
    	double[] widths = new double[visibleColumns.length];
    	
    	// first compute widths based on the header width
        for (int l = 0; l < headerTexts.length; l++)
        {
            double headerTextSize = calculateTextWidth(headerTexts[l], headerFont);
            widths[l] = Math.max(widths[l], headerTextSize);
        }
        
    	// go through all rows an columns and check widths
        for (int k : visibleRows)
        {
            for (int l = 0; l < visibleColumns.length; l++)
            {
            	// The visible column index is passed to the renderer lookup, while the value
            	// itself is fetched by column name.
            	int columnIndex = tablePanel.getVisibleColumnIndex(visibleColumns[l]);
            	Object value = tablePanel.getValueAt2(k, visibleColumns[l]);
            
            	// Null cells are skipped, so an all-null column keeps its header width, or 0 if
            	// there is no header.
            	if (value != null)
            	{
                    String formattedText = getPrintText(value, k, columnIndex, visibleColumns[l], tablePanel);
                    // Cell values are measured with the header font, so a different body font can
                    // make the result too narrow or too wide.
                    double textSize = calculateTextWidth(formattedText, headerFont);
                    widths[l] = Math.max(widths[l], textSize);
            	}
            }
        }
        
        return widths;
    }
    
    /**
     * calculate the maximum width of each column by traversing all rows from table
     * the calculated width will be only for the visibleRows given
     * @param visibleRows  rows that have been selected by the user for print
     * @param headerTexts header of columns, also used to look up the columns
     * @param headerFont font used for measuring headers and values
     * @param table JTable holding the values
     * @return double[] array with widths for each column
     */
    public static double[] calculateMaxColumnWidths(int[] visibleRows, String[] headerTexts, Font headerFont, 
    											    JTable table)
    {
    	// Here the header texts double as column identifiers, so each one must match a column
    	// identifier in the column model.
    	double[] widths = new double[headerTexts.length];
    	
    	// first compute widths based on the header width
        for (int l = 0; l < headerTexts.length; l++)
        {
            double headerTextSize = calculateTextWidth(headerTexts[l], headerFont);
            widths[l] = Math.max(widths[l], headerTextSize);
        }
        
    	// go through all rows an columns and check widths
        for (int k : visibleRows)
        {
            for (int l = 0; l < headerTexts.length; l++)
            {
            	// getColumnIndex throws IllegalArgumentException when no column carries this
            	// identifier.
            	int columnIndex = table.getColumnModel().getColumnIndex(headerTexts[l]);
            	Object value = table.getValueAt(k, columnIndex);
            
            	if (value != null)
            	{
                    String formattedText = getPrintText(value, k, columnIndex, table);
                    double textSize = calculateTextWidth(formattedText, headerFont);
                    widths[l] = Math.max(widths[l], textSize);
            	}
            }
        }
        
        return widths;
    }

    /**
     * get the text to print for a cell value, using the cell renderer if it provides print text
     * @param value cell value
     * @param row row index
     * @param column column index
     * @param table JTable
     * @return String print text, empty if value is null
     */
    public static String getPrintText(Object value, int row, int column, JTable table)
    {
    	TableCellRenderer renderer = table.getCellRenderer(row, column);
    	
    	// A renderer that provides print text wins; a null result from it falls back to
    	// String.valueOf.
    	if ((renderer != null) && (renderer instanceof PrintTextProvider))
    	{
    		PrintTextProvider visualColorRenderer = (PrintTextProvider)renderer;

            String result = visualColorRenderer.getPrintText(value, row, column, table);
           
            if (result != null)
                return result;
    	}

    	return (value != null) ? String.valueOf(value) : "";    	
    }

    /**
     * get the text to print for a cell value, using the column renderer if it provides print text
     * @param value cell value
     * @param element row index
     * @param column column index
     * @param columnName name of the column
     * @param tablePanel table panel
     * @return String print text, empty if value is null
     */
    public static String getPrintText(Object value, int element, int column, String columnName, TablePanel tablePanel)
    {
    	// The renderer is looked up by column name, so every row of a column shares the same
    	// renderer.
    	TableCellRenderer renderer = tablePanel.getColumnRenderer(columnName);
    	
    	if ((renderer != null) && (renderer instanceof PrintTextProvider))
    	{
    		PrintTextProvider visualColorRenderer = (PrintTextProvider)renderer;

            String result = visualColorRenderer.getPrintText(value, element, column, tablePanel);
           
            if (result != null)
                return result;
    	}

    	return (value != null) ? String.valueOf(value) : "";
    }

    public static int toPercentScale(float scalePrintingPage)
    {
        // Truncates: 0.999f becomes 99, not 100.
        return (int)(scalePrintingPage * 100);
    }
    
    public static float toFloatScale(int percent)
    {
        return (float)((double)percent / 100.0D);
    }
    
    /**
     * calculate the maximum width of each column by traversing all rows from format properties
     * 
     * @param formats properties of format 
     * @param font font for formatted fields
     * @return double[] array with widths for each column
     */
    public static double[] calculateMaxColumnWidths(FormatProperties formats, Font font)
    {
        // The array starts empty and grows by one slot whenever a row is longer than any seen
        // before, so rows of differing length are allowed.
        double[] widths = new double[0];
        
        for (Enumeration formatIds = formats.keys(); formatIds.hasMoreElements(); )
        {
            // Keys must be Strings and values String[][]; anything else throws ClassCastException.
            String formatName = (String)formatIds.nextElement();
            
            // get the formatted fields for this format
            String[][] formatedFields = (String[][])formats.get(formatName);
            
            for (String[] row : formatedFields)
            {
                for (int l = 0; l < row.length; l++)
                {
                    String text = row[l];
                    // Null fields are skipped without changing the width of their column.
                    if (text == null)
                        continue;
                    
                    double width = calculateTextWidth(text, font);
                    while (l >= widths.length)
                      widths = (double[])Utils.appendElement(widths, 0.0D);
                    widths[l] = Math.max(widths[l], width);
                }
            }
        }
        
        return widths;
    }

    /**
     * Some tape paper default sizes
     * @param pressFormel tape paper size (23, 31 or 43)
     * @param pageHeight length of page in cm
     * @return Dimension for page size in pixels at 72 DPI
     */
    public static Dimension calculateTapePrintingPagePixelSize(int pressFormel, double pageHeight)
    {
        // Despite the parameter name, this length becomes the pixel width; 10 cm gives 283.
        int tapeWidth = (int)((pageHeight * PrintingPage.DPI_SCREEN) / 2.54);

        // Tape heights in pixels: 34, 47 and 64 for formats 23, 31 and 43.
        if (pressFormel == PrintingPage.PAPER_TAPE_12MM)
            return new Dimension(tapeWidth, 34);
        else if (pressFormel == PrintingPage.PAPER_TAPE_18MM)
            return new Dimension(tapeWidth, 47);
        else if (pressFormel == PrintingPage.PAPER_TAPE_24MM)
            return new Dimension(tapeWidth, 64);
        throw new IllegalArgumentException("Parameter paper is invalid, must be one of the tape paper sizes");
    }
    
    /**
     * Some tape paper default sizes
     * @param paperFormel tape paper size (23, 31 or 43)
     * @param pageWidth length of page in cm
     * @return double[] array with [0] = width, [1] = height in cm
     */
    public static double[] calculateTapePrintingPageSize(int paperFormel, double pageWidth)
    {
    	// Heights of 1.2, 1.8 and 2.4 cm for formats 23, 31 and 43; the width is passed through
    	// unchanged.
    	if (paperFormel == PrintingPage.PAPER_TAPE_12MM)
            return new double[]{pageWidth, 1.2};
        else if (paperFormel == PrintingPage.PAPER_TAPE_18MM)
            return new double[]{pageWidth, 1.8};
      	else if (paperFormel == PrintingPage.PAPER_TAPE_24MM)
          return new double[]{pageWidth, 2.4};
        throw new IllegalArgumentException("Parameter paper is invalid, must be one of the tape paper sizes");
    }
    
    /**
     * determine the maximum font size of the text that will fill the whole given area
     * @param text string for which the font size should be determined
     * @param font existing font settings from report page
     * @param width double
     * @param height double
     * @return Font with the new size or null if string is empty or no size from 100 down to 1 fits
     */
    public static Font calculateMaximumFontSize(String text, Font font, double width, double height)
    {
        // An empty text returns null; a null text throws NullPointerException.
        if (text.isEmpty())
            return null;
        
        // Tries sizes from 100 down to 1 and returns the first that fits both bounds, so at most
        // 100 fonts are built.
        for (int k = 100; k >= 1; k--)
        {
            Font newFont = new Font(font.getFontName(), font.getStyle(), k);
            // Both dimensions are compared in cm, so width and height must be given in cm.
            double tw = calculateTextWidth(text, newFont);
            double th = calculateTextHeight(text, newFont);
            
            if ((tw <= width) && (th <= height))
                return newFont;
        }
        
        return null;
    }
}
