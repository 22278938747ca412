/*
 * Runs the viewer's main method on the event thread with an id and two files. It then searches all
 * frames for a showing JFrame whose content pane is the viewer. The frame's title must contain the
 * id, and the viewer must show two attachment tabs, one per file.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The support data viewer program: -id names the frame, -files are shown as attachments.
 */
class SupportDataViewerTest {

  @Test
  void mainShowsTheGivenFilesAsAttachments(@TempDir Path dir) throws Exception {
    Gui.workspace();
    File log = Files.writeString(dir.resolve("app.log"), "started\n").toFile();
    File conf = Files.writeString(dir.resolve("app.conf"), "key=value\n").toFile();
    Gui.edt(() -> SupportDataViewer.main(new String[] {"-id", "T-42", "-files", log.getPath(), conf.getPath()}));

    JFrame frame = null;
    // Frame.getFrames may include frames left by other tests, so only a showing frame whose
    // content pane is a viewer counts.
    for (Frame f : Frame.getFrames())
      if (f instanceof JFrame && ((JFrame) f).getContentPane() instanceof SupportDataViewer && f.isShowing())
        frame = (JFrame) f;
    assertNotNull(frame);
    SupportDataViewer viewer = (SupportDataViewer) frame.getContentPane();
    assertTrue(frame.getTitle().contains("T-42"));
    assertEquals(2, viewer.getAttachmentsTabbedPane().getTabCount());
    JFrame shown = frame;
    Gui.edt(shown::dispose);
  }
}
