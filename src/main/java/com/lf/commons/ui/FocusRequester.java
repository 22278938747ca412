package com.lf.commons.ui;

import java.beans.Beans;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Class to asynchronously focus on a swing component.
 * <p>
 * Instances of this class are used to pass in a component on the queue of
 * events to be called shortly after the {@link #focusComponent()} method
 * of this class was called (through {@link SwingUtilities#invokeLater(Runnable)})
 *
 *
 *
 */
public class FocusRequester {
  private JComponent component;

  public FocusRequester() throws InstantiationException {
      super();

      if (!Beans.isDesignTime()) {
          throw new InstantiationException("Do not use this constructor!");
      }
  }

  public FocusRequester(JComponent c) {
    super();

    this.component = c;

    // Focus is requested at construction, and again each time focusComponent is called.
    focusComponent();
  }

  public void focusComponent() {
    SwingUtilities.invokeLater(() -> {
        // Runs on the EDT later, after pending events; a null component throws here, not in the
        // constructor.
        component.requestFocus();
    });
  }
}
