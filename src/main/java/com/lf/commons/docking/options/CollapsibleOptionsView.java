package com.lf.commons.docking.options;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.multiview.MultiViewWindow;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.Controllable;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An {@link OptionsView} whose component is a {@link CollapsibleOptionsPanel}.
 * <p>
 * It supports the actions Hide Window and Help.
 */
public class CollapsibleOptionsView extends OptionsView implements Controllable {

    /**
     * {@inheritDoc}
     *
     * @throws InstantiationException
     *             Use another constructor here.
     */
    public CollapsibleOptionsView() throws InstantiationException {
        // The no-argument constructor exists only for bean design tools; at runtime it always
        // throws, so callers must pass a title.
        super();
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Creates a {@link CollapsibleOptionsPanel} for you to populate.
     */
    public CollapsibleOptionsView(final String viewTitle) {
        super(viewTitle);
        CommonsCore.registerObject(this, CollapsibleOptionsView.class);

        // The panel is created here and also becomes the view's component, so getComponent() and
        // getOptionsPanel() return the same object.
        this.panel = new CollapsibleOptionsPanel();
        this.panel.setBorderTitle(viewTitle);
        this.comp = panel;
        // Units are added only through addUnit, which keeps the map and the panel in step.
        this.cacheUnitByID = new Hashtable<>(0);

        // These names must match the strings checked in startControl and processAction.
        this.supportedActions = new String[] { "Hide Window", "Help" };
    }

    @Override
    protected void finalize() throws Throwable {
        // Clearing the map here only drops references; the units themselves stay in the panel.
        super.finalize();
        if (this.cacheUnitByID != null) {
            this.cacheUnitByID.clear();
        }
    }

    /** {@inheritDoc} */
    @Override
    public ActionDescriptor getMessage() {
        return null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Override this if you are interested in the notfication.
     */
    @Override
    public void viewRemoved(final MultiViewWindow window, final String viewId) {
    }

    /**
     * {@inheritDoc}
     * <p>
     * Override this if you are interested in the notfication.
     */
    @Override
    public void viewBecomesShown() {
    }

    /**
     * {@inheritDoc}
     * <p>
     * Override this if you are interested in the notfication.
     */
    @Override
    public void viewBecomesHidden() {
    }

    /**
     * {@inheritDoc}
     * <p>
     * Override this if you are interested in the notfication.
     */
    @Override
    public void viewIsShowing() {
    }

    /**
     * {@inheritDoc}
     * <p>
     * Override this if you are interested in the notfication.
     */
    @Override
    public void viewIsHiding() {
    }

    /**
     * {@inheritDoc}
     * <p>
     * Override this if you are interested in the notfication.
     */
    @Override
    public void refresh() {
    }

    /** {@inheritDoc} */
    @Override
    public void startControl(final ActionCommand[] actions) {
        this.actions = actions;
        // A null array leaves every action in whatever state it had.
        if (this.actions == null) {
            return;
        }

        ActionCommand cmd = ActionCommand.find(actions,
                "Hide Window");
        if (cmd != null) {
            cmd.setEnabled(true);
        }

        cmd = ActionCommand.find(actions, "Help");
        // Help is enabled only when a help ID is set, and processAction checks the same condition
        // again.
        if (cmd != null && this.helpID != null) {
            cmd.setEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processAction(final ActionCommand action) {

        // Hide Window
        if (action.getName().equals("Hide Window")) {
            // The manager is looked up from the component on each call, so a view not yet placed
            // in a docking manager does nothing on Hide Window.
            DockingManager mgr = DockingUtils.findDockingManager(this.comp);
            if (mgr != null) {
                mgr.hideWindow(this.multiViewWindow);
            }
        }

        // Help
        else if (action.getName().equals("Help")
                && this.helpID != null) {
            Utils.browseUrl(this.helpID);
        }

    }

    /**
     * {@inheritDoc}
     * <p>
     * Stores the configuration of all units.
     */
    @Override
    public Configuration getConfiguration() {
        // First store all units
        Configuration cfg = new Configuration();

        // Hashtable enumeration order is unspecified, so units are stored in no fixed order; each
        // writes under its own ID, so order does not matter.
        Enumeration<String> keys = this.cacheUnitByID.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            CollapsibleUnit unit = this.cacheUnitByID.get(key);

            // Units are stored with an empty root identifier
            unit.storeUnit("", cfg);
        }

        // Adjust the scheme of the config
        ConfigUtils.eliminateVariablePrefix(cfg, ":");

        // Done
        return cfg;
    }

    /**
     * Returns the {@link CollapsibleOptionsPanel}.
     * 
     * @return The {@link CollapsibleOptionsPanel} of this view.
     */
    public CollapsibleOptionsPanel getOptionsPanel() {
        return this.panel;
    }

    /**
     * Adds a sub-options unit (=collapsible panel).
     * 
     * @param unitId
     *            The identifier of the unit. It MUST be unique. If
     *            two units have the same identifier, an
     *            {@link IllegalArgumentException} is thrown.
     * @param unit
     *            The {@link CollapsibleUnit}.
     */
    public void addUnit(final String unitId, CollapsibleUnit unit) {
        // Duplicate IDs are rejected before anything changes, so a failed call leaves the map, the
        // unit and the panel as they were.
        if (this.cacheUnitByID.containsKey(unitId)) {
            throw new IllegalArgumentException(
                    "The unit identifier does already exist");
        }

        this.cacheUnitByID.put(unitId, unit);
        // setUnitID throws on null, but only after the map already holds the null key; Hashtable
        // itself rejects a null key at put, so in practice the put fails first.
        unit.setUnitID(unitId);

        // Add the unit
        panel.addUnit(unit);
    }

    /**
     * The {@link CollapsibleOptionsPanel} of this {@link CollapsibleOptionsView}
     * . It IS created by the constructor.
     */
    protected CollapsibleOptionsPanel panel;

    /**
     * <b>Inline</b> (!) map for the units. The keys hold the unit identifiers
     * and the value holds the unit. Note: The units are stored 'inside' (!) and
     * not beneath the unique root-identifier. If you configure/store the
     * {@link CollapsibleUnit}, supply always an empty string as parent-ID in
     * {@link CollapsibleUnit#storeUnit(String, Configuration)}.
     */
    protected Hashtable<String, CollapsibleUnit> cacheUnitByID;

}
