package com.lf.commons.printing;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.custom.PrintingCustom;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.task.TaskWindow;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.util.Utils;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.TaskManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.util.JRProperties;

/**
 * Die Klasse {@link PrintingManager} verarbeitet Exemplare der Klasse {@link PrintingJob}, welche die
 * gesamten Druckdaten (Seiten, Schriftarten, etc.) enthalten. Die Druckjobs koennen optional zusammengefuehrt werden.
 * Der Aufruf von {@link #preview(boolean, PrintService, Component, boolean, Vector, BackgroundTask)} etwa fasst
 * die Druckjobs zusammen und oeffnet die Druckvorschau. Der Aufruf von
 * {@link #print(boolean, PrintService, Vector)} sendet die Druckjobs direkt an den angegebenen
 * Drucker.
 *
 * @see PrintingJob
 */
public class PrintingManager

{

	/**
	 * Der Standargdkonstruktor (public)
	 */
	@Translations ( entries = { @TranslationEntry ( key = "NO_PAGES_TITLE", value = "No Printing Pages" ), @TranslationEntry ( key = "NO_PAGES_MSG", value = "<html>The specified printing job does not contain any printable data.</html>" ), @TranslationEntry ( key = "PREVIEW_TITLE",
			value = "Printing Preview" ), @TranslationEntry ( key = "PREVIEW_PRINT", value = "Print..." ), @TranslationEntry ( key = "PREVIEW_CLOSE", value = "Close" ) } )
	public PrintingManager()
	{
		super();
		// The font directory is set up only when JasperReports can be loaded, because
		// setupFontDirectory calls JRProperties directly.
		if ( isPrintingSupported() )
			setupFontDirectory();
	}

	/**
	 * Der Finalize-Operator
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	/**
	 * Prueft, ob Drucken grundsaetzlich moeglich ist (die Bibliotheken vorhanden sind)
	 *
	 * @return TRUE, wenn Drucken grundsaetzlich unterstuetzt ist, sonst FALSE
	 */
	public boolean isPrintingSupported()
	{
		try
		{
			// Loading the class by name checks whether JasperReports is on the classpath without
			// linking against it. Any exception means printing is unavailable.
			Class.forName( "net.sf.jasperreports.engine.util.JRProperties" );
			return( true );
		}
		catch ( Exception e )
		{
			return( false );
		}
	}

	/**
	 * Prueft, ob die PDF-Bibliothek verfuegbar ist
	 *
	 * @return TRUE, wenn die PDF-Bibliothek verfuegbar ist, sonst FALSE
	 */
	public boolean isPDFSupported()
	{
		try
		{
			// The same classpath check, done for the PDF library.
			Class.forName( "com.lowagie.text.pdf.PdfReader" );
			return( true );
		}
		catch ( Exception e )
		{
			return( false );
		}
	}

	/**
	 * Liest die verfuegbaren Drucker aus
	 *
	 * @return Array mit allen verfuegbaren Druckern
	 */
	public static PrintService[] getAvailablePrinters()
	{
		return( PrinterJob.lookupPrintServices() );
	}

	/**
	 * Prueft, ob ein bestimmter Drucker verfuegbar ist
	 *
	 * @param name Der Name des Druckers, welcher geprueft werden soll
	 * @param checkJobs Soll zusaetzlich geprueft werden, ob der Drucker Druckjobs annimmt
	 * @return TRUE, wenn der Drucker existiert (und ggf. Druckjobs annimmt), sonst FALSE
	 */
	public static boolean isPrinterAvailable( String name, boolean checkJobs )
	{
		PrintService[] printers = PrintingManager.getAvailablePrinters();
		// Names are compared exactly, including case. The first printer with a matching name
		// decides the result.
		for ( PrintService printer : printers )
			if ( printer.getName().equals( name ) )
			{
				// A matching printer counts as accepting jobs only if it reports the attribute
				// "printer-is-accepting-jobs" with the value "accepting-jobs". Without that
				// attribute the result is false.
				if ( checkJobs )
				{
					// Attributes
					for ( Attribute a : printer.getAttributes().toArray() )
						if ( a.getName().equals( "printer-is-accepting-jobs" ) && a.toString().equals( "accepting-jobs" ) )
							return( true );
					return( false );
				}
				else
					return( true );
			}
		return( false );
	}

	/**
	 * Sucht einen Drucker heraus
	 *
	 * @param name Der Name des Druckers nach welchem gesucht werden soll.
	 * @return Der gesuchte Drucker oder NULL, falls nicht vorhanden
	 */
	public static PrintService findPrinter( String name )
	{
		PrintService[] printers = PrintingManager.getAvailablePrinters();
		// Returns the first printer whose name matches exactly, or null when none matches.
		for ( PrintService printer : printers )
			if ( printer.getName().equals( name ) )
				return( printer );
		return( null );
	}

	/**
	 * Setzt das Fontverzeichnis des Betriebssystems
	 *
	 * @return Das Fontverzeichnis oderNULL bei einem Fehler
	 */
	public static String setupFontDirectory()
	{
		String fontPath = null;
		String os = System.getProperty( "os.name" );
		// The os.name check ignores case. Every system that is not Windows gets one fixed Unix
		// path, and it is used only if it exists as a directory.
		if ( os.toUpperCase().startsWith( "WINDOWS" ) )
		{
			String windowsPath = System.getenv( "windir" );
			// A missing trailing backslash is added so that "Fonts" is appended as a subdirectory,
			// e.g. C:\Windows becomes C:\Windows\Fonts.
			if ( !windowsPath.endsWith( "\\" ) )
				windowsPath += "\\";
			fontPath = windowsPath + "Fonts";
		}
		else
			fontPath = "/usr/X11/lib/X11/fonts/truetype"; // Linux/Unix
		File f = new File( fontPath );
		if ( !f.exists() || !f.isDirectory() )
			fontPath = null;
		if ( fontPath == null )
			CommonsCore.logWithPrefix( Level.WARNING, "Font directory for printing engine not available (os=" + os + ")" );
		else
		{
			CommonsCore.logWithPrefix( Level.CONFIG, "Font directory for printing engine set to " + fontPath );
			// Only the first PDF font directory slot is set, and only when the directory exists.
			// Otherwise the JasperReports setting is left unchanged.
			JRProperties.setProperty( "net.sf.jasperreports.export.pdf.fontdir.1", fontPath );
		}
		return( fontPath );
	}

	/**
	 * Fuehrt den uebergebenen Druckjob aus.
	 * Der Druckinhalt wird direkt an den Drucker uebermittelt. Der Benutzer kann mit dem
	 * Druckjob nicht interagieren oder diesen nachtraeglich anpassen.
	 *
	 * @param merge Sollen mehrere Druckjobs zu einem Job zuasammengefuehrt werden? Alle Seiten werden dann jeweils
	 * ans Ende des Druckjobs gestellt in der Reihenfolge, in der die einzelnen Druckjobs uebergeben wurden
	 * @param printer Mit diesem Drucker wird gedruckt, der Druckdialog erscheint nicht. Durch Angabe
	 * von NULL wird der Standarddrucker verwendet.
	 *
	 * @param jobs Der Vektor mit allen Druckjobs
	 * @return TRUE, wennn keine Probleme aufgetreten sind, sonst FALSE
	 */
	public boolean print( boolean merge, PrintService printer, Vector jobs )
	{

		CommonsCore.logWithPrefix( Level.CONFIG, Utils.getCallingMethod( false ) );
		if ( !isPrintingSupported() )
		{
			CommonsCore.logWithPrefix( Level.WARNING, "Printing is not supported" );
			return( false );
		}
		boolean success = true;

		// Druckjobs zusammenfassen
		Vector printingVector = new Vector( 0 );
		try
		{
			if ( merge )
			{
				PrintingJob job = PrintingJob.mergeJobs( jobs );
				if ( job != null )
					printingVector.addElement( job );
			}
			else
				for ( Enumeration it = jobs.elements(); it.hasMoreElements(); )
					printingVector.addElement( ( PrintingJob )it.nextElement() );
		}
		catch ( Exception e )
		{
			success = false;
			CommonsCore.logWithPrefix( Level.WARNING, "Error: The printing job(s) could not be processed due to errors (merge)" );
			CommonsCore.logException( e );
		}

		// Gesamtanzahl Seiten berechnen
		int pageCount = 0;
		// When merge is true the list holds at most one job, the merged one. When the merge fails
		// the list may be empty and nothing is printed.
		Vector orgJobs = printingVector;
		for ( Enumeration it = orgJobs.elements(); it.hasMoreElements(); )
		{
			PrintingJob job = ( PrintingJob )it.nextElement();
			pageCount += job.getPageCount();
		}
		// An empty list or jobs without pages are not an error. The method logs this and still
		// returns true, unless merging already failed.
		if ( pageCount < 1 )
		{
			CommonsCore.logWithPrefix( Level.INFO, "No printing pages available" );
		}
		else
		{
			try
			{
				for ( Enumeration it = orgJobs.elements(); it.hasMoreElements(); )
				{
					PrintingJob job = ( PrintingJob )it.nextElement();
					// Each job is a separate report sent to the printer. A null printer means the
					// default printer, and an exception stops all remaining jobs.
					printReport( job, printer );
				}
			}
			catch ( Exception e )
			{
				success = false;
				CommonsCore.logWithPrefix( Level.WARNING, "Error: The printing job(s) could not be processed due to errors (print)" );
				CommonsCore.logException( e );
			}
		}
		printingVector.removeAllElements();
		return( success );

	}

	/**
	 * Prints a job without print dialog on the given printer, or on the default printer when it is
	 * NULL (JasperPrintManager offers no printing on a given printer).
	 */
	protected static void printReport( JasperPrint job, PrintService printer ) throws JRException
	{
		if ( printer == null )
		{
			JasperPrintManager.printReport( job, false );
			return;
		}
		JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		exporter.setParameter( JRPrintServiceExporterParameter.JASPER_PRINT, job );
		exporter.setParameter( JRPrintServiceExporterParameter.PRINT_SERVICE, printer );
		exporter.setParameter( JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE );
		exporter.setParameter( JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE );
		exporter.exportReport();
	}

	/**
	 * Fuehrt den uebergebenen Druckjob aus. Der Vorgang wird nur angestossen, der Methodenaufruf endet direkt wieder.
	 * Der Druckinhalt wird anhand der uebergebenen Task ausgelesen, anschliessend wird gleich an den Drucker gesandt.
	 * Ein Benutzerinteraktion ist nicht moeglich. Die Aufgabe muss zwingend einen Vector mit Druckjobs ueber die
	 * Methode {@link PrintingTask#getPrintingJobs()} liefern
	 *
	 * @param merge Sollen mehrere Druckjobs zu einem Job zuasammengefuehrt werden? Alle Seiten werden dann jeweils
	 * ans Ende des Druckjobs gestellt in der Reihenfolge, in der die einzelnen Druckjobs uebergeben wurden
	 * @param printer Mit diesem Drucker wird gedruckt, der Druckdialog erscheint nicht. Durch Angabe
	 * von NULL wird der Standarddrucker verwendet.
	 * @param manager Der zu benutzende Dockingmanager
	 * @param task Die Hintergrundaufgabe, welche geladen und schlussendlich drucken wird
	 * @return TRUE, wennn keine Probleme aufgetreten sind, sonst FALSE
	 */
	public boolean print( boolean merge, PrintService printer, DockingManager manager, BackgroundTask task )
	{

		CommonsCore.logWithPrefix( Level.CONFIG, Utils.getCallingMethod( false ) );
		if ( !isPrintingSupported() )
		{
			CommonsCore.logWithPrefix( Level.WARNING, "Printing is not supported" );
			return( false );
		}
		// The runnable must implement PrintingTask. Otherwise the listener could not read any
		// print jobs, and the method returns false without starting the task.
		if ( !( task.getRunnable() instanceof PrintingTask ) )
		{
			CommonsCore.logWithPrefix( Level.WARNING, "Invalid printing task, must implement the PrintingTask interface" );
			return( false );
		}

		// Nach Ende der Aufgabe die Druckjobs auslesen und drucken
		final boolean[] handled = { false };
		task.addListener( finishedTask -> {
			// Each listener acts only on the first completion after its own call, so later runs of
			// the same task do not repeat it.
			if ( handled[ 0 ] )
				return;
			handled[ 0 ] = true;
			// This runs when the task has finished, so the jobs are read from the task's runnable
			// only now and not when print is called. The cast holds because the runnable was
			// checked against PrintingTask before the listener was added.
			Vector printingVector = ( ( PrintingTask )task.getRunnable() ).getPrintingJobs();
			// The warning is only logged and processing goes on. A task whose status is not 2, or
			// that delivers no jobs, still reaches the page count below and then ends with the "no
			// pages" log entry.
			if ( printingVector == null || printingVector.isEmpty() || ( task.getStatus() != BackgroundTask.COMPLETED ) )
				CommonsCore.logWithPrefix( Level.WARNING, "The printing job could not be generated due to errors" );

			// Gesamtanzahl Seiten berechnen
			int pageCount = 0;
			Vector orgJobs = printingVector;
			if ( orgJobs != null )
				for ( Enumeration it = orgJobs.elements(); it.hasMoreElements(); )
				{
					PrintingJob job = ( PrintingJob )it.nextElement();
					pageCount += job.getPageCount();
				}
			if ( pageCount == 0 )
				CommonsCore.logWithPrefix( Level.WARNING, "No printing pages available" );

			// Druckjobs zusammenfassen
			Vector jobs = new Vector( 0 );
			try
			{
				if ( merge )
				{
					PrintingJob job = PrintingJob.mergeJobs( orgJobs );
					if ( job != null )
						jobs.addElement( job );
				}
				else if ( orgJobs != null )
					for ( Enumeration it = orgJobs.elements(); it.hasMoreElements(); )
						jobs.addElement( ( PrintingJob )it.nextElement() );
			}
			catch ( Exception e )
			{
				CommonsCore.logWithPrefix( Level.WARNING, "Error: The printing job(s) could not be processed due to errors (merge)" );
				CommonsCore.logException( e );
			}

			// Gesamtanzahl Seiten berechnen
			pageCount = 0;
			for ( Enumeration it = jobs.elements(); it.hasMoreElements(); )
			{
				PrintingJob job = ( PrintingJob )it.nextElement();
				pageCount += job.getPageCount();
			}
			if ( pageCount < 1 )
				CommonsCore.logWithPrefix( Level.INFO, "No printing pages available" );
			else
			{
				try
				{
					for ( Enumeration it = jobs.elements(); it.hasMoreElements(); )
					{
						PrintingJob job = ( PrintingJob )it.nextElement();
						printReport( job, printer );
					}
				}
				catch ( Exception e )
				{
					CommonsCore.logWithPrefix( Level.WARNING, "Error: The printing job(s) could not be processed due to errors (print)" );
					CommonsCore.logException( e );
				}
			}
			jobs.removeAllElements();

			// Ueberschuessige Dialoge verstecken
			new Thread( () -> {
				try
				{
					// The event value must be an Integer. Any exception, including a cast failure,
					// is swallowed, and hiding the window then follows without the delay.
					Thread.sleep( ( ( Integer )CommonsCore.getEventValue( "TaskDialogTimeout", Integer.valueOf( 2000 ) ) ).intValue() );
				}
				catch ( Exception e )
				{
				}
				;
				SwingUtilities.invokeLater( () -> manager.hideWindowAuto( TaskWindow.class ) );
			} ).start();

		} );

		// Hintergrundausfuehrung anstossen
		manager.startBackgroundTask( task, task.getIcon(), "Commons_TablePrinterTaskDialog", null );
		// True only means that the background task was started. Errors during merging or printing
		// are logged in the listener and never reach the caller.
		return( true );

	}

	/**
	 * Erstellt eine Vorschau
	 *
	 * @param merge Sollen mehrere Druckjobs zu einem Job zuasammengefuehrt werden? Alle Seiten werden dann jeweils
	 * ans Ende des Druckjobs gestellt in der Reihenfolge, in der die einzelnen Druckjobs uebergeben wurden
	 * @param printer Mit diesem Drucker wird gedruckt, der Druckdialog erscheint nicht. Durch Angabe
	 * von NULL wird der Standarddrucker verwendet.
	 * @param parent Die Eltern-Komponente des Vorschaufensters
	 * @param openPdf Wenn eine Vorschau angezeigt wird, dann koennen die Seiten optional auch als PDF geoeffnet werden,
	 * dies ermoeglicht den Export aus der Vorschau
	 * @param jobs Der Vektor mit allen Druckjobs
	 * @param task Die Hintergrundaufgabe, welche aktuell verarbeitet wird (BackgroundTask) oder null
	 * @return TRUE, wennn keine Probleme aufgetreten sind, sonst FALSE
	 */
	public boolean preview( boolean merge, PrintService printer, Component parent, boolean openPdf, Vector jobs, BackgroundTask task )
	{

		CommonsCore.logWithPrefix( Level.CONFIG, Utils.getCallingMethod( false ) );
		if ( !isPrintingSupported() )
		{
			CommonsCore.logWithPrefix( Level.WARNING, "Printing is not supported" );
			return( false );
		}
		boolean success = true;

		// Druckjobs zusammenfassen
		Vector printingVector = new Vector( 0 );
		try
		{
			if ( merge )
			{
				PrintingJob job = PrintingJob.mergeJobs( jobs );
				if ( job != null )
					printingVector.addElement( job );
			}
			else
				for ( Enumeration it = jobs.elements(); it.hasMoreElements(); )
					printingVector.addElement( ( PrintingJob )it.nextElement() );
		}
		catch ( Exception e )
		{
			success = false;
			CommonsCore.logWithPrefix( Level.WARNING, "Error: The printing job(s) could not be processed due to errors (merge)" );
			CommonsCore.logException( e );
		}

		// Gesamtanzahl Seiten berechnen
		int pageCount = 0;
		Vector orgJobs = printingVector;
		for ( Enumeration it = orgJobs.elements(); it.hasMoreElements(); )
		{
			PrintingJob job = ( PrintingJob )it.nextElement();
			pageCount += job.getPageCount();
		}
		// Without pages the user sees an info dialog instead of an empty preview. The return value
		// stays true unless merging failed.
		if ( pageCount < 1 )
		{
			CommonsCore.logWithPrefix( Level.INFO, "No printing pages available" );
			showNoPagesDialog( parent );
		}
		else
		{
			try
			{
				// The manager argument is null here, because this variant runs without a docking
				// manager.
				showPreviewer( printer, parent, orgJobs, openPdf, task, merge, null );
			}
			catch ( Exception e )
			{
				success = false;
				CommonsCore.logWithPrefix( Level.WARNING, "Error: The printing job(s) could not be processed due to errors (preview)" );
				CommonsCore.logException( e );
			}
		}
		return( success );

	}

	/**
	 * Generiert den Druckjob ueber eine Hintergrundverarbeitung und erzeugt anschliessend eine Vorschau.
	 * Beachten Sie, dass die Vorschau erst erzeugt wird, sobald der entsprechende Task beendet ist. Ist der Task
	 * bereits beim Hintergrundmanager registriert, so wird er neu gestartet. Das Task muss zwingend das Interface
	 * {@link PrintingTask} implementieren.
	 *
	 * @param merge Sollen mehrere Druckjobs zu einem Job zuasammengefuehrt werden? Alle Seiten werden dann jeweils
	 * ans Ende des Druckjobs gestellt in der Reihenfolge, in der die einzelnen Druckjobs uebergeben wurden
	 * @param printer Mit diesem Drucker wird gedruckt, der Druckdialog erscheint nicht. Durch Angabe
	 * von NULL wird der Standarddrucker verwendet.
	 * @param parent Die Eltern-Komponente des Vorschaufensters
	 * @param manager Der zu benutzende Dockingmanager
	 * @param task Die Hintergrundaufgabe, welche geladen und schlussendlich diese Vorschau anzeigen wird
	 * @param openPdf Wenn eine Vorschau angezeigt wird, dann koennen die Seiten optional auch als PDF geoeffnet werden,
	 * dies ermoeglicht den Export aus der Vorschau
	 * @return TRUE, wennn keine Probleme aufgetreten sind, sonst FALSE
	 */
	public boolean preview( boolean merge, PrintService printer, Component parent, DockingManager manager, BackgroundTask task, boolean openPdf )
	{

		CommonsCore.logWithPrefix( Level.CONFIG, Utils.getCallingMethod( false ) );
		if ( !isPrintingSupported() )
		{
			CommonsCore.logWithPrefix( Level.WARNING, "Printing is not supported" );
			return( false );
		}
		if ( !( task.getRunnable() instanceof PrintingTask ) )
		{
			CommonsCore.logWithPrefix( Level.WARNING, "Invalid printing task, must implement the PrintingTask interface" );
			return( false );
		}

		// Nach Ende der Aufgabe die Druckjobs auslesen und die Vorschau anzeigen
		// Each listener acts only once, so restarting the same task adds a new listener with the
		// current parameters and the preview still opens only once.
		final boolean[] handled = { false };
		task.addListener( ( finishedTask ) -> {
				if ( handled[ 0 ] )
					return;
				handled[ 0 ] = true;
				Vector printingVector = ( ( PrintingTask )task.getRunnable() ).getPrintingJobs();
				// As in the print variant, a status other than 2 or an empty job list only logs a
				// warning. The page count further down decides whether the "no pages" dialog or
				// the preview is shown.
				if ( printingVector == null || printingVector.isEmpty() || ( task.getStatus() != BackgroundTask.COMPLETED ) )
					CommonsCore.logWithPrefix( Level.WARNING, "The printing job could not be generated due to errors" );

				// Gesamtanzahl Seiten berechnen
				int pageCount = 0;
				Vector orgJobs = printingVector;
				if ( orgJobs != null )
					for ( Enumeration it = orgJobs.elements(); it.hasMoreElements(); )
					{
						PrintingJob job = ( PrintingJob )it.nextElement();
						pageCount += job.getPageCount();
					}
				if ( pageCount == 0 )
					CommonsCore.logWithPrefix( Level.WARNING, "No printing pages available" );

				// Druckjobs zusammenfassen
				Vector jobs = new Vector( 0 );
				try
				{
					if ( merge )
					{
						PrintingJob job = PrintingJob.mergeJobs( orgJobs );
						if ( job != null )
							jobs.addElement( job );
					}
					else if ( orgJobs != null )
						for ( Enumeration it = orgJobs.elements(); it.hasMoreElements(); )
							jobs.addElement( ( PrintingJob )it.nextElement() );
				}
				catch ( Exception e )
				{
					CommonsCore.logWithPrefix( Level.WARNING, "Error: The printing job(s) could not be processed due to errors (merge)" );
					CommonsCore.logException( e );
				}

				// Gesamtanzahl Seiten berechnen
				pageCount = 0;
				for ( Enumeration it = jobs.elements(); it.hasMoreElements(); )
				{
					PrintingJob job = ( PrintingJob )it.nextElement();
					pageCount += job.getPageCount();
				}
				if ( pageCount < 1 )
				{
					CommonsCore.logWithPrefix( Level.INFO, "No printing pages available" );
					showNoPagesDialog( parent );
				}
				else
				{
					try
					{
						showPreviewer( printer, parent, jobs, openPdf, task, merge, manager );
					}
					catch ( Exception e )
					{
						CommonsCore.logWithPrefix( Level.WARNING, "Error: The printing job(s) could not be processed due to errors (preview)" );
						CommonsCore.logException( e );
					}
				}

				// Ueberschuessige Dialoge verstecken
				new Thread( () -> {
					try
					{
						Thread.sleep( ( ( Integer )CommonsCore.getEventValue( "TaskDialogTimeout", Integer.valueOf( 2000 ) ) ).intValue() );
					}
					catch ( Exception e )
					{
					}
					;
					SwingUtilities.invokeLater( () -> manager.hideWindowAuto( TaskWindow.class ) );
				} ).start();

			} );
		// Bereits registrierte Aufgabe neu starten, ansonsten im Hintergrund starten
		TaskManager backgroundTaskManager = manager.getBackgroundTaskManager();
		// A task already known to the background manager is restarted rather than started again,
		// so that the listener added above runs on the fresh result.
		if ( backgroundTaskManager.isTaskRegistered( task ) )
			backgroundTaskManager.restartTask( task );
		else
			manager.startBackgroundTask( task, task.getIcon(), "Commons_TablePrinterTaskDialog", null );
		// True only means the task was started or restarted. The preview and its errors happen
		// later in the listener.
		return( true );
	}

	/**
	 * Fuehrt den uebergebenen Druckjob aus: Je nach Vorgabe wird nach dem Einlesen der Daten durch den Task
	 * die Vorschau geoeffnet (ueber {@link #preview(boolean, PrintService, Component, DockingManager, BackgroundTask, boolean)})
	 * oder direkt gedruckt (ueber {@link #print(boolean, PrintService, DockingManager, BackgroundTask)}).
	 *
	 * @param merge Sollen mehrere Druckjobs zu einem Job zuasammengefuehrt werden? Alle Seiten werden dann jeweils
	 * ans Ende des Druckjobs gestellt in der Reihenfolge, in der die einzelnen Druckjobs uebergeben wurden
	 * @param printer Mit diesem Drucker wird gedruckt, der Druckdialog erscheint nicht. Durch Angabe
	 * von NULL wird der Standarddrucker verwendet.
	 * @param parent Die Eltern-Komponente des Vorschaufensters
	 * @param manager Der zu benutzende Dockingmanager
	 * @param task Die Hintergrundaufgabe, welche laden und schlussendlich drucken wird
	 * @param showPreview Soll der Previewer mit der Voransicht als Druck/PDF-Dialog geoeffnet werden. Ansonsten wird
	 * direkt gedruckt
	 * @param openPdf Wenn eine Vorschau angezeigt wird, dann koennen die Seiten optional auch als PDF geoeffnet werden,
	 * dies ermoeglicht den Export aus der Vorschau
	 * @return TRUE, wennn keine Probleme aufgetreten sind, sonst FALSE
	 */
	public boolean processAuto( boolean merge, PrintService printer, Component parent, DockingManager manager, BackgroundTask task, boolean showPreview, boolean openPdf )
	{

		CommonsCore.logWithPrefix( Level.CONFIG, Utils.getCallingMethod( false ) );
		if ( !isPrintingSupported() )
		{
			CommonsCore.logWithPrefix( Level.WARNING, "Printing is not supported" );
			return( false );
		}
		// The check is repeated here so that an invalid task returns false before the task is
		// started or a listener is added.
		if ( !( task.getRunnable() instanceof PrintingTask ) )
		{
			CommonsCore.logWithPrefix( Level.WARNING, "Invalid printing task, must implement the PrintingTask interface" );
			return( false );
		}

		// Jobs drucken oder Vorschau bearbeiten
		if ( showPreview )
			return( preview( merge, printer, parent, manager, task, openPdf ) );
		else
			return( print( merge, printer, manager, task ) );
	}

	/**
	 * Zeigt den Dialog "Keine Seiten" an
	 *
	 * @param parent Die Elternkomponente des Dialoges
	 */
	protected void showNoPagesDialog( Component parent )
	{
		ChoiceDialog dialog = ChoiceDialog.createInfoDialog( parent );
		dialog.setSize( new Dimension( 550, 200 ) );
		dialog.setHelpID( CommonsCore.getCacheValue( "COMMONS_HELP_ID_CHOICE_DIALOG_EMPTY_PRINTING" ) );
		dialog.setTitle( CommonsCore.getText( getClass(), "NO_PAGES_TITLE" ) );
		dialog.setMessageText( CommonsCore.getText( getClass(), "NO_PAGES_MSG" ) );
		dialog.allowEscapeOnKeyStroke( KeyEvent.VK_ESCAPE );
		CommonsCore.getInstance().applyMenuItemsToDialog( dialog );
		// The button is named so that it can be found by its name. The default button index 0
		// refers to the first button added.
		dialog.addButton( ChoiceDialog.BUTTON_CLOSE ).setName( "BUTTON_CLOSE" );
		dialog.setDefaultButton( 0 );
		String eventName = "Commons_EmptyPrintingDialog";
		// This event hook receives the dialog before it is shown, and the matching notification
		// follows after it closes.
		CommonsCore.getEventValue( eventName, dialog );
		dialog.execute();
		CommonsCore.notifyEvent( eventName );

	}

	/**
	 * Zeigt die Druckvorschau in einem Dialog an
	 *
	 * @param printer Mit diesem Drucker wird gedruckt, der Druckdialog erscheint nicht. Durch Angabe
	 * von NULL wird der Standarddrucker verwendet.
	 * @param parent Die Eltern-Komponente des Vorschaufensters
	 * @param jobs Der Vektor mit allen Druckjobs
	 * @param openPdf Wenn eine Vorschau angezeigt wird, dann koennen die Seiten optional auch als PDF geoeffnet werden,
	 * dies ermoeglicht den Export aus der Vorschau
	 * @param task Die Hintergrundaufgabe, welche aktuell verarbeitet wird (BackgroundTask) oder NULL
	 * @param merge Sollen mehrere Druckjobs zu einem Job zuasammengefuehrt werden? Alle Seiten werden dann jeweils
	 * ans Ende des Druckjobs gestellt in der Reihenfolge, in der die einzelnen Druckjobs uebergeben wurden
	 * @param manager Der zu benutzende Dockingmanager oder NULL
	 */
	protected void showPreviewer( PrintService printer, Component parent, Vector jobs, boolean openPdf, BackgroundTask task, boolean merge, DockingManager manager )
	{
		// Custompanel anlegen
		String title = CommonsCore.getText( getClass(), "PREVIEW_TITLE" );
		String message = null;
		PrintingCustom pnlPrinter = new PrintingCustom( jobs, task );
		// The print button's listeners are taken from the viewer before the dialog exists, so that
		// the dialog's OK button further down triggers the same print action as the viewer's own
		// button.
		ActionListener[] actionListeners = pnlPrinter.getJRViewer().getButtonPrint().getActionListeners();

		// Dialog
		CustomDialog dialog = CustomDialog.createDialog( parent, null, message, null, pnlPrinter );
		// The preview is excluded from application-modal blocking, so it stays usable while other
		// modal dialogs are open.
		dialog.setModalExclusionType( Dialog.ModalExclusionType.APPLICATION_EXCLUDE );
		pnlPrinter.setDialog( dialog );
		pnlPrinter.setOpenPDF( openPdf );
		pnlPrinter.setDefaultPrinter( printer );
		pnlPrinter.setMerge( merge );
		pnlPrinter.setDockingManager( manager );
		dialog.setTitle( title );
		Dimension dim = new Dimension( 600, 800 );
		dialog.setSize( dim );
		try
		{
			// Failures while placing the window are ignored. Without a parent window, or without
			// icon images (get(0) fails on an empty list), the dialog keeps its default position
			// or icon.
			Window parentWindow = parent == null ? null : DialogUtils.getWindowParent( parent );
			if ( parentWindow != null )
			{
				dialog.setLocation( DialogUtils.centerForWindow( parentWindow, dim.width, dim.height ) );
				dialog.setIconImage( parentWindow.getIconImages().get( 0 ) );
			}
		}
		catch ( Exception e )
		{

		}
		dialog.allowEscapeOnKeyStroke( KeyEvent.VK_ESCAPE );
		dialog.getButtonOK().setText( CommonsCore.getText( getClass(), "PREVIEW_PRINT" ) );
		dialog.getButtonCancel().setText( CommonsCore.getText( getClass(), "PREVIEW_CLOSE" ) );
		dialog.getButtonOK().requestFocus();

		// Aktionselemente
		for ( int i = 0; i < actionListeners.length; i++ )
			dialog.getButtonOK().addActionListener( actionListeners[ i ] );

		// Ausfuehren
		CommonsCore.getInstance().applyMenuItemsToDialog( dialog );
		// This event hook receives the preview dialog just before it is shown.
		CommonsCore.getEventValue( "Commons_PrintingDialog", dialog );
		dialog.execute();
	}

	/**
	 * Zum Testen des dem Druckmanagers
	 * 
	 * @param args Nicht genutzt
	 */
	public static void main( String[] args )
	{
		PrintingManager pm = new PrintingManager();
		// This creates a small demo job with one page that shows a border, a header,
		// struck-through text and page numbers in the preview.
		PrintingJob job = new PrintingJob( ( byte )1, 1.0F, "TEST", PrintingPage.PAPER_A4 );
		System.out.println( "pixelwidth=" + job.getPixelWidth() + " pixelheight=" + job.getPixelHeight() );
		System.out.println( "width=" + job.getWidth() + " height=" + job.getHeight() );
		PrintingPage p = job.addEmptyPage();
		System.out.println( "rightpos=" + PrintingUtils.toPixels( p.getWidth() ) );
		p.drawRectangle( 0.0, 0.0, p.getWidth(), p.getHeight(), ( byte )1, Color.BLACK, null, 0 );
		p.drawHeader( "title title title title title title title title title title title title title title title title title title title title title title title title", "subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle subtitle", "demouser", null, "(c) 2024 Example Corp", "Commons 1.6.1 Build 187", 0 );
		p.drawStringStrikeThrough( 5.0, 1.0, "Durchgestrichen", new Font("Arial", 0, 24), ( byte )1, ( byte )0, ( byte )1, Color.BLACK, null);
		job.showPageNumbers( true );
		Vector jobs = new Vector(1);
		jobs.addElement( job );
		// This passes no parent and no task, so the preview opens without a docking manager, with
		// PDF opening allowed.
		pm.preview(false, null, null, true, jobs, null);
		// The explicit exit ends the process after the dialog closes, because AWT threads would
		// otherwise keep the JVM running.
		System.exit( 0 );
	}

}
