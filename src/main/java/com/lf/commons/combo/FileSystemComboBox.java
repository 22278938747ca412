/*
 * Swing combo box that shows the file system as a flattened tree, passing each directory's depth
 * to DisplayItem.fromFileScaled. The constructor scans the roots and their subdirectories through
 * addRoots and sets rootsLoaded when the scan ends. setDirectory first removes the items it added
 * on its previous call, which are tracked in entries. It then inserts, below the deepest listed
 * ancestor, the directories leading down to the target and selects the target. Item listeners are
 * detached while the list changes and restored afterwards, with a check that no listener is added
 * twice.
 */
package com.lf.commons.combo;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.FileUtils;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.renderer.ItemListCellRenderer;
import com.lf.commons.util.Utils;

import java.awt.event.ItemListener;
import java.beans.Beans;
import java.io.File;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

public class FileSystemComboBox
  extends JComboBox
{
  /**
   * Items inserted by the last setDirectory call, so that the next call can remove exactly those.
   */
  private final Vector entries = new Vector(0);
  /**
   * Becomes true once the root scan has ended, whether or not it failed.
   */
  private boolean rootsLoaded = false;
  

  public FileSystemComboBox()
  {
    if (Beans.isDesignTime()) {
      return;
    }
    super.setRenderer(new ItemListCellRenderer());
    
    // On the event dispatch thread the scan runs on a new thread, so slow directory listings don't
    // block the UI. Items are added with invokeLater, so some may appear after rootsLoaded is
    // already true.
    Runnable r = () -> {
      File[] roots = FileSystemView.getFileSystemView().getRoots();
      
      try
      {
        addRoots(roots, 0);
      } catch (Exception e) {
        return;
      } finally {
        rootsLoaded = true;
      }
    };
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(r, "[commons] File System Combo Initializer").start();
    } else {
      r.run();
    }
  }
  


  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    
    if (this.entries != null) {
      this.entries.removeAllElements();
    }
  }
  


  public File getSelectedFile()
  {
    if (Beans.isDesignTime()) {
      return null;
    }
    DisplayItem item = (DisplayItem)super.getSelectedItem();
    
    return item != null ? (File)item.userObject : null;
  }
  

  public void setDirectory(File f, Runnable callback)
  {
    if (Beans.isDesignTime()) {
      return;
    }
    // Checked on the calling thread; a null f throws a NullPointerException here.
    if ((!f.isDirectory()) || (!f.exists()))
    {
      CommonsCore.logMessage(Level.WARNING, "Directory " + f + " cannot be accessed");
      return;
    }
    Runnable r = () -> 
    {
      DisplayItem parent = null;
      
      File parentFile = null;
      
      int parentIndex = -1;
      
      DisplayItem selected = null;
      
      // Listeners are detached so that rebuilding the list fires no events
      ItemListener[] pl = super.getItemListeners();
      for (ItemListener cl : pl) {
        super.removeItemListener(cl);
      }
      try {
        // invokeAndWait throws an Error when called on the event dispatch thread, which is why the
        // runnable is moved to its own thread in that case.
        for (DisplayItem item : (Vector<DisplayItem>)this.entries) {
          SwingUtilities.invokeAndWait(() -> super.removeItem(item));
        }
        this.entries.removeAllElements();
        
        int count = super.getItemCount();
        // Of all items that are ancestors of f, the last one in list order becomes the parent
        // under which the new chain is inserted.
        for (int x = 0; x < count; x++) {
          DisplayItem item = (DisplayItem)super.getItemAt(x);
          File actFile = (File)item.userObject;
          
          if (actFile.equals(f))
          {
            for (ItemListener cl : pl) {
              if (!Utils.arrayContains(cl, super.getItemListeners())) {
                super.addItemListener(cl);
              }
            }
            SwingUtilities.invokeAndWait(() -> 
            {
              // Clearing first makes the next selection a change, so the restored listeners are
              // notified even if the item was already selected.
              super.setSelectedIndex(-1);
              super.setSelectedItem(item);
            });
            if (callback != null) {
              callback.run();
            }
            return;
          }
          
          if (FileUtils.isDescendantOf(f, actFile))
          {
            parent = item;
            parentFile = actFile;
            parentIndex = x;
          }
        }
        if (parent == null) {
          CommonsCore.logMessage(Level.WARNING, "No parent found for " + f);
          
          for (ItemListener cl : pl) {
            if (!Utils.arrayContains(cl, super.getItemListeners())) {
              super.addItemListener(cl);
            }
          }
          if (callback != null) {
            callback.run();
          }
          return;
        }
        
        Vector fileParents = FileUtils.getParentDirectories(f.toString());
        fileParents.insertElementAt(f, 0);
        
        // Drops the listed parent and the entries that FileUtils.isAncestorOf matches against it,
        // so only the levels between that parent and f remain. Decrementing i keeps the loop on
        // the element that moved into the freed slot.
        for (int i = 0; i < fileParents.size(); i++) {
          File file = (File)fileParents.elementAt(i);
          if ((file.equals(parentFile)) || (FileUtils.isAncestorOf(file, parentFile)))
          {
            fileParents.remove(i);
            i--;
          }
        }
        int size = fileParents.size();
        
        // Each item is inserted directly below the parent, so the list ends up in the reverse of
        // fileParents order. Example: parent value 1 and three entries give values 4, 3, 2, which
        // are shown as 2, 3, 4 below the parent, with f, the first entry, lowest at 4.
        int iconSize = size + parent.iconSize;
        for (int i = 0; i < size; i++) {
          File file = (File)fileParents.elementAt(i);
          
          DisplayItem item = DisplayItem.fromFileScaled(file, iconSize, this);
          
          // Only the first insert can append, and only when the parent is the last item; every
          // later insert goes to parentIndex + 1.
          if (parentIndex + 1 < super.getItemCount()) {
            int addAt = parentIndex;
            SwingUtilities.invokeAndWait(() -> super.insertItemAt(item, addAt + 1));
          }
          else {
            SwingUtilities.invokeAndWait(() -> super.addItem(item));
          }
          this.entries.addElement(item);
          
          if (file.equals(f)) {
            selected = item;
          }
          iconSize--;
        }
        fileParents.removeAllElements();
      } catch (Exception e) {
        for (ItemListener cl : pl) {
          if (!Utils.arrayContains(cl, super.getItemListeners())) {
            super.addItemListener(cl);
          }
        }
      }
      finally {
        // Runs after the catch as well; the arrayContains check keeps listeners from being
        // registered twice.
        for (ItemListener cl : pl) {
          if (!Utils.arrayContains(cl, super.getItemListeners())) {
            super.addItemListener(cl);
          }
        }
      }
      try {
        final DisplayItem fSelected = selected;
        SwingUtilities.invokeAndWait(() -> 
        {
          super.setSelectedIndex(-1);
          if (fSelected != null) {
            super.setSelectedItem(fSelected);
          }
        });
        if (callback != null) {
          callback.run();
        }
      } catch (Exception e) {}
    };
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(r, "[commons] File System Combo Directory Setter").start();
    } else {
      r.run();
    }
  }
  

  /**
   * Recursive scan: on Windows levels 0 to 2 are listed, and at level 2 only drives; elsewhere
   * levels 0 and 1 are listed. Each directory is queued for adding before its children, so parents
   * come first in the list.
   */
  private void addRoots(File[] files, int level)
  {
    if ((files == null) || (files.length == 0)) {
      return;
    }
    if (Utils.isWindows()) {
      if (level > 2) {
        return;
      }
    }
    else if (level > 1) {
      return;
    }
    
    files = FileUtils.sortFiles(files, false);
    
    FileSystemView fsv = FileSystemView.getFileSystemView();
    
    for (File file : files) {
      if ((file.isDirectory()) && (
        (level != 2) || (fsv.isDrive(file))))
      {
        DisplayItem rootItem = DisplayItem.fromFileScaled(file, level, this);
        
        CommonsCore.logMessage(Level.FINE, getClass().getSimpleName() + ": Root directory " + file);
        
        SwingUtilities.invokeLater(() -> super.addItem(rootItem));
        
        // Floppy drives and computer nodes are listed but not descended into.
        if ((!fsv.isFloppyDrive(file)) && (!fsv.isComputerNode(file)))
        {
          File[] children = null;
          
          try
          {
            children = FileUtils.listFilesWithTimeout(file);
          }
          catch (Exception e) {}
          
          // null when listing the directory timed out
          if (children == null) {
            CommonsCore.logMessage(Level.WARNING, "Reading combo entries for " + file + ": timeout");
          }
          
          // A null result from a timeout or an error ends the recursion here, because addRoots
          // returns at once on null.
          addRoots(children, level + 1);
        }
      }
    }
  }
  


  public boolean isRootsLoaded()
  {
    return this.rootsLoaded;
  }
}
