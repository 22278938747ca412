package com.lf.commons.ui;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Helper class used in conjunction with {@link Controllable} and {@link ActionCommand}.
 * <p>
 * Actions can be registered with and unregistered from this class and it also provides an {@link ActionListener}
 * implementation that can be attached to the real actions used by UI components. Upon invocation of this action
 * listener this class will then query the {@link Controllable} to execute the appropriate action.
 */
public class ActionRouter implements ActionListener {
  protected Hashtable itemsByName;
  protected Controllable control;

  protected ActionCommand[] activeItems;


  public ActionRouter() {
    super();

    this.itemsByName = new Hashtable(0);
    this.control = null;

    this.activeItems = null;
  }


  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    if (this.itemsByName != null) {
      this.itemsByName.clear();
    }
  }


  /**
   * Register an action to operate through this router.
   * @param item Action to register.
   */
  public synchronized void register(ActionCommand item) {
    // Registering under an existing name replaces the earlier action in the map, but the earlier
    // action keeps this router as a listener.
    itemsByName.put(item.getName(), item);
    item.addListener(this);

    // Every action starts disabled; it is the control's job to enable the ones it supports.
    item.setEnabled(false);
  }

  /**
   * Unregister a previously registered action.
   * @param name Name of the action to unregister.
   * @return Unregistered action or <code>null</code> if no action with that name is registered.
   */
  public synchronized ActionCommand unregister(String name) {
    ActionCommand item = (ActionCommand) itemsByName.remove(name);
    if (item == null) {
      return null;
    }

    item.removeListener(this);

    return item;
  }

  /**
   * Unregister a previously registered action.
   * @param item Action to unregister.
   * @return Unregistered action or <code>null</code> if the action is not registered.
   */
  public synchronized ActionCommand unregisterItem(ActionCommand item) {
    // Matches by identity, not equals, so only the very instance that was registered is removed.
    for (Enumeration enumeration = itemsByName.keys(); enumeration.hasMoreElements();) {
      String name = (String) enumeration.nextElement();

      ActionCommand candidate = (ActionCommand) itemsByName.get(name);
      if (candidate == item) {
        // Returning right away keeps the enumeration from being used after the map has been
        // changed.
        return unregister(name);
      }
    }
    return null;
  }

  /**
   * Get an action by its name.
   * @param name Name of the action to look for.
   * @return Action with that name or <code>null</code>.
   */
  public ActionCommand getItem(String name) {
    return (ActionCommand) itemsByName.get(name);
  }


  /**
   * Set a new {@link Controllable} to perform the required actions.
   * <p>
   * If a control was registered previously it will be switched off. The new control will
   * then be queried for the actions it supports. It will then be switched on and its
   * {@link Controllable#processAction(ActionCommand) processAction} method will be called
   * in response to buttons being pressed.
   *
   * @param control New control to be used or <code>null</code> to not use any.
   */
  public synchronized void setControl(Controllable control) {
    // The old control is stopped before the field changes, so it never runs at the same time as
    // the new one.
    if (this.control != null) {
      this.control.stopControl();
    }

    this.control = control;

    if (this.control != null) {
      Vector vector = new Vector(0);
      for (Enumeration enumeration = itemsByName.keys(); enumeration.hasMoreElements();) {
        String name = (String) enumeration.nextElement();

        ActionCommand item = (ActionCommand) itemsByName.get(name);
        if (isSupported(item)) {
          vector.addElement(item);
        }
        else {
          // Actions the new control does not list stay disabled, so their buttons do nothing while
          // this control is set.
          item.setEnabled(false);
        }
      }
      int size = vector.size();
      this.activeItems = new ActionCommand[size];
      for (int i = 0; i < size; i++) {
        this.activeItems[i] = ((ActionCommand) vector.elementAt(i));

        // leave enabling of ActionCommands to Controllable
      }
      vector.removeAllElements();

      // Each supported action is passed once, in the order the hashtable enumerates them, which is
      // not the order they were registered.
      this.control.startControl(activeItems);
    }
    else {
      // With no control, every action is disabled and no action list is kept.
      this.activeItems = null;

      for (Enumeration enumeration = itemsByName.keys(); enumeration.hasMoreElements();) {
        String name = (String) enumeration.nextElement();
        ((ActionCommand) itemsByName.get(name)).setEnabled(false);
      }
    }
  }

  private boolean isSupported(ActionCommand item) {
    String name = item.getName();

    // A null list means the control supports no action, so every action stays disabled.
    String[] supported = this.control.getSupportedActions();
    if (supported != null) {
      for (String element : supported) {
        if (name.equals(element)) {
          return true;
        }
      }
    }

    return false;
  }


  @Override
  public void actionPerformed(final java.awt.event.ActionEvent e) {
    // Deferred to the EDT; control and activeItems are read when the task runs, so a control set
    // in between gets the event.
    SwingUtilities.invokeLater(() -> {
        if (control == null) {
            return;
        }

        // The event source must be an AbstractButton, or the cast throws.
        AbstractButton source = (AbstractButton) e.getSource();

        // Only the first action that owns the pressed button is processed.
        for (ActionCommand item : activeItems) {
            AbstractButton[] buttons = item.getButtons();
            if (buttons != null) {
                for (AbstractButton button : buttons) {
                    if (button == source) {
                        control.processAction(item);
                        return;
                    }
                }
            }
        }
    });
  }
}
