/*
 * A page of StatusDialog supplies its title and component, is updated from a BackgroundWorker, and
 * is reset when the dialog hides.
 */
package com.lf.commons.dialog;

import com.lf.commons.io.ActionDataSource;

import java.awt.Component;

/**
 * A tab shown in the {@link StatusDialog}.
 */
public interface StatusTab {

    public String getTitle();

    public Component getComponent();

    public boolean isUpdatable();

    public void update();

    public void reset();

    public ActionDataSource getStatus();

    public void setStatus(ActionDataSource status);

    public void setDialog(StatusDialog dialog);
}
