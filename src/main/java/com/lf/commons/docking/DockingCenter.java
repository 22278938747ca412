/*
 * Operations to dock windows at numbered locations, hide them by location or window, size dividers
 * and reset.
 */
package com.lf.commons.docking;

public interface DockingCenter {

    void reset();

    void setDividerSize(int size);

    void showWindow(DockingWindow window, int location);

    void hideWindow(int location);

    void hideWindow(DockingWindow window);

}
