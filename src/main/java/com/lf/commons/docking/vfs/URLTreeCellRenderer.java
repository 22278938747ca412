package com.lf.commons.docking.vfs;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.FileInfoCache;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.filesystem.FileTableCellRenderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.vfs2.FileObject;

public class URLTreeCellRenderer extends DefaultTreeCellRenderer 
{
  public Component getTreeCellRendererComponent(JTree tree, Object value,
    boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) 
  { 
  	super.getTreeCellRendererComponent(tree,
      value, sel, expanded, leaf, row, hasFocus);

    DefaultMutableTreeNode m_node = (DefaultMutableTreeNode) value;

    Object m_user_obj = m_node.getUserObject();

    // Only nodes wrapping a FileObject get an icon and a name; other nodes keep the default look.
    if (m_user_obj instanceof FileObject uri)
    {
      // The icon is set on the calling thread on every paint, before this method returns.
      Runnable m_icon_loader = () -> 
      {
				Icon m_icon = null;

	 			// decide here if the desired icon should be loaded from the file
	 			Boolean i_want_it = (Boolean) CommonsCore.getEventValue("URLLocalData", Boolean.valueOf(false)); 

  			// A null event value would fail on unboxing; the default passed is false.
  			if (i_want_it)
  			{
   				// get the cached file info
   				FileInfoCache m_cached = FileInfoCache.getInstance();

   				// load the icon from the file
   				try { m_icon = m_cached.getIcon(uri); }
   	      catch (Exception exc ) {};
  			}

				// loaded successfully ?
				if (m_icon == null)
 					m_icon = (ImageIcon) IconCache.getInstance().request(
 						String.valueOf(FileTableCellRenderer.FOLDER_CLOSED_ICON));

				setIcon(m_icon);
                    
      };
			m_icon_loader.run();

			// base name, or the root
			String m_name = uri.getName().getBaseName();
			// A root has an empty base name, so it is shown as "/".
			setText(m_name != null
				&& !m_name.isEmpty()?
				m_name : "/");
    }

    return(this);
  }
}
