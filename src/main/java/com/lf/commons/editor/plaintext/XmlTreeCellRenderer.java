/*
 * Renders rows of the XML editor tree whose nodes are DefaultMutableTreeNodes holding a JDOM
 * Element as user object. The default renderer sets colors and selection first. The text and icon
 * are then overridden from state read off the owning XmlEditorPanel: a label resolved by
 * progressMonitor when it is set, otherwise the tag name in angle brackets, and an icon looked up
 * by tag name in attributeMap.
 */
package com.lf.commons.editor.plaintext;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdom.Element;

// shows each tree node's element by label or tag name, with an icon per element name
public class XmlTreeCellRenderer extends DefaultTreeCellRenderer {

    final XmlEditorPanel owner;

    protected XmlTreeCellRenderer(XmlEditorPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree,
            Object o,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

        super.getTreeCellRendererComponent(tree, o, selected, expanded, leaf, row, hasFocus);

        // The cast assumes every node is a DefaultMutableTreeNode. A null user object keeps the
        // default rendering from the super call.
        Element element = (Element) ((DefaultMutableTreeNode) o).getUserObject();
        if (element != null) {
            setOpaque(false);
            // set name
            String name = element.getName();
            if (owner.progressMonitor != null) {
                // resolve receives the element, the current document and the tag name, and its
                // result becomes the label.
                setText(owner.progressMonitor.resolve(element, owner.xmlMessage.getDocument(), name));
            }
            else {
                // Fallback label: an element named item shows as <item>.
                setText("<" + name + ">");
            }

            // set icon
            if (!owner.attributeMap.isEmpty()) {
                Icon icon = (Icon) owner.attributeMap.get(element.getName());
                if (icon != null) {
                    setIcon(icon);
                }
            }
        }
        return this;
    }

}
