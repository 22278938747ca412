package com.lf.commons.wizard;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.GradientPanel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Wizard Dialog. Wizard pages are shown either as a static sequence or dynamically by displaying the
 * page returned by each current page.
 *
 * <p>
 * The wizard pages are always pushed/popped to/from a stack.
 */
public class WizardDialog extends JDialog implements ConfigurableUnit, ActionListener {

  /** The wizard shows a fixed sequence of pages determined from the starting page. */
  public static final int MODE_STATIC = 1;

  /**
   * The wizard determines the possible next pages in displaying mode from the current page.
   */
  public static final int MODE_DYNAMIC = 2;

  /** Button ids. */
  public static final int BUTTON_FINISH = 1;

  /** Button ids. */
  public static final int BUTTON_CANCEL = 2;

  /** Button ids. */
  public static final int BUTTON_BACK = 3;

  /** Button ids. */
  public static final int BUTTON_NEXT = 4;

  /** Starting page if available. */
  protected WizardPage startingPage = null;

  /** Stack of already displayed wizard pages. Used if backtracking is allowed. */
  protected Stack stack = new Stack();

  /** Display mode, either static or dynamic. */
  protected int mode = MODE_DYNAMIC;

  /** Sequence of pages ready for display. */
  protected Vector sequence = null;

  /** Result of execution. */
  protected int exitButton = BUTTON_CANCEL;

  /** Help id used by the help button. */
  private String helpID = null;

  /** Stores listeners for each registered page. */
  protected Hashtable listeners = null;

  /** Resize listener added while the dialog is visible or removed afterwards. */
  protected HierarchyBoundsListener resizeListener = null;

  /** The button clicked in order to leave current page. */
  protected int clickedButton = -1;

  // Swing controls
  protected StatusBar statusBar;
  protected JButton buttonBack_I18N;
  protected JButton buttonNext_I18N;
  protected JButton buttonFinish_I18N;
  protected JButton buttonCancel_I18N;
  protected JButton buttonHelp;
  private JSplitPane splitPane;
  private JLabel labelOverview_I18N;
  private JPanel panelSteps;
  private JLabel labelMainText;
  private JLabel labelMainIcon;
  private JPanel panelPage;

  // Implementation

  /**
   * Default constructor.
   * 
   * @exception InstantiationException
   *              Thrown if called in application mode, not design time
   */
  @Translations(
      entries = {@TranslationEntry(key = "TITLE", value = "Wizard Dialog")})
  public WizardDialog() throws InstantiationException {
    // The no-argument constructor exists only for GUI builders. At runtime it is rejected, so a
    // dialog always has an owner, runs init() and has a listener table.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }

    // Builds the components without running init(), so at design time the listener table stays
    // null and no text is translated.
    initComponents();
  }

  /** Constructor. */
  public WizardDialog(Frame owner) {
    super(owner);
    if (owner == null) {
      throw new NullPointerException("Frame owner must not be null");
    }
    // Modal, so super.setVisible(true) blocks until the dialog closes. execute() relies on this to
    // read exitButton afterwards.
    super.setModal(true);

    // Init components
    initComponents();

    // Wizard?
    if (Beans.isDesignTime()) {
      // At design time, init() is skipped because it registers with CommonsCore and wires the
      // buttons.
      return;
    }

    // Init attributes
    init();
  }

  /** Constructor. */
  public WizardDialog(Dialog owner) {
    super(owner);
    if (owner == null) {
      throw new NullPointerException("Dialog owner must not be null");
    }
    super.setModal(true);

    // Init components
    initComponents();

    // Wizard?
    if (Beans.isDesignTime()) {
      return;
    }

    // Init attributes
    init();
  }

  /** Inits some attributes and  I18N things. */
  private void init() {
    // I18N for the dialog
    CommonsCore.registerObject(this, WizardDialog.class);

    // Set title
    super.setTitle(CommonsCore.getText(WizardDialog.class, "TITLE"));

    // Set wizard button texts
    String s = CommonsCore.getText(WizardDialog.class, "buttonBack.text");
    // The padding separates the text from the icon. The back icon sits left of the text and the
    // next icon sits right of it, so each pads on its icon side.
    buttonBack_I18N.setText("  " + s);
    s = CommonsCore.getText(WizardDialog.class, "buttonNext.text");
    buttonNext_I18N.setText(s + "  ");

    // Add listeners
    buttonBack_I18N.addActionListener(this);
    buttonNext_I18N.addActionListener(this);
    buttonFinish_I18N.addActionListener(this);
    buttonCancel_I18N.addActionListener(this);
    buttonHelp.addActionListener(this);

    // Keys are pages and values are Vectors of WizardPageListener. Hashtable rejects null keys, so
    // every lookup with a null page throws, and callers catch and ignore that.
    listeners = new Hashtable(0);

    // Set some memory controller properties
    MemoryMonitorPanel mmp = statusBar.getMemoryController();
    mmp.setCancelThreshold(100);
    // Removes the memory panel's GC button from whatever container holds it.
    mmp.getGcButton().getParent().remove(mmp.getGcButton());
  }

  protected void finalize() throws Throwable {
    super.finalize();

    // Drops page references held by the stack and by each listener list.
    if (stack != null) {
      stack.clear();
    }

    if (listeners != null) {
      Enumeration enumeration = listeners.keys();

      while (enumeration.hasMoreElements()) {
        ((Vector) listeners.get(enumeration.nextElement())).removeAllElements();
      }

      listeners.clear();
    }
  }

  /**
   * Sets the starting page that will be displayed when the dialog will become
   * visible.
   * <p>
   * Starting page is the first page that will be displayed at first;
   * subsequent page will be added as indicated by each page.
   * 
   * @param startingPage
   *              Page with no previous page
   */
  public void setStartingPage(WizardPage startingPage) {
    // A starting page is required. setVisible(true) also refuses to open without one.
    if (startingPage == null) {
      throw new NullPointerException("Starting page must not be null");
    }
    this.startingPage = startingPage;

    // Try to get pages sequence

    // Security counter
    int totalPages = 100;
    // Caps the walk at 100 links, which bounds a chain of pages that loops back on itself. If the
    // cap is reached, mode is not changed and the sequence keeps the first 101 pages.
    int counter = 1;

    // Create sequence
    sequence = new Vector(0);
    // The chain is followed through getPossibleNextPages(). Example: A offers only B, B offers
    // only C, and C offers none. The sequence becomes [A, B, C] and the mode becomes static.
    sequence.addElement(startingPage);

    while (counter <= totalPages) {
      // Zero pages found?
      WizardPage[] pages = startingPage.getPossibleNextPages();
      // An empty or null array ends the chain. Only here is the mode switched to static, so a
      // fixed overview is possible only when every page has exactly one successor.
      if (pages == null || pages.length == 0) {
        mode = MODE_STATIC;
        return;
      }

      // Too many pages found?
      if (pages.length != 1) {
        // A page offering two or more successors means the flow branches. The sequence is
        // discarded (null) and the mode becomes dynamic.
        sequence.removeAllElements();
        sequence = null;
        mode = MODE_DYNAMIC;
        return;
      }

      // One is found, ok!
      if (pages[0] == null) {
        // A single null entry is treated as a broken page rather than as the end of the chain.
        throw new IllegalStateException("Invalid possible next pages array for " + startingPage.getTitle());
      }

      // The parameter is reused as the walk cursor. The field set above still holds the real
      // starting page.
      startingPage = pages[0];
      sequence.addElement(startingPage);

      counter++;
    }

  }

  /**
   * Returns current page.
   * 
   * @return Current page or null if stack is empty
   */
  public WizardPage getCurrentPage() {
    // The current page is the top of the stack. The stack is empty before the first display.
    return !stack.isEmpty() ? (WizardPage) stack.peek() : null;
  }

  /**
   * Page directly below the current page on the stack.
   * 
   * @return Previous page or null.
   */
  public WizardPage getPreviousPage() {
    int index = stack.size();

    // Needs at least two entries because the top is the current page.
    if (index >= 2) {
      return (WizardPage) stack.get(index - 2);
    }

    return null;
  }

  /**
   * Previous pages ordered from top of stack to bottom.
   * 
   * @return Previous pages array ordered from top to bottom or null if no previous
   *         pages
   */
  public WizardPage[] getPreviousPages() {
    int size = stack.size();

    if (size >= 2) {
      // Reversed order, top to bottom without the current page. Example: stack [A, B, C] with C
      // current gives [B, A].
      WizardPage[] previousPages = new WizardPage[size - 1];

      int index = 0;
      for (int i = size - 2; i >= 0; i--) {
        previousPages[index] = (WizardPage) stack.get(i);
        index++;
      }

      return previousPages;
    }

    return null;
  }

  /**
   * Shows the wizard on the event dispatch thread and waits until it is closed.
   *
   * @return One of BUTTON_* constants
   */
  public int execute() {
    Runnable runnable = () -> WizardDialog.this.setVisible(true);

    // Swing must be touched on the event dispatch thread. invokeAndWait blocks the caller until
    // the modal dialog closes, so exitButton is final when read below.
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(runnable);
      } catch (Exception e) {
        // If showing fails, the exception is only logged and the default exitButton is returned.
        CommonsCore.logException(e);
      }
    } else {
      setVisible(true);
    }

    // BUTTON_FINISH only if Finish was clicked. Cancel, escape and other closes leave
    // BUTTON_CANCEL.
    return exitButton;
  }

  /** Override to add logic for the resize listener and page events. */
  public void setVisible(boolean b) {
    boolean pageNeedsClearing = false;

    // Add or remove resize listeners as needed
    if (b && resizeListener == null) {
      // The resize listener is attached only while visible and detached on hide. The null check
      // prevents attaching it twice.
      resizeListener = GuiUtils.addDialogResizeListener(statusBar, this);
    } else if (!b && resizeListener != null) {
      GuiUtils.removeDialogResizeListener(this, this.resizeListener);
      resizeListener = null;
    }

    // Start showing starting page
    if (b && !super.isVisible()) {
      // Opening always restarts from the starting page with a fresh stack, so reopening a dialog
      // does not resume where it was closed.
      if (startingPage == null) {
        throw new IllegalStateException("No starting page available");
      }

      stack.clear();
      stack.push(startingPage);

      // null as the page to leave. The leave-page listener lookup then throws on the Hashtable and
      // is ignored.
      showPage(startingPage, null);

      // Set default result
      exitButton = BUTTON_CANCEL;
    } else {
      // Hiding is split around super.setVisible. pageBecomesHidden fires before the window
      // disappears and pageIsHiding fires after, matching the order used in showPage.
      WizardPage page = getCurrentPage();

      if (page != null) {
        try {
          // Page and listener failures during hide are swallowed so the dialog can always close.
          page.pageBecomesHidden();
        } catch (Exception exp) {
          // Ignored
        }
      }

      try {
        Vector vector = (Vector) listeners.get(page);

        if (vector != null) {
          for (Object element : vector) {
            WizardPageListener listener = (WizardPageListener) element;

            listener.pageBecomesHidden(page);
          }
        }
      } catch (Exception exp) {
        // Ignored
      }

      // The second half of the hide notification must wait until after super.setVisible(false).
      // For a modal dialog that shown call is what returns control.
      pageNeedsClearing = true;
    }

    // Change wizard's visibility
    super.setVisible(b);

    if (pageNeedsClearing) {
      WizardPage page = getCurrentPage();

      if (page != null) {
        try {
          page.pageIsHiding();
        } catch (Exception exp) {
          // Ignored
        }
      }

      try {
        Vector vector = (Vector) listeners.get(page);

        if (vector != null) {
          for (Object element : vector) {
            WizardPageListener listener = (WizardPageListener) element;

            listener.pageIsHiding(page);
          }
        }
      } catch (Exception exp) {
        // Ignored
      }
    }
  }

  /**
   * Preparation of display of a page.
   * 
   * @param goToPage
   *              Page to display next
   * @param leavePage
   *              Page to leave
   */
  protected void showPage(WizardPage goToPage, WizardPage leavePage) {
    // Previous page is about to be hidden
    if (leavePage != null) {
      // The order here is fixed: leaving page hidden, then new page added and shown, then the
      // component swap, then the leaving page's hiding, then the new page's showing. Listeners
      // observe this sequence.
      try {
        leavePage.pageBecomesHidden();
      } catch (Exception exp) {
        // Ignored
      }
    }

    try {
      // With leavePage null (first page) the Hashtable throws, and the catch skips the listeners.
      Vector vector = (Vector) listeners.get(leavePage);

      if (vector != null) {
        for (Object element : vector) {
          WizardPageListener listener = (WizardPageListener) element;

          listener.pageBecomesHidden(leavePage);
        }
      }
    } catch (Exception exp) {
      // Ignored
    }

    // Next and Finish start enabled for each page, so the page's own events may still disable them
    buttonNext_I18N.setEnabled(true);
    buttonFinish_I18N.setEnabled(true);

    // Notice that page is added
    try {
      goToPage.pageAdded(this);
    } catch (Exception exp) {
      // Failures of the incoming page are logged, not swallowed like those of the leaving page.
      // Display still continues.
      CommonsCore.logException(exp);
    }

    // Fire page added event
    try {
      Vector vector = (Vector) listeners.get(goToPage);

      if (vector != null) {
        for (Object element : vector) {
          WizardPageListener listener = (WizardPageListener) element;

          listener.pageAdded(goToPage);
        }
      }
    } catch (Exception exp) {
      // Ignored
    }

    // Give focus to Next button
    buttonNext_I18N.requestFocus();

    // Current page is shown
    try {
      goToPage.pageBecomesShown();
    } catch (Exception exp) {
      CommonsCore.logException(exp);
    }

    // Fire page being shown
    try {
      Vector vector = (Vector) listeners.get(goToPage);

      if (vector != null) {
        for (Object element : vector) {
          WizardPageListener listener = (WizardPageListener) element;

          listener.pageBecomesShown(goToPage);
        }
      }
    } catch (Exception exp) {
      // Ignored
    }

    // Refresh main components
    String title = goToPage.getTitle();
    // The leading space keeps the title clear of the border. A null title gives a blank label
    // rather than "null".
    this.labelMainText.setText(title != null ? " " + title : " ");
    this.labelMainIcon.setIcon(goToPage.getIcon());

    // Only one page component is shown at a time. The previous page's component is removed before
    // the new one is added.
    this.panelPage.removeAll();
    this.panelPage.add(BorderLayout.CENTER, goToPage.getComponent());
    this.panelPage.repaint();

    // Non-current page is hiding
    if (leavePage != null) {
      try {
        leavePage.pageIsHiding();
      } catch (Exception exp) {
        // Ignored
      }
    }

    // Fire hiding page event
    try {
      Vector vector = (Vector) listeners.get(leavePage);

      if (vector != null) {
        for (Object element : vector) {
          WizardPageListener listener = (WizardPageListener) element;

          listener.pageIsHiding(leavePage);
        }
      }
    } catch (Exception exp) {
      // Ignored
    }

    // Change button status
    this.buttonBack_I18N.setEnabled(stack.size() >= 2);

    // Current page is showing
    try {
      goToPage.pageIsShowing();
    } catch (Exception exp) {
      CommonsCore.logException(exp);
    }

    // Fire page showing event
    try {
      Vector vector = (Vector) listeners.get(goToPage);

      if (vector != null) {
        for (Object element : vector) {
          WizardPageListener listener = (WizardPageListener) element;

          listener.pageIsShowing(goToPage);
        }
      }
    } catch (Exception exp) {
      // Ignored
    }

    // Buttons
    if (buttonBack_I18N.isEnabled() && stack.size() == 1) {
      // The checks below only ever disable buttons and never re-enable them. Next and Finish are
      // enabled before the page events, so a page may disable them, for example via setEnabledNext.
      buttonBack_I18N.setEnabled(false);
    }

    // A page with no next page cannot advance. A page with one cannot finish.
    if (buttonNext_I18N.isEnabled() && goToPage.getNextPage() == null) {
      buttonNext_I18N.setEnabled(false);
    }

    if (buttonFinish_I18N.isEnabled() && goToPage.getNextPage() != null) {
      buttonFinish_I18N.setEnabled(false);
    }

    // Create the overview
    updateOverview();
  }

  /** Refreshes overview. */
  protected void updateOverview() {
    this.panelSteps.removeAll();

    // No stack
    if (stack.isEmpty()) {
      // Before the first display, the overview stays empty.
      return;
    }

    if (mode == MODE_STATIC) {
      // Static mode lists every page of the known sequence up front. Dynamic mode lists only the
      // pages visited so far, which is the stack from bottom to top.
      int numberOfPages = sequence.size();

      // One row per page with 3 px vertical gaps. This replaces the initial 10-row grid.
      panelSteps.setLayout(new GridLayout(numberOfPages, 1, 0, 3));

      // Iterate over total pages
      for (int index = 0; index < numberOfPages; index++) {
        addLine((WizardPage) sequence.elementAt(index), index + 1);
      }
    } else if (mode == MODE_DYNAMIC) {
      int stackSize = stack.size();

      panelSteps.setLayout(new GridLayout(stackSize, 1, 0, 3));

      for (int index = 0; index < stackSize; index++) {
        addLine((WizardPage) stack.elementAt(index), index + 1);
      }
    }

    // Refresh panel

    this.panelSteps.setVisible(false);
    this.panelSteps.setVisible(true);
  }

  /**
   * Add a label at the overview depending the given page with specified index
   */
  private void addLine(WizardPage page, int index) {
    // A fixed width for the number column keeps the step texts aligned for one- and two-digit
    // numbers.
    final int numberX = 20; // width of the number box

    String text = page.getOverviewText();
    // Compared by identity with the top of the stack. In static mode the sequence holds the same
    // page objects that are pushed.
    boolean currentPage = page == getCurrentPage();

    JPanel panel = new JPanel(new BorderLayout(5, 0));

    if (currentPage) {
      // The current step is drawn raised from the gradient: lowered bevel, opaque white and black
      // text. Other steps are transparent with white text on the gradient.
      panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    } else {
      // The 2 px empty border roughly matches the bevel's inset, so rows do not shift when the
      // highlight moves.
      panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    panel.setOpaque(currentPage);
    panel.setBackground(Color.white);

    // Left label - number
    JLabel labelNumber = new JLabel(index + ".");
    labelNumber.setOpaque(currentPage);
    labelNumber.setForeground(currentPage ? Color.black : Color.white);
    if (currentPage) {
      labelNumber.setBackground(Color.white);
    }
    labelNumber.setHorizontalAlignment(SwingConstants.TRAILING);
    labelNumber.setMinimumSize(new Dimension(numberX, labelNumber.getPreferredSize().height));
    labelNumber.setPreferredSize(new Dimension(numberX, labelNumber.getPreferredSize().height));
    labelNumber.setMaximumSize(new Dimension(numberX, labelNumber.getPreferredSize().height));
    labelNumber.setFont(labelNumber.getFont().deriveFont(Font.BOLD));
    panel.add(BorderLayout.WEST, labelNumber);

    // right label - step overview
    JLabel labelOverview = new JLabel(text != null ? text : "");
    labelOverview.setOpaque(currentPage);
    labelOverview.setForeground(currentPage ? Color.black : Color.white);
    if (currentPage) {
      labelOverview.setBackground(Color.white);
    }
    labelOverview.setHorizontalAlignment(SwingConstants.LEADING);
    labelOverview.setFont(labelOverview.getFont().deriveFont(Font.BOLD));
    panel.add(BorderLayout.CENTER, labelOverview);

    // Add to overview
    this.panelSteps.add(panel);
  }

  /**
   * Allows to quit the wizard by clicking the given keystroke.
   * 
   * @param keyEvent
   *              A KeyEvent.VK_ key constant
   */
  public void allowEscapeOnKeyStroke(int keyEvent) {
    KeyStroke keystroke = KeyStroke.getKeyStroke(keyEvent, 0);

    // The root pane becomes the event source, which actionPerformed treats as escape. Escape
    // closes only while Cancel is enabled.
    super.getRootPane().registerKeyboardAction(this, keystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

    // The window close button no longer hides directly. Closing is handed to the added window
    // listener instead.
    super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

    super.addWindowListener(new DialogCloseListener(this));
  }

  /**
   * Allows to continue the wizard by clicking the given keystroke.
   * 
   * @param keyEvent
   *              A KeyEvent.VK_ key constant
   */
  public void allowConfirmOnKeyStroke(int keyEvent) {
    ActionListener actionListener = event -> {
      // Both branches may fire in one keystroke. If Next and Finish are both enabled, Next is
      // clicked first and then Finish.
      if (buttonNext_I18N.isEnabled()) {
        buttonNext_I18N.doClick();
      }

      if (buttonFinish_I18N.isEnabled()) {
        buttonFinish_I18N.doClick();
      }
    };

    KeyStroke keystroke = KeyStroke.getKeyStroke(keyEvent, 0);

    super.getRootPane().registerKeyboardAction(actionListener, keystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Sets the split pane's divider location.
   * 
   * @param location
   *              New location
   */
  public void setDividerLocation(int location) {
    splitPane.setDividerLocation(location);
  }

  /**
   * Enables or disables the specified button.
   * 
   * @param id
   *              Button id
   * @param enable
   *              True to enable false to disable
   */
  public void setButtonEnabled(int id, boolean enable) {
    // Unknown ids are ignored here, unlike isButtonEnabled, which throws.
    if (id == BUTTON_BACK) {
      buttonBack_I18N.setEnabled(enable);
    } else if (id == BUTTON_NEXT) {
      buttonNext_I18N.setEnabled(enable);
    } else if (id == BUTTON_FINISH) {
      buttonFinish_I18N.setEnabled(enable);
    } else if (id == BUTTON_CANCEL) {
      buttonCancel_I18N.setEnabled(enable);
    }
  }

  /**
   * Sets back button enabled or not.
   */
  public void setEnabledBack(boolean enable) {
    buttonBack_I18N.setEnabled(enable);
  }

  /**
   * Sets next button enabled or not.
   */
  public void setEnabledNext(boolean enable) {
    buttonNext_I18N.setEnabled(enable);
  }

  /**
   * Sets finish button enabled or not.
   */
  public void setEnabledFinish(boolean enable) {
    buttonFinish_I18N.setEnabled(enable);
  }

  /**
   * Sets cancel button enabled or not.
   */
  public void setEnabledCancel(boolean enable) {
    buttonCancel_I18N.setEnabled(enable);
  }

  /**
   * Returns back button.
   */
  public JButton getButtonBack() {
    return buttonBack_I18N;
  }

  /**
   * Returns next button.
   */
  public JButton getButtonNext() {
    return buttonNext_I18N;
  }

  /**
   * Returns finish button.
   */
  public JButton getButtonFinish() {
    return buttonFinish_I18N;
  }

  /**
   * Returns cancel button.
   */
  public JButton getButtonCancel() {
    return buttonCancel_I18N;
  }

  /**
   * Exit button specified the way wizard was exited.
   * 
   * @return One of BUTTON_* constants
   */
  public int getExitButton() {
    return exitButton;
  }

  /** Restores state. */
  public void configureUnit(String unitName, Configuration configurations) {
    // State is keyed by the component names "this" and "splitPane". Renaming them loses stored
    // settings.
    ComponentStateUtils.restoreState(unitName, configurations, this, "this");
    ComponentStateUtils.restoreSplitPane(unitName, configurations, splitPane, "splitPane");
  }

  /** Stores state. */
  public void storeUnit(String unitName, Configuration configuration) {
    ComponentStateUtils.saveState(unitName, configuration, this, "this");
    ComponentStateUtils.saveSplitPane(unitName, configuration, splitPane, "splitPane");
  }

  /**
   * Implements ConfigurableUnit interface. Not used.
   */
  public void unitRegistered(Workspace workspace, String unitName) {
  }

  /**
   * Implements ConfigurableUnit interface. Not used.
   */
  public void unitUnregistered(Workspace workspace, String unitName) {
  }

  /**
   * Sets overview label text which has customization purposes.
   */
  public void setOverviewText(String text) {
    labelOverview_I18N.setText(text);
  }

  /**
   * Clicks the specified button. That triggers all events attached to that
   * button.
   * 
   * @param buttonID
   *              One of BUTTON_* constants
   */
  public void clickButton(int buttonID) {
    if (buttonID == BUTTON_BACK) {
      buttonBack_I18N.doClick();
    } else if (buttonID == BUTTON_NEXT) {
      buttonNext_I18N.doClick();
    } else if (buttonID == BUTTON_FINISH) {
      buttonFinish_I18N.doClick();
    } else if (buttonID == BUTTON_CANCEL) {
      buttonCancel_I18N.doClick();
    }
  }

  /**
   * Returns true if the specified button id is enabled.
   * 
   * @param buttonID
   *              One of BUTTON_* constants
   * @return Enabled status
   */
  public boolean isButtonEnabled(int buttonID) {
    if (buttonID == BUTTON_BACK) {
      return buttonBack_I18N.isEnabled();
    } else if (buttonID == BUTTON_NEXT) {
      return buttonNext_I18N.isEnabled();
    } else if (buttonID == BUTTON_FINISH) {
      return buttonFinish_I18N.isEnabled();
    } else if (buttonID == BUTTON_CANCEL) {
      return buttonCancel_I18N.isEnabled();
    } else {
      // Only the four BUTTON_* ids are accepted. Help has no id.
      throw new IllegalArgumentException("Unknown wizard button");
    }
  }

  /**
   * Sets the help id. The help button is enabled only if an id is set.
   * 
   * @param val
   *              Help id or null
   */
  public void setHelpID(String val) {
    helpID = val;
    // Help is usable only while an id is set. Passing null disables it again.
    buttonHelp.setEnabled(helpID != null);
  }

  /**
   * Returns status bar which represents status messages. The purpose of this is
   * for clients to add status bar messages to show to the user.
   */
  public StatusBar getStatusBar() {
    return statusBar;
  }

  /**
   * Changes the icon of the current page by calling again getIcon() of the page.
   */
  public void updatePageIcon() {
    WizardPage page = getCurrentPage();

    if (page != null) {
      // The page is asked again, so a page can change its icon while shown.
      labelMainIcon.setIcon(page.getIcon());
    }
  }

  /** Creates and lays out the dialog's components. */
  private void initComponents() {
    // Instantiate components
    JPanel dialogPane = new JPanel();
    JPanel buttonBar = new JPanel();
    statusBar = new StatusBar();
    JPanel panel3 = new JPanel();
    JPanel panel2 = new JPanel();
    buttonBack_I18N = new JButton();
    buttonNext_I18N = new JButton();
    buttonFinish_I18N = new JButton();
    buttonCancel_I18N = new JButton();
    JToolBar toolBar = new JToolBar();
    buttonHelp = new JButton();
    splitPane = new JSplitPane();
    JPanel panelOverview = new JPanel();
    JPanel panel1 = new JPanel();
    labelOverview_I18N = new JLabel();
    JScrollPane scrollPaneOverview = new JScrollPane();
    GradientPanel panel5 = new GradientPanel();
    panelSteps = new JPanel();
    JPanel panelMain = new JPanel();
    JPanel panel4 = new JPanel();
    labelMainText = new JLabel();
    labelMainIcon = new JLabel();
    panelPage = new JPanel();

    // ======== this ========
    setTitle("Wizard Dialog");
    // Window closing does nothing by default. allowEscapeOnKeyStroke adds the close handling.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setModal(true);
    // Excluded from other application-modal dialogs, so those do not block this wizard.
    setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    setName("this");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    // ======== dialogPane ========
    {
      dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
      dialogPane.setName("dialogPane");
      dialogPane.setLayout(new BorderLayout());

      // ======== buttonBar ========
      {
        buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
        buttonBar.setName("buttonBar");
        buttonBar.setLayout(new TableLayout(new double[][] {{TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.FILL}}));
        ((TableLayout)buttonBar.getLayout()).setHGap(5);

        // ---- statusBar ----
        statusBar.setTimeVisible(false);
        statusBar.setBordersVisible(false);
        statusBar.setBorder(null);
        statusBar.setName("statusBar");
        buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

        // ======== panel3 ========
        {
          panel3.setName("panel3");
          panel3.setLayout(new FlowLayout());

          // ======== panel2 ========
          {
            panel2.setName("panel2");
            panel2.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
            ((TableLayout)panel2.getLayout()).setHGap(5);

            // ---- buttonBack_I18N ----
            buttonBack_I18N.setText("Back");
            buttonBack_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_left_16.png")));
            buttonBack_I18N.setToolTipText("Click here to show the previous page");
            buttonBack_I18N.setName("buttonBack_I18N");
            panel2.add(buttonBack_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            // ---- buttonNext_I18N ----
            buttonNext_I18N.setText("Next");
            buttonNext_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_right_16.png")));
            buttonNext_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
            buttonNext_I18N.setToolTipText("Show the next page");
            buttonNext_I18N.setName("buttonNext_I18N");
            panel2.add(buttonNext_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            // ---- buttonFinish_I18N ----
            buttonFinish_I18N.setText("Finish");
            buttonFinish_I18N.setToolTipText("Close the wizard after all steps have been finished");
            buttonFinish_I18N.setName("buttonFinish_I18N");
            panel2.add(buttonFinish_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            // ---- buttonCancel_I18N ----
            buttonCancel_I18N.setText("Cancel");
            buttonCancel_I18N.setToolTipText("Click here to cancel the wizard");
            buttonCancel_I18N.setName("buttonCancel_I18N");
            panel2.add(buttonCancel_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            // ======== toolBar ========
            {
              toolBar.setFloatable(false);
              toolBar.setName("toolBar");

              // ---- buttonHelp ----
              buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
              buttonHelp.setEnabled(false);
              buttonHelp.setName("buttonHelp");
              toolBar.add(buttonHelp);
            }
            panel2.add(toolBar, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
          }
          panel3.add(panel2);
        }
        buttonBar.add(panel3, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
      }
      dialogPane.add(buttonBar, BorderLayout.SOUTH);

      // ======== splitPane ========
      {
        splitPane.setContinuousLayout(true);
        splitPane.setName("splitPane");

        // ======== panelOverview ========
        {
          panelOverview.setName("panelOverview");
          panelOverview.setLayout(new BorderLayout(0, 5));

          // ======== panel1 ========
          {
            panel1.setBorder(new EtchedBorder());
            panel1.setBackground(Color.white);
            panel1.setName("panel1");
            panel1.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.FILL}}));

            // ---- labelOverview_I18N ----
            labelOverview_I18N.setText(" Steps");
            labelOverview_I18N.setFont(new Font("Tahoma", Font.BOLD, 12));
            labelOverview_I18N.setBorder(new EmptyBorder(3, 3, 3, 3));
            labelOverview_I18N.setForeground(Color.darkGray);
            labelOverview_I18N.setBackground(Color.white);
            labelOverview_I18N.setName("labelOverview_I18N");
            panel1.add(labelOverview_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
          }
          panelOverview.add(panel1, BorderLayout.NORTH);

          // ======== scrollPaneOverview ========
          {
            scrollPaneOverview.setName("scrollPaneOverview");

            // ======== panel5 ========
            {
              panel5.setRightColor(Color.white);
              panel5.setLeftColor(UIManager.getColor("InternalFrame.activeTitleBackground"));
              panel5.setName("panel5");
              panel5.setLayout(new BorderLayout());

              // ======== panelSteps ========
              {
                panelSteps.setOpaque(false);
                panelSteps.setBorder(new EmptyBorder(10, 0, 5, 0));
                panelSteps.setName("panelSteps");
                // A placeholder grid. updateOverview replaces it with one sized to the pages.
                panelSteps.setLayout(new GridLayout(10, 1, 0, 3));
              }
              panel5.add(panelSteps, BorderLayout.NORTH);
            }
            scrollPaneOverview.setViewportView(panel5);
          }
          panelOverview.add(scrollPaneOverview, BorderLayout.CENTER);
        }
        splitPane.setLeftComponent(panelOverview);

        // ======== panelMain ========
        {
          panelMain.setName("panelMain");
          panelMain.setLayout(new BorderLayout(0, 5));

          // ======== panel4 ========
          {
            panel4.setBackground(Color.white);
            panel4.setBorder(new EtchedBorder());
            panel4.setName("panel4");
            panel4.setLayout(new TableLayout(new double[][] {{TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.FILL}}));

            // ---- labelMainText ----
            labelMainText.setText(" Page Title");
            labelMainText.setFont(new Font("Tahoma", Font.BOLD, 12));
            labelMainText.setBorder(new EmptyBorder(3, 3, 3, 3));
            labelMainText.setName("labelMainText");
            panel4.add(labelMainText, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            // ---- labelMainIcon ----
            labelMainIcon.setBorder(new EmptyBorder(3, 3, 3, 3));
            labelMainIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/cut_16.png")));
            labelMainIcon.setName("labelMainIcon");
            panel4.add(labelMainIcon, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
          }
          panelMain.add(panel4, BorderLayout.NORTH);

          // ======== panelPage ========
          {
            panelPage.setBorder(new EtchedBorder());
            panelPage.setName("panelPage");
            panelPage.setLayout(new BorderLayout());
          }
          panelMain.add(panelPage, BorderLayout.CENTER);
        }
        splitPane.setRightComponent(panelMain);
      }
      dialogPane.add(splitPane, BorderLayout.CENTER);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // The initial size is set before centering, so centering uses it. The stored state in
    // configureUnit may override both.
    setSize(595, 460);
    setLocationRelativeTo(getOwner());
  }

  /**
   * Handles wizard button clicks. Also calculates sequence flow of pages.
   */
  public void actionPerformed(ActionEvent e) {
    // Deferred to a later event, so a page's own handling of the same click runs first. The stack
    // and buttons are read when this runs, not at click time.
    SwingUtilities.invokeLater(() -> {
      Object source = e.getSource();

      // Escape handler
      if (source == getRootPane()) {
        // Escape respects Cancel's state, so a page can block leaving by disabling Cancel.
        if (buttonCancel_I18N.isEnabled()) {
          WizardDialog.this.setVisible(false);
        }
      }
      // Back click
      else if (source == buttonBack_I18N) {
        clickedButton = BUTTON_BACK;

        // Back is enabled only with two or more pages on the stack. The empty check guards a
        // programmatic click on a one-page stack.
        WizardPage page = (WizardPage) stack.pop();

        if (!stack.isEmpty()) {
          showPage((WizardPage) stack.peek(), page);
        }
      }
      // Next click
      else if (source == buttonNext_I18N) {
        clickedButton = BUTTON_NEXT;

        if (mode == MODE_STATIC) {
          // The position is found by looking up the current page in the sequence. The next element
          // is pushed, so the stack mirrors a prefix of the sequence.
          int currentPageIndex = sequence.indexOf(getCurrentPage());

          // At the last page of the sequence, Next does nothing.
          if (sequence.size() > currentPageIndex + 1) {
            WizardPage page = (WizardPage) stack.peek();

            stack.push((WizardPage) sequence.elementAt(currentPageIndex + 1));

            showPage((WizardPage) sequence.elementAt(currentPageIndex + 1), page);
          }
        } else if (mode == MODE_DYNAMIC) {
          WizardPage nextPage = null;
          WizardPage currentPage = getCurrentPage();

          if (currentPage == null) {
            return;
          }

          // In dynamic mode each page names its successor at click time. null means there is no
          // step further and the click is ignored.
          nextPage = currentPage.getNextPage();
          if (nextPage == null) {
            return;
          } else {
            WizardPage page = (WizardPage) stack.peek();

            stack.push(nextPage);

            showPage(nextPage, page);
          }
        }
      }
      // Finish click
      else if (source == buttonFinish_I18N) {
        // Finish counts as a forward move for getClickedButton and is the only path that sets
        // BUTTON_FINISH.
        clickedButton = BUTTON_NEXT;
        exitButton = BUTTON_FINISH;

        WizardDialog.this.setVisible(false);
      }
      // Cancel
      else if (source == buttonCancel_I18N) {
        clickedButton = BUTTON_CANCEL;

        // exitButton keeps its default cancel value.
        WizardDialog.this.setVisible(false);
      }
      // Help
      else if (source == buttonHelp) {
        CommonsCore.clearCacheValue(helpID);
      }
    });
  }

  /**
   * Adds listener for the specified wizard page.
   * 
   * @param object
   *              Wizard page
   * @param listener
   *              Listener implementation
   */
  public void addWizardPageListener(WizardPage object, WizardPageListener listener) {
    // Obtain list for this object, create one if needed
    Vector vector = (Vector) listeners.computeIfAbsent(object, (Function<WizardPage, Vector>) key -> new Vector(1));

    // Add listener
    vector.addElement(listener);
  }

  /**
   * Removes listener for the specified wizard page.
   * 
   * @param object
   *              Wizard page
   * @param listener
   *              Listener implementation
   */
  public void removeWizardPageListener(WizardPage object, WizardPageListener listener) {
    // Obtain list for this object
    Vector vector = (Vector) listeners.get(object);

    // Removing from a page that has no listeners is a no-op.
    if (vector == null) {
      return;
    }

    vector.remove(listener);
  }

  /**
   * Returns id of the button clicked in order to leave the current page. Value
   * changed only by wizard.
   * 
   * @return Button id
   */
  public int getClickedButton() {
    // -1 until the first button is handled. Reopening the dialog does not reset it.
    return clickedButton;
  }
}
