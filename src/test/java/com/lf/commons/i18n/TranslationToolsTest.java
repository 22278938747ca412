/*
 * Runs LocalizationSynchronizer, TranslationMerger and Localizer as their mains in a child JVM
 * through JavaProcess, with the JUnit temp folder as working folder. Each test first writes its
 * input files with write, then reads results back into a Hashtable through Configuration. The
 * synchronizer tests check added, kept and marked keys and the delta files. The merger test checks
 * how translated deltas are merged into their targets, and the localizer test checks its report on
 * stderr.
 */
package com.lf.commons.i18n;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.config.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The three translation tools, each run as its main in a child JVM (they end with System.exit). */
class TranslationToolsTest {

	/**
	 * Keys carry the TranslationMerger class name and a colon as prefix. This prefix lets the
	 * -classes pattern select that class's texts.
	 */
	private static final String PREFIX = TranslationMerger.class.getName() + ":";

	@TempDir
	File dir;

	/**
	 * Reads the file through Configuration and returns its key-value cache for lookups.
	 */
	private static Hashtable read(File file) throws Exception {
		Configuration c = new Configuration();
		c.read(file);
		return c.getCache();
	}

	private void write(String name, String text) throws Exception {
		Files.writeString(new File(dir, name).toPath(), text);
	}

	@Test
	void synchronizerAddsNewKeysMarksUnusedOnesAndWritesTheDelta() throws Exception {
		write("texts.conf", "# German texts\n" + PREFIX + "TARGET_FILES=Gefunden: %count%\n" + PREFIX + "GONE=alt\n");
		write("fr.conf", PREFIX + "SCANNING_DIRECTORY=Dossier %dir%\n");
		// The -files list has an absent file between two real ones. The flags add unknown keys,
		// mark unused ones as comments, and write a .delta file per input.
		JavaProcess p = JavaProcess.run(dir, LocalizationSynchronizer.class, "-classes", "com\\.lf\\.commons\\.i18n\\.TranslationMerger",
				"-files", "texts.conf", "missing.conf", "fr.conf", "-unknown", "add", "-artifacts", "comment", "-createdeltafiles");
		assertEquals(0, p.exit, p.out + p.err);
		// The absent file is only reported on stdout, and the run still exits with 0.
		assertTrue(p.out.contains("missing.conf could not be accessed"), p.out);
		Hashtable texts = read(new File(dir, "texts.conf"));
		assertEquals("Gefunden: %count%", texts.get(PREFIX + "TARGET_FILES"));
		// SCANNING_DIRECTORY was absent from texts.conf, so it is added with the text the class
		// itself holds.
		assertEquals("Scanning %dir% for *.delta.translated files", texts.get(PREFIX + "SCANNING_DIRECTORY"));
		// The unused key GONE keeps its value under a name with the *OLD* prefix, and the plain
		// key is gone.
		assertEquals("alt", texts.get("*OLD* " + PREFIX + "GONE"));
		assertFalse(texts.containsKey(PREFIX + "GONE"));
		// The delta holds only what was added, so the kept TARGET_FILES is not in it.
		Hashtable delta = read(new File(dir, "texts.conf.delta"));
		assertTrue(delta.containsKey(PREFIX + "SCANNING_DIRECTORY"));
		assertFalse(delta.containsKey(PREFIX + "TARGET_FILES"));
		// each file has its own delta and keeps its own (here no) comment
		assertFalse(read(new File(dir, "fr.conf.delta")).containsKey(PREFIX + "SCANNING_DIRECTORY"));
		assertFalse(Files.readString(new File(dir, "fr.conf").toPath()).contains("German"));
	}

	@Test
	void synchronizerRunTwiceLeavesOneMarkerPerKey() throws Exception {
		write("texts.conf", PREFIX + "TARGET_FILES=Gefunden: %count%\n" + PREFIX + "GONE=alt\n");
		// Two identical runs without -unknown add. Repeating the run must not wrap the markers
		// again.
		for (int run = 1; run <= 2; run++) {
			JavaProcess p = JavaProcess.run(dir, LocalizationSynchronizer.class, "-classes", "com\\.lf\\.commons\\.i18n\\.TranslationMerger",
					"-files", "texts.conf", "-artifacts", "comment");
			assertEquals(0, p.exit, "run " + run + ": " + p.out + p.err);
		}
		Hashtable texts = read(new File(dir, "texts.conf"));
		assertEquals("alt", texts.get("*OLD* " + PREFIX + "GONE"), "the unused key, marked once");
		assertTrue(texts.containsKey("*NEW* " + PREFIX + "SCANNING_DIRECTORY"), "the new key, marked once: " + texts.keySet());
		// A key starting with "*OLD* *" would be a marker placed on an already marked key.
		for (Object key : texts.keySet())
			assertFalse(((String) key).startsWith("*OLD* *"), "a key marked twice: " + key);
	}

	@Test
	void mergerMergesDeltaFilesIntoTheirTargets() throws Exception {
		new File(dir, "loc").mkdir();
		write("loc/texts.conf", "A=1\nB=2\n");
		write("loc/texts.conf.delta.translated", "B=zwei\nC=drei\n");
		write("loc/orphan.conf.delta.translated", "D=vier\n");
		// The missing folder nosuchdir must not make the run fail.
		JavaProcess p = JavaProcess.run(dir, TranslationMerger.class, "loc", "nosuchdir");
		assertEquals(0, p.exit, p.out + p.err);
		Hashtable texts = read(new File(dir, "loc/texts.conf"));
		assertEquals("1", texts.get("A"));
		assertEquals("zwei", texts.get("B"));
		assertEquals("drei", texts.get("C"));
		// B is overwritten, C is added and A is kept, which gives exactly 3 keys.
		assertEquals(3, texts.size());
		// A delta with no target file next to it creates no new file.
		assertFalse(new File(dir, "loc/orphan.conf").exists());
	}

	@Test
	void localizerReportsMissingAndUntranslatedKeys() throws Exception {
		write("ref.conf", "A=Open\nB=Close\n");
		write("ger.conf", "A=Open\nC=Neu\n");
		// Localizer compares the reference file with the second file and reports the differences
		// on stderr.
		JavaProcess p = JavaProcess.run(dir, Localizer.class, "ref.conf", "ger.conf");
		assertEquals(0, p.exit, p.err);
		assertTrue(p.err.contains("Not translated:  A = [Open]"), p.err);
		assertTrue(p.err.contains("Missing (ref.conf):  C = [Neu]"), p.err);
		assertTrue(p.err.contains("Missing (ger.conf):  B = [Close]"), p.err);
		// A file that cannot be read makes the run exit with 1.
		assertEquals(1, JavaProcess.run(dir, Localizer.class, "ref.conf", "nosuch.conf").exit);
	}
}
