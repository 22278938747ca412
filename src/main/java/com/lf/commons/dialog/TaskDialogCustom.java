/*
 * Contract for a component hosted in a TaskDialog's custom area: it is told when attached and
 * detached, and on every progress and final update.
 */
package com.lf.commons.dialog;

import java.awt.Component;

public interface TaskDialogCustom {

    public Component getComponent();

    public void customAdded(TaskDialog container);

    public void customRemoved(TaskDialog container);

    public void update();

    public void updateFinal();
}
