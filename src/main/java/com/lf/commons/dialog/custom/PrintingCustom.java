package com.lf.commons.dialog.custom;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingJob;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.GuiUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

/**
 * The print preview of PrintingManager: a viewer of the printing jobs, with a list to choose the
 * job when there are several, and optionally a button that opens the shown job as PDF. The print
 * button of the viewer prints all jobs on the default printer of the preview without a print dialog.
 */
public class PrintingCustom extends JPanel {

	/**
	 * The viewer of a job, with its print button reachable.
	 */
	public static class Viewer extends JRViewer {
		public Viewer(JasperPrint job) {
			super(job);
		}

		public JButton getButtonPrint() {
			return btnPrint;
		}
	}

	protected final Vector jobs;
	protected final BackgroundTask task;
	protected final JList listJobs;
	protected final JButton buttonPdf;
	protected final ActionListener printAction;
	protected Viewer viewer;
	protected PrintingJob shownJob;
	protected CustomDialog dialog;
	protected PrintService defaultPrinter;
	protected boolean merge;
	protected DockingManager dockingManager;

	@Translations(entries = {
			@TranslationEntry(key = "BUTTON_PDF", value = "Open as PDF") })
	public PrintingCustom(Vector jobs, BackgroundTask task) {
		super(new BorderLayout());
		this.jobs = jobs;
		this.task = task;
		this.printAction = (ActionEvent e) -> print();

		// The list shows the same Vector the jobs are printed from.
		listJobs = new JList(jobs);
		listJobs.setCellRenderer(new PrintingJobRenderer());
		listJobs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listJobs.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && listJobs.getSelectedValue() != null) {
				showJob((PrintingJob) listJobs.getSelectedValue());
			}
		});
		// The job list appears only with several jobs; with one, the viewer fills the panel.
		if (jobs.size() > 1) {
			add(new JScrollPane(listJobs), BorderLayout.WEST);
		}

		buttonPdf = new JButton(CommonsCore.getText(PrintingCustom.class, "BUTTON_PDF"));
		buttonPdf.addActionListener(e -> openPdf());
		buttonPdf.setVisible(false);
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.add(buttonPdf);
		add(panelButtons, BorderLayout.SOUTH);

		// jobs must not be empty, since firstElement throws on an empty Vector. Selecting index 0
		// afterwards fires the listener, but showJob returns early for the same job.
		showJob((PrintingJob) jobs.firstElement());
		listJobs.setSelectedIndex(0);
	}

	/**
	 * Shows the given job in a new viewer, whose print button prints all jobs.
	 */
	protected void showJob(PrintingJob job) {
		// Choosing the shown job again keeps the current viewer.
		if (shownJob == job) {
			return;
		}
		if (viewer != null) {
			remove(viewer);
		}
		viewer = new Viewer(job);
		shownJob = job;
		JButton buttonPrint = viewer.getButtonPrint();
		// The viewer's own print listeners are removed, so its button calls print() for all jobs
		// instead of the viewer's printing.
		for (ActionListener l : buttonPrint.getActionListeners()) {
			buttonPrint.removeActionListener(l);
		}
		buttonPrint.addActionListener(printAction);
		add(viewer, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Prints all jobs in a thread of its own.
	 */
	protected void print() {
		// Printing runs off the event thread so the preview stays responsive; merge and
		// defaultPrinter are read when the thread runs.
		Thread thread = new Thread(() -> new PrintingManager().print(merge, defaultPrinter, jobs), "[commons] Printing");
		thread.start();
	}

	/**
	 * Exports the shown job into a temporary PDF file and opens it.
	 */
	protected void openPdf() {
		try {
			File file = File.createTempFile("print", ".pdf");
			// The file is deleted only when the JVM exits, so the opened file stays available
			// meanwhile.
			file.deleteOnExit();
			JasperExportManager.exportReportToPdfFile(shownJob, file.getAbsolutePath());
			GuiUtils.openFile(file, this, dockingManager != null ? dockingManager.getStatusBar() : null);
		} catch (Exception e) {
			// Failures are only logged; the user sees no message.
			CommonsCore.logException(e);
		}
	}

	public Viewer getJRViewer() {
		return viewer;
	}

	public void setDialog(CustomDialog dialog) {
		this.dialog = dialog;
	}

	public void setOpenPDF(boolean openPdf) {
		// Shown only when asked for and PDF output is supported.
		buttonPdf.setVisible(openPdf && new PrintingManager().isPDFSupported());
	}

	public void setDefaultPrinter(PrintService printer) {
		this.defaultPrinter = printer;
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	public void setDockingManager(DockingManager manager) {
		this.dockingManager = manager;
	}
}
