/*
 * Runs an ActionTask while the table panel shows progress and offers cancelling. construct
 * disables the panel and shows the progress bar, which is indeterminate when loader.isReady()
 * returns true. When the panel is active, it attaches a CancelListener to the cancel button. When
 * the bar is not indeterminate, it starts a monitor thread, and then it runs the loader. finished
 * re-enables the panel, detaches the listener and hides the progress.
 */
package com.lf.commons.table;

import com.lf.commons.ui.ActionTask;
import com.lf.commons.ui.BackgroundWorker;

import java.awt.event.ActionListener;

class SearchLoadTask extends BackgroundWorker
{
	final SearchActionHandler owner;
	final ActionTask loader;
	private ActionListener cancelListener = null;
	private Thread monitorThread = null;

	SearchLoadTask(SearchActionHandler owner, int priority, ActionTask loader)
	{
		super(priority);
		this.owner = owner;
		this.loader = loader;
	}
	
	@Override
	public Object construct()
	{
		try
		{
			boolean indeterminate = loader.isReady();
			
			owner.panel.disableComponents();
			owner.panel.progressPanel.setVisible(true);
			owner.panel.progressBar.setEnabled(true);
			owner.panel.progressBar.setStringPainted(true);
			if (indeterminate)
				owner.panel.progressBar.setString(" "); //$NON-NLS-1$
			owner.panel.progressBar.setIndeterminate(indeterminate);
			
			owner.panel.cancelButton.setVisible(owner.panel.active);
			owner.panel.cancelButton.setEnabled(owner.panel.active);
			if (owner.panel.active)
			{
				cancelListener = new CancelListener(this);
				owner.panel.cancelButton.addActionListener(cancelListener);
			}
			if (!indeterminate)
			{
				final ActionTask task = loader;
				// The loop ends only through an exception, such as the interrupt from finished
				// during sleep; with priority 42 and maximum 100 the bar reads "42 / 100".
				monitorThread = new Thread(() -> 
				{
					try
					{
						while (true)
						{
							int priority = task.getPriority();
							int max = owner.panel.progressBar.getMaximum();
							owner.panel.progressBar.setValue(priority);
							owner.panel.progressBar.setString(priority + " / " + max); //$NON-NLS-1$
							Thread.sleep(100);
						}
					}
					catch (Exception e) 
					{
						// ignore when interrupted
					}
				},
				"[commons] TablePanel Monitor"); //$NON-NLS-1$
				monitorThread.start();
			}
			
			loader.run();
		}
		catch (Exception ex)
		{
			// ignore
		}
		return null;
	}

	@Override
	public void finished()
	{
		// Only a loader that is not ready had a monitor thread started for it.
		if (!loader.isReady())
		{
			try { monitorThread.interrupt(); } catch (Exception ex) { }
		}
		owner.panel.enableComponents();
		owner.panel.cancelButton.removeActionListener(cancelListener);
		owner.panel.progressPanel.setVisible(false);
		owner.panel.progressBar.setIndeterminate(false);
	}
}
