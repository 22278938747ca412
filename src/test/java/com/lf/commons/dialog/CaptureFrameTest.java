/*
 * Opens a fresh workspace and the 300 by 200 owner frame, captures all windows, then checks that
 * the capture named owner.png decodes to an image 300 pixels wide and that the last capture in the
 * array is as wide as the screen.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lf.commons.io.ds.ImageDataSource;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Screen capture: every shown window is taken under its title, the whole screen last.
 */
class CaptureFrameTest {

  @Test
  void shownWindowsAndTheScreenAreCaptured() throws Exception {
    Gui.workspace();
    Gui.ownerPanel();
    // The test reads the last element below as the whole-screen capture, so it relies on the order
    // of the returned array.
    ImageDataSource[] shots = CaptureFrame.captureAllWindows(true);

    ImageDataSource owner = null;
    for (ImageDataSource shot : shots)
      if ("owner.png".equals(shot.getName()))
        owner = shot;
    assertNotNull(owner);
    BufferedImage window = ImageIO.read(owner.getInputStream());
    assertEquals(300, window.getWidth());
    BufferedImage screen = ImageIO.read(shots[shots.length - 1].getInputStream());
    assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width, screen.getWidth());
  }
}
