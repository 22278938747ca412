/*
 * Wraps an EditorPart as a tab in a TabbedWindow and hands the tab's title, tooltip, icon and
 * component on to that editor. The constructor rejects sources larger than the configured maximum.
 * Otherwise it opens the document, possibly through a background worker, and afterwards attaches a
 * listener that records saved files in the owning EditorWindow's history. tabAdded stores the
 * owning window, which refresh, the help lookup and the close and hide actions read later. In
 * action handling the editor gets the first claim on any action it supports, and the tab's own
 * close, hide and help actions are the fallback.
 */
package com.lf.commons.docking.editor;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.options.EditorWindowUnit;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.editor.plaintext.EditorPart;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.config2.Workspace;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * A tab for editing a text, embeds an Editor.
 * 
 * @see EditorPart
 */
public class EditorTab implements TabbedWindowTab, Controllable {
  /**
   * Set by tabAdded. refresh, tabBecomesShown and the Close Tab action dereference it directly, so
   * they depend on the tab having been added to a window first.
   */
  protected TabbedWindow tabbedWindow = null;
  protected boolean closeAllowed = false;
  protected EditorPart editor = null;
  protected boolean error = false;
  /**
   * These are the action names the tab handles itself when the editor does not claim them. The
   * strings must match the literals compared in startControl and processAction.
   */
  protected String[] supportedActions = { "Close Tab", "Hide Window", "Help" };
  protected ActionCommand[] actions = null;
  protected String helpID = null;

  @Translations(entries = { @TranslationEntry(key = "MAXIMUM_LENGTH", value = "The document cannot be loaded (exceeds maximum file size), please adjust settings"),
      @TranslationEntry(key = "DIALOG_SAVE_RELOAD", value = "<html>Do you like to save the changes before reloading?</html>"),
      @TranslationEntry(key = "BUTTON_SAVE", value = "Save document"), @TranslationEntry(key = "BUTTON_REJECT", value = "Reject changes") })
  public EditorTab() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  public EditorTab(ActionDataSource source, EditorPart editor, boolean closeAllowed, final StatusBar statusBar) {
    // Both the source and the editor are required; a null in either throws before the tab
    // registers itself with CommonsCore.
    if (source == null || editor == null) {
      throw new NullPointerException();
    }
    CommonsCore.registerObject(this, EditorTab.class);

    Workspace w = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    // verify file size
    long max = -1;
    // The limit comes from the editor window option unit, with 5M as the default. If reading or
    // parsing it fails, max stays -1 and no size check is made.
    try {
      max = Utils.parseByteSize(EditorWindowUnit.getMaxLength(w.findOptionUnitId(EditorWindowUnit.class),
          w.getConfiguration(), "5M"));
    } catch (Exception ex) {

    }
    // A source larger than the limit is not opened. The warning is posted to the status bar on the
    // Swing thread for 30000 ms, that is 30 seconds, and the constructor returns with editor and
    // closeAllowed still at their defaults.
    if (max != -1 && source.getSize() > max) {
      // aborting document loading
      if (statusBar != null) {
        SwingUtilities.invokeLater(() -> {

          statusBar.showMessage(CommonsCore.getText(EditorTab.class, "MAXIMUM_LENGTH"), MessageLabel.warningIcon, 30000);
        });
      }
      return;
    }

    this.editor = editor;
    this.closeAllowed = closeAllowed;

    // The listener is built here but attached only once loading ends. It reads tabbedWindow each
    // time an event fires, because tabAdded sets that field only after construction.
    Runnable run = () -> this.editor.addEditorListener((sender, reason) -> {
      TabbedWindow w2 = this.tabbedWindow;

      if (w2 instanceof EditorWindow) {
        EditorWindow parent = (EditorWindow) w2;

        // reason 1: the document has been saved
        if (reason == 1) {
          parent.addHistoryItem(sender.getFile());
        }

      }
    });

    // open the document
    final BackgroundWorker worker = editor.openDocument(source, true);
    // Without a worker the listener is attached at once. Otherwise the worker is started, and a
    // helper thread waits for it to finish before attaching the listener.
    if (worker == null) {
      run.run();
    } else {
      worker.start();
      new Thread(() -> {
        try {
          worker.join();
        } catch (Exception ex) {
          // The finally block still runs after this return, so the listener is attached even when
          // the wait is interrupted.
          return;
        } finally {
          run.run();
        }
      }, "[commons] Editor Tab Creator").start();
    }

  }


  @Override
  public String getTitle() {
    return editor.getTitle();
  }

  @Override
  public String getToolTip() {
    return editor.getDescription();
  }

  @Override
  public Icon getIcon() {
    return editor.getIcon();
  }

  @Override
  public Component getComponent() {
    return editor.getComponent();
  }

  @Override
  public ActionDescriptor getMessage() {
    return null;
  }

  @Override
  public boolean isCloseAllowed() {
    return this.closeAllowed;
  }

  @Override
  public void tabAdded(TabbedWindow tabbedWindow, String id) {
    this.tabbedWindow = tabbedWindow;
  }

  @Override
  public void tabBecomesRemoved() {
  }

  @Override
  public void tabRemoved(TabbedWindow tabbedWindow, String id) {
  }

  @Override
  public void tabBecomesShown() {
    // Pushes the tab's error flag to the window first, then asks the editor to refresh itself.
    refresh();
    this.editor.refresh();
  }

  @Override
  public void tabBecomesHidden() {
  }

  @Override
  public void tabIsShowing() {
  }

  @Override
  public void tabIsHiding() {
  }

  @Override
  public TabbedWindow getTabbedWindow() {
    return tabbedWindow;
  }

  // --------------------------------------
  // TabbedWindowTab
  // --------------------------------------
  @Override
  public void refresh() {
    this.tabbedWindow.setState(this, this.error);
  }

  // --------------------------------------
  // Controllable
  // --------------------------------------
  @Override
  public Controllable getActionDelegate() {
    return this;
  }

  @Override
  public String[] getSupportedActions() {
    if (this.editor instanceof Controllable) {
      // The editor's action names are merged with the tab's three names, so callers see both sets
      // as one list.
      return ActionCommand.mergeArrays(this.supportedActions, ((Controllable) editor).getSupportedActions());
    }

    return this.supportedActions;
  }

  @Override
  public void startControl(ActionCommand[] actions) {
    this.actions = actions;
    // A null array only clears the stored actions, and nothing is enabled.
    if (this.actions == null) {
      return;
    }

    // Each tab action is enabled only when the editor does not claim the same name. When the
    // editor is not Controllable, supported stays null and the tab enables all three actions
    // itself.
    String[] supported = null;
    if (editor instanceof Controllable) {
      ((Controllable) editor).startControl(actions);
      supported = ((Controllable) editor).getSupportedActions();
    }

    ActionCommand action = null;

    // CLOSE_TAB
    if (supported == null || !Utils.arrayContains("Close Tab", supported)) {
      action = ActionCommand.find(actions, "Close Tab");
      if (action != null) {
        action.setEnabled(true);
      }
    }

    // HIDE_WINDOW
    if (supported == null || !Utils.arrayContains("Hide Window", supported)) {
      action = ActionCommand.find(actions, "Hide Window");
      if (action != null) {
        action.setEnabled(true);
      }
    }

    // HELP
    if (supported == null || !Utils.arrayContains("Help", supported)) {
      action = ActionCommand.find(actions, "Help");
      // Help is enabled only when some help id exists, either this tab's own or the window's.
      String id = tabbedWindow != null ? tabbedWindow.getHelpID() : null;
      if (action != null && (helpID != null || id != null)) {
        action.setEnabled(true);
      }
    }
  }

  @Override
  public void processAction(ActionCommand action) {
    boolean processed = false;

    // The editor is asked first. An action whose name is in its supported list goes only to the
    // editor, even Close Tab, Hide Window or Help.
    if (this.editor instanceof Controllable) {
      String[] supported = ((Controllable) editor).getSupportedActions();
      if (Utils.arrayContains(action.getName(), supported)) {
        processed = true;
        ((Controllable) editor).processAction(action);
      }
    }

    if (!processed) {
      if (action.getName().equals("Close Tab")) {
        this.tabbedWindow.closeSelectedTab();
      } else if (action.getName().equals("Hide Window")) {
        // The docking manager is looked up from the editor component; if none is found, the window
        // is not hidden.
        DockingManager dm = DockingUtils.findDockingManager(getComponent());
        if (dm != null) {
          dm.hideWindow(this.tabbedWindow);
        }
      } else if (action.getName().equals("Help")) {
        String id = tabbedWindow != null ? tabbedWindow.getHelpID() : null;
        // The tab's own help id takes precedence over the window's, and the chosen id is passed to
        // browseUrl.
        if (this.helpID != null) {
          Utils.browseUrl(this.helpID);
        } else if (id != null) {
          Utils.browseUrl(id);
        }
      }
    }
  }

  @Override
  public void stopControl() {
    if (editor instanceof Controllable) {
      ((Controllable) editor).stopControl();
    }
    this.actions = null;
  }

  // --------------------------------------
  // Other methods
  // --------------------------------------
  public void setHelpID(String helpID) {
    this.helpID = helpID;
  }

  public ActionDataSource getDataSource() {
    return this.editor.getFile();
  }

  /**
   * Returns the embedded editor part.
   * 
   * @return the editor part
   */
  public EditorPart getEditor() {
    return this.editor;
  }

  /**
   * Show a modal dialog asking the user about changes.
   * 
   * @return the choice dialog result or null
   */
  public Integer checkForChangesBeforeReload() {
    // When canClose returns false, no dialog is shown and null is returned. Otherwise the buttons
    // are added in the order Save (OK), Reject (No) and Cancel, and the int from execute is
    // returned boxed.
    if (!this.editor.canClose()) {
      return null;
    }
    ChoiceDialog dialog = ChoiceDialog.createAskingDialog(this.editor.getComponent());
    dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_EDITOR_RELOAD"));
    JButton button = dialog.addButton(ChoiceDialog.BUTTON_OK);
    button.setName("BUTTON_SAVE");
    button.setText(CommonsCore.getText(EditorTab.class, "BUTTON_SAVE"));
    button = dialog.addButton(ChoiceDialog.BUTTON_NO);
    button.setText(CommonsCore.getText(EditorTab.class, "BUTTON_REJECT"));
    dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
    dialog.setMessageText(CommonsCore.getText(EditorTab.class, "DIALOG_SAVE_RELOAD"));
    dialog.setDefaultButton(2);
    dialog.setSize(440, 220);
    final String eventID = "Commons_EditorReload";
    // The event id is queried with the dialog before it runs and notified after it closes, so the
    // two calls enclose the modal execution.
    CommonsCore.getEventValue(eventID, dialog);
    int result = dialog.execute();
    CommonsCore.notifyEvent(eventID);
    return result;
  }

}
