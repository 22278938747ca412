package com.lf.commons.ui;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.listeners.IndexedAction;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.util.Utils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * GUI for controlling and monitoring JVM memory.  This class also provides
 * a means to cancel processes in progress.  
 * 
 */

public class MemoryMonitorPanel extends JPanel implements ActionListener
{
	public static final URL RECYCLE_ICON_URL = MemoryMonitorPanel.
		class.getResource("/com/lf/commons/resource/recycle_blue_16.png");
	public static final URL FORBIDDEN_ICON_URL = MemoryMonitorPanel.
		class.getResource("/com/lf/commons/resource/forbidden_16.png");

	/**
	 * MemoryController states
	 */
	public static final int STATE_ACTIVE = 1; // memory usage is displayed
	/**
	 * With the default cancelThreshold of 0 the first update always goes straight to active.
	 */
	public static final int STATE_IDLE = 2; // display blanked until the cancel threshold is reached

	// member variables
	private int sleepInterval = 1000; // milliseconds
	private boolean autoGc = false; 
	private int gcThreshold = 80; // percent, used if autoGc
	private int minGcInterval = 5; // seconds, used if autoGc
	private int priority = Thread.MIN_PRIORITY;
	/**
	 * Setting this through setCancelThreshold also puts the panel back into the idle state.
	 */
	private int cancelThreshold = 0; // percent; memory usage at which the
	// idle state switches to the active state

	private int state = STATE_IDLE; // initial state
	private boolean cancelMode = false; // changes maxMemory display with cancel
	private long lastGcTime = 0; // used to manage minGcInterval
	private Thread monitorThread; // the 'monitor' thread that we start/stop
	/**
	 * -1 matches no state, so the first update always applies the button setup.
	 */
	private int lastState = -1;

	/**
	 * Threshold listeners are fired when their Integer Value has been reached or exceeded.
	 */
	protected Vector thresholdListeners;
	/**
	 * -1 means no threshold listeners; otherwise it holds the smallest listener index, so the
	 * listener loop can be skipped cheaply.
	 */
	private int lowestThreshold = -1;

	/**
	 * Constructor
	 */
	@Translations(entries={
	@TranslationEntry(key="BAR_TOOLTIP", default_="Maximum heap size: %max%,  used: %used%"), 
	@TranslationEntry(key="BUTTON_TOOLTIP", default_="Run the garbage collector"), 
	@TranslationEntry(key="BUTTON_CANCEL_TOOLTIP", default_="Click to cancel the operation"), 
	@TranslationEntry(key="INFIX_OF", default_="of")})
	public MemoryMonitorPanel()
	{
		// Components are built before the design-time return so that a GUI designer can still
		// render the panel.
		initComponents();

		// bail if this is a GUI designer editing the form
		if(java.beans.Beans.isDesignTime())
			return;

		// register this panel with the commons core
		CommonsCore.registerObject(this, MemoryMonitorPanel.class);

		thresholdListeners = new Vector(0);

		// hook up JavaBean Event Model to events
		buttonGC_I18N.addActionListener(this);

	} // end constructor

	/**
	 * Clean up the object for garbage collection.
	 * @throws Throwable to keep the compiler happy
	 */
	@Override
	protected void finalize()
	throws Throwable
	{
		super.finalize();

		// stop the thread
		try
		{
			// Any failure is swallowed, including a null thread when the monitor was never
			// started.
			monitorThread.interrupt();
		}
		catch(Exception exc) { }   

		// release the thresholdListeners
		if(thresholdListeners != null)
			thresholdListeners.removeAllElements();

	} // end finalize()

	private void resetGcButton()
	{
		memoryBar.setString("");
		memoryBar.setToolTipText(null);
		memoryBar.setValue(0);
		// The button is only cleared when the state changes, so repeated idle updates leave it
		// alone.
		if(lastState != state)
		{
			buttonGC_I18N.setEnabled(false);
			buttonGC_I18N.setBorderPainted(false);
			buttonGC_I18N.setToolTipText(null);
		} // end if
	}

	/**
	 * Computes 'maxMemory', 'totalMemory', and 'freeMemory' from the JVM.  
	 * Sets the GUI accordingly.  
	 */
	public synchronized void updateMemoryDisplay()
	{
		final long maxMemory = Runtime.getRuntime().maxMemory();
		final long usedMemory = Runtime.getRuntime().totalMemory() -
		Runtime.getRuntime().freeMemory();
		// The ratio is computed in floating point before truncating; for example 300 MB used of
		// 1000 MB max gives 30.
		final int percent = (int)((usedMemory * 1.0/maxMemory) * 100.0);
		// Idle becomes active once and never returns to idle here; only setCancelThreshold resets
		// it.
		if(state == STATE_IDLE && percent >= cancelThreshold)
		{
			state = STATE_ACTIVE;
		} // end if(state == STATE_IDLE && percent >= cancelThreshold)

		// don't update the display if we're in the cancel mode
		if(cancelMode)
			return;

		// normal memory processing mode
		if(state == STATE_ACTIVE)
		{
			String infix = CommonsCore.getText(MemoryMonitorPanel.class,
					"INFIX_OF");
			String barText = Utils.formatSize(usedMemory, "#.0") + " " + infix +
			" " + Utils.formatSize(maxMemory, "#.0");
			String barTooltip = CommonsCore.getText(MemoryMonitorPanel.class,
			"BAR_TOOLTIP").
			replaceAll("(%max%)", Utils.formatSize(maxMemory)).
			replaceAll("(%used%)", Utils.formatSize(usedMemory));

			memoryBar.setString(barText);
			memoryBar.setToolTipText(barTooltip);
			memoryBar.setValue(percent);

			// fire events if threshold has been reached
			if(lowestThreshold != -1 && percent >= lowestThreshold)
			{
				// Every listener at or below the current percentage is advanced on every tick
				// while usage stays high, not just once.
				for(Iterator i=thresholdListeners.iterator(); i.hasNext();)
				{
					IndexedAction action = (IndexedAction)i.next();
					if(percent >= action.getIndex())
						action.advance();
				} // end for
			}

			// Normal memory display switches the button's icon to 
			// the garbage collector. Do this only if the state has just
			// changed.
			if(lastState != state)
			{
				// set icon using cache or friendly error
				String url = RECYCLE_ICON_URL.toString();
				ImageIcon icon = (ImageIcon)IconCache.getInstance().
				request(url);
				buttonGC_I18N.setIcon(icon);

				buttonGC_I18N.setEnabled(true);
				buttonGC_I18N.setBorderPainted(true);
				String tooltip = CommonsCore.getText(MemoryMonitorPanel.class,
				"BUTTON_TOOLTIP");
				buttonGC_I18N.setToolTipText(tooltip);
			}   // end if
		} // end if(state == STATE_ACTIVE)
		else if(state == STATE_IDLE)
		{
			resetGcButton();
		} // end if(state == STATE_IDLE)

		lastState = state; // track interface mode

	} // end updateMemoryDisplay()

	/**
	 * Start the memory monitor thread.  Use stopMonitor() to end.  
	 */
	public synchronized void startMonitor()
	{
		// bail if already running
		if(monitorThread != null)
			return;

		// The repeating task loops until it is interrupted.
		Runnable runnable = createMonitorTask(true); // repeat means true
		monitorThread = new Thread(runnable, "[commons] Memory Controller");
		monitorThread.setPriority(priority);
		monitorThread.start();
	}

	/**
	 * Terminates the 'monitor' thread.  
	 */
	public synchronized void stopMonitor()
	{
		try
		{
			monitorThread.interrupt();
		}
		catch(Exception exc) { }   

		monitorThread = null;
	}

	/**
	 * This method returns a <code>Runnable</code> that will run the memory
	 * monitor task once or repeatedly (depending on the <code>repeat</code>
	 * flag).
	 * @param repeat calls the task repeatedly if <code>true</code>
	 * @return <code>Runnable</code> containing the task
	 */
	public Runnable createMonitorTask(final boolean repeat)
	{
		// Runs outside the event dispatch thread yet touches Swing components and unsynchronized
		// fields.
		Runnable task = () -> {
				while(true)
				{
					updateMemoryDisplay();
					try
					{
						// automatic garbage collection while not in cancel mode
						if(autoGc && !cancelMode)
						{
							// compute the seconds of inactivity
							long millisLapsed 
							= System.currentTimeMillis() - lastGcTime;
							// Whole seconds, truncated; the interval check below needs strictly
							// more than minGcInterval.
							long secondsLapsed = (long)(millisLapsed/1.0e3);

							// make sure enough time has elapsed since last gc
							int currValue = memoryBar.getValue();
							if(currValue >= gcThreshold
							&& secondsLapsed > minGcInterval)
							{
								runGc();
								lastGcTime = System.currentTimeMillis();
							}   // end if
						}     // end if
						// Interrupting the sleep lands in the catch below, which ends the loop and
						// clears the thread field if it still holds this thread.
						if(repeat)
							Thread.sleep(sleepInterval);
					} // end try
					catch(Exception exc)
					{
						synchronized(MemoryMonitorPanel.this)
						{
							if(monitorThread == Thread.currentThread())
								monitorThread = null;
						}
						return;
					} // end catch
					if(!repeat)
						break;       
				} // end while
			}; // end run

		return task;

	} // end createMonitorTask()

	/**
	 * Run the garbage collector.  
	 */
	public synchronized void runGc()
	{
		buttonGC_I18N.doClick();
	}

	/**
	 * @return the memory garbage collection 'recycle' button
	 */
	public JButton getGcButton()
	{
		return buttonGC_I18N;
	}

	/**
	 * Remove the memory garbage collection 'recycle' button and
	 * return it.
	 * @return the removed button
	 */
	public JButton removeGcButton()
	{
		toolBar.remove(buttonGC_I18N);
		return buttonGC_I18N;
	} // end removeGcButton()

	/**
	 * @return the maximum/total memory progress bar and text display
	 */
	public JProgressBar getMemoryBar()
	{
		return memoryBar;
	}

	/**
	 * Remove the maximum/total memory progress bar and text display
	 * and return it.
	 * @return the removed progress bar
	 */
	/**
	 * The bar showing the memory usage, or the progress of a running operation.
	 */
	public JProgressBar getProgressBar()
	{
		return memoryBar;
	}

	/**
	 * The button that cancels a running operation (the garbage collector button in cancel mode).
	 */
	public JButton getStopButton()
	{
		return buttonGC_I18N;
	}

	/**
	 * Makes the stop button cancel the given task until the cancel mode ends.
	 */
	public void setStopTask(final BackgroundTask task)
	{
		cancelOperation(e -> {
			task.setCancelled(true);
			endCancel();
		});
	}

	public JProgressBar removeMemoryBar()
	{
		toolBar.remove(memoryBar);
		return memoryBar;
	} // end removeMemoryBar()

	public boolean setSleepInterval(int sleepInterval)
	{
		// Intervals under 100 ms are refused and leave the old value in place.
		if(sleepInterval < 100) 
			return false;  
		this.sleepInterval = sleepInterval;
		return true;
	}
	public int getSleepInterval()
	{
		return sleepInterval;
	}
	public boolean setGcThreshold(int gcThreshold)
	{
		// Accepted range is 10 to 100 percent inclusive.
		if(gcThreshold < 10 || gcThreshold > 100) 
			return false;  
		this.gcThreshold = gcThreshold;
		return true;
	}
	public int getGcThreshold()
	{
		return gcThreshold;
	}
	public boolean setMinGcInterval(int minGcInterval)
	{
		if(minGcInterval < 1) 
			return false;  
		this.minGcInterval = minGcInterval;
		return true;
	}
	public int getMinGcInterval()
	{
		return minGcInterval;
	}
	public boolean setAutoGc(boolean autoGc)
	{
		this.autoGc = autoGc; 
		return true;
	}
	public boolean isAutoGc()
	{
		return autoGc;
	}
	public boolean setPriority(int priority)
	{
		this.priority = priority; 
		return true;
	}
	public int getPriority()
	{
		return this.priority;
	}
	public boolean setCancelThreshold(int cancelThreshold)
	{
		// Accepted range is 0 to 100 percent inclusive.
		if(cancelThreshold < 0 || cancelThreshold > 100) 
			return false;  
		this.cancelThreshold = cancelThreshold;
		state = STATE_IDLE;
		return true;
	}
	public int getCancelThreshold()
	{
		return cancelThreshold;
	}

	/**
	 * Enter the cancel mode without a cancel icon or listener,
	 * which blanks the memory display.
	 */
	public void resetCancel()
	{
		showCancelButton(null, null, null);

	} // end resetCancel()

	/**
	 * Install an action listener for a cancellable operation.
	 * The cancel icon is also set, the tooltip is set, and the
	 * button is enabled.
	 * @param actionListener to install on the memory panel button
	 */
	public void cancelOperation(ActionListener actionListener)
	{
		// reset the interface to the unconfigured state
		cancelMode = true;
		// cancelMode is set first so that the monitor thread stops repainting the bar while the
		// cancel button is being set up.
		resetGcButton();

		// display the garbage collector button cancelled
		String tooltip = CommonsCore.getText(MemoryMonitorPanel.class,
		"BUTTON_CANCEL_TOOLTIP");
		String url = FORBIDDEN_ICON_URL.toString();
		ImageIcon icon = (ImageIcon)IconCache.getInstance().request(url);
		showCancelButton(icon, tooltip, actionListener);

	} // end cancelOperation()

	/**
	 * Modify the Garbage Collection button so that it says "cancel" with the
	 * appropriate tooltip and action listener to perform the cancel. If
	 * cancelIcon == null, the button is left disabled.
	 * @param cancelIcon forbidden icon or some type of indeterminate progress
	 * indicator
	 * @param tooltip that tells the user how to cancel
	 * @param actionListener to run an operation whenever the button is clicked
	 */
	public synchronized void showCancelButton(ImageIcon cancelIcon,
		String tooltip, ActionListener actionListener)
	{
		cancelMode = true;
		resetGcButton();
		if(cancelIcon != null)
		{
			buttonGC_I18N.setIcon(cancelIcon);
			buttonGC_I18N.setEnabled(true);
			buttonGC_I18N.setBorderPainted(true);
			buttonGC_I18N.setToolTipText(tooltip);
			// Listeners accumulate across calls; only endCancel removes them.
			if(actionListener != null)
				buttonGC_I18N.addActionListener(actionListener);
		}
	} // end showCancelButton()

	/**
	 * Remove all action listeners except the GC listener. Go back to displaying
	 * normal memory usage messages.
	 */
	public synchronized void endCancel()
	{
		/* remove all listeners except the memory panel GC button
		 * listener.
		 */
		ActionListener[] listeners = buttonGC_I18N.getActionListeners();
		for(int index = 0; index < listeners.length; index++)
		{
			// Reference comparison keeps only this panel's own collector listener.
			if(listeners[index] != this)
				buttonGC_I18N.removeActionListener(listeners[index]);
		}

		// once the cancel mode has been exited, go back to normal memory mode
		cancelMode = false;
		lastState = -1;
		updateMemoryDisplay();

	} // end endCancel()

	/**
	 * Add a mouse listener to the memory bar.
	 * @param mouseListener being added
	 */
	@Override
	public void addMouseListener(MouseListener mouseListener)
	{
		memoryBar.addMouseListener(mouseListener);
	} // end addMouseListener()

	public int getState()
	{
		return state;
	}

	/**
	 * Adds an IndexedAction (advanced every time the threshold value is
	 * reached) to this Memory Panel.  Only index values between 10 and 
	 * 100 (%) are allowed.
	 * @param l - an IndexedAction whose index represents 
	 * a memory percentage to be reached before it is advanced.  
	 */
	public void addThresholdListener(IndexedAction l)
	{
		int threshold = l.getIndex();
		// Same 10 to 100 percent range as the GC threshold; anything outside it is refused before
		// the listener is stored.
		if(threshold < 10 || threshold > 100)
			throw new IllegalArgumentException(
			"Threshold value must be between " + 
			"10% and 100%");  
		thresholdListeners.addElement(l);
		recomputeLowestThreshold();
	}

	/**
	 * Remove an IndexedAction from this MemoryPanel.  
	 * @param l - the IndexedAction to remove from this MemoryPanel.  
	 */
	public void removeThresholdListener(IndexedAction l)
	{
		thresholdListeners.remove(l);
		recomputeLowestThreshold();
	}

	/**
	 * Sets lowestThreshold to the lowest threshold int value 
	 * in the thresholdListeners Vector.  
	 */
	private void recomputeLowestThreshold()
	{
		lowestThreshold = -1;
		for(Iterator i = thresholdListeners.iterator(); i.hasNext();)
		{
			IndexedAction currAction = (IndexedAction)i.next();
			int index = currAction.getIndex();
			// The first listener seeds the minimum, so an empty vector leaves it at -1.
			if(lowestThreshold == -1)
				lowestThreshold = index;
			else
				lowestThreshold = Math.min(lowestThreshold, index);
		} // end for
	}

	/**
	 * Initialize the toolbar, the garbage collector button and the
	 * memory bar.  
	 */
	private void initComponents()
	{
		toolBar = new JToolBar();
		buttonGC_I18N = new JButton();
		memoryBar = new JProgressBar();

		//======== this ========
		setName("this");
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		//======== toolBar ========
		{
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			toolBar.setName("toolBar");

			//---- buttonGC_I18N ----
			buttonGC_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/recycle_blue_16.png")));
			buttonGC_I18N.setToolTipText("Run the garbage collector");
			buttonGC_I18N.setAlignmentX(0.5F);
			buttonGC_I18N.setPreferredSize(new Dimension(20, 20));
			buttonGC_I18N.setName("buttonGC_I18N");
			toolBar.add(buttonGC_I18N);

			//---- memoryBar ----
			memoryBar.setStringPainted(true);
			memoryBar.setPreferredSize(new Dimension(150, 20));
			memoryBar.setName("progressBar");
			toolBar.add(memoryBar);
		}
		add(toolBar);
	} // end initComponents()

	/**
	 * Run the garbage collector when the button is clicked. The GC code
	 * is queued on the event dispatch thread.
	 * @param event given to the listener to generate the GC request
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Queued on the event dispatch thread; lastGcTime is updated there too, which restarts the
		// minimum interval.
		SwingUtilities.invokeLater(() -> {
	          Runtime.getRuntime().gc();
	          lastGcTime = System.currentTimeMillis();
	        });

	} // end actionPerformed()

	private JToolBar toolBar;
	private JButton buttonGC_I18N;
	private JProgressBar memoryBar;

} // end class MemoryMonitorPanel
