/*
 * Contract for an action that reports an index and can advance it.
 */
package com.lf.commons.listeners;

public interface IndexedAction {

    public int getIndex();

    public void advance();
}
