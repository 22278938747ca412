/*
 * Builds a unit with two string-valued check boxes. On the event thread, it checks that the unit
 * starts reset with no constraint, refuses a duplicate id and a value of another type, and turns a
 * checked box into a list-of-values constraint. Storing the unit and configuring a fresh unit from
 * that configuration restores which boxes are checked. Reset then clears the constraint.
 */
package com.lf.commons.docking.options.unit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.lf.commons.config.Configuration;
import com.lf.commons.table.Constraint;

/**
 * An options unit: its filter constraint follows the check boxes, and its state is stored and
 * restored.
 */
class CheckBoxUnitTest {

	/**
	 * Each call returns a new unit with the same two boxes, so the restored unit starts from the
	 * same layout as the stored one.
	 */
	private static CheckBoxUnit unit() {
		CheckBoxUnit unit = new CheckBoxUnit("Status");
		CheckBoxPanel panel = unit.getCheckBoxPanel();
		panel.addCheckBox("open", "OPEN", null, false, "Open");
		panel.addCheckBox("closed", "CLOSED", null, false, "Closed");
		return unit;
	}

	@Test
	void filtersByCheckedBoxesAndRestoresThem() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			CheckBoxUnit unit = unit();
			assertTrue(unit.isReset());
			assertNull(unit.getFilterConstraint());
			// a second box with the same id, or a value of another type, is refused
			assertThrows(IllegalArgumentException.class, () -> unit.getCheckBoxPanel().addCheckBox("open", "X", null, false, "X"));
			assertThrows(IllegalArgumentException.class, () -> unit.getCheckBoxPanel().addCheckBox("other", 1, null, false, "1"));

			unit.getCheckBoxPanel().getCheckBoxes().get("closed").setSelected(true);
			Constraint constraint = unit.getFilterConstraint();
			assertEquals(Constraint.TYPE_LIST_OF_VALUES, constraint.getType());
			// Only the checked box's value "CLOSED" appears; the unchecked "OPEN" is left out.
			assertArrayEquals(new String[] {"CLOSED"}, (String[]) constraint.getValue());

			Configuration config = new Configuration();
			unit.storeUnit("filter", config);
			CheckBoxUnit restored = unit();
			restored.configureUnit("filter", config);
			assertTrue(restored.getCheckBoxPanel().getCheckBoxes().get("closed").isSelected());
			assertFalse(restored.getCheckBoxPanel().getCheckBoxes().get("open").isSelected());
			restored.reset();
			assertNull(restored.getFilterConstraint());
		});
	}
}
