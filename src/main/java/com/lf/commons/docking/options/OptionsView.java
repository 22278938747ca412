package com.lf.commons.docking.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.multiview.MultiViewWindow;
import com.lf.commons.docking.multiview.WindowView;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.Controllable;

import java.awt.Component;
import java.beans.Beans;

/**
 * Abstract base class of the views of a {@link MultiViewOptionsWindow}.
 */
public abstract class OptionsView implements WindowView, Controllable {

    /**
     * {@inheritDoc}
     * 
     * @throws InstantiationException
     *             Use another constructor here.
     */
    public OptionsView() throws InstantiationException {
        // The no-argument constructor exists only for bean design tools; at runtime it always
        // throws.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Creates a new instance of a view. Stores the title in the instance
     * but does not create any UI components.
     * 
     * @param title
     *             The title of the view.
     */
    public OptionsView(final String title) {
        // No component is built here, so getComponent returns null until a subclass assigns comp.
        CommonsCore.registerObject(this, OptionsView.class);
        this.viewTitle = title;
    }

    /** {@inheritDoc} */
    @Override
    public String getTitle() {
        return this.viewTitle;
    }

    /** {@inheritDoc} */
    @Override
    public Component getComponent() {
        return this.comp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void viewAdded(final MultiViewWindow window, final String viewId) {
        // The window is recorded when the view is added; Hide Window uses it, and until then it is
        // null.
        this.multiViewWindow = window;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MultiViewWindow getMultiViewWindow() {
        return this.multiViewWindow;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Controllable getActionDelegate() {
        // Actions for the view are handled by the view itself.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getSupportedActions() {
        return this.supportedActions;
    }

    /**
     * Clears the cached actions.
     */
    @Override
    public void stopControl() {
        // Only the cached array is dropped; the enabled state of the commands is not reset.
        this.actions = null;
    }

    /**
     * Gets the current configuration of the view.
     * 
     * @return Configuration of the view.
     */
    public abstract Configuration getConfiguration();

    /**
     * Sets the ID of the help page for the option window.
     * 
     * @param helpID
     *             The help ID.
     */
    public void setHelpID(final String helpID) {
        this.helpID = helpID;
    }

    /**
     * This is the {@link MultiViewWindow} in which this instance is embedded or
     * <code>null</code> if it does not belong to a window.
     */
    protected MultiViewWindow multiViewWindow = null;

    /**
     * The title of the view.
     */
    protected String viewTitle = null;

    /**
     * The content component of the view.
     */
    protected Component comp = null;

    /**
     * The actions supported by the view.
     */
    protected String[] supportedActions = null;

    /**
     * Actions as set via {@link #startControl(ActionCommand[])}.
     */
    protected ActionCommand[] actions = null;

    /**
     * Online help ID (optional).
     */
    protected String helpID = null;

}
