package com.lf.commons.dialog;

import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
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
    // Both nulls leave the workspace without a file. It is made the core's event dispatcher, so
    // each test starts from fresh settings.
    Workspace ws = new Workspace(null, null);
    CommonsCore.getInstance().setEventDispatcher(ws);
    return ws;
  }

  /**
   * Starts a thread that waits for a showing window of the type and then runs the script with it
   * (on that thread; use {@link #edt} for each step). A window still showing 5 s after the script
   * is hidden. {@link Script#done} waits for the script to have run and fails as it failed.
   */
  public static <W extends Window> Script whenShowing(Class<W> type, Consumer<W> script) {
    Script thread = new Script(type, () -> {
      W w = showing(type);
      // The empty step lets the events queued while the window opened run before the script acts
      // on it.
      edt(() -> { });
      try {
        script.accept(w);
      } finally {
        // a script that failed or left the dialog open must not block the test for ever
        for (int i = 0; i < 100 && w.isShowing(); i++)
          pause(50);
        if (w.isShowing())
          edt(() -> w.setVisible(false));
      }
    });
    // A daemon thread cannot keep the JVM alive if the script hangs.
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  /** The showing window of the type, once there is one; fails naming the type if none shows. */
  public static <W extends Window> W showing(Class<W> type) {
    return await("a showing " + type.getSimpleName(), () -> {
      for (Window shown : Window.getWindows())
        if (type.isInstance(shown) && shown.isShowing())
          return type.cast(shown);
      return null;
    });
  }

  /** The thread of a {@link #whenShowing} script. */
  public static final class Script extends Thread {

    private final Class<?> type;
    private volatile Throwable failure;

    Script(Class<?> type, Runnable script) {
      super(script, "test-gui");
      this.type = type;
      // An exception thrown in the script is kept here so done() can rethrow it on the test
      // thread; otherwise the test would never see it.
      setUncaughtExceptionHandler((thread, e) -> failure = e);
    }

    /** Waits until the script has run; fails as the script failed (naming what it waited for). */
    public void done() {
      try {
        // Two minutes is longer than the one minute an await can take, so a script that times out
        // still ends before this join gives up.
        join(120000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      if (isAlive())
        throw new AssertionError("the script on the " + type.getSimpleName() + " did not end");
      if (failure != null)
        throw new AssertionError("the script on the " + type.getSimpleName() + " failed: " + failure, failure);
    }
  }

  /**
   * Waits up to a minute for the condition, read on the event thread, to give a value other than
   * null or false, and gives that value; fails naming what it waited for. A condition that throws
   * while the state is still being built counts as not yet met; its last exception is the cause.
   */
  public static <T> T await(String what, Callable<T> condition) {
    Exception last = null;
    // 600 polls 100 ms apart make the one-minute limit.
    for (int i = 0; i < 600; i++) {
      try {
        T value = onEdt(condition);
        // Any non-null value other than Boolean.FALSE counts as met, so a condition can return the
        // object it found.
        if (value != null && !Boolean.FALSE.equals(value))
          return value;
      } catch (Exception e) {
        last = e;
      }
      pause(100);
    }
    throw new AssertionError("timed out waiting for " + what, last);
  }

  /** Waits up to a minute for a condition outside Swing (files, databases, keys), read on this thread. */
  public static void waitFor(String what, BooleanSupplier condition) {
    // The condition is read once more after the loop, so a success on the last poll still passes.
    for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
      pause(100);
    if (!condition.getAsBoolean())
      throw new AssertionError("timed out waiting for " + what);
  }

  /** Runs the call on the event thread, where Swing state is read, and gives its result. */
  public static <T> T onEdt(Callable<T> call) throws Exception {
    FutureTask<T> task = new FutureTask<>(call);
    SwingUtilities.invokeAndWait(task);
    try {
      return task.get();
    } catch (ExecutionException e) {
      // The cause is rethrown so callers see the condition's own exception; a cause that is an
      // Error stays wrapped.
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }

  /**
   * Clicks the button as soon as it is enabled, in the same event as that check, and waits for the
   * events the click queued; fails naming the button if it stays disabled.
   */
  public static void click(AbstractButton button, String what) {
    await(what + " enabled", () -> {
      // Checking and clicking in one event means nothing can disable the button in between.
      if (!button.isEnabled())
        return false;
      button.doClick();
      return true;
    });
    // Lets the events the click queued run before the caller goes on.
    edt(() -> { });
  }

  /**
   * Runs the step on the event dispatch thread and waits until it and the events it queued (the
   * dialogs handle their buttons in a later event) have run.
   */
  public static void edt(Runnable step) {
    try {
      SwingUtilities.invokeAndWait(step);
      // Three empty round trips let the events the step queued run, and the events those queue, up
      // to three levels deep.
      for (int i = 0; i < 3; i++)
        SwingUtilities.invokeAndWait(() -> { });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void pause(long millis) {
    try {
      // The interrupt flag is restored, not swallowed, so callers can still see it.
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
      // The frame is shown, so dialogs owned by it can be placed relative to a real on-screen
      // window.
      frame.setVisible(true);
    });
    return panel[0];
  }

  /** Returns the first component of the type below root that matches, or null. */
  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
    // Depth first: a component is tested before its children, so an outer match wins over an inner
    // one.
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
    // name must not be null. Unnamed components never match.
    return find(root, type, c -> name.equals(c.getName()));
  }

  /** Returns the button with the text below root, or null. */
  public static AbstractButton button(Container root, String text) {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }
}
