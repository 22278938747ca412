package com.lf.commons.docking.db;

import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;

/**
 * The action delegate for the database session controller.
 * 
 * 
 */
public class DatabaseSessionController
{

    /** The parent database session window. */
    protected DatabaseSessionWindow parent = null;

    /**
     * Creates a db session controller.
     * 
     * @throws InstantiationException
     *             if the constructor is called outside of design time.
     */
    @Translations
    (
	entries =
	{
	    @TranslationEntry(key = "ITEM_CLOSE_SEARCH", value = "Close Search")
	}
    )
    public DatabaseSessionController() throws InstantiationException
    {
	// The no-argument constructor exists only for GUI builders; at runtime it always throws, so a
	// controller is created only with a parent window.
	if (!Beans.isDesignTime())
	{
	    throw new InstantiationException("Do not use this constructor!");
	}
    }

    /**
     * Creates a database session controller.
     * 
     * @param parent
     *            the parent db session window
     */
    public DatabaseSessionController(final DatabaseSessionWindow parent)
    {
	// The parent may be null here; subclasses that use it must check it first.
	this.parent = parent;
    }

    /**
     * Updates the enabled state of buttons of the tool button panel. This
     * method is for overriding and should do nothing here.
     */
    protected void updateButtons()
    {
    }

    /**
     * Checks whether the tab actions are applicable to data relations and
     * creates the help pattern depending on this check. This method is for
     * overriding and should do nothing here.
     * 
     * @param checkPattern
     *            if <code>true</code> the pattern shall be checked
     * @return <code>true</code>
     */
    protected boolean checkPattern(final boolean checkPattern)
    {
	// The base implementation ignores the argument and always reports success, so callers go ahead
	// unless a subclass says otherwise.
	return true;
    }

}
