package com.lf.commons.swing.button;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSURI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A button that may be used as a hyperlink
 */
public class HyperlinkButton extends JButton implements ActionListener {
  /**
   * This URL should *never* appear in real life
   */
  public static final String PLACEHOLDER_URL = "dummy://test";

  /**
   * The normal (not visited and enabled) color of a hyperlink
   */
  private Color normalColor;

  /**
   * The color of a hyperlink while it is being activated
   */
  private Color activeColor;

  /**
   * The color of a hyperlink that has been visited
   */
  private Color visitedColor;

  /**
   * Draw an underline or not?
   */
  private boolean drawUnderline;

  /**
   * The URI associated with this hyperlink
   */
  private VFSURI uri = null;

  /**
   * Whether this hyperlink is visited or not
   */
  private boolean visited;

  /**
   * The real text for this hyperlink button
   */
  private String text;

  /**
   * Show visited status?
   */
  private boolean showVisited = false;

  /**
   * Show a tool tip?
   */
  private boolean showToolTip = true;

  /**
   * Constructor
   */
  public HyperlinkButton() {
    initialize();
  }

  /**
   * Constructor
   *
   * @param text        text of hyperlink
   * @param icon        icon
   * @param uri a URI string
   */
  public HyperlinkButton(String text, Icon icon, String uri) {
    // At design time nothing is initialised, so colours, border and URI remain at JButton
    // defaults.
    if (Beans.isDesignTime()) {
      return;
    }

    initialize();

    try {
      // A URI that cannot be parsed leaves the link inactive instead of failing the constructor.
      this.setUri(new VFSURI(uri));
    } catch (Exception e) {
      this.setUri((VFSURI) null);
    }

    this.text = text;
    updateText();

    super.setIcon(icon);
  }

  /**
   * Constructor
   *
   * @param text        text of hyperlink
   * @param icon        icon
   * @param uri vfs uri
   */
  public HyperlinkButton(String text, Icon icon, VFSURI uri) {
    if (Beans.isDesignTime()) {
      return;
    }

    initialize();

    setUri(uri);

    this.text = text;
    updateText();

    super.setIcon(icon);
  }

  /**
   * Initialize button - this really can be considered a label
   */
  private void initialize() {
    // Use UI resources
    updateUI();

    super.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
    super.setBorderPainted(false);
    super.setContentAreaFilled(false);
    setForeground(normalColor);
    super.setMargin(new Insets(0, 0, 0, 0));
    super.addActionListener(this);
    super.setFocusable(false);
  }

  private void updateText() {
    // Underline the text if wanted
    String s = text;

    // Underlining happens only with a URI. Text that already starts with "<html>" is left as it is
    // and a warning is logged.
    if ((text != null) && drawUnderline && (uri != null)) {
      if (s.startsWith("<html>")) {
        CommonsCore.logWithPrefix(Level.WARNING, "Hyperlink text already contains HTML!");
      } else {
        s = "<html><u>" + text + "</u></html>";
      }
    }

    super.setText(s);
  }

  /**
   * Set location
   *
   * @param uri vfs uri
   */
  public void setUri(VFSURI uri) {
    // A blank URI is treated as no URI: default cursor, no tooltip and plain text.
    if (uri != null && uri.toASCIIString().trim().isEmpty()) {
      uri = null;
    }

    this.uri = uri;

    if (this.uri != null) {
      super.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    } else {
      super.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    // When tooltips are off, the existing tooltip is neither set nor cleared.
    if (showToolTip) {
      if (uri != null) {
        super.setToolTipText(uri.toASCIIString());
      } else {
        super.setToolTipText(null);
      }
    }

    updateText();
  }

  /**
   * Get location
   *
   * @return vfs uri
   */
  public VFSURI getUri() {
    return uri;
  }

  /**
   * Set visited
   *
   * @param visited boolean
   */
  public void setVisited(boolean visited) {
    this.visited = visited;
  }

  /**
   * Get the visited property
   *
   * @return boolean
   */
  public boolean isVisited() {
    return visited;
  }

  /**
   * Set the foreground color - change the normal color
   *
   * @param c Color
   */
  public void setForeground(Color c) {
    // Also stores the colour as the normal link colour, which paintComponent applies on each
    // repaint.
    normalColor = c;
    super.setForeground(c);
  }

  /**
   * Set active color
   *
   * @param c Color of hyperlink while it is active (being clicked)
   */
  public void setActiveColor(Color c) {
    activeColor = c;
  }

  /**
   * Get active color
   *
   * @return Color of hyperlink while it is active (being clicked)
   */
  public Color getActiveColor() {
    return activeColor;
  }

  /**
   * Set visited color
   *
   * @param c Color of a visited hyperlink
   */
  public void setVisitedColor(Color c) {
    visitedColor = c;
  }

  /**
   * Get visited color
   *
   * @return Color of a visited hyperlink
   */
  public Color getVisitedColor() {
    return visitedColor;
  }

  /**
   * Set underline property
   *
   * @param drawUnderline boolean
   */
  public void setDrawUnderline(boolean drawUnderline) {
    this.drawUnderline = drawUnderline;

    updateText();
  }

  /**
   * Get the underline property
   *
   * @return boolean
   */
  public boolean isDrawUnderline() {
    return drawUnderline;
  }

  /**
   * Sets the text of the hyperlink button as a regular text.
   *
   * @param text The text
   */
  public void setText(String text) {
    this.text = text;
    updateText();
  }

  /**
   * Get the hyperlink's text as it is used by us internally
   *
   * @return The text
   */
  public String getHyperlinkText() {
    return text;
  }

  /**
   * Update the UI
   */
  @Override
  public void updateUI() {
    super.updateUI();

    // Switching look and feel resets all three colours and the underline flag from UIManager,
    // replacing colours set by hand.
    normalColor = UIManager.getColor("Hyperlink.foreground");
    activeColor = UIManager.getColor("Hyperlink.activeForeground");
    visitedColor = UIManager.getColor("Hyperlink.visitedForeground");
    drawUnderline = UIManager.getBoolean("Hyperlink.drawUnderline");

    updateText();
  }

  /**
   * Paint the button
   *
   * @param g the graphics engine
   */
  protected void paintComponent(Graphics g) {
    if (uri == null) {
      super.setForeground(UIManager.getColor("Label.foreground"));

      super.paintComponent(g);
    } else {
      ButtonModel model = super.getModel();
      // Rollover or pressed shows the active colour. A disabled link uses the visited colour even
      // if it was never visited.
      if (model.isArmed() || model.isRollover()) {
        super.setForeground(activeColor);
      } else if ((showVisited && visited) || !super.isEnabled()) {
        super.setForeground(visitedColor);
      } else {
        super.setForeground(normalColor);
      }

      super.paintComponent(g);
    }
  }

  public void actionPerformed(final ActionEvent evt) {
    // Marked visited before browsing, so it counts as visited even if opening the URL fails.
    SwingUtilities.invokeLater(() -> {
	if (uri != null) {
	  try {
	    visited = true;
	    Utils.browseUrl(uri.toString());
	  } catch (Exception ex) {
	    CommonsCore.logException(ex);
	  }
	}
    });
  }

  /**
   * Set the showVisited property
   *
   * @param showVisited boolean
   */
  public void setShowVisited(boolean showVisited) {
    this.showVisited = showVisited;
  }

  /**
   * Get the showVisited property
   *
   * @return boolean
   */
  public boolean isShowVisited() {
    return showVisited;
  }

  /**
   * Show a tool tip?
   *
   * @param showToolTip boolean
   */
  public void setShowToolTip(boolean showToolTip) {
    this.showToolTip = showToolTip;
  }

  /**
   * Show a tool tip?
   *
   * @return boolean
   */
  public boolean isShowToolTip() {
    return showToolTip;
  }

  /**
   * Create a hyperlink
   *
   * @param text The text
   * @return A hyperlink button object
   */
  public static HyperlinkButton create(String text) {
    // Uses the no-argument constructor, so the link has no URI until the placeholder is set.
    // Because the URI is set last, the underline applies only at that point.
    HyperlinkButton hb = new HyperlinkButton();

    hb.setText(text);
    hb.setDrawUnderline(true);
    hb.setShowToolTip(false);
    hb.setHorizontalAlignment(SwingConstants.LEFT);
    hb.setVerticalAlignment(SwingConstants.BOTTOM);

    try {
      hb.setUri(new VFSURI(PLACEHOLDER_URL));
    } catch (Exception x) {
      // Ignored
    }

    return hb;
  }
}
