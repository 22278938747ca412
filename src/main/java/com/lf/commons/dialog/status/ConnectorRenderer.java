/*
 * Draws each list cell as a label with a database connector's name, icon and the list's font, in
 * the list's selection or normal colours; one instance is reused for every cell.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.db.DatabaseConnectorDef;
import com.lf.commons.ui.IconCache;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ConnectorRenderer extends JLabel implements ListCellRenderer {

  public ConnectorRenderer() {
    // Needed because a JLabel does not paint its background otherwise, so the selection colour
    // would not show.
    super.setOpaque(true);
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }

    DatabaseConnectorDef con = (DatabaseConnectorDef)value;
    try {
      setText(con.getName());
      ImageIcon icon = con.getIcon();
      // A connector without an icon gets the cache's empty icon instead.
      setIcon(icon != null ? icon : IconCache.getIcon(String.valueOf(IconCache.EMPTY_ICON_URL)));
      setFont(list.getFont());
    } catch (Exception exc) {
    }

    return this;
  }
}
