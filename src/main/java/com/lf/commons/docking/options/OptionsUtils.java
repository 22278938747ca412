package com.lf.commons.docking.options;

import com.lf.commons.docking.options.unit.RadioButtonUnit;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;

/**
 * Utility methods regarding units (in the sense of
 * {@link CollapsibleUnit}).
 */
public class OptionsUtils {

    /**
     * {@inheritDoc}
     * 
     * @throws InstantiationException
     *             Use another constructor here.
     */
    @Translations(entries = {})
    public OptionsUtils() throws InstantiationException {
        // Only static methods are offered; the constructor throws outside design time.
        super();
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Creates a
     * {@link com.lf.commons.docking.options.unit.RadioButtonUnit} with
     * radio buttons labeled 'AND', 'OR' and 'XOR' or a sub-set of it.
     * 
     * @param group
     *             The name passed to the unit.
     * @param and
     *             If set, the radio button 'AND' will be added.
     * @param or
     *             If set, the radio button 'OR' will be added.
     * @param xor
     *             If set, the radio button 'XOR' will be added.
     * @param tooltipAnd
     *             The tooltip of the radio button 'AND'.
     * @param selected
     *             Key of the selected radio button. It is only used if it is
     *             'AND', 'OR' or 'XOR'.
     * @return The
     *             {@link com.lf.commons.docking.options.unit.RadioButtonUnit}
     *             with the requested radio buttons.
     */
    public static RadioButtonUnit createLogicUnit(final String group,
            final boolean and, final boolean or, final boolean xor,
            final String tooltipAnd, final String selected) {

        // Radio buttons
        RadioButtonUnit unit = new RadioButtonUnit(group);

        if (and) {
            // Each button is added with the group "AND" and its own key; the XOR and OR buttons
            // get no tooltip.
            unit.getRadioButtonPanel().addRadioButton("AND", "AND", tooltipAnd,
                    "AND");
        }

        if (or) {
            unit.getRadioButtonPanel().addRadioButton("OR", "AND", null, "OR");
        }
        if (xor) {
            unit.getRadioButtonPanel().addRadioButton("XOR", "AND", null, "XOR");
        }

        // Default
        if (selected != null
                && (selected.equals("AND") || selected.equals("OR") || selected
                .equals("XOR"))) {
            // Any other value, including null, leaves the panel's default selection unchanged. If
            // the key names a button that was not added, the outcome depends on setSelectedKey.
            unit.getRadioButtonPanel().setSelectedKey(selected);
        }

        // The current state becomes the reset state
        unit.getRadioButtonPanel().setResetState();

        // Done
        return unit;
    }
}
