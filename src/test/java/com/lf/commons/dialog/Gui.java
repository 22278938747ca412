package com.lf.commons.dialog;

import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test support for modal dialogs (run under Xvfb): acts on a dialog once it shows, finds components.
 */
public final class Gui {

  private Gui() {
  }

  /** Gives the core a fresh workspace (no file) and returns it. */
  public static Workspace workspace() {
    Workspace ws = new Workspace(null, null);
    CommonsCore.getInstance().setEventDispatcher(ws);
    return ws;
  }

  /**
   * Starts a thread that waits (up to 20 s) for a showing window of the type and then runs the
   * script with it (on that thread; use {@link #edt} for each step). A window still showing 5 s
   * after the script is hidden.
   */
  public static <W extends Window> Thread whenShowing(Class<W> type, Consumer<W> script) {
    Thread thread = new Thread(() -> {
      long end = System.currentTimeMillis() + 20000;
      while (System.currentTimeMillis() < end) {
        for (Window w : Window.getWindows())
          if (type.isInstance(w) && w.isShowing()) {
            edt(() -> { });
            try {
              script.accept(type.cast(w));
            } finally {
              // a script that failed or left the dialog open must not block the test for ever
              for (int i = 0; i < 100 && w.isShowing(); i++)
                pause(50);
              if (w.isShowing())
                edt(() -> w.setVisible(false));
            }
            return;
          }
        pause(50);
      }
    }, "test-gui");
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  /**
   * Runs the step on the event dispatch thread and waits until it and the events it queued (the
   * dialogs handle their buttons in a later event) have run.
   */
  public static void edt(Runnable step) {
    try {
      SwingUtilities.invokeAndWait(step);
      for (int i = 0; i < 3; i++)
        SwingUtilities.invokeAndWait(() -> { });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** A shown frame holding a panel, as the owner of dialogs. */
  public static javax.swing.JPanel ownerPanel() {
    javax.swing.JPanel[] panel = new javax.swing.JPanel[1];
    edt(() -> {
      javax.swing.JFrame frame = new javax.swing.JFrame("owner");
      panel[0] = new javax.swing.JPanel();
      frame.setContentPane(panel[0]);
      frame.setSize(300, 200);
      frame.setVisible(true);
    });
    return panel[0];
  }

  /** Returns the first component of the type below root that matches, or null. */
  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && match.test(type.cast(c)))
        return type.cast(c);
      if (c instanceof Container) {
        T found = find((Container) c, type, match);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /** Returns the named component of the type below root, or null. */
  public static <T extends Component> T named(Container root, Class<T> type, String name) {
    return find(root, type, c -> name.equals(c.getName()));
  }

  /** Returns the button with the text below root, or null. */
  public static AbstractButton button(Container root, String text) {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }
}
