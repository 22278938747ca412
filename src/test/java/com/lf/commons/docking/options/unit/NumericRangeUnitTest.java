/*
 * Types ranges into a numeric range unit bounded by -10 and 10 and reads the bounds back from its
 * filter constraint. A full range keeps both ends, and an open start takes the lower bound.
 * Negative numbers are written in brackets so their minus sign is not read as the range dash, and
 * an unclosed bracket is invalid.
 */
package com.lf.commons.docking.options.unit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.lf.commons.docking.options.CollapsibleOptionsView;
import com.lf.commons.validation.NumberRangeValidator;

/**
 * A numeric range filter: the range typed is validated and becomes the filter's bounds.
 */
class NumericRangeUnitTest {

	@Test
	void validatesRangesWithNegativeNumbersInBrackets() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			NumericRangeUnit unit = new NumericRangeUnit("Amount", NumberRangeValidator.of(-10, 10));
			new CollapsibleOptionsView("Filter").addUnit("amount", unit);
			NumericRangePanel panel = unit.getNumericRangePanel();
			panel.getTextField().setText("2-5");
			assertArrayEquals(new int[] {2, 5}, (int[]) unit.getFilterConstraint().getValue());
			panel.getTextField().setText("-5");
			// "-5" is read as a range with no start, so the start becomes -10, the validator's
			// minimum, giving {-10, 5}.
			assertArrayEquals(new int[] {-10, 5}, (int[]) unit.getFilterConstraint().getValue());
			panel.getTextField().setText("(-1)-(5)");
			assertTrue(unit.isInputValid());
			assertArrayEquals(new int[] {-1, 5}, (int[]) unit.getFilterConstraint().getValue());
			panel.getTextField().setText("(1");
			assertFalse(unit.isInputValid());
		});
	}
}
