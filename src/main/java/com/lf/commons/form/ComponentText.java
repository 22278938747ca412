/*
 * Turns the state of Swing input components into display strings and groups them, per panel, into
 * label and value rows for printing. collectLabelPairs walks each named container and finds its
 * JLabels. For every label bound to a component, it asks either a caller-supplied
 * PrintTextProvider or getComponentText for the value. getComponentText maps each supported
 * component type to text, using translated Yes/No and On/Off words for check boxes and toggle
 * buttons. printSections writes the resulting sections to standard output as text tables.
 */
package com.lf.commons.form;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.filesystem.TimestampUserPanel;
import com.lf.commons.input.DateField;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.awt.Container;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

/** Help class to extract text from Swing components */
public class ComponentText {
	/**
	 * The translation keys declared here are the ones getComponentText looks up against this
	 * class. Outside design time the constructor always throws, so the class is used only through
	 * its static methods.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TRUE_VALUE", value = "Yes"),
			@TranslationEntry(key = "FALSE_VALUE", value = "No"),
			@TranslationEntry(key = "ON_VALUE", value = "On"),
			@TranslationEntry(key = "OFF_VALUE", value = "Off") })
	public ComponentText() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Extract text from Swing components and organize them as sections.
	 * 
	 * @param panels
	 *            FormatProperties containing Container mapped to section name
	 * @param labelTexts
	 *            Hashtable labeled component mapped to PrintTextProvider
	 * @param exceptions
	 *            Vector of labels to skip
	 * @return FormatProperties containing String[][] (label and content) mapped
	 *         to section name
	 */
	public static FormatProperties collectLabelPairs(FormatProperties panels,
			Hashtable labelTexts, Vector exceptions) {
		FormatProperties sections = new FormatProperties(0);
		String[][] pairs;
		// One vector is reused for every section and emptied after each one, so the next panel
		// starts with no leftover labels.
		Vector<Component> components = new Vector<Component>(0);
		String sectionName;
		Container panel;
		Component component;
		Component labeled;
		JLabel label;
		String labelText;
		String[] textRows;
		Enumeration sectionNames = panels.keys();
		while (sectionNames.hasMoreElements()) {
			sectionName = (String) sectionNames.nextElement();
			panel = (Container) panels.get(sectionName);
			pairs = new String[0][2];
			GuiUtils.collectComponents(panel, components,
					JLabel.class.getName());
			for (Component i : components) {
				// Exceptions are matched against the JLabel instances themselves, not against
				// their text or the labeled components.
				if (exceptions != null && exceptions.contains(i)) {
					continue;
				}
				// The cast relies on the collection being filtered by the JLabel class name passed
				// above.
				label = (JLabel) i;
				labeled = label.getLabelFor();
				// A label not bound to a component through setLabelFor yields no row.
				if (labeled == null) {
					continue;
				}
				// A provider registered for the labeled component takes precedence over the
				// built-in type mapping.
				if (labelTexts != null && labelTexts.containsKey(labeled)) {
					labelText = ((PrintTextProvider) labelTexts.get(labeled))
							.getPrintText(labeled, 0, 0, null);
				} else {
					labelText = getComponentText(labeled);
				}

				// Multi-line text gets one row per line, the label only on the first
				if (labelText != null && labelText.contains("\n")) {
					// For example, value "a\nb" under label "Name" gives the rows {"Name","a"} and
					// {null,"b"}.
					textRows = StringUtils2.splitLines(labelText, "UTF-8");
					for (int j = 0; j < textRows.length; j++) {
						pairs = (String[][]) Utils.appendElement(pairs,
								new String[] { (j == 0 ? label.getText() : null),
										textRows[j] });
					}
				} else {
					pairs = (String[][]) Utils.appendElement(pairs,
							new String[] { label.getText(), labelText });
				}
			}
			components.removeAllElements();
			// A panel without bound labels still gets an entry, holding an empty array.
			sections.put(sectionName, pairs);
		}
		return sections;
	}

	/**
	 * Returns the normalized value text, or "" when the component type is unsupported or its text
	 * is null. A null component matches no branch and throws NullPointerException at getClass in
	 * the final branch.
	 */
	public static String getComponentText(Component component) {
		String text = null;
		if (component instanceof JLabel) {
			text = ((JLabel) component).getText();
		} else if (component instanceof JCheckBox) {
			text = CommonsCore.getText(ComponentText.class,
					((JCheckBox) component).isSelected() ? "TRUE_VALUE"
							: "FALSE_VALUE");
		} else if (component instanceof JToggleButton) {
			text = CommonsCore.getText(ComponentText.class,
					((JToggleButton) component).isSelected() ? "ON_VALUE"
							: "OFF_VALUE");
		} else if (component instanceof JTextField) {
			text = ((JTextField) component).getText();
		} else if (component instanceof JComboBox) {
			Object object = ((JComboBox) component).getSelectedItem();
			// ComboItem entries show their label; other non-null items use String.valueOf, and no
			// selection leaves text null.
			if (object instanceof ComboItem) {
				text = ((ComboItem) object).getLabel();
			} else if (object != null) {
				text = String.valueOf(object);
			}
		} else if (component instanceof HistoryComboBox) {
			text = ((HistoryComboBox) component).getText();
		} else if (component instanceof JSlider) {
			text = String.valueOf(((JSlider) component).getValue());
		} else if (component instanceof JTextComponent) {
			text = ((JTextComponent) component).getText();
		} else if (component instanceof TimestampUserPanel) {
			TimestampUserPanel t = (TimestampUserPanel) component;
			text = t.getTimestampLabel().getText();
			String user = t.getUsernameLabel().getText();
			// A timestamp "12:00" with user "bob" gives "12:00 bob"; an empty user adds nothing.
			if (user != null && !user.isEmpty()) {
				text += " " + t.getUsernameLabel().getText();
			}
		} else if (component instanceof DateField) {
			text = ((DateField) component).getTextField().getText();
		} else {
			String message = Utils.getCallingMethod(true) + ": Component "
					+ component.getClass().getName() + " not supported";
			// Unsupported components are only logged at CONFIG level, and their text stays null.
			CommonsCore.logWithPrefix(Level.CONFIG, message);
		}
		return text == null ? "" : StringUtils2.normalizeText(text);
	}

	/**
	 * Print all values mapped to a key as a table (text).
	 * 
	 * @param sections
	 *            FormatProperties
	 */
	public static void printSections(FormatProperties sections) {
		if (sections == null) {
			return;
		}
		// Any exception is logged and ends the loop, so the remaining sections are not printed.
		try {
			String sectionName;
			Enumeration sectionNames = sections.keys();
			String[][] pairs;
			while (sectionNames.hasMoreElements()) {
				sectionName = (String) sectionNames.nextElement();
				pairs = (String[][]) sections.get(sectionName);
				System.out.println("\nSection: " + sectionName + "\n"
						+ StringUtils2.formatTable(pairs, 3));
			}
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}

}
