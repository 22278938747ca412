package com.lf.commons.docking;

/**
 * Listener asked before the application exits.
 */
public interface ApplicationStateListener {

    /**
     * Applications can return false if they do not allow to exit
     *
     * @return true if can exit, false in other case.
     */
    boolean canExit();

    /**
     * Do something before application close: save state, etc.
     */
    void doOnExit();

}
