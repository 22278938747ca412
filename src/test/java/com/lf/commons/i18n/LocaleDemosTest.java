/*
 * Runs the CountryNames and LocaleUtils mains in this JVM with System.out captured, then compares
 * the printed lines.
 */
package com.lf.commons.i18n;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The two demo mains: German country names, and jar paths filtered by locale. */
class LocaleDemosTest {

	/**
	 * Swaps System.out for an in-memory buffer and restores it in finally, even if the main
	 * throws. Splitting on any line break with limit -1 keeps trailing empty strings. A final
	 * newline therefore adds a last "", which is why the expected LocaleUtils lines end with two
	 * empty entries.
	 */
	private static List<String> output(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return List.of(bytes.toString().split("\\R", -1));
	}

	@Test
	void countryNamesListsGermanNames() {
		List<String> lines = output(() -> CountryNames.main(new String[0]));
		assertTrue(lines.contains("Deutschland|Deutschland"), lines.toString());
		assertTrue(lines.contains("Vereinigte Staaten|Vereinigte Staaten"), lines.toString());
		assertFalse(lines.contains("Germany|Germany"));
	}

	@Test
	void localeUtilsFiltersJarPathsByLocale() {
		List<String> lines = output(() -> LocaleUtils.main(new String[0]));
		// Two blocks of paths separated by an empty line. The first block holds only eng_US jars,
		// and the second holds the eng_US and ger_DE jars, including the ger_DE help jar.
		assertEquals(List.of("C:\\Temp\\commons-eng_US-1.6.1.jar", "C:\\Temp\\digester-eng_US-1.6.1.jar", "",
				"C:\\Temp\\commons-eng_US-1.6.1.jar", "C:\\Temp\\commons-ger_DE-1.6.1.jar", "C:\\Temp\\digester-eng_US-1.6.1.jar",
				"C:\\Temp\\digester-ger_DE-1.6.1.jar", "C:\\Temp\\digester-help-ger_DE-1.6.1.jar", "", ""), lines);
	}
}
