package com.lf.commons.renderer;

import java.awt.Component;

/**
 * Strike checker interface.
 */
public interface StrikeChecker {
    /**
     * If the cell should be displayed in strikeout font.
     * @return true if strike must be displayed
     */
    boolean displayStrike(final Component component, int row, int column);
}
