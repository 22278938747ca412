/*
 * Parses a release notes document with one product and three entries, one of them marked inactive,
 * and hands it to the release notes dialog. While the dialog shows, the script counts the rows of
 * the products table, selects its first row and counts the rows of the other table. It then hides
 * the dialog so execute returns. The expected counts are one product and two entries.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * Release notes: the products of a release notes document are listed, and a chosen product shows
 * its active entries.
 */
class ReleaseNotesDialogTest {

  static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<release_notes locale=\"eng_US\">"
      + "<product id=\"app\" name=\"App\" date=\"2024-05-01\">"
      + "<entry id=\"e1\" date=\"2024-04-01\" change=\"new\"><title>Export to PDF</title>"
      + "<text><line>Reports can be saved as PDF.</line></text></entry>"
      + "<entry id=\"e2\" date=\"2024-04-12\" change=\"bugfix\"><title>Crash on start fixed</title></entry>"
      + "<entry id=\"e3\" date=\"2024-04-20\" change=\"misc\" active=\"false\"><title>Withdrawn</title></entry>"
      + "</product></release_notes>";

  @Test
  void chosenProductShowsItsActiveEntries() {
    Gui.workspace();
    ReleaseNotes notes = new ReleaseNotes();
    notes.read(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
    ReleaseNotesDialog dialog = new ReleaseNotesDialog((Frame) DialogUtils.getWindowParent(Gui.ownerPanel()));
    dialog.setReleaseNotes(notes, "app", "App", new Date());

    List<Integer> rows = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(ReleaseNotesDialog.class, d -> {
      JTable products = Gui.named(d.getContentPane(), JTable.class, "tableProducts");
      Gui.edt(() -> {
        rows.add(products.getRowCount());
        products.setRowSelectionInterval(0, 0);
      });
      // The entries table is found as the table that is not the products table; e3 has
      // active="false", so three entries give two rows.
      Gui.edt(() -> rows.add(Gui.find(d.getContentPane(), JTable.class, t -> t != products).getRowCount()));
      Gui.edt(() -> d.setVisible(false));
    });
    dialog.execute();
    script.done();
    assertEquals(List.of(1, 2), rows);
  }
}
