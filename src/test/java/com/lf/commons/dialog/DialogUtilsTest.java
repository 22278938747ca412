/*
 * Checks that DialogUtils walks a component's parents nearest first, filtered by class or class
 * name, and that it keeps a dialog's location as an offset from its owner frame.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Container;
import java.awt.Point;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The ancestor and location rules the dialogs rest on.
 */
class DialogUtilsTest {

  @Test
  void ancestorsAreFoundNearestFirstByTypeOrName() {
    JTabbedPane outer = new JTabbedPane();
    JPanel middle = new JPanel();
    JTabbedPane inner = new JTabbedPane();
    JButton button = new JButton();
    outer.add(middle);
    middle.add(inner);
    inner.add(button);

    // The parents run inner, middle, outer; only the two tabbed panes match, inner first.
    assertArrayEquals(new Container[] {inner, outer}, DialogUtils.findParents(button, JTabbedPane.class));
    assertArrayEquals(new Container[] {middle}, DialogUtils.findParents(button, JPanel.class.getName()));
    // an interface name matches too, and null lists every ancestor
    assertEquals(3, DialogUtils.findParents(button, Serializable.class.getName()).length);
    assertArrayEquals(new Container[] {inner, middle, outer}, DialogUtils.findParents(button, (String) null));
    assertEquals(0, DialogUtils.findParents(button, JFrame.class).length);
  }

  @Test
  void dialogLocationIsKeptRelativeToItsOwner() {
    JPanel panel = Gui.ownerPanel();
    JFrame frame = (JFrame) DialogUtils.getWindowParent(panel);
    JDialog[] dialog = new JDialog[1];
    Gui.edt(() -> {
      dialog[0] = new JDialog(frame);
      dialog[0].setSize(50, 40);
      dialog[0].setLocation(frame.getX() + 30, frame.getY() + 40);
    });
    assertSame(frame, DialogUtils.getFrameParent(dialog[0].getContentPane()));
    // The dialog was placed 30 pixels right of and 40 below the frame's corner, so the offset is
    // (30, 40).
    assertEquals(new Point(30, 40), DialogUtils.calculateLocationRelativeToParent(dialog[0]));
    assertEquals(new Point(frame.getX() + 5, frame.getY() + 6),
                 DialogUtils.recalculateLocationRelativeToParent(dialog[0], 5, 6));
    assertNull(DialogUtils.recalculateLocationRelativeToParent(dialog[0], 5, null));
    // A dialog with no owner has nothing to measure from, so the result is null.
    assertNull(DialogUtils.calculateLocationRelativeToParent(new JDialog()));
  }
}
