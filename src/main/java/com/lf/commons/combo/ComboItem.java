package com.lf.commons.combo;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.Utils;

import java.beans.Beans;

/**
 * An item of a combo box.
 * <p>
 * Provides a uniform interface for items by separating "label" and "value".
 * Items match if they have the same value (see {@link #matchesValue(ComboItem)}).
 * 
 */
public class ComboItem {

    private Object value;

    private String label;

    // Extra data which can be associated with the item
    private Object data;

    /**
     * The PLEASE_CHOOSE entry declared here is the label that of(Object) looks up.
     */
    @Translations(entries = @TranslationEntry(key = "PLEASE_CHOOSE", text = "Please choose"))
    public ComboItem() throws InstantiationException {
	// The no-argument constructor leaves value and label null, so it is only allowed at design
	// time.
	if (!Beans.isDesignTime()) {
	    throw new InstantiationException("Do not use this constructor!");
	}
    }

    /**
     * Creates the item
     * 
     * @param value
     *            The value of this item
     * @param label
     *            The text which should be shown in the combo box
     */
    public ComboItem(Object value, String label) {
	// Value and label are never null after construction, so toString and matchesValue do not need
	// to check them.
	if (value == null)
	    throw new NullPointerException();
	if (label == null)
	    throw new NullPointerException();

	this.value = value;
	this.label = label;
    }

    /**
     * Returns the label of the item i.e. the text which is shown in the combo
     * box
     */
    @Override
    public String toString() {
	return label;
    }

    /**
     * Tests if the given element has the same value
     * 
     * @param element
     *            The element to be checked
     * @return True if their values are equal
     */
    public boolean matchesValue(ComboItem element) {
	// Compares only values, so two items with different labels still match; a null element throws.
	return Utils.nullSafeEquals(value, element.value);
    }

    /**
     * Tests if the given element has the same value and label and extra data
     * 
     * @param element
     *            The element to be checked
     * @return True if all returned properties are equal
     * */
    public boolean matchesAll(ComboItem element) {
	// Data may be null, which is why every field goes through the null-safe compare.
	return Utils.nullSafeEquals(value, element.value)
		&& Utils.nullSafeEquals(label, element.label)
		&& Utils.nullSafeEquals(data, element.data);
    }

    // GETTERS / SETTERS -----------------------------------------------------------------/

    /** Gets the value */
    public Object getValue() {
	return value;
    }

    /** Gets the label i.e. the value which is shown in the combo box */
    public String getLabel() {
	return label;
    }

    /**
     * Associates extra data with this entry.
     * 
     * @param extraData
     *            The extra data which should be associated
     */
    public void setData(Object extraData) {
	this.data = extraData;
    }

    /**
     * Gets the extra data which is associated with this entry.
     * 
     * @return Extra data associated
     */
    public Object getData() {
	return data;
    }

    // STATIC HELPERS ---------------------------------------------------------
    /**
     * Creates a {@link ComboItem} with the given value and a default label "Please choose"
     * 
     * @param value
     *            The value of the new item
     * @return the new item
     */
    public static ComboItem of(Object value) {
	// The label comes from the translation key PLEASE_CHOOSE at call time, so it follows the
	// current language.
	String text = CommonsCore.getText(ComboItem.class, "PLEASE_CHOOSE");
	return new ComboItem(value, text);
    }

}
