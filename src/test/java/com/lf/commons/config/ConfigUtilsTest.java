/*
 * Checks two command-line helpers. parseOptions files each option with the words after it.
 * parseFileArgs drops options and their parameters and answers what is left as file arguments.
 */
package com.lf.commons.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.commons.util.ArgDef;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ConfigUtilsTest {

	@Test
	void parseOptions() {
		Hashtable options = new Hashtable();
		Hashtable remaining = new Hashtable();
		// -files occurs twice and is listed as repeatable in the last argument. Only its last
		// values stay in options. The earlier run, a.conf and b.conf, goes into a Vector under the
		// same key in remaining. The trailing x, listed in the third argument, is expected not to
		// become a value of -files.
		ConfigUtils.parseOptions(new String[] { "-locale", "eng_US", "-files", "a.conf", "b.conf", "-overwrite", "-files", "c.conf", "x" },
				options, new String[] { "x" }, remaining, new String[] { "-files" });
		assertArrayEquals(new String[] { "eng_US" }, (String[]) options.get("-locale"));
		assertArrayEquals(new String[0], (String[]) options.get("-overwrite"));
		assertArrayEquals(new String[] { "c.conf" }, (String[]) options.get("-files"));
		assertEquals(3, options.size());
		assertEquals(1, remaining.size());
		Vector files = (Vector) remaining.get("-files");
		assertEquals(2, files.size());
		assertArrayEquals(new String[] { "a.conf", "b.conf" }, (String[]) files.elementAt(0));
	}

	@Test
	void parseFileArgsSkipsTheLastOptionsParameters() {
		ArgDef[] defs = { new ArgDef("x", "2") };
		// ArgDef x takes two parameters, so -x consumes a and b. The second call shows that an
		// undefined option such as -y or -z consumes none of the words after it.
		assertArrayEquals(new String[] { "f1", "f2" }, ConfigUtils.parseFileArgs(new String[] { "-y", "-x", "a", "b", "f1", "f2" }, defs));
		assertArrayEquals(new String[] { "a", "f1" }, ConfigUtils.parseFileArgs(new String[] { "-z", "a", "f1" }, defs));
	}
}
