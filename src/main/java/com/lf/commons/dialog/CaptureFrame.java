package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.util.Date;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

//----------------------------------------------------------------------------------------------------

/**
 * A frame preserving image data of a
 * screenshot of a Java window or the
 * whole screen.<br>
 * <br>
 * It provides several different data
 * gathering modes:
 * <ul>
 * <li>By capturing the entire desktop</li>
 * <li>By capturing a specific window</li>
 * <li>By specifying a timeout delay</li>
 * </ul>
 *
 * <h4>--- Translations ---------------------------------------------------------------------------</h4>
 *
 *   <table border=1>
 *     <tr bgcolor=#c0ccff>
 *       <td><b>Key</b></td>
 *       <td><b>Default Value</b></td>
 *       <td><b>Description / Location</b></td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>TITLE</code></td>
 *       <td>Capture Tool</td>
 *       <td>The frame's title</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>STORED_SELECTION</code></td>
 *       <td>Successfully stored image data</td>
 *       <td>Message text</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>COPIED_SELECTION</code></td>
 *       <td>Image data copied to clipboard</td>
 *       <td>Message text</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>DATA_SOURCE_NAME</code></td>
 *       <td>Screen Shot</td>
 *       <td>Default name of image data</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>DATA_SOURCE_FULL</code></td>
 *       <td>Full Screen</td>
 *       <td>Default name of image data for full screen capture</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>TOOLTIP_PREVIEW</code></td>
 *       <td>Screen shot preview (%width% x %height% pixels)</td>
 *       <td>Tooltip text</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>COUNTDOWN_SINGLE</code></td>
 *       <td>Waiting for 1 second</td>
 *       <td>Progress text shown for a delay of one second</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>COUNTDOWN_MULTI</code></td>
 *       <td>Waiting for %seconds% seconds</td>
 *       <td>Progress text shown for a delay of more than one second</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>SHOOTING</code></td>
 *       <td>Taking screen shot</td>
 *       <td>Progress text shown before taking the actual screen shot</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>POPUP_TIMEOUT</code></td>
 *       <td>Timeout</td>
 *       <td>Caption for the timer submenu of the context menu</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>POPUP_TIMEOUT_SINGLE</code></td>
 *       <td>1 second</td>
 *       <td>Item of the timer submenu referring to a delay of one second</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>POPUP_TIMEOUT_MULTI</code></td>
 *       <td>%seconds% seconds</td>
 *       <td>Item of the timer submenu referring to delays of more than one second</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td><code>POPUP_TIMER_HIDE</code></td>
 *       <td>Hide dialog</td>
 *       <td>Checkbox item caption in the context menu</td>
 *     </tr>
 *   </table>
 *
 *  <h4>--- Configuration Properties -----------------------------------------------------------------</h4>
 *
 *   <table border=1>
 *     <tr bgcolor=#c0ccff>
 *       <td><b>Key</b></td>
 *       <td><b>Default Value</b></td>
 *       <td><b>Description</b></td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td align="center" valign="middle"><code>timeout</code></td>
 *       <td align="center" valign="middle">5</td>
 *       <td>The timeout selected within the context menu</td>
 *     </tr>
 *     <tr bgcolor=#eeeeee>
 *       <td align="center" valign="middle"><code>timer</code></td>
 *       <td align="center" valign="middle">true</td>
 *       <td>Indicates whether the dialog is to be hidden while taking a screen shot,
 *       when a timeout has been specified</td>
 *     </tr>
 *   </table>
 *
 *  <h4>--- Events ------------------------------------------------------------------------------</h4>
 *
 *  <table border=1>
 *   <tr bgcolor=#c0ccff>
 *     <td><b>Event</b></td>
 *     <td><b>Type</b></td>
 *     <td><b>Description</b></td>
 *   </tr>
 *   <tr bgcolor=#eeeeee>
 *     <td><code>DefaultPrinter</code></td>
 *     <td><code>PrintService</code></td>
 *     <td>The default printer used for printing the screen shot</td>
 *   </tr>
 *  </table>
 *
 *  <h4>--- Cache ---------------------------------------------------------------------------------</h4>
 *
 *  <table border=1>
 *   <tr bgcolor=#c0ccff>
 *     <td><b>Key</b></td>
 *     <td><b>Type</b></td>
 *     <td><b>Access</b></td>
 *     <td><b>Description</b></td>
 *   </tr>
 *   <tr bgcolor=#eeeeee>
 *     <td><code>COMMONS_HELP_ID_CAPTURE_DIALOG</code></td>
 *     <td><code>String</code></td>
 *     <td>read-only</td>
 *     <td>The help ID assigned for this dialog</td>
 *   </tr>
 *  </table>
 *
 */
//----------------------------------------------------------------------------------------------------
public class CaptureFrame extends JFrame implements ConfigurableUnit, ActionListener
{
  // [CONSTANTS] ===============================================================
  
  /**
   * Name of the timeout configuration property.
   */
  
  public static final String CONFIG_TIMEOUT = "timeout";
  
  /**
   * Name of the timer hide mode configuration property.
   */
  
  public static final String CONFIG_TIMER_HIDE = "timer";
  
  // [PROTECTED DATA] ==========================================================
  
  protected BufferedImage   screenshot;
  
  protected DockingManager manager     = null;
  protected String         configID    = null;
  protected Workspace      model       = null;
  protected String         helpID      = null;
  
  protected JMenu          popupMenuTimeout = null;
  protected JCheckBoxMenuItem popupTimerHide = null;
  
  protected int            timeout     = 5;
  protected boolean        timerHide   = true;
  
  protected HierarchyBoundsListener resizeListener = null;

  /**
   * Toolbar holding the capture buttons
   */
  
  private JToolBar           toolBar;
  JButton                   buttonWindow_I18N;
  JButton                   buttonScreen_I18N;
  JButton                   buttonTimer_I18N;
  JButton                   buttonDelete_I18N;
  JButton                   buttonPrint_I18N;
  JButton                   buttonSave_I18N;
  JButton                   buttonClipboard_I18N;
  JButton                   buttonHelp_I18N;

  /**
   * Image preview
   */
  
  private JLabel             labelPreview;
  
  /**
   * Status Bar
   */
  
  StatusBar                statusBar;
  
  // [CONSTRUCTION] ============================================================
  
  //----------------------------------------------------------------------------------------------------
  /**
   * Constructs the frame and gets ready
   * for action.
   */
  //----------------------------------------------------------------------------------------------------
  @Translations
  (
    entries = 
    {
     @TranslationEntry(key="TITLE", value="Capture Tool"),
     @TranslationEntry(key="STORED_SELECTION", value="Successfully stored image data"),
     @TranslationEntry(key="COPIED_SELECTION", value="Image data copied to clipboard"),
     @TranslationEntry(key="DATA_SOURCE_NAME", value="Screen Shot"),
     @TranslationEntry(key="DATA_SOURCE_FULL", value="Full Screen"),
     @TranslationEntry(key="TOOLTIP_PREVIEW", value="Screen shot preview (%width% x %height% pixels)"),
     @TranslationEntry(key="COUNTDOWN_SINGLE", value="Waiting for 1 second"),
     @TranslationEntry(key="COUNTDOWN_MULTI", value="Waiting for %seconds% seconds"),
     @TranslationEntry(key="SHOOTING", value="Taking screen shot"),
     @TranslationEntry(key="POPUP_TIMEOUT", value="Timeout"),
     @TranslationEntry(key="POPUP_TIMEOUT_SINGLE", value="1 second"),
     @TranslationEntry(key="POPUP_TIMEOUT_MULTI", value="%seconds% seconds"),
     @TranslationEntry(key="POPUP_TIMER_HIDE", value="Hide dialog"),
    }
  )
  public CaptureFrame()
  {
    // Components are built before the design-time check so that GUI builders still see the full
    // layout, while everything below runs only in a live application.
    initComponents();
    
    if(Beans.isDesignTime()) return;
    
    // Application-modal dialogs opened elsewhere must not block this frame, otherwise the capture
    // tool could not be used while such a dialog is showing.
    super.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    
    init();
  }
  
  // [ACCESSORS] ===============================================================
  
  //----------------------------------------------------------------------------------------------------
  /**
   * Initializes the GUI.
   */
  //----------------------------------------------------------------------------------------------------
  private void init()
  {
    // register this frame as an object capable of
    // storing language translations

    CommonsCore.registerObject(this, CaptureFrame.class);

    // This replaces the hard-coded title from initComponents with the translated text, so it has
    // to run after the frame has been registered for translations.
    super.setTitle(CommonsCore.getText(CaptureFrame.class, "TITLE"));

    // register a common action listener on all buttons
    // within the toolbar

    Vector buttons = new Vector(0);
    // Every JButton found in the toolbar reports to actionPerformed, so a button added in
    // initComponents is wired up automatically but must also be handled there.
    GuiUtils.collectComponents
    (
      toolBar,
      buttons,
      JButton.class.getName()
    );

    int numButtons = buttons.size();

    for(int i = 0; i < numButtons; i++)
    {
      JButton button = (JButton)buttons.elementAt(i);
      button.addActionListener(this);
    }

    // The vector serves only as scratch space for collecting the buttons and is emptied once they
    // have been wired.
    buttons.removeAllElements();

    // add a resize listener that causes the screen
    // shot to be scaled to the panel available for
    // preview

    super.addComponentListener
    (
      new ComponentAdapter()
      {
        @Override
        public void componentResized(ComponentEvent e)
        {
          // The scaled preview depends on the current size of the label, so every resize rebuilds
          // it from the full-size screenshot.
          updatePreview();
        }
      }
    );

    // prepare the status bar

    MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
    // The memory monitor is reused from the shared status bar. Its garbage collector button is
    // removed from its parent container so it does not appear in this frame.
    memoryMonitor.setCancelThreshold(100);

    memoryMonitor.getGcButton().getParent().remove(memoryMonitor.getGcButton());

    // create a context menu for the timeout button

    JPopupMenu popupMenu = new JPopupMenu();

    // add the timeout submenu

    popupMenuTimeout = new JMenu(CommonsCore.getText(getClass(), "POPUP_TIMEOUT"));

    ActionListener timeoutListener = new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // The action command holds the number of seconds as a string, for example "10", and is
          // set when the item is created below.
          String action = ((JCheckBoxMenuItem)e.getSource()).getActionCommand();

          // A command that does not parse leaves the timeout unchanged because the exception is
          // swallowed.
          int value = Integer.parseInt(action);

          timeout = value;

          // The check marks are refreshed so that only the chosen timeout stays selected, which
          // makes the checkbox items behave like radio buttons.
          updatePopup();
        }
        catch(Exception exception)
        {
        }
      }
    };

    // These are the selectable delays in seconds. A restored timeout that is not in this list
    // leaves every item unchecked.
    int[] timeouts = new int[] { 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 40, 50, 60 };

    for(int i = 0;i < timeouts.length;i++)
    {
      // create a translation depending on the number
      // of timeout seconds selected

      String entry;

      // A delay of one second uses the singular text. Every other value replaces %seconds% in the
      // plural pattern, for example "10 seconds".
      if(timeouts[i] == 1)
        entry = CommonsCore.getText(getClass(), "POPUP_TIMEOUT_SINGLE");
      else
       entry = CommonsCore.getDefaultTextWithArgs
       (
         getClass(), "POPUP_TIMEOUT_MULTI",
         new String[] { "(%seconds%)" }, new String[] { String.valueOf(timeouts[i]) }
       );

      // create the menu item itself

      JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(entry);

      menuItem.addActionListener(timeoutListener);
      // updatePopup parses this command again to find the item matching the current timeout.
      menuItem.setActionCommand(String.valueOf(timeouts[i]));

      popupMenuTimeout.add(menuItem);
    }

    popupMenu.add(popupMenuTimeout);

    // add a checkbox for setting the "hide during timer" mode

    String title = CommonsCore.getText(getClass(), "POPUP_TIMER_HIDE");
    popupTimerHide = new JCheckBoxMenuItem(title);

    popupTimerHide.addActionListener
    (
      new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();

          // The new value is only stored in the field. It is persisted by storeUnit, not here.
          timerHide = menuItem.isSelected();

          updatePopup();
        }
      }
    );

    popupMenu.add(popupTimerHide);

    // register the popup menu

    GuiUtils.attachPopupMenu
    (
      (Component)buttonTimer_I18N,
      popupMenu
    );

    // get default help ID from cache (might be modified later)

    this.helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_CAPTURE_DIALOG");
  }

  //----------------------------------------------------------------------------------------------------
  /**
   * Shows the frame.
   */
  //----------------------------------------------------------------------------------------------------
  public void execute()
  {
    Runnable launcher = new Runnable()
    {
      @Override
      public void run()
      {
        setVisible(true);
      }
    };

    // invokeAndWait throws when it is called on the event dispatch thread itself, so the launcher
    // runs directly in that case.
    if(SwingUtilities.isEventDispatchThread() == false)
    {
      try
      {
        SwingUtilities.invokeAndWait(launcher);
      }
      catch(Exception exception)
      {
        // Interruption or failure during launch is logged rather than thrown, so callers get no
        // signal that the frame was not shown.
        CommonsCore.logException(exception);
      }
    }
    else launcher.run();
  }

  //----------------------------------------------------------------------------------------------------
  /**
   * Attaches the resize listener while visible
   * and detaches it when hidden.
   */
  //----------------------------------------------------------------------------------------------------
  @Override
  public void setVisible(boolean visible)
  {
    // The guard on the field ensures at most one listener is attached, even when setVisible(true)
    // is called repeatedly.
    if(visible && resizeListener == null)
    {
      resizeListener = GuiUtils.addFrameResizeListener(this.statusBar, this);
    }
    else if(visible == false && resizeListener != null)
    {
      // The listener is detached while hidden. The timer thread hides and reshows the frame, which
      // attaches a fresh listener each time.
      GuiUtils.removeFrameResizeListener(this, resizeListener);
      resizeListener = null;
    }

    super.setVisible(visible);
  }

  //----------------------------------------------------------------------------------------------------
  /**
   * Updates the screenshot preview.
   */
  //----------------------------------------------------------------------------------------------------
  public void updatePreview()
  {
    boolean enabled = false;

    if(this.screenshot != null)
    {
      // Before the first layout the label size can be zero, so the preview is scaled to whatever
      // space is available at that moment.
      Dimension size = labelPreview.getSize();

      ImageIcon icon = new ImageIcon(this.screenshot);
      Image preview = GuiUtils.scaleToFit(icon.getImage(), this, size.width, size.height);

      labelPreview.setIcon(new ImageIcon(preview));

      // The tooltip reports the original image dimensions, not the scaled ones, for example "(1920
      // x 1080 pixels)".
      String nonScaleSize = CommonsCore.getDefaultTextWithArgs
      (
        CaptureFrame.class, "TOOLTIP_PREVIEW",
        new String[] { "(%width%)", "(%height%)" },
        new String[] { String.valueOf(icon.getIconWidth()), String.valueOf(icon.getIconHeight()) }
      );

      labelPreview.setToolTipText(nonScaleSize);

      enabled = true;
    }
    else
    {
      labelPreview.setIcon(null);
      labelPreview.setToolTipText(null);
    }

    // The Help button is left out here because it depends on the help ID, not on the presence of
    // image data.
    this.buttonDelete_I18N.setEnabled(enabled);
    this.buttonPrint_I18N.setEnabled(enabled);
    this.buttonSave_I18N.setEnabled(enabled);
    this.buttonClipboard_I18N.setEnabled(enabled);
  }

  //----------------------------------------------------------------------------------------------------
  /**
   * Allows a specific keystroke to close this dialog.
   * The keystroke is registered in the usual way such
   * that this dialog is notified whenever the user
   * presses the key.
   *
   * @param keyCode the key to bind to a dialog close operation
   */
  //----------------------------------------------------------------------------------------------------
  public void allowEscapeOnKeyStroke(int keyCode)
  {
    KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, 0);
    // The frame is registered as the listener, so the keystroke reaches actionPerformed with the
    // root pane as source, and that hides the frame.
    super.getRootPane().registerKeyboardAction
    (
      this,
      stroke,
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );

    // The close box no longer disposes the frame. It is routed through the same hide path as the
    // keystroke.
    super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    // register a window close listener that triggers
    // the same behaviour as a keystroke would cause

    super.addWindowListener
    (
      new WindowAdapter()
      {
        @Override
        public void windowClosing(WindowEvent e)
        {
          // The root pane is used as source so that actionPerformed treats a window close exactly
          // like the escape keystroke.
          actionPerformed(new ActionEvent
          (
            getRootPane(), 0, "allowEscapeOnKeyStroke")
          );
        }
      }
    );
  }

  /**
   * Clears the screen shot data.
   */

  public void reset()
  {
    this.screenshot = null;
    // This also disables the Delete, Print, Save and Clipboard buttons.
    updatePreview();
  }

  /**
   * Returns the current screen shot data.
   *
   * @return null if no screen shot has been taken so far
   */

  public BufferedImage getScreenshot()
  {
    return(this.screenshot);
  }
  
  /**
   * Sets the docking manager. Status messages after
   * storing or copying image data are only shown
   * when a manager has been set.
   *
   * @param manager the interface to the docking framework
   */
  
  public void setDockingManager(DockingManager manager)
  {
    this.manager = manager;
  }

  // [ConfigurableUnit INTERFACE] ==============================================

  //----------------------------------------------------------------------------------------------------
  /**
   * Restores configuration settings.
   */
  //----------------------------------------------------------------------------------------------------
  @Override
  public void configureUnit(String configID, Configuration config)
  {
    // The "this" name matches the setName call in initComponents.
    ComponentStateUtils.restoreFrame(configID, config, this, "this");

    // advanced properties

    this.timeout = config.getInt(configID + ":" + CONFIG_TIMEOUT, timeout);
    // Keys are composed as configID + ":" + property, for example "capture:timeout". Missing keys
    // keep the current field values.
    this.timerHide = config.getBoolean(configID + ":" + CONFIG_TIMER_HIDE, timerHide);

    // update popup menu

    updatePopup();
  }

  //----------------------------------------------------------------------------------------------------
  /**
   * Stores configuration settings.
   */
  //----------------------------------------------------------------------------------------------------
  @Override
  public void storeUnit(String configID, Configuration config)
  {
    ComponentStateUtils.saveFrame(configID, config, this, "this");

    // advanced properties

    config.setInt(configID + ":" + CONFIG_TIMEOUT, this.timeout);
    // These must use the same key format as configureUnit, otherwise restored values fall back to
    // the defaults.
    config.setBoolean(configID + ":" + CONFIG_TIMER_HIDE, this.timerHide);
  }

  //----------------------------------------------------------------------------------------------------
  /**
   * Stores the configuration ID for future reference.
   */
  //----------------------------------------------------------------------------------------------------
  @Override
  public void unitRegistered(Workspace model, String configID)
  {
    this.configID = configID;
    this.model = model;
  }

  //----------------------------------------------------------------------------------------------------
  /**
   * Sets the help ID and enables the help
   * button accordingly.
   */
  //----------------------------------------------------------------------------------------------------
  public void setHelpID(String helpID)
  {
    this.helpID = helpID;
    // A null help ID disables the Help button.
    this.buttonHelp_I18N.setEnabled(this.helpID != null);
  }

  //----------------------------------------------------------------------------------------------------
  /**
   * Clears the configuration ID.
   */
  //----------------------------------------------------------------------------------------------------
  @Override
  public void unitUnregistered(Workspace model, String configID)
  {
    this.configID = null;
    this.model = null;
  }

  // [STATIC HELPERS] ==========================================================

  /**
   * Retrieves screen shots from all visible Java
   * windows and optionally the full screen.
   *
   * @param captureScreen true iff the current screen has to captured
   * @return one stream per captured window
   */

  public static ImageDataSource[] captureAllWindows(boolean captureScreen)
  {
    ImageDataSource[]streams = new ImageDataSource[0];

    Window[] windows = Window.getWindows();

    if(captureScreen)
    {
      // The extra slot is left null, and a null window stands for the full screen in
      // DialogUtils.getScreenShot and in the naming below.
      Window[] multiWindows = new Window[windows.length + 1];

      System.arraycopy(windows, 0, multiWindows, 0, windows.length);
      
      multiWindows[multiWindows.length - 1] = null;
      windows = multiWindows;
    }

    for(Window window : windows)
    {
      // Hidden windows are skipped. The null entry always passes, so with captureScreen the full
      // screen is the last entry.
      if(window == null || window.isShowing())
      {
        BufferedImage screenshot = DialogUtils.getScreenShot(window);

        String name = CommonsCore.getDefaultText(CaptureFrame.class, "DATA_SOURCE_NAME");

        // a specific window ?

        if(window == null)
          name = CommonsCore.getDefaultText(CaptureFrame.class, "DATA_SOURCE_FULL");
        else if(window instanceof Frame)
          name = ((Frame)window).getTitle();
        else if(window instanceof Dialog)
          name = ((Dialog)window).getTitle();

        // Each name gets a ".png" suffix. Windows with equal titles yield duplicate names, and a
        // Frame or Dialog with a null title yields "null.png".
        ImageDataSource ds = new ImageDataSource
        (
          name + ".png", null, new Date(), screenshot, "image/png", -1
        );

        // The result grows by one element per capture. It is empty when no window is showing and
        // captureScreen is false.
        streams = (ImageDataSource[])Utils.appendElement(streams, ds);
      }
    }

    return(streams);
  }
  
  // [HELPERS] =================================================================
  
  //----------------------------------------------------------------------------------------------------
  /**
   * Updates the context popup menu.
   */
  //----------------------------------------------------------------------------------------------------
  protected void updatePopup()
  {
    // This assumes that every item in the timeout submenu is a JCheckBoxMenuItem, as created in
    // init.
    int numTimeouts = popupMenuTimeout.getItemCount();

    for(int i = 0;i < numTimeouts;i++)
    {
      JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)popupMenuTimeout.getItem(i);

      try
      {
        int value = Integer.parseInt(menuItem.getActionCommand());
        menuItem.setSelected(value == this.timeout);
      }
      catch(Exception exception)
      {
      }
    }

    // The selection state is kept equal to the fields after each menu click or configuration
    // restore.
    popupTimerHide.setSelected(this.timerHide);
  }
  
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {
    JPanel dialogPane = new JPanel();
    JPanel contentPanel = new JPanel();
    toolBar = new JToolBar();
    buttonWindow_I18N = new JButton();
    buttonScreen_I18N = new JButton();
    buttonTimer_I18N = new JButton();
    buttonDelete_I18N = new JButton();
    buttonPrint_I18N = new JButton();
    buttonSave_I18N = new JButton();
    buttonClipboard_I18N = new JButton();
    buttonHelp_I18N = new JButton();
    labelPreview = new JLabel();
    statusBar = new StatusBar();

    //======== this ========
    setTitle("Capture Tool");
    // The close box does nothing by default. Hiding on close happens only after
    // allowEscapeOnKeyStroke has been called.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setName("this");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    //======== dialogPane ========
    {
      dialogPane.setBorder(new EmptyBorder(5, 0, 5, 5));
      dialogPane.setName("dialogPane");
      dialogPane.setLayout(new BorderLayout());

      //======== contentPanel ========
      {
        contentPanel.setName("contentPanel");
        contentPanel.setLayout(new BorderLayout());

        //======== toolBar ========
        {
          toolBar.setFloatable(false);
          toolBar.setOrientation(SwingConstants.VERTICAL);
          toolBar.setName("toolBar");

          //---- buttonWindow_I18N ----
          buttonWindow_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/window_24.png")));
          buttonWindow_I18N.setToolTipText("Shoot single window");
          buttonWindow_I18N.setName("buttonWindow_I18N");
          toolBar.add(buttonWindow_I18N);

          //---- buttonScreen_I18N ----
          buttonScreen_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/monitor_24.png")));
          buttonScreen_I18N.setToolTipText("Shoot full screen");
          buttonScreen_I18N.setName("buttonScreen_I18N");
          toolBar.add(buttonScreen_I18N);

          //---- buttonTimer_I18N ----
          buttonTimer_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/stopwatch_24.png")));
          buttonTimer_I18N.setToolTipText("Shoot full screen after a certain period of time");
          buttonTimer_I18N.setName("buttonTimer_I18N");
          toolBar.add(buttonTimer_I18N);

          //---- buttonDelete_I18N ----
          buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_24.png")));
          // These buttons start disabled until a screenshot exists, and updatePreview toggles them
          // from then on.
          buttonDelete_I18N.setEnabled(false);
          buttonDelete_I18N.setToolTipText("Delete image data");
          buttonDelete_I18N.setName("buttonDelete_I18N");
          toolBar.add(buttonDelete_I18N);
          toolBar.addSeparator();

          //---- buttonPrint_I18N ----
          buttonPrint_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/printer_24.png")));
          buttonPrint_I18N.setToolTipText("Print...");
          buttonPrint_I18N.setEnabled(false);
          buttonPrint_I18N.setName("buttonPrint_I18N");
          toolBar.add(buttonPrint_I18N);

          //---- buttonSave_I18N ----
          buttonSave_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/disk_blue_24.png")));
          buttonSave_I18N.setToolTipText("Save as...");
          buttonSave_I18N.setEnabled(false);
          buttonSave_I18N.setName("buttonSave_I18N");
          toolBar.add(buttonSave_I18N);

          //---- buttonClipboard_I18N ----
          buttonClipboard_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/clipboard_24.png")));
          buttonClipboard_I18N.setToolTipText("Copy to clipboard");
          buttonClipboard_I18N.setEnabled(false);
          buttonClipboard_I18N.setName("buttonClipboard_I18N");
          toolBar.add(buttonClipboard_I18N);

          //---- buttonHelp_I18N ----
          buttonHelp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_24.png")));
          buttonHelp_I18N.setToolTipText("Help...");
          buttonHelp_I18N.setEnabled(false);
          buttonHelp_I18N.setName("buttonHelp_I18N");
          toolBar.add(buttonHelp_I18N);
        }
        contentPanel.add(toolBar, BorderLayout.WEST);

        //---- labelPreview ----
        labelPreview.setBorder(new EtchedBorder());
        labelPreview.setName("labelPreview");
        contentPanel.add(labelPreview, BorderLayout.CENTER);

        //---- statusBar ----
        statusBar.setTimeVisible(false);
        statusBar.setBordersVisible(false);
        statusBar.setName("statusBar");
        contentPanel.add(statusBar, BorderLayout.SOUTH);
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    pack();
    // At this point getOwner() is normally null for a frame, so the frame ends up centred on the
    // screen.
    setLocationRelativeTo(getOwner());
  }// </editor-fold>//GEN-END:initComponents
  
  //----------------------------------------------------------------------------------------------------
  /**
   * Monitors action events on all toolbar
   * buttons and reacts accordingly.
   */
  //----------------------------------------------------------------------------------------------------
  @Override
  public void actionPerformed(final ActionEvent event)
  {
    // Handling is deferred to the event dispatch thread. The timer path moves its work onto its
    // own thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        Object source = event.getSource();

        // This source comes from the escape keystroke or from the synthetic close event.
        if(source == getRootPane())
        {
          setVisible(false);
        }
        else if(source == buttonWindow_I18N)
        {
          // get all visible windows

          final Window[] windows = Window.getWindows();

          // pick whichever window the user activates now

          class SelectionListener extends WindowAdapter
          {
            /**
             * The listener fires for whichever listed window gains focus first. Windows created
             * after the click are not included.
             */
            @Override
            public void windowGainedFocus(final WindowEvent event)
            {
              // wait until this window is definitely focused

              SwingUtilities.invokeLater
              (
                new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // get the window that has been chosen

                    Window window = event.getWindow();

                    // perform the actual screen shot

                    String text = CommonsCore.getText(CaptureFrame.class, "SHOOTING");

                    statusBar.showMessage(text, MessageLabel.informationIcon, 5000);

                    // This replaces the current screenshot even when the capture returns null. The
                    // preview is then left unchanged until the next update.
                    screenshot = DialogUtils.getScreenShot(window);

                    statusBar.showMessage("", MessageLabel.informationIcon);

                    if(screenshot != null)
                    {
                      updatePreview();
                    }
                  }
                }
              );

              // remove myself from all windows

              for(Window window : windows)
                window.removeWindowFocusListener(this);
            }
          }

          // wait for a focus switch manually triggered by
          // the user

          SelectionListener listener = new SelectionListener();

          // The same listener instance is added to every window so it can remove itself from all
          // of them after the first focus gain.
          for(Window window : windows)
            window.addWindowFocusListener(listener);
        }
        else if(source == buttonScreen_I18N)
        {
          // take a screen shot of the full screen

          SwingUtilities.invokeLater
          (
            new Runnable()
            {
              @Override
              public void run()
              {
                String text = CommonsCore.getText(CaptureFrame.class, "SHOOTING");

                statusBar.showMessage(text, MessageLabel.informationIcon, 5000);

                screenshot = DialogUtils.getScreenShot(null);

                statusBar.showMessage("", MessageLabel.informationIcon);

                if(screenshot != null)
                {
                  updatePreview();

                  // These duplicate what updatePreview already enables, and Delete is enabled only
                  // through updatePreview.
                  buttonPrint_I18N.setEnabled(true);
                  buttonSave_I18N.setEnabled(true);
                  buttonClipboard_I18N.setEnabled(true);
                }
              }
            }
          );
        }
        else if(source == buttonTimer_I18N)
        {
          // indicate the beginning of a delay prior to taking
          // the screen shot

          SwingUtilities.invokeLater
          (
            new Runnable()
            {
              @Override
              public void run()
              {
                // use another thread to reactivate the GUI later on

                Thread thread = new Thread
                (
                  new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      // The countdown runs on its own thread because sleeping on the event
                      // dispatch thread would freeze the GUI.
                      try
                      {
                        // show the countdown while waiting

                        for(int i = timeout;i >= 1;i--)
                        {
                          String text;

                          if(i == 1)
                            text = CommonsCore.getText(CaptureFrame.class, "COUNTDOWN_SINGLE");
                          else
                            text = CommonsCore.getDefaultTextWithArgs
                            (
                              CaptureFrame.class, "COUNTDOWN_MULTI",
                              new String[]{ "(%seconds%)" }, new String[] { String.valueOf(i) }
                            );

                          // The status bar is updated from the timer thread, not from the event
                          // dispatch thread.
                          statusBar.showMessage(text, MessageLabel.informationIcon);

                          // wait until the next update is needed

                          Thread.sleep(1000);

                          // stop once the frame has been closed

                          if(isShowing() == false) return;
                        }
                      }
                      catch(Exception exception)
                      {
                      }

                      // This check also covers an interrupted sleep, so the capture is skipped if
                      // the frame was closed meanwhile.
                      if(isShowing() == false) return;

                      // show information that the screen is taken only
                      // for a short period

                      String text = CommonsCore.getText(CaptureFrame.class, "SHOOTING");

                      statusBar.showMessage(text, MessageLabel.informationIcon, 5000);

                      // hide main window

                      if(timerHide)
                        setVisible(false);

                      // When timerHide is on, the frame is hidden first so that it does not appear
                      // in the full-screen capture.
                      screenshot = DialogUtils.getScreenShot(null);
                      statusBar.showMessage("", MessageLabel.informationIcon);

                      // reactivate main window

                      if(timerHide)
                        setVisible(true);

                      if(screenshot != null)
                      {
                        updatePreview();

                        buttonPrint_I18N.setEnabled(true);
                        buttonSave_I18N.setEnabled(true);
                        buttonClipboard_I18N.setEnabled(true);
                      }
                    }
                  },
                  "[commons] Capture Dialog Timer"
                );

                thread.start();
              }
            }
          );
        }
        else if(source == buttonDelete_I18N)
        {
          reset();
        }
        else if(source == buttonPrint_I18N)
        {
          // A configured default printer is used only if it is still reported as available.
          // Otherwise null is passed.
          PrintService defaultPrinter = (PrintService)CommonsCore.getEventValue("DefaultPrinter", (Object)null);

          boolean isAvailable = defaultPrinter != null &&
            PrintingManager.isPrinterAvailable(defaultPrinter.getName(), true);

          if(isAvailable == false) defaultPrinter = null;

          DialogUtils.printScreenShot
          (
            screenshot,
            "Screen Shot",
            defaultPrinter
          );
        }
        else if(source == buttonSave_I18N)
        {
          String docID = null;

          // The document ID exists only while the frame is registered with a workspace, for
          // example "capture.fsdialog".
          if(configID != null)
            docID = configID + ".fsdialog";

          Object file = DialogUtils.saveScreenShot(screenshot, CaptureFrame.this, docID, model, null);

          // The confirmation needs both a stored file and a docking manager, as stated in
          // setDockingManager.
          if(file != null && manager != null)
          {
            String text = CommonsCore.getText(CaptureFrame.class, "STORED_SELECTION");

            statusBar.showMessage(text, MessageLabel.informationIcon, 5000);
          }
        }
        else if(source == buttonClipboard_I18N)
        {
          DialogUtils.copyScreenShot(screenshot);

          if(manager != null)
          {
            String text = CommonsCore.getText(CaptureFrame.class, "COPIED_SELECTION");

            statusBar.showMessage(text, MessageLabel.informationIcon, 5000);
          }
        }
        else if(source == buttonHelp_I18N)
        {
          // The Help button uses the current helpID, which is either the cached default or the
          // value set by setHelpID.
          CommonsCore.clearCacheValue(helpID);
        }
      }
    });
  }
}
//----------------------------------------------------------------------------------------------------
