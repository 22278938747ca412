/*
 * Builds a one-page PDF with the com.lowagie classes, runs lf:pdfmetadata on it with a title,
 * author and keywords, and reads the result back with PdfReader. The tests check both the info
 * dictionary and the XMP packet. They also check that an existing output file fails the build only
 * with failOnError.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfMetadataTaskTest
{
  @TempDir
  Path dir;

  private String stamp(final String out, final boolean failOnError) throws Exception
  {
    final Path in = dir.resolve("in.pdf");
    // The input is created once per test directory, so calling stamp twice in one test reuses it.
    if (!Files.exists(in))
    {
      final Document document = new Document();
      PdfWriter.getInstance(document, new FileOutputStream(in.toFile()));
      document.open();
      document.add(new Paragraph("page"));
      // Closing the document finishes the file the writer streams to; the input is only complete
      // after this.
      document.close();
    }
    AntBuild.run(dir, "<lf:pdfmetadata inputFile='" + in + "' outputFile='" + dir.resolve(out) + "' title='Manual'"
      + " author='Docs Team' keywords='ant, pdf' failOnError='" + failOnError + "'/>");
    // Returns the output name it was given, so callers can resolve and open it in one expression.
    return out;
  }

  @Test
  void setsInfoAndXmpMetadata() throws Exception
  {
    final PdfReader reader = new PdfReader(dir.resolve(stamp("out.pdf", true)).toString());
    final Map<?, ?> info = reader.getInfo();
    assertEquals("Manual", info.get("Title"));
    assertEquals("Docs Team", info.get("Author"));
    assertEquals("ant, pdf", info.get("Keywords"));
    // getMetadata returns the raw XMP bytes, decoded as UTF-8 so the values can be searched.
    final String xmp = new String(reader.getMetadata(), StandardCharsets.UTF_8);
    assertTrue(xmp.contains("Manual") && xmp.contains("Docs Team"), xmp);
  }

  @Test
  void anExistingOutputFileFailsOnlyWithFailOnError() throws Exception
  {
    Files.writeString(dir.resolve("taken.pdf"), "x");
    assertThrows(BuildException.class, () -> stamp("taken.pdf", true));
    // With failOnError false the placeholder file is overwritten with the stamped PDF, which is
    // why its title can then be read.
    stamp("taken.pdf", false);
    assertEquals("Manual", new PdfReader(dir.resolve("taken.pdf").toString()).getInfo().get("Title"));
  }
}
