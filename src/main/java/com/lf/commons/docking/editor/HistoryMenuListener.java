/*
 * Handles clicks in the editor window's history menu. The reset item clears the history and
 * rebuilds the menu. Every other item carries an action command of the form index_mode. For such
 * an item, a background worker fetches the history entry at that index, resolving a VFSURI into a
 * FileObject through the network manager. It then passes the entry to the window's file handlers
 * in open, edit or hex mode. After a known mode, a hidden window set to automatic is shown.
 */
package com.lf.commons.docking.editor;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
 * History menu listener.
 */
class HistoryMenuListener implements ActionListener {
  final EditorWindow editorWindow;

  HistoryMenuListener(EditorWindow editorWindow) {
    this.editorWindow = editorWindow;
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    // The cast assumes this listener is attached only to menu items; any other source throws here.
    final JMenuItem source = (JMenuItem) ev.getSource();
    if (source == editorWindow.menuItemReset) {
      editorWindow.history.clear();
      editorWindow.updateMenuHistory();

    } else {
      BackgroundWorker worker = BackgroundWorker.createWorker(1, null, () -> {
        Object result = null;

        try {
          // The index is the part of the action command before the first underscore. For the
          // command 4_1, the fifth history entry is taken. A bad index or a failed resolve is
          // logged and leaves result null, so nothing is opened.
          Object obj = editorWindow.history.getItems().elementAt(Integer.parseInt(source.getActionCommand().split("_")[0]));
          if (obj instanceof VFSURI) {
            result = VFSLibSettings.getManagerNetwork().resolveFile(((VFSURI) obj).toString());

          } else {
            result = obj;
          }

        } catch (Exception ex) {
          CommonsCore.logException(ex);
        }

        if (result != null) {
          // [open=1, edit=2, hex=3]

          try {
            // open item
            int mode = Integer.parseInt(source.getActionCommand().split("_")[1]);
            // The mode was read from the second part of the command, 1 for 4_1. ok becomes false
            // only for an unknown mode, and that blocks the automatic show below.
            boolean ok = true;

            if (result instanceof FileObject) {
              FileObject[] files = new FileObject[] { (FileObject) result };

              if (mode == 1) {
                // Handlers are tried in list order, and the first one that returns a one-element
                // array ends the loop, so the later handlers are not asked.
                for (FileHandler handler : editorWindow.fileHandlers) {
                  if (handler.open(files, false).length == 1) {
                    break;
                  }
                }

              } else if (mode == 2) {
                for (FileHandler handler : editorWindow.fileHandlers) {
                  if (handler.edit(files, false).length == 1) {
                    break;
                  }
                }

              } else if (mode == 3) {
                for (FileHandler handler : editorWindow.fileHandlers) {
                  if (handler.hexedit(files).length == 1) {
                    break;
                  }
                }
              } else {
                ok = false;

                String name = VFSUtils.getDisplayURIWithoutCredentials((FileObject) result, null);
                String text = CommonsCore.getDefaultTextWithArgs(EditorWindow.class, "ERROR_REOPEN", new String[] { "(%file%)" },
                    new String[] { name });
                editorWindow.getDockingManager().getStatusBar().showMessage(text, MessageLabel.warningIcon, 15000);
              }

            } else {
              // Any result that is not a FileObject is cast to File. Another type makes this cast
              // throw, and the exception is caught and logged below.
              File[] files = new File[] { (File) result };

              if (mode == 1) {
                for (FileHandler handler : editorWindow.fileHandlers) {
                  if (handler.open(files, false).length == 1) {
                    break;
                  }
                }

              } else if (mode == 2) {
                for (FileHandler handler : editorWindow.fileHandlers) {
                  if (handler.edit(files, false).length == 1) {
                    break;
                  }
                }

              } else if (mode == 3) {
                for (FileHandler handler : editorWindow.fileHandlers) {
                  if (handler.hexedit(files).length == 1) {
                    break;
                  }
                }
              } else {
                ok = false;

                // Each backslash in the path is doubled, so C:\dir becomes C:\\dir before it is
                // placed into the message text.
                String name = ((File) result).getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");
                String text = CommonsCore.getDefaultTextWithArgs(EditorWindow.class, "ERROR_REOPEN", new String[] { "(%file%)" },
                    new String[] { name });
                editorWindow.getDockingManager().getStatusBar().showMessage(text, MessageLabel.warningIcon, 15000);
              }
            }

            // The window is shown only for a known mode, only when it is not already showing, and
            // only in automatic mode. The handlers' results do not affect ok.
            if (ok && !editorWindow.isShowing()) {
              // check for auto show/hide
              if (editorWindow.isAutomatic()) {
                editorWindow.getDockingManager().showWindow(editorWindow);
              }
            }

          } catch (Exception ex) {
            CommonsCore.logException(ex);
          }

        }
      }, () -> {

      });
      worker.start();
    }
  }
}
