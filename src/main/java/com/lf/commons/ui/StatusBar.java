package com.lf.commons.ui;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.options.EnergyUnit;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.TaskManager;
import com.lf.commons.tasks.TaskStateListener;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * Application status bar.
 */
public class StatusBar
  extends JPanel
  implements ConfigurableUnit, TaskStateListener, ActionListener
{
  /** Symbolic URL for the "clipboard empty" icon */
  public static final URL CLIPBOARD_EMPTY_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/clipboard_empty_16.png" );

  /** Symbolic URL for the "clipboard has data" icon */
  public static final URL CLIPBOARD_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/clipboard_16.png" );

  /** Symbolic URL for the "printer ready" icon */
  public static final URL PRINTER_OK_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/printer_ok_16.png" );

  /** Symbolic URL for the "printer not ready" icon */
  public static final URL PRINTER_WARNING_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/printer_warning_16.png" );
  
  /** Symbolic URL for the "normal work" icon */
  public static final URL POWER_ON_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/poweron_16.png" );
  
  /** Symbolic URL for the "exit program" icon */
  public static final URL EXIT_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/exit_16.png" );
  
  /** Symbolic URL for the "standby mode" icon */
  public static final URL STANDBY_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/thought_16.png" );
  
  /** Symbolic URL for the "log off" icon */
  public static final URL LOGOFF_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/nav_left_yellow_16.png" );
  
  /** Symbolic URL for the "reboot" icon */
  public static final URL REBOOT_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/nav_refresh_red_16.png" );
  
  /** Symbolic URL for the "shutdown" icon */
  public static final URL SHUTDOWN_ICON = StatusBar.class.getResource( "/com/lf/commons/resource/nav_down_red_16.png" );
  
  /** Clipboard mode: clipboard is not shown at all */
  public static final int CLIPBOARD_MODE_HIDDEN = 1;
  
  /** Clipboard mode: clipboard is shown with a meaningful icon and tooltip, irrespective of its contents */
  public static final int CLIPBOARD_MODE_TEXT = 2;
  
  /** Clipboard mode: clipboard is shown with a meaningful tooltip only if it contains data */
  public static final int CLIPBOARD_MODE_ICON = 3;
  

  /** Formatter used to present the time portion of the system's time/date */
  private DateFormat timeFormat = null;
  
  /** Formatter used to present the date portion of the system's time/date */
  private DateFormat dateFormat = null;
  
  /** Priority of the updater thread */
  private int threadPriority = Thread.MIN_PRIORITY;
  
  /** Thread that updates the status bar with information such as time/date and memory usage monitoring */
  private Thread updaterThread;

  /** Threshold (0..100) passed on to the memory controller */
  private int visibilityThreshold = 75;
  
  /** Display mode of the clipboard: one of the <code>CLIPBOARD_MODE_XXX</code> values */
  private int clipboardMode = CLIPBOARD_MODE_HIDDEN;
  
  /** Button that displays the status of the clipboard */
  private JButton clipboardButton = null;
  
  /** List of special tasks that are performed in the timer thread. */
  private final Vector tasks = new Vector( 1 );

  /** Flag that indicates whether the current time/date in the status bar should be shown */
  private boolean timeVisible = true;
  
  /** Flag that indicates whether the icon buttons (clipboard, printer and energy) may be shown */
  private volatile boolean iconVisible = true;
  
  /** Flag that indicates whether the clipboard contained data during the last update */
  private boolean lastClipboardPresent = false;
  
  /** Flag that indicates whether the printer was available during the last update */
  private boolean lastPrinterAvailable = false;
  
  /** Tooltip last set on the clipboard or printer button */
  private String lastTooltip = null;
  
  /** Button that displays the status of the printer */
  private JButton printerButton = null;
  
  /** Name of the printer to monitor, or null if disabled */
  private String printerName = null;

  /** Button that allows the user to perform energy actions: normal mode, exit program, standby, log off etc. */
  private JButton energyButton = null;
  
  /** Reference to the task manager, used to obtain background tasks issued by workers of the application */
  private TaskManager taskManager = null;
  
  

  
  
  // Swing Components

  /** Panel containing the status message label (e.g. icon, text) */
  private JPanel messagePanel;

  /** Component that displays a small icon and the current status text */
  private MessageLabel messageLabel;
  
  /** Panel containing the tool bar */
  private JPanel toolBarPanel;
  
  /** Toolbar of the status bar into which custom buttons, controls, and actions can be placed */
  private JToolBar toolBar;
  
  /** Label displaying the current time (and optionally date) */
  private JLabel timeLabel;

  /** Panel that can monitor the memory status and perform memory-related actions */
  private MemoryMonitorPanel memoryController;


  
  
  /**
   * Creates a new instance of <code>StatusBar</code>.
   * <p>
   * The memory monitor is added as a task of the updater loop, and the
   * time/date display is active by default.
   */
  @Translations(
    entries =
    {
      @TranslationEntry( key = "CLIPBOARD_PRESENT", value = "Clipboard contains data, click button to clear" ),
      @TranslationEntry( key = "CLIPBOARD_EMPTY", value = "The clipboard is currently empty" ),
      @TranslationEntry( key = "DATE_TIME_LOCALE", value = "US" ),
      @TranslationEntry( key = "CLIPBOARD_CLEARED", value = "The clipboard is empty now" ),
      @TranslationEntry( key = "PRINTER_AVAILABLE", value = "Default printer %name% accepts printing jobs" ),
      @TranslationEntry( key = "PRINTER_NOT_READY", value = "Default printer %name% is not ready" ),
      @TranslationEntry( key = "POPUP_NORMAL", value = "Normal Operation" ),
      @TranslationEntry( key = "POPUP_EXIT", value = "Exit Program" ),
      @TranslationEntry( key = "POPUP_STANDBY", value = "Standby Mode" ),
      @TranslationEntry( key = "POPUP_LOGOFF", value = "Log Off User" ),
      @TranslationEntry( key = "POPUP_REBOOT", value = "Reboot Computer" ),
      @TranslationEntry( key = "POPUP_SHUTDOWN", value = "Shutdown Computer" ),
      @TranslationEntry( key = "TOOLTIP_NORMAL", value = "Click here to perform an action after all tasks have been finished" ),
      @TranslationEntry( key = "TOOLTIP_EXIT", value = "This program exits, waiting for tasks to finish" ),
      @TranslationEntry( key = "TOOLTIP_STANDBY", value = "The computer moves to standby mode, waiting for tasks to finish" ),
      @TranslationEntry( key = "TOOLTIP_LOGOFF", value = "You are logged off, waiting for tasks to finish" ),
      @TranslationEntry( key = "TOOLTIP_REBOOT", value = "The computer is rebooted, waiting for tasks to finish" ),
      @TranslationEntry( key = "TOOLTIP_SHUTDOWN", value = "The computer is turned off, waiting for tasks to finish" ),
      @TranslationEntry( key = "TOOLTIP_BUTTON_EXIT", value = "Exit program after all tasks have been finished" ),
      @TranslationEntry( key = "TOOLTIP_BUTTON_STANDBY", value = "The computer moves to standby mode after all tasks have been finished" ),
      @TranslationEntry( key = "TOOLTIP_BUTTON_LOGOFF", value = "You are logged off after all tasks have been finished" ),
      @TranslationEntry( key = "TOOLTIP_BUTTON_REBOOT", value = "The computer is rebooted after all tasks have been finished" ),
      @TranslationEntry( key = "TOOLTIP_BUTTON_SHUTDOWN", value = "The computer is turned off after all tasks have been finished" ),
      @TranslationEntry( key = "MSG_AUTO_OFF_CANCEL", value = "Auto-off function was cancelled" )
    }
  )
  public StatusBar()
  {
    // Components must exist before the design-time check, since the GUI builder also needs them;
    // the rest depends on runtime services such as translations and the icon cache.
    initComponents();
    if( Beans.isDesignTime() )
      return;

    showMessage( null, (ImageIcon)null );

    // Formatters for the time label and its date tooltip
    final Locale locale = new Locale( CommonsCore.getText( StatusBar.class, "DATE_TIME_LOCALE" ) );
    timeFormat = DateFormat.getTimeInstance( DateFormat.MEDIUM, locale );
    dateFormat = DateFormat.getDateInstance( DateFormat.FULL, locale );
    // Move the memory bar into the tool bar
    final JProgressBar bar = memoryController.removeMemoryBar();
    toolBar.add( bar, 0 );
    // Move the clean-up button into the tool bar
    JButton button = memoryController.removeGcButton();
    toolBar.add( button, 0 );
    
    // Create the button for the clipboard status
    final ImageIcon empty = (ImageIcon)IconCache.getInstance().request( String.valueOf( CLIPBOARD_EMPTY_ICON ) );
    clipboardButton = new JButton( empty );
    // Hook the function to clear the clipboard
    clipboardButton.addActionListener( event-> SwingUtilities.invokeLater( ()->
    // Perform the clipboard clean
    {
      try
      {
        GuiUtils.clearClipboard( Toolkit.getDefaultToolkit().getSystemClipboard() );
        showMessage(
          CommonsCore.getText( StatusBar.class, "CLIPBOARD_CLEARED" ), MessageLabel.informationIcon, 5000
        );
      }
      catch( Exception e )
      {
        // ignore
      }
    } ) );
    toolBar.add( clipboardButton, 0 );
    
    // Create the button for the printer status
    final ImageIcon print = (ImageIcon)IconCache.getInstance().request( PRINTER_OK_ICON.toString() );
    printerButton = new JButton( print );
    toolBar.add( printerButton, 0 );
    
    // Create the button for the normal operation/program exit/standby/log off/reboot/shutdown popup
    final ImageIcon energy = (ImageIcon)IconCache.getInstance().request( POWER_ON_ICON.toString() );
    energyButton = new JButton( energy );
    toolBar.add( energyButton, 0 );
    // Hook the function to show the energy actions popup
    energyButton.addActionListener( event-> SwingUtilities.invokeLater( ()->
    // Perform the actions popup
    {
      // Construct a menu that has instances of each possible action the user can make
      final JPopupMenu popup = new JPopupMenu();
      // Normal operation
      JMenuItem item = new JMenuItem( CommonsCore.getText( StatusBar.class, "POPUP_NORMAL" ) );
      item.addActionListener( this );
      item.setActionCommand( "normal" );
      popup.add( item );
      // Exit program
      item = new JMenuItem( CommonsCore.getText( StatusBar.class, "POPUP_EXIT" ) );
      item.setIcon( IconCache.getIcon( EXIT_ICON.toString() ) );
      item.addActionListener( this );
      item.setActionCommand( "exit" );
      popup.add( item );
      // Go into standby
      item = new JMenuItem( CommonsCore.getText( StatusBar.class, "POPUP_STANDBY" ) );
      item.setIcon( IconCache.getIcon( STANDBY_ICON.toString() ) );
      // Standby, log off, reboot and shutdown are only enabled when the energy button is active
      // and a non-blank command is configured.
      item.setEnabled( isStandbyAvailable() );
      item.addActionListener( this );
      item.setActionCommand( "standby" );
      popup.add( item );
      // Log off
      item = new JMenuItem( CommonsCore.getText( StatusBar.class, "POPUP_LOGOFF" ) );
      item.setIcon( IconCache.getIcon( LOGOFF_ICON.toString() ) );
      item.setEnabled( isLogOffAvailable() );
      item.addActionListener( this );
      item.setActionCommand( "logoff" );
      popup.add( item );
      // Reboot machine
      item = new JMenuItem( CommonsCore.getText( StatusBar.class, "POPUP_REBOOT" ) );
      item.setIcon( IconCache.getIcon( REBOOT_ICON.toString() ) );
      item.setEnabled( isRebootAvailable() );
      item.addActionListener( this );
      item.setActionCommand( "reboot" );
      popup.add( item );
      // Shutdown machine
      item = new JMenuItem( CommonsCore.getText( StatusBar.class, "POPUP_SHUTDOWN" ) );
      item.setIcon( IconCache.getIcon( SHUTDOWN_ICON.toString() ) );
      item.setEnabled( isShutdownAvailable() );
      item.addActionListener( this );
      item.setActionCommand( "shutdown" );
      popup.add( item );
      GuiUtils.attachPopupMenu( energyButton, popup );
      // The popup opens at the centre of the button.
      popup.show(
        energyButton, energyButton.getX() + energyButton.getWidth() / 2, energyButton.getY() + energyButton.getHeight() / 2
      );
    } ) );    
    
    
    // Hide the Memory Controller (the show/hide process should take this puppy in control later)
    memoryController.setVisible( false );
    // The threshold is handed to the controller before its monitor task starts, so the first check
    // uses it.
    memoryController.setCancelThreshold( visibilityThreshold );
    
    // Add the memory monitor as a task; this starts the updater thread if needed
    addTask( memoryController.createMonitorTask( false ) );
    // Runs once so the buttons get their initial visibility before the updater thread first runs.
    updateButtons();
  }

  
  
  
  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    try
    {
      // Interrupting ends the updater loop; a null thread raises an exception that is ignored.
      updaterThread.interrupt();
    }
    catch( Exception e )
    {
      // ignore
    }
    
    if( tasks != null )
      tasks.removeAllElements();
  }
  
  
  
  
  /**
   * Sets the text that is shown in the status label.
   * 
   * @param text 
   *          text to display instead of the current message
   */
  public void showMessage( final String text )
  {
    messageLabel.setMessageText( text );
  }
  
  
  
  /**
   * Shows a message of the given type in the status label.
   * 
   * @param text 
   *          text to display instead of the current message
   * @param type 
   *          message type
   */
  public void showMessage( final String text, final int type )
  {
    messageLabel.showMessage( text, type );
  }
  
  
  
  /**
   * Shows a message with the given icon in the status label.
   * 
   * @param text 
   *          text to display instead of the current message
   * @param icon 
   *          image to display instead of the default icon of the label
   * @param type 
   *          message type
   */
  public void showMessage( final String text, final ImageIcon icon, final int type )
  {
    messageLabel.showMessage( text, icon, type );
  }
  

  
  /**
   * Shows a message with the given icon in the status label.
   * 
   * @param text 
   *          text to display instead of the current message
   * @param icon 
   *          image to display instead of the default icon of the label
   * @param type 
   *          message type
   */
  public void showMessage( final String text, final URL icon, final int type )
  {
    messageLabel.showMessage( text, icon, type );
  }
  

  
  /**
   * Sets the text and the icon that are shown in the status label.
   * 
   * @param text 
   *          text to display instead of the current message
   * @param icon 
   *          image to display instead of the default icon
   */
  public synchronized void showMessage( final String text, final ImageIcon icon )
  {
    messageLabel.setMessageText( text, icon );
  }
  
  
  
  /**
   * Sets the text and the icon that are shown in the status label.
   * 
   * @param text 
   *          text to display instead of the current message
   * @param icon 
   *          URL referencing the image to display instead of the default icon
   */
  public synchronized void showMessage( final String text, final URL icon )
  {
    messageLabel.setMessageText( text, icon );
  }

  
  
  
  /**
   * Sets the message using an action descriptor.
   * 
   * @param descriptor 
   *          contains text to display in the label and the image reference
   */
  public void showMessage( final ActionDescriptor descriptor )
  {
    messageLabel.setMessageText( descriptor );
  }
  
  
  
  
  /**
   * Returns the text that is currently shown in the message label.
   * 
   * @return current label text
   */
  public String getMessage()
  {
    return messageLabel.getMessageText();
  }


  
  
  /**
   * Adds a button to the front of the status bar's tool bar.
   * <p>
   * The button is sized like the memory controller's clean-up button, if that one
   * has already been laid out.
   * 
   * @param button 
   *          button to add
   */
  public synchronized void addButton( final JButton button )
  {
    // Resize the button to the "clean gc" button
    final Dimension size = memoryController.getGcButton().getSize();
    // A clean-up button that has not been laid out yet has width 0; then the new button keeps its
    // own preferred size.
    if( size.width > 0 )
    {
      button.setPreferredSize( size );
    }
    toolBar.add( button, 0 );
  }


  
  
  /**
   * Removes a component from the status bar.
   * <p>
   * At the end of this method the component becomes invisible.
   * 
   * @param button 
   *          component to remove from the status bar
   */
  public synchronized void removeButton( final JButton button )
  {
    // The button is hidden before removal so it is not painted again before the tool bar is laid
    // out anew.
    button.setVisible( false );
    toolBar.remove( button );
  }


  
  
  /**
   * Adds a component to the front of the status bar's tool bar.
   * 
   * @param component 
   *          button or other component to add
   */
  public synchronized void addComponent( final JComponent component )
  {
    toolBar.add( component, 0 );
  }


  
  
  /**
   * Removes a component from the status bar.
   * <p>
   * At the end of this method the component becomes invisible.
   * <p>
   * This is a convenience variant for {@link #removeButton(JButton)} that is declared
   * to accept the more general {@link JComponent} argument.
   * 
   * @param component 
   *          component to remove from the status bar
   */
  public synchronized void removeComponent( final JComponent component )
  {
    component.setVisible( false );
    toolBar.remove( component );
  }


  
  
  /**
   * Sets the priority for the thread that animates the bar.
   * <p>
   * This setting has effect only if {@link #startUpdater()} starts a new thread afterwards.
   * 
   * @param priority 
   *          one of the {@link Thread} class' priority settings
   */
  public void setThreadPriority( final int priority )
  {
    this.threadPriority = priority;
  }

  
  
  
  /**
   * Returns the priority of the thread that animates the bar.
   * 
   * @return thread priority
   */
  public int getThreadPriority()
  {
    return threadPriority;
  }

  
  
  
  /**
   * Returns the nested {@link MemoryMonitorPanel} instance that
   * is shown in the status bar.
   * 
   * @return controller instance
   */
  public MemoryMonitorPanel getMemoryController()
  {
    return memoryController;
  }


  /**
   * Returns the panel showing the progress of the running operation, that is the nested
   * {@link MemoryMonitorPanel}.
   * 
   * @return controller instance
   */
  public MemoryMonitorPanel getProgressPanel()
  {
    return memoryController;
  }


  /**
   * Returns the nested {@link MemoryMonitorPanel} that shows the memory usage bar.
   * 
   * @return controller instance
   */
  public MemoryMonitorPanel getMemoryBar()
  {
    return memoryController;
  }

  /**
   * Returns the nested {@link MemoryMonitorPanel} that monitors the memory and the progress.
   * 
   * @return controller instance
   */
  public MemoryMonitorPanel getMemoryMonitor()
  {
    return memoryController;
  }

  /**
   * Shows or hides the icon buttons of the bar (clipboard, printer and energy).
   * 
   * @param visible 
   *          true to show the buttons
   */
  public void setIconVisible( final boolean visible )
  {
    this.iconVisible = visible;
    for( final JButton button : new JButton[] { clipboardButton, printerButton, energyButton } )
      if( button != null )
        button.setVisible( visible );
  }

  /**
   * Shows or hides the memory and progress bar with its button.
   * 
   * @param visible 
   *          true to show the bar
   */
  public void setProgressVisible( final boolean visible )
  {
    memoryController.getProgressBar().setVisible( visible );
    memoryController.getStopButton().setVisible( visible );
  }

  
  
  
  /**
   * Starts the animating thread that interacts constantly with
   * Swing components.
   * <p>
   * If the thread is running as a result of an earlier call to 
   * this method, nothing changes and the method returns.
   */
  public synchronized void startUpdater()
  {
    // A second call while the thread exists does nothing, so at most one updater thread is created
    // per start.
    if( updaterThread != null )
      return;
    
    final Runnable runnable = ()->
    {
      // The loop ends only when sleep is interrupted; stopUpdater and finalize interrupt it. An
      // interrupt arriving while a task runs is seen at the next sleep.
      while( true )
      {
        // Update the time/date panel
        final Date date = new Date();
        // Spaces pad the time text so it does not touch the lowered border of the label.
        timeLabel.setText( " " + timeFormat.format( date ) + " " );
        // With the time hidden, the date tooltip is cleared rather than left at an old value.
        timeLabel.setToolTipText( timeVisible ? dateFormat.format( date ) : "" );
        updateButtons();
        
        // Perform the tasks
        try
        {
          // Tasks run while the task vector is locked, so addTask and removeTask block until the
          // current round of tasks has finished.
          synchronized( tasks )
          {
            for( final Runnable task : (Vector<Runnable>)tasks )
            {
              task.run();
            }
          }
        }
        catch( final Throwable e )
        {
          CommonsCore.logException( e );
        }
        
        // Now wait for the next time the thread changes the date time label
        try
        {
          // Sleeping 250 ms gives about four updates a second, so a seconds display never lags by
          // more than a quarter second.
          Thread.sleep( 250L );
        }
        catch( final Exception e )
        {
          break;
        }
      }
    };
    
    // The thread is created here, after the loop body, and gets the priority set through
    // setThreadPriority, which therefore only affects threads started later.
    updaterThread = new Thread( runnable, "[commons] Status Bar Updater" );
    updaterThread.setPriority( threadPriority );
    updaterThread.start();
  }
  
  
  
  
  /**
   * Updates the status of all the buttons that are currently shown.
   */
  private synchronized void updateButtons()
  {
    // Update the clipboard button
    if( clipboardMode == CLIPBOARD_MODE_HIDDEN )
    {
      clipboardButton.setVisible( false );
    }
    else if( clipboardMode == CLIPBOARD_MODE_TEXT )
    {
      final boolean clipboardPresent = GuiUtils.hasClipboardData( Toolkit.getDefaultToolkit().getSystemClipboard() );
      // A null lastTooltip means no state was ever shown, so the first pass always sets the icon
      // and tooltip even if the clipboard state equals the initial false.
      if( ( lastTooltip == null ) || ( clipboardPresent != lastClipboardPresent ) )
      {
        // Clipboard switches from empty to full state or vice versa
        final URL ref = clipboardPresent ? CLIPBOARD_ICON : CLIPBOARD_EMPTY_ICON;
        final ImageIcon clipboard = (ImageIcon)IconCache.getInstance().request( ref.toString() );
        clipboardButton.setIcon( clipboard );
        if( clipboardPresent )
          lastTooltip = CommonsCore.getText( StatusBar.class, "CLIPBOARD_PRESENT" );
        else
          lastTooltip = CommonsCore.getText( StatusBar.class, "CLIPBOARD_EMPTY" );
        clipboardButton.setToolTipText( lastTooltip );
      }
      clipboardButton.setVisible( iconVisible );
      lastClipboardPresent = clipboardPresent;
    }
    else if( clipboardMode == CLIPBOARD_MODE_ICON )
    {
      final boolean clipboardPresent = GuiUtils.hasClipboardData( Toolkit.getDefaultToolkit().getSystemClipboard() );
      // Same first-pass rule as the text mode: a null lastTooltip forces the tooltip to be set
      // once.
      if( ( lastTooltip == null ) || ( clipboardPresent != lastClipboardPresent ) )
      {
        // Clipboard switches from empty to full state or vice versa
        if( clipboardPresent )
        {
          // Set the appropriate icon
          final URL clipboardIconUrl = CLIPBOARD_ICON;
          final ImageIcon icon = (ImageIcon)IconCache.getInstance().request( clipboardIconUrl.toString() );
          clipboardButton.setIcon( icon );
          lastTooltip = CommonsCore.getText( StatusBar.class, "CLIPBOARD_PRESENT" );
          clipboardButton.setToolTipText( lastTooltip );
        }
        else
        {
          lastTooltip = CommonsCore.getText( StatusBar.class, "CLIPBOARD_EMPTY" );
          clipboardButton.setToolTipText( lastTooltip );
        }
      }
      // In icon mode the button only appears while the clipboard holds data; the tooltip for the
      // empty state is still set so it is ready once the button shows.
      clipboardButton.setVisible( iconVisible && clipboardPresent );
      lastClipboardPresent = clipboardPresent;
    }
    
    // Update the printer button
    printerButton.setVisible( iconVisible && ( printerName != null ) );
    if( printerName != null )
    {
      final boolean printerAvailable = PrintingManager.isPrinterAvailable( printerName, true );
      // Only a change of availability swaps icon and tooltip; a button without a tooltip has never
      // shown a state, so the first check always sets icon and tooltip.
      if( ( printerButton.getToolTipText() == null ) || ( printerAvailable != lastPrinterAvailable ) )
      {
        // Printer was either available or not and has switched to the opposite state
        final URL ref = printerAvailable ? PRINTER_OK_ICON : PRINTER_WARNING_ICON;
        final ImageIcon print = (ImageIcon)IconCache.getInstance().request( ref.toString() );
        printerButton.setIcon( print );
        if( printerAvailable )
          lastTooltip = CommonsCore.getText( StatusBar.class, "PRINTER_AVAILABLE" );
        else
          lastTooltip = CommonsCore.getText( StatusBar.class, "PRINTER_NOT_READY" );
        // The %name% placeholder of the translated text is replaced by the monitored printer name,
        // e.g. "Default printer %name% is not ready" becomes "Default printer LaserA is not
        // ready".
        lastTooltip = StringUtils2.replaceAll( lastTooltip, "(%name%)", printerName );
        printerButton.setToolTipText( lastTooltip );
      }
      lastPrinterAvailable = printerAvailable;
    }
    
    // Update the energy button
    energyButton.setVisible( iconVisible && ( taskManager != null ) );
    // The button is enabled only while at least one background task runs, since an energy action
    // waits for running tasks to finish.
    if( ( taskManager != null ) && energyButton.isVisible() )
    {
      // First obtain the running tasks and update the button's state
      final BackgroundTask[] tasks = taskManager.getRunningTasks();
      final boolean wasEnabled = energyButton.isEnabled();
      energyButton.setEnabled( tasks.length >= 1 );
      // If the button just became inactive
      if( !energyButton.isEnabled() && wasEnabled ) 
      {
        energyButton.setIcon( IconCache.getIcon( POWER_ON_ICON.toString() ) );
        energyButton.setToolTipText( CommonsCore.getText( StatusBar.class, "TOOLTIP_NORMAL" ) );
      }
    }
  }
  
  
  
  
  
  /**
   * Stops the animating thread.
   * <p>
   * If the thread is not running at the time of the call, nothing changes and the method
   * returns.
   */
  public synchronized void stopUpdater()
  {
    try
    {
      // Interrupting a null thread throws, and that is ignored, so stopping a thread that is not
      // running is harmless.
      updaterThread.interrupt();
    }
    catch( Exception e )
    {
      // ignore
    }
    // Clearing the reference lets a later startUpdater create a new thread.
    updaterThread = null;
  }
  
  
  
  
  /**
   * Checks whether the animating thread needs to be started or stopped, and starts
   * or stops it if necessary.
   * 
   * @return flag that indicates whether the state of the thread after return from the
   *         call is running or not.
   */
  protected boolean refreshUpdater()
  {
    // The updater runs while any monitor needs polling. The memory monitor task is added in the
    // constructor, so a single task never counts; a second task is needed before the task list
    // alone keeps the thread alive.
    final boolean hasWork = 
         ( clipboardMode == CLIPBOARD_MODE_TEXT ) || ( clipboardMode == CLIPBOARD_MODE_ICON ) 
      || ( printerName != null ) 
      || ( tasks.size() >= 2 ) // Even the memory controller task should not make the updater work
      || timeVisible;
    // The thread is only started or stopped on a real change of need, so repeated calls with the
    // same settings leave a running thread alone.
    if( hasWork && ( updaterThread == null ) )
    {
      startUpdater();
    }
    else if( !hasWork && ( updaterThread != null ) )
    {
      stopUpdater();
    }
    // When the thread is stopped or not needed, one update is done here so that the buttons
    // reflect the new mode (for example, hiding the clipboard button) even though no loop will
    // refresh them.
    if( !hasWork )
      updateButtons();
    return hasWork;
  }
  

  
  
  /**
   * Sets the visibility of the time portion of the panel.
   * 
   * @param state
   *          visible state (invisible state collapses the time to the right edge of the panel)
   */
  public void setTimeVisible( final boolean state )
  {
    this.timeVisible = state;
    if( Beans.isDesignTime() )
      return;
    
    // The time label is added to or removed from the third column; removal lets that
    // preferred-size column shrink to nothing.
    if( state )
      add( timeLabel, new TableLayoutConstraints( 2, 0, 2, 0, 2, TableLayoutConstraints.FULL ) );
    else
      remove( timeLabel );
    // Forces an immediate layout so the change shows without waiting for a revalidation.
    getLayout().layoutContainer( this );
    // The visible time is one reason to run the updater, so hiding it may stop the thread.
    refreshUpdater();
  }
  

  
  
  /**
   * Returns the visibility of the time portion of the panel.
   * 
   * @return true if date/time label is visible, false otherwise
   */
  public boolean isTimeVisible()
  {
    return timeVisible;
  }

  
  
  
  /**
   * Sets the formatter used to present the time portion of the system's time/date.
   * 
   * @param spec 
   *          formatter specification as accepted by the standard {@link SimpleDateFormat}
   */
  public void setTimeFormat( final String spec )
  {
    // The new formatter uses the default locale, not the DATE_TIME_LOCALE one set in the
    // constructor.
    this.timeFormat = new SimpleDateFormat( spec );
  }
  

  
  
  /**
   * Returns the formatter used to present the time portion of the system's time/date.
   * 
   * @return formatter currently being used for time representation
   */
  public DateFormat getTimeFormat()
  {
    return timeFormat;
  }

  
  
  
  /**
   * Sets the formatter used to present the date portion of the system's time/date.
   * 
   * @param spec 
   *          formatter specification as accepted by the standard {@link SimpleDateFormat}
   */
  public void setDateFormat( final String spec )
  {
    this.dateFormat = new SimpleDateFormat( spec );
  }
  

  
  
  /**
   * Returns the formatter used to present the date portion of the system's time/date.
   * 
   * @return formatter currently being used for date representation
   */
  public DateFormat getDateFormat()
  {
    return dateFormat;
  }

  
  
  
  /**
   * Sets the visibility threshold and passes it on to the memory controller.
   * 
   * @param threshold 
   *          value between 0 and 100
   */
  public void setVisibilityThreshold( final int threshold )
  {
    // Values outside 0..100 are rejected before anything is stored, so both this field and the
    // controller keep their old threshold.
    if( ( threshold < 0 ) || ( threshold > 100 ) )
      throw new IllegalArgumentException( "Visibility threshold is invalid" );
    this.visibilityThreshold = threshold;
    memoryController.setCancelThreshold( visibilityThreshold  );
  }
  
  
  
  
  /**
   * Returns the visibility threshold.
   * 
   * @return threshold value between 0 and 100
   */
  public int getVisibilityThreshold()
  {
    return visibilityThreshold;
  }

  
  
  
  /**
   * Sets the mode the clipboard status is shown at.
   * <p>
   * If this is the first time the clipboard functionality is enabled for the animator thread,
   * it is silently started.
   * 
   * @param mode
   *          one of the <code>CLIPBOARD_MODE_XXX</code> values
   */
  public void setClipboardMode( final int mode )
  {
    // No check on the mode; an unknown value behaves like hidden mode in updateButtons except that
    // the button keeps its last visibility.
    this.clipboardMode = mode;
    refreshUpdater();
  }

  
  
  
  /**
   * Adds a task to this bar's animation loop.
   * <p>
   * The animator thread is started if it has work to do and is not running yet.
   * 
   * @param task  
   *          task to call in the animation loop
   */
  public void addTask( final Runnable task )
  {
    CommonsCore.logMessage( Level.CONFIG, "Added status bar task " + task.getClass().getName() );
    // Vector methods are synchronized on the vector itself, the same lock the updater holds while
    // running the tasks.
    tasks.addElement( task );
    refreshUpdater();
  }
  

  
  
  /**
   * Removes a task from this bar's animation loop.
   * <p>
   * Note that if a task is currently executed, then the thread is allowed to finish it.
   * 
   * @param task  
   *          reference to the task to remove
   */
  public void removeTask( final Runnable task )
  {
    CommonsCore.logMessage( Level.CONFIG, "Removed status bar task " + task.getClass().getName() );
    tasks.removeElement( task );
    refreshUpdater();
  }

  
  
  
  /**
   * Registers the given mouse listener with the time label, memory controller's
   * monitor, and the status label.
   * 
   * @param listener 
   *          listener that traps mouse events of the status bar
   */
  @Override
  public void addMouseListener( final MouseListener listener )
  {
    messageLabel.addMouseListener( listener );
    memoryController.addMouseListener( listener );
    timeLabel.addMouseListener( listener );
  }

  
  
  
  /**
   * Returns the label that is used to display the time and date. 
   * <p>
   * The label can be intercepted to handle double-click events, for example.
   * 
   * @return date and time label
   */
  public JLabel getTimeLabel()
  {
    return timeLabel;
  }

  
  
  
  /**
   * Configures the panel from a properties configuration.
   * 
   * @param id
   *          used to obtain parameters from properties, for example "timevisible" is
   *          stored as [id]:timevisible 
   * @param config
   *          configuration to read from
   */
  @Override
  public void configureUnit( final String id, final Configuration config )
  {
    // Each key is read in its own try, so a missing or invalid timevisible key does not block
    // reading the threshold; failures keep the current value.
    try
    {
      final boolean setting = config.getBoolean( id + ":timevisible" );
      setTimeVisible( setting );
    }
    catch( Exception e )
    {
      // ignore
    }
    try
    {
      final int setting = config.getInt( id + ":mcthreshold" );
      setVisibilityThreshold( setting );
    }
    catch( Exception e )
    {
      // ignore
    }
  }

  
  
  
  /**
   * Writes the content of this panel to a properties configuration.
   * 
   * @param id
   *          used to obtain parameters from properties, for example "timevisible" is
   *          stored as [id]:timevisible 
   * @param config
   *          configuration to store into
   */
  @Override
  public void storeUnit( final String id, final Configuration config )
  {
    try
    {
      // Keys are stored as "[id]:timevisible" and "[id]:mcthreshold", matching what configureUnit
      // reads.
      config.setBoolean( id + ":timevisible", isTimeVisible() );
      config.setInt( id + ":mcthreshold", visibilityThreshold );
    }
    catch( Exception e )
    {
      // ignore
    }
  }

  
  
  
  /**
   * Handles the registration of the component with a workspace.
   * 
   * @param workspace 
   *          workspace instance where the component is registered
   * @param id
   *          id under which the component was registered 
   */
  @Override
  public void unitRegistered( final Workspace workspace, final String id )
  {
    // Not implemented
  }

  
  
  
  /**
   * Handles the unregistration of the component from a workspace.
   * 
   * @param workspace 
   *          workspace instance where the component was registered
   * @param id
   *          id under which the component was registered 
   */
  @Override
  public void unitUnregistered( final Workspace workspace, final String id )
  {
    // Not implemented
  }

  
  
  
  /**
   * Sets the visibility of the bevel borders around the panel's components.
   * 
   * @param bordered 
   *          flag that indicates whether a bevel border should be shown near each component
   */
  public void setBordersVisible( final boolean bordered )
  {
    if( bordered )
    {
      setBorder( new EmptyBorder( 3, 0, 0, 0 ) );
      messagePanel.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
      toolBarPanel.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
      timeLabel.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
      memoryController.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
      
      // Re-instate non-minimal width for the message panel
      ( (TableLayout)messagePanel.getLayout() ).setColumn( new double[]{ 3, TableLayout.FILL } );
    }
    else
    {
      setBorder( null );
      messagePanel.setBorder( null );
      toolBarPanel.setBorder( null );
      timeLabel.setBorder( null );
      memoryController.setBorder( null );
      
      // Make width of the message panel minimal, the tool bar then grows to the left
      ( (TableLayout)messagePanel.getLayout() ).setColumn( new double[]{ 0, TableLayout.FILL } );
    }
    getLayout().layoutContainer( this );
  }


  
  
  /**
   * Returns if the component borders are visible.
   * 
   * @return true if component borders are visible, false otherwise
   */
  public boolean isBevelBordered()
  {
    // Only the message panel border is checked, as setBordersVisible always changes all borders
    // together.
    return ( messagePanel.getBorder() instanceof BevelBorder );
  }

  
  
  
  /**
   * Returns the message label component that this panel has in it.
   * 
   * @return message label instance
   */
  public MessageLabel getMessageLabel()
  {
    return messageLabel;
  }
  
  
  
  
  /**
   * Sets the name of the printer to monitor for availability, or null (default) to stop
   * monitoring. 
   * 
   * @param printerName 
   *          name of the printer to scan or null to disable the rendering
   */
  public void setPrinterName( final String printerName )
  {
    this.printerName = printerName;
    refreshUpdater();
  }

  
  
  
  /**
   * Returns the name of the printer that is being monitored, or null (default) if no 
   * monitoring is done.
   *  
   * @return name of the monitored printer
   */
  public String getPrinterName()
  {
    return printerName;
  }


  
  
  /**
   * Sets the task manager whose running tasks control the energy button.
   * 
   * @param manager 
   *          task manager instance to slave to
   */
  public void setTaskManager( final TaskManager manager )
  {
    this.taskManager = manager;
  }
  
  
  
  
  /**
   * Returns a flag that indicates whether the energy mode button is active
   * (visible and enabled).
   * 
   * @return flag that indicates general availability of energy mode
   */
  public boolean isEnergyButtonActive()
  {
    return ( energyButton.isVisible() && energyButton.isEnabled() );
  }
  
  
  
  
  /**
   * Returns a flag that indicates whether the standby mode is available.
   * 
   * @return flag that indicates availability of the standby mode button
   */
  public boolean isStandbyAvailable()
  {
    // The command is read from the energy options unit of the cache store workspace; a null or
    // blank command means the action is not offered.
    final Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    final String command = EnergyUnit.getStandbyCommand(
      workspace.findOptionUnitId( EnergyUnit.class ), workspace.getConfiguration(), ""
    );
    return ( isEnergyButtonActive() && ( command != null ) && ( !command.trim().isEmpty() ) );
  }
  

  
  
  /**
   * Returns a flag that indicates whether the log off mode is available.
   * 
   * @return flag that indicates availability of the log off mode button
   */
  public boolean isLogOffAvailable()
  {
    final Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    final String command = EnergyUnit.getLogOffCommand(
      workspace.findOptionUnitId( EnergyUnit.class ), workspace.getConfiguration(), ""
    );
    return ( isEnergyButtonActive() && ( command != null ) && ( !command.trim().isEmpty() ) );
  }
  

  
  
  /**
   * Returns a flag that indicates whether the system reboot mode is available.
   * 
   * @return flag that indicates availability of the reboot mode button
   */
  public boolean isRebootAvailable()
  {
    final Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    final String command = EnergyUnit.getRebootCommand(
      workspace.findOptionUnitId( EnergyUnit.class ), workspace.getConfiguration(), ""
    );
    return ( isEnergyButtonActive() && ( command != null ) && ( !command.trim().isEmpty() ) );
  }

  
  
  
  /**
   * Returns a flag that indicates whether the shutdown mode is available.
   * 
   * @return flag that indicates availability of the shutdown mode button
   */
  public boolean isShutdownAvailable()
  {
    final Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    final String command = EnergyUnit.getShutdownCommand(
      workspace.findOptionUnitId( EnergyUnit.class ), workspace.getConfiguration(), ""
    );
    return ( isEnergyButtonActive() && ( command != null ) && ( !command.trim().isEmpty() ) );
  }
  

  
  
  /**
   * Selects the energy-related action given by the <code>actionCommand</code> argument
   * and updates the energy button and the task manager listener accordingly.
   * 
   * @param actionCommand 
   *          "normal", "exit", "standby", "logoff", "reboot" or "shutdown"; any other value
   *          only sets the button's action command
   */
  public void performEnergyAction( final String actionCommand )
  {
    // The action command stays on the button so the auto-off step later knows which action to
    // perform once all tasks end.
    energyButton.setActionCommand( actionCommand );
    switch( actionCommand )
    {
      // Normal operation only resets the button and stops listening to the task manager
      case "normal":
        energyButton.setIcon( IconCache.getIcon( POWER_ON_ICON.toString() ) );
        energyButton.setToolTipText( CommonsCore.getText( StatusBar.class, "TOOLTIP_NORMAL" ) );
        // Requires a task manager; it is reached only through the popup, which is shown only while
        // the button is visible, i.e. a task manager is set.
        taskManager.removeListener( this );
        CommonsCore.logMessage( Level.CONFIG, "Removed task manager listener" );
      break;
      // Exit program: show the "exit" icon and wait for the tasks
      case "exit":
        energyButton.setIcon( IconCache.getIcon( EXIT_ICON.toString() ) );
        energyButton.setToolTipText( CommonsCore.getText( StatusBar.class, "TOOLTIP_EXIT" ) );
        // Listening to the task manager lets handleTaskChange run the chosen action when the last
        // task stops or is removed.
        taskManager.addListener( this );
        CommonsCore.logMessage( Level.CONFIG, "Added task manager listener" );
      break;
      // Standby mode: show the "standby" icon and wait for the tasks
      case "standby":
        energyButton.setIcon( IconCache.getIcon( STANDBY_ICON.toString() ) );
        energyButton.setToolTipText( CommonsCore.getText( StatusBar.class, "TOOLTIP_STANDBY" ) );
        taskManager.addListener( this );
        CommonsCore.logMessage( Level.CONFIG, "Added task manager listener" );
      break;
      // Log off mode: show the "log off" icon and wait for the tasks
      case "logoff":
        energyButton.setIcon( IconCache.getIcon( LOGOFF_ICON.toString() ) );
        energyButton.setToolTipText( CommonsCore.getText( StatusBar.class, "TOOLTIP_LOGOFF" ) );
        taskManager.addListener( this );
        CommonsCore.logMessage( Level.CONFIG, "Added task manager listener" );
      break;
      // Reboot mode: show the "reboot" icon and wait for the tasks
      case "reboot":
        energyButton.setIcon( IconCache.getIcon( REBOOT_ICON.toString() ) );
        energyButton.setToolTipText( CommonsCore.getText( StatusBar.class, "TOOLTIP_REBOOT" ) );
        taskManager.addListener( this );
        CommonsCore.logMessage( Level.CONFIG, "Added task manager listener" );
      break;
      // Shutdown mode: show the "shutdown" icon and wait for the tasks
      case "shutdown":
        energyButton.setIcon( IconCache.getIcon( SHUTDOWN_ICON.toString() ) );
        energyButton.setToolTipText( CommonsCore.getText( StatusBar.class, "TOOLTIP_SHUTDOWN" ) );
        taskManager.addListener( this );
        CommonsCore.logMessage( Level.CONFIG, "Added task manager listener" );
      break;
    }
  }
  
  
  
  
  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {
    // Create swing components

    messagePanel = new JPanel();
    messageLabel = new MessageLabel();
    toolBarPanel = new JPanel();
    toolBar = new JToolBar();
    timeLabel = new JLabel();
    this.memoryController = new MemoryMonitorPanel();

    // Initialize component properties

    setOpaque( false );
    setBorder( new EmptyBorder( 3, 0, 0, 0 ) );
    setName( "this" );
    setLayout( new TableLayout( new double[][] { { -1.0, -2.0, -2.0 }, { 25.0 } } ) );

    messagePanel.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
    messagePanel.setName( "panel2" );
    messagePanel.setLayout( new TableLayout( new double[][] { { 3.0, -1.0 }, { -1.0 } } ) );

    messageLabel.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/information_16.png" ) ) );
    messageLabel.setPreferredSize( new Dimension( 86, 22 ) );
    messageLabel.setName( "labelMessage" );
    messagePanel.add( messageLabel, new TableLayoutConstraints( 1, 0, 1, 0, 2, 1 ) );

    add( messagePanel, new TableLayoutConstraints( 0, 0, 0, 0, 2, 1 ) );

    toolBarPanel.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
    toolBarPanel.setName( "panel3" );
    toolBarPanel.setLayout( new TableLayout( new double[][] { { -2.0 }, { 25.0 } } ) );

    toolBar.setFloatable( false );
    toolBar.setRollover( true );
    toolBar.setOpaque( false );
    toolBar.setName( "toolBar" );
    toolBarPanel.add( toolBar, new TableLayoutConstraints( 0, 0, 0, 0, 2, 1 ) );

    add( toolBarPanel, new TableLayoutConstraints( 1, 0, 1, 0, 2, 1 ) );

    timeLabel.setText( " 16:13:07 " );
    timeLabel.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
    timeLabel.setName( "labelTime" );
    add( timeLabel, new TableLayoutConstraints( 2, 0, 2, 0, 2, 2 ) );

    memoryController.setPreferredSize( new Dimension( 150, 24 ) );
    memoryController.setOpaque( false );
    memoryController.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
    memoryController.setName( "memoryController" );
  }
  
  

  
  /**
   * Performs an energy action as commanded by the user
   * 
   * @param event
   *          action event that was initiated by a user action on the interface
   */
  @Override
  public void actionPerformed( ActionEvent event )
  {
    // Runs on the event thread, after the click, and drops the command if tasks ended meanwhile
    // and the button became disabled.
    SwingUtilities.invokeLater( ()->
    {
      // No reason to continue with the command if button is disabled
      if( !energyButton.isEnabled() )
        return;
      performEnergyAction( event.getActionCommand() );
    } );
  }


  
  
  @Override
  public void taskStarted( final BackgroundTask task )
  {
    // Nothing to process
  }


  
  
  @Override
  public void taskStopped( final BackgroundTask task )
  {
    handleTaskChange( task );
  }

  
  
  
  @Override
  public void taskRemoved( final BackgroundTask task )
  {
    handleTaskChange( task );
  }
  

  
  
  /**
   * Common stub for task-related events; processes the appropriate action
   * when there are no more background tasks in execution anymore.
   * 
   * @param task
   *          the task that triggered the event
   */
  protected void handleTaskChange( final BackgroundTask task )
  {
    final BackgroundTask[] runners = taskManager.getRunningTasks();
    // Only when no task runs any more is the auto-off action considered.
    if( runners.length == 0 )
    {
      // For a task in status 6 no auto-off action is performed
      if( task.getStatus() == BackgroundTask.CANCELLED )
      {
        // Remove the listener and stay alive with this program
        taskManager.removeListener( this );
        CommonsCore.logMessage( Level.CONFIG, "Removed task manager listener" );
      }
      else
      {
        // Perform the auto-off action; a true result reports that it was cancelled
        if( EnergyUnit.performAutoOff( energyButton.getActionCommand(), this ) )
        {
          showMessage( 
            CommonsCore.getText( StatusBar.class, "MSG_AUTO_OFF_CANCEL" ), MessageLabel.informationIcon, 15000
          );
          taskManager.removeListener( this );
          CommonsCore.logMessage( Level.CONFIG, "Removed task manager listener" );
        }
      }
    }
  }
  

  
  
  
  public static void printLogOutCommand( final String[] args )
  {
    // The command line is split on spaces and tokens inside single quotes are joined again, e.g.
    // "'tell", "application", ... "out'" becomes one token "'tell application \"System Events\" to
    // log out'".
    final String[] cmdArray = "osascript -e 'tell application \"System Events\" to log out'".
      split( " " );
    String[] result = {};
    String current = null;
    for( final String token : cmdArray )
    {
      // A token opening a quote starts collecting; a quoted single word that also ends with a
      // quote is only started here and not closed.
      if( token.startsWith( "'" ) )
        current = token;
      // Token closes a quoted part
      else if( token.endsWith( "'" ) )
      {
        result = (String[])Utils.appendElement( result, ( current + " " + token ) );
        current = null;
      }
      else if( current != null )
        current = current + " " + token;
      else
        result = (String[])Utils.appendElement( result, token );
    }
    // Each resulting token is printed in brackets, so "osascript", "-e" and the quoted script show
    // as three separate parts.
    System.out.println( "[" + StringUtils2.join( result, "] [" ) + "]" );
  }  
}
