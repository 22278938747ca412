/*
 * Swing combo box over a VFS connection that shows a remote path as a chain of directories from
 * the root down. setConnectionWithPath resolves the connection's URI for a path and query, and
 * populateParents fills the list with that object and its parents, each indented by its depth.
 * setDirectory then works like the local file system version, using FileObject parents. Calls to
 * it are serialized on the items vector, and the list is cleared entirely when no listed ancestor
 * exists. Item listeners are detached during every rebuild and restored without duplicates.
 */
package com.lf.commons.combo;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.renderer.ItemListCellRenderer;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.ItemListener;
import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

public class VfsComboBox
  extends JComboBox
{
  /**
   * Set before the asynchronous resolve, so getConnection returns the new connection while the
   * list may still be loading.
   */
  protected VFSConnection connection = null;
  

  /**
   * Items inserted by the last setDirectory call; the vector also serves as the lock that
   * serializes setDirectory runs.
   */
  protected Vector items = new Vector(0);
  
  /**
   * Set once the first resolve attempt has ended, including when it failed.
   */
  private boolean initialized = false;
  

  public VfsComboBox()
  {
    if (Beans.isDesignTime()) {
      return;
    }
    super.setRenderer(new ItemListCellRenderer());
    // Starts disabled; nothing in this class enables it again.
    super.setEnabled(false);
  }
  


  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    if (this.items != null)
      this.items.removeAllElements();
  }
  


  public void setConnection(VFSConnection vfsconn)
  {
    setConnectionWithPath(vfsconn, null, null);
  }
  


  public void setConnectionWithPath(VFSConnection vfsconn, String path, String query)
  {
    if (vfsconn == null) {
      throw new NullPointerException("Parameter vfsconn is required");
    }
    this.connection = vfsconn;
    

    // A resolve or listing failure is swallowed, but initialized is still set in the finally
    // block.
    Runnable r = () -> {
      VFSFileSystemManager v = vfsconn.getFileSystemManager();
      try {
        FileObject f = v.resolveFile(vfsconn.getURI(path, query), vfsconn);
        populateParents(f);
      } catch (Exception e) {
        return;
      } finally {
        this.initialized = true;
      }
    };
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(r, "[commons] VFS Combo Initializer").start();
    } else {
      r.run();
    }
  }
  


  public VFSConnection getConnection()
  {
    return this.connection;
  }
  


  public FileObject getSelectedFileObject()
  {
    if (Beans.isDesignTime()) {
      return null;
    }
    DisplayItem item = (DisplayItem)super.getSelectedItem();
    
    return item != null ? (FileObject)item.userObject : null;
  }
  


  public void setDirectory(FileObject f, Runnable callback)
  {
    if (Beans.isDesignTime()) {
      return;
    }
    
    Runnable r = () -> 
    {
      // Checked inside the runnable, so when called from the event dispatch thread these possibly
      // remote checks run on the background thread.
      if ((!VFSUtils.isDirectory(f, false)) || (!VFSUtils.exists(f, false)))
      {
        CommonsCore.logMessage(Level.WARNING, "Directory " + VFSUtils.getDisplayURIObfuscated(f, null) + " cannot be accessed");
        return;
      }
      
      DisplayItem parent = null;
      
      FileObject parentFile = null;
      
      int parentIndex = -1;
      
      DisplayItem selected = null;
      
      // Listeners are detached so that rebuilding the list fires no events
      ItemListener[] pl = super.getItemListeners();
      for (ItemListener cl : pl) {
        super.removeItemListener(cl);
      }
      try {
        for (DisplayItem item : (Vector<DisplayItem>)this.items) {
          SwingUtilities.invokeAndWait(() -> super.removeItem(item));
        }
        this.items.removeAllElements();
        
        int count = super.getItemCount();
        for (int x = 0; x < count; x++) {
          DisplayItem item = (DisplayItem)super.getItemAt(x);
          FileObject actFile = (FileObject)item.userObject;
          
          if (actFile.equals(f))
          {
            for (ItemListener cl : pl) {
              if (!Utils.arrayContains(cl, super.getItemListeners())) {
                super.addItemListener(cl);
              }
            }
            SwingUtilities.invokeAndWait(() -> 
            {
              super.setSelectedIndex(-1);
              super.setSelectedItem(item);
            });
            if (callback != null) {
              callback.run();
            }
            return;
          }
          
          // The last listed item that VFSUtils.isChildOf matches for f becomes the parent for the
          // inserted chain.
          if (VFSUtils.isChildOf(f, actFile))
          {
            parent = item;
            parentFile = actFile;
            parentIndex = x;
          }
        }
        if (parent == null) {
          CommonsCore.logMessage(Level.WARNING, "No parent found for " + VFSUtils.getDisplayURIObfuscated(f, null));
          
          for (ItemListener cl : pl) {
            if (!Utils.arrayContains(cl, super.getItemListeners())) {
              super.addItemListener(cl);
            }
          }
          if (callback != null) {
            callback.run();
          }
          // With no listed ancestor the whole list, including the root chain, is emptied after the
          // callback has run.
          clearItems();
          return;
        }
        
        Vector fileParents = VFSUtils.getParents(f);
        fileParents.insertElementAt(f, 0);
        
        for (int i = 0; i < fileParents.size(); i++) {
          FileObject file = (FileObject)fileParents.elementAt(i);
          // Removes the listed parent and the entries VFSUtils.isParentOf matches against it, so
          // only the levels between that parent and f are inserted; i-- revisits the shifted slot.
          if ((file.equals(parentFile)) || (VFSUtils.isParentOf(file, parentFile)))
          {
            fileParents.remove(i);
            i--;
          }
        }
        int size = fileParents.size();
        
        // Items are inserted directly below the parent in reverse fileParents order. Example:
        // parent value 0 and two entries give f the value 2, placed lowest, and the level above it
        // the value 1.
        int iconSize = size + parent.iconSize;
        for (int i = 0; i < size; i++) {
          FileObject file = (FileObject)fileParents.elementAt(i);
          
          DisplayItem item = DisplayItem.fromFileObjectScaled(file, iconSize, this);
          
          if (parentIndex + 1 < super.getItemCount()) {
            int addAt = parentIndex;
            SwingUtilities.invokeAndWait(() -> super.insertItemAt(item, addAt + 1));
          }
          else {
            SwingUtilities.invokeAndWait(() -> super.addItem(item));
          }
          this.items.addElement(item);
          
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
    // Holding the items monitor makes a second setDirectory call wait until the first has finished
    // its removals and inserts.
    Runnable locked = () -> {
      synchronized (this.items) {
        r.run();
      }
    };
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(locked, "[commons] VFS Combo Directory Setter").start();
    } else {
      locked.run();
    }
  }
  


  /**
   * Removes the items tracked by setDirectory and then all remaining ones, with the listeners
   * detached so that no selection events fire. It runs on the calling thread.
   */
  public void clearItems()
  {
    ItemListener[] pl = super.getItemListeners();
    for (ItemListener cl : pl) {
      super.removeItemListener(cl);
    }
    for (DisplayItem item : (Vector<DisplayItem>)this.items) {
      super.removeItem(item);
    }
    this.items.removeAllElements();
    super.removeAllItems();
    
    for (ItemListener cl : pl) {
      if (!Utils.arrayContains(cl, super.getItemListeners())) {
        super.addItemListener(cl);
      }
    }
  }
  


  private void populateParents(FileObject f)
  {
    super.removeAllItems();
    if (f == null) {
      return;
    }
    // Built root first: a directory f is added and its parents are inserted at the front. Example:
    // directory /a/b gives /, /a, /a/b at levels 0, 1, 2. A plain file contributes only its
    // parents.
    Vector<FileObject> fileParents = new Vector(0);
    
    FileObject actFile = f;
    
    ItemListener[] pl = super.getItemListeners();
    for (ItemListener cl : pl) {
      super.removeItemListener(cl);
    }
    try
    {
      if (VFSUtils.isDirectory(f, false)) {
        fileParents.addElement(actFile);
      }
      
      while (actFile.getParent() != null) {
        fileParents.insertElementAt(actFile.getParent(), 0);
        actFile = actFile.getParent();
      }
      // Reached only when f is not a directory and has no parent; actFile is then f itself, so the
      // list is never empty.
      if (fileParents.isEmpty()) {
        fileParents.addElement(actFile);
      }
      int size = fileParents.size();
      
      for (int i = 0; i < size; i++) {
        FileObject fo = (FileObject)fileParents.elementAt(i);
        
        DisplayItem item = DisplayItem.fromFileObjectScaled(fo, i, this);
        
        CommonsCore.logMessage(Level.FINE, Utils.getCallingMethod(false) + ": added directory " + VFSUtils.getDisplayURIObfuscated(fo, null));
        
        // Added on the event dispatch thread and waited for, so the items are present before this
        // method returns and before the listeners are attached again.
        SwingUtilities.invokeAndWait(() -> super.addItem(item));
      }
    } catch (Exception e) {
      CommonsCore.logException(e);
    }
    finally {
      fileParents.removeAllElements();
      for (ItemListener cl : pl) {
        if (!Utils.arrayContains(cl, super.getItemListeners())) {
          super.addItemListener(cl);
        }
      }
    }
  }
  


  public boolean isInitialized()
  {
    return this.initialized;
  }
}
