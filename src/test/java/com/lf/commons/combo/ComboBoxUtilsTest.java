package com.lf.commons.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * Combo boxes filled with their items and a preselected value.
 */
class ComboBoxUtilsTest {

	@Test
	void fillsCombosAndSelectsTheGivenItem() {
		JComboBox charsets = new JComboBox();
		ComboBoxUtils.populateCharsets(charsets, "UTF-8", true);
		// With the last argument true, an entry holding an empty string comes first.
		assertEquals("", ((ComboItem) charsets.getItemAt(0)).getValue());
		assertEquals(StandardCharsets.UTF_8, ((ComboItem) charsets.getSelectedItem()).getValue());

		JComboBox papers = new JComboBox();
		// With these flags the box offers five sizes, and value 6 is selected.
		ComboBoxUtils.populatePaperSizes(papers, 6, false, true);
		assertEquals(5, papers.getItemCount());
		assertEquals(6, ((ComboItem) papers.getSelectedItem()).getValue());
		// findItemByValue finds items other than the selected one.
		assertEquals(31, ComboBoxUtils.findItemByValue(papers, 31).getValue());

		// a value the box does not offer (labeler tapes left out) keeps the first item selected
		JComboBox sheets = new JComboBox();
		ComboBoxUtils.populatePaperSizes(sheets, 23, false, false);
		assertEquals(2, sheets.getItemCount());
		// 17 is the value of the first item, which stays selected.
		assertEquals(17, ((ComboItem) sheets.getSelectedItem()).getValue());
		assertNull(ComboBoxUtils.findItemByValue(sheets, 23));
	}
}
