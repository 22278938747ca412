package com.lf.commons.ui;

import java.awt.Window;
import java.beans.Beans;

/**
 * Disposes a window when an instance of this class is run, for example
 * as a <code>Runnable</code> given to <code>SwingUtilities.invokeLater()</code>.
 * <p>
 */
public class WindowDisposer
implements Runnable
{
    private Window window;

    /**
     * Constructor
     * @throws InstantiationException if JavaBean constructor is used
     */
    public WindowDisposer()
    throws InstantiationException
    {
        if (!Beans.isDesignTime())
         throw new InstantiationException("Do not use this constructor!");

    } // end constructor

    /**
     * Standard constructor
     * @param window to dispose
     */
    public WindowDisposer(Window window)
    {
        this.window = window;

    } // end constructor

    /**
     * Disposes of the window and sets it <code>null</code> to
     * release memory.
     */
    @Override
    public void run()
    {
        // Any failure during dispose is ignored, so this still clears the reference.
        try
        {
            this.window.dispose();
        } // end try
        catch (Exception exc)
        {
            // do nothing
        } // end catch
        // Cleared so that this runnable no longer holds the window; a second run then fails inside
        // the try and is ignored.
        this.window = null;

    } // end run()

} // end class WindowDisposer
