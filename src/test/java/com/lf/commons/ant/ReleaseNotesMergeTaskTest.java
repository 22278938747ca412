/*
 * Copies the example notes and library into the temp directory, merges library entries into
 * notes.xml with lf:releasenotesmerge, and checks what arrived. merge always passes the same date
 * range and excludes id 103, so only the merge file and failOnError change between calls.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReleaseNotesMergeTaskTest
{
  @TempDir
  Path dir;

  @BeforeEach
  void copyExample() throws Exception
  {
    // The task rewrites notes.xml in place, so working on copies keeps the example files
    // unchanged.
    Files.copy(Paths.get("ant/example/release_notes.xml"), dir.resolve("notes.xml"));
    Files.copy(Paths.get("ant/example/release_notes_library.xml"), dir.resolve("library.xml"));
  }

  private void merge(final String mergeFile, final boolean failOnError) throws Exception
  {
    AntBuild.run(dir, "<lf:releasenotesmerge inputFile='notes.xml' mergeFile='" + mergeFile + "' fromDate='2024-02-01'"
      + " toDate='2024-02-29' ids='103' encoding='UTF-8' failOnError='" + failOnError + "'/>");
  }

  @Test
  void mergesTheEntriesInTheDateRangeExceptTheExcludedIds() throws Exception
  {
    merge("library.xml", true);
    final String notes = Files.readString(dir.resolve("notes.xml"));
    // An entry inside the date range whose id is not excluded is merged in.
    assertTrue(notes.contains("TLS 1.3 by default"), notes);
    // An entry dated before fromDate stays out.
    assertFalse(notes.contains("Too old for the range"), notes);
    // This entry lies in the range but carries the excluded id 103.
    assertFalse(notes.contains("Left out by id"), notes);
    // The entries already in notes.xml survive the merge.
    assertTrue(notes.contains("Dark theme") && notes.contains("Proxy settings are kept"), notes);
  }

  @Test
  void aMissingMergeFileFailsOnlyWithFailOnError() throws Exception
  {
    final String before = Files.readString(dir.resolve("notes.xml"));
    assertThrows(BuildException.class, () -> merge("missing.xml", true));
    merge("missing.xml", false);
    // A failed merge leaves notes.xml exactly as it was.
    assertEquals(before, Files.readString(dir.resolve("notes.xml")));
  }
}
