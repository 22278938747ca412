/*
 * Turns menu and button actions of an editor window into editor operations. actionPerformed reads
 * the action command from the source and moves the work onto the Swing event thread. It then
 * compares the command with the window's edit-file and edit-URL menu items. A matching command
 * goes to the window's default handler, together with the docking manager's frame and status bar;
 * any other command is only logged.
 */
package com.lf.commons.docking.editor;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.util.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The controller class for all the actions in the Editor Window.
 */
public class EditorController implements ActionListener {
  protected EditorWindow parent = null;

  @Translations(entries = { @TranslationEntry(key = "ITEM_CLOSE_SEARCH", value = "Close Search") })
  public EditorController() throws InstantiationException {
    // The no-argument constructor is only for design-time bean tools; at run time it throws, so a
    // working controller must get its window through the other constructor.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  public EditorController(EditorWindow parent) {
    this.parent = parent;
  }

  protected void updateButtons() {

  }

  protected boolean checkPattern(boolean update) {
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    // The lambda captures the event and runs after the pending Swing events. It reads the parent's
    // fields, so a controller built without a parent window cannot process commands.
    SwingUtilities.invokeLater(() -> {

      String cmd = null;
      Object source = ev.getSource();
      if (source instanceof JMenuItem) {
        cmd = ((JMenuItem) source).getActionCommand();
      } else if (source instanceof JButton) {
        cmd = ((JButton) source).getActionCommand();
      }
      // Sources other than menu items and buttons give no command and are ignored, and so is a
      // window that has no docking manager.
      if (cmd == null) {
        return;
      }
      final DockingManager dockingManager = parent.getDockingManager();
      if (dockingManager == null) {
        return;
      }

      final JFrame parentFrame = (JFrame) DialogUtils.getWindowParent(dockingManager);

      if (cmd.equals(parent.menuItemEditFile.getActionCommand())) {
        if (parent.defaultHandler != null) {
          parent.defaultHandler.chooseFileOpenEdit(2, parentFrame, dockingManager.getStatusBar());
        }
      } else if (cmd.equals(parent.menuItemEditURL.getActionCommand())) {

        // Opening a URL runs on its own named thread, so the Swing event thread is not held while
        // the handler works. The default handler is checked again inside that thread.
        Thread urlWorker = new Thread(() -> {
          if (parent.defaultHandler != null) {
            parent.defaultHandler.chooseURLOpenEdit(2, parentFrame, dockingManager.getStatusBar());
          }
        }, "[commons] Editor Edit URL");
        urlWorker.start();

      } else {
        CommonsCore.logWithPrefix(Level.CONFIG, Utils.getCallingMethod(false) + ": unprocessed cmd=" + cmd);
      }
    });
  }

}
