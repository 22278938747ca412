/*
 * Offers a choice between two output formats through two radio buttons that share one ButtonGroup,
 * so at most one is selected and ASCII starts selected. setFormat and getFormat translate between
 * the int constants and the button states. configureUnit and storeUnit restore and save both
 * buttons in a Configuration under the given ID. The constructor builds the components before the
 * design-time check, and only at runtime does the panel register itself with CommonsCore.
 */
package com.lf.commons.filesystem;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.beans.Beans;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This component displays information about the output format to use. It is
 * possible to choose between
 * <ul>
 *   <li>Binary: The output is stored in the binary form.</li>
 *   <li>ASCII-Armored: The output is stored ASCII armored.</li>
 * </ul>
 * The chosen format can be retrieved using {@link #getFormat() }.
 */
public class ArmorFormatPanel extends JPanel implements ConfigurableUnit {

    /**
     * Format codes accepted by setFormat and returned by getFormat; setFormat rejects any other
     * int.
     */
    public static final int ASCII_FORMAT = 1;
    public static final int BINARY_FORMAT = 2;
    
    /**
     * Creates a new panel.
     */
    public ArmorFormatPanel() {
        super();
        initComponents();
        
        // Register for component
        if (Beans.isDesignTime()) {
            // At design time the constructor returns here, so registration is skipped when a GUI
            // builder instantiates the panel, while the components already exist.
            return;
        }
        
        CommonsCore.registerObject(this, ArmorFormatPanel.class);
    }

    /**
     * Selects the matching radio button, and the shared ButtonGroup deselects the other one. For
     * example, setFormat(2) selects the binary button and getFormat then returns 2. setFormat(3)
     * throws IllegalArgumentException and leaves the selection unchanged.
     */
    public void setFormat(final int format) {
        if (format == ASCII_FORMAT) {
            radioButtonASCII_I18N.setSelected(true);
        } else if (format == BINARY_FORMAT) {
            radioButtonBinary_I18N.setSelected(true);
        } else {
            throw new IllegalArgumentException("Parameter format is invalid");
        }
    }
    
    /**
     * Only the ASCII button is inspected, so whenever it is not selected, including when neither
     * button is, the result is BINARY_FORMAT.
     */
    public int getFormat() {
        if (radioButtonASCII_I18N.isSelected()) {
            return ASCII_FORMAT;
        }
        
        return BINARY_FORMAT;
    }
    
    // ============================================================================================
    //
    // Methods implementing the unit configuration and workspace registration interface
    //
    // ============================================================================================
    
    @Override
    public void configureUnit(final String ID, final Configuration conf) {
        // Each button is restored under its own key, and the keys are literal strings without the
        // _I18N suffix, so renaming the fields does not change what is read from stored
        // configurations.
        ComponentStateUtils.restoreRadioButton(ID, conf, radioButtonASCII_I18N, "radioButtonASCII");
        ComponentStateUtils.restoreRadioButton(ID, conf, radioButtonBinary_I18N, "radioButtonBinary");
    }

    @Override
    public void storeUnit(final String ID, final Configuration conf) {
        // Uses the same keys that configureUnit reads, so the two methods must change together or
        // saved state will no longer be restored.
        ComponentStateUtils.saveRadioButton(ID, conf, radioButtonASCII_I18N, "radioButtonASCII");
        ComponentStateUtils.saveRadioButton(ID, conf, radioButtonBinary_I18N, "radioButtonBinary");
    }
    
    @Override
    public void unitRegistered(final Workspace ws, final String ID) {
        // Intentionally blank
    }
    
    @Override
    public void unitUnregistered(final Workspace ws, final String ID) {
        // Intentionally blank
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">

    private JRadioButton radioButtonASCII_I18N;
    private JRadioButton radioButtonBinary_I18N;

    // </editor-fold>

    private void initComponents() {

        radioButtonASCII_I18N = new JRadioButton();
        radioButtonBinary_I18N = new JRadioButton();

        setName("this"); // NOI18N
        // One row with two preferred-width columns for the buttons and a third filling column that
        // absorbs any extra width, which keeps both buttons at the left; the 10-pixel gap
        // separates them.
        setLayout(new TableLayout(new double[][]{
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.FILL}}));
        ((TableLayout) getLayout()).setHGap(10);

        radioButtonASCII_I18N.setText("ASCII Format");
        radioButtonASCII_I18N.setToolTipText("Choose this option if you like the files be ASCII armored");
        // ASCII is the initial selection, so getFormat returns ASCII_FORMAT until the user,
        // setFormat or a restored configuration chooses otherwise.
        radioButtonASCII_I18N.setSelected(true);
        radioButtonASCII_I18N.setName("radioButtonASCII_I18N"); // NOI18N
        add(radioButtonASCII_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        radioButtonBinary_I18N.setText("Binary Format");
        radioButtonBinary_I18N.setToolTipText("Use the binary format with smaller memory footprint");
        radioButtonBinary_I18N.setName("radioButtonBinary_I18N"); // NOI18N
        add(radioButtonBinary_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        // Grouping makes the two buttons mutually exclusive, which getFormat relies on when it
        // looks only at the ASCII button.
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(radioButtonASCII_I18N);
        buttonGroup1.add(radioButtonBinary_I18N);
    }
}
