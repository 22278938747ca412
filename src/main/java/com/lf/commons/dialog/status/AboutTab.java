package com.lf.commons.dialog.status;

import com.lf.commons.config.Configuration;
import com.lf.commons.config.handler.ImageIconHandler;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.config2.Workspace;
import com.lf.commons.message.TransparentLabel;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.ui.FocusRequester;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class represents a splash screen as tab component.
 */
public class AboutTab
  extends JPanel
  implements StatusTab
{
  //IMPLEMENTATION NOTE:  The original image is loaded each time
  //  in order to allow modification of the image data.

  private static final URL ABOUT_IMAGE =
    AboutTab.class.getResource("/com/lf/commons/resource/about.png");


  private boolean      updatable;
  private String       titleText;
  private String       buildText;
  private ImageIcon    icon;
  private ImageIcon    splash;
  private String       infoText;
  private boolean      initial = true;
  private boolean      animation = true;

  // *************************************************************
  // Components of the form
  // *************************************************************
  private TransparentLabel labelImage;
  private HyperlinkButton hyperlink3rdParty_I18N;

  /**
   * Creates a new instance of this class.
   */
  @Translations(entries =
  {
    @TranslationEntry(
         key   = "TITLE",
         value = "About"),
         })
  public AboutTab()
  {
    // Components are created before the design-time check so a GUI builder still gets a complete
    // form.
    initComponents();

    // At design time no core services are registered or queried, and the tab stays non-updatable.
    if (Beans.isDesignTime()) {
      return;
    }

    CommonsCore.registerObject(this, getClass());

    // URL to help for third party components
    try {
      // A missing cache value or a URI the VFSURI constructor rejects is swallowed, and the
      // hyperlink keeps its default target.
      String uri =
        CommonsCore.getCacheValue("COMMONS_HELP_ID_STATUS_DIALOG_3RD_PARTY");
      hyperlink3rdParty_I18N.setUri(new VFSURI(uri));
    } catch(Exception ex) {
      // ignore
    }

    // Set last, so a constructor that returns early at design time leaves the tab non-updatable.
    updatable = true;
  }

  //******************************************************************
  // Methods of interface StatusTab
  //******************************************************************

  @Override
  public String getTitle()
  {
    return(CommonsCore.getText(AboutTab.class, "TITLE"));
  }

  @Override
  public Component getComponent()
  {
    return(this);
  }

  @Override
  public boolean isUpdatable()
  {
    return(updatable);
  }

  public void setUpdatable(boolean updatable)
  {
    this.updatable = updatable;
  }

  @Override
  public void update()
  {
    try {
      // Only while initial is true is the image redrawn from the resource; the else branch clears
      // the flag without drawing anything.
      if (initial)
      {
        // The resource is read fresh on each draw, so text and images drawn onto it never pile up
        // across updates.
        BufferedImage  image    = ImageIO.read(ABOUT_IMAGE);
        Graphics2D     graphics = image.createGraphics();

        // Write title
        if (titleText != null)
        {
          // Title band is 463x64 at (1,1); text baselines are offsets from this corner, e.g. the
          // title at (64,36) and the build line at (65,54).
          Rectangle rect = new Rectangle(1, 1, 463, 64);
          graphics.setPaintMode();
          graphics.setColor(new Color(145, 145, 145));
          graphics.setFont(new Font("Dialog", Font.BOLD, 22));
          graphics.addRenderingHints(new RenderingHints(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON));
          // The build text is drawn only when a title is set, because it is nested inside the
          // title check.
          graphics.drawString(titleText, rect.x + 63, rect.y + 35);

          // Write build text
          if (buildText != null)
          {
            graphics.setFont(new Font("Dialog", Font.BOLD, 10));
            graphics.drawString(buildText, rect.x + 64, rect.y + 53);
          }
        }

        // Draw the icon
        if (icon != null)
        {
          // The icon is drawn unscaled at (473,9); an icon larger than 64x64 runs past this box.
          Rectangle rect = new Rectangle(473, 9, 64, 64);
          graphics.setPaintMode();
          graphics.drawImage(icon.getImage(), rect.x, rect.y, this);
        }

        // Draw the splash
        if (splash != null)
        {
          // The splash is drawn unscaled starting at y=65, directly below the title band.
          Rectangle rect = new Rectangle(0, 65, 530, 220);
          graphics.setPaintMode();
          graphics.drawImage(splash.getImage(), rect.x, rect.y, this);
        }

        // Display info text
        if (infoText != null)
        {
          // Each info line is drawn 13 px below the previous one, starting at (71,300): the third
          // line (i=2) lands at y=326.
          Rectangle rect = new Rectangle(66, 285, 463, 64);
          graphics.setPaintMode();
          graphics.setColor(new Color(145, 145, 145).darker());
          graphics.setFont(new Font("Dialog", Font.BOLD, 10));
          graphics.addRenderingHints(new RenderingHints(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF));

          StringTokenizer st = new StringTokenizer(infoText, "\n");
          // No more than four newline-separated lines are drawn; further lines are dropped, and
          // StringTokenizer skips empty lines.
          for(int i = 0; st.hasMoreTokens() && (i < 4); i++)
          {
            String token = st.nextToken();
            graphics.drawString(token, rect.x + 5, rect.y + 15 + i * 13);
          }
        }

        // A crossfade-like effect
        labelImage.setTransparency(100);
        // The label starts fully transparent so the fade below can reveal the new image.
        labelImage.setIcon(new ImageIcon(image));
      }
      else
      {
        // Clearing the flag here means the image is drawn only if initial was true on entry; this
        // branch never draws.
        initial = false;
      }

      // No animation = no crossfade
      if (!animation)
      {
        // Without animation the image is shown at once at full opacity and the Close-button focus
        // request below still runs.
        labelImage.setTransparency(0);
        labelImage.setVisible(true);
        return;
      }

      // The fade takes 150 ms plus 20 steps of 50 ms, about 1.15 s, from 95 down to 0 in steps of
      // 5.
      Runnable fadeRun = () -> {
        try
        {
          // Write the new image at full transparency
          labelImage.setTransparency(100);
          labelImage.setVisible(true);
          labelImage.repaint();

          // Wait 150 ms
          Thread.sleep(150);

          // Fade down
          for(int transparency = 95; transparency >= 0; transparency -= 5)
          {
            labelImage.setTransparency(transparency);
            labelImage.repaint();

            // Wait 50 ms for each step
            Thread.sleep(50);
          }
        } catch (Exception ex) {
          // Ignore
        }
      };
      Thread fadeThread = new Thread(fadeRun, "[commons] About Tab Fader");
      fadeThread.setPriority(Thread.MIN_PRIORITY);
      fadeThread.start();
      try
      {
        // join() blocks the caller until the fade ends; it is skipped on the event dispatch thread
        // so repainting continues during the fade.
        if (!SwingUtilities.isEventDispatchThread()) {
          fadeThread.join();
        }
      } catch (Exception ex) {
        // Ignore
      }
    } catch(Exception ex) {
      // A failure to read or draw the image is only logged, so focus is still requested below.
      CommonsCore.logException(ex);
    }

    // Request focus for the Close button
    Container[] parents = DialogUtils.findParents(this, StatusDialog.class);
    // Focus goes to Close only when the tab sits inside a StatusDialog.
    if (parents.length >= 1) {
      new FocusRequester(((StatusDialog)parents[0]).getButtonClose());
    }
  }

  @Override
  public void reset()
  {
    // Hides the image fully transparent so the next update fades in from an invisible state.
    labelImage.setTransparency(100);
    labelImage.repaint();
    labelImage.setVisible(false);
  }

  /**
   * Sets the application title/name that is displayed.
   * @param titleText - a String
   */
  public void setTitleText(String titleText)
  {
    this.titleText = titleText;
  }

  /**
   * Sets the version information to be displayed.
   * @param buildText - a String
   */
  public void setBuildText(String buildText)
  {
    this.buildText = buildText;
  }

  /**
   * Sets the icon for display.
   * @param icon - a ImageIcon
   */
  public void setIcon(ImageIcon icon)
  {
    this.icon = icon;
  }

  /**
   * Sets the splash screen for display.
   * @param splash - a ImageIcon
   */
  public void setSplashIcon(ImageIcon splash)
  {
    this.splash = splash;
  }

  /**
   * Sets the info text to be displayed.
   * @param infoText - a String
   */
  public void setInfoText(String infoText)
  {
    this.infoText = infoText;
  }

  /**
   * Returns the status of this tab, restorable afterwards.
   * @return - an ActionDataSource
   */
  @Override
  public ActionDataSource getStatus()
  {
    return(getStatusStatic(titleText, buildText, icon, splash, infoText));
  }

  /**
   * Returns the status of an tab, restorable afterwards.
   * @param title     - the about title text
   * @param build     - the about build text
   * @param icon      - the program icon
   * @param splash    - the splash message
   * @param info      - the information text
   * @return - an ActionDataSource
   */
  public static ActionDataSource getStatusStatic(String title, String build,
    ImageIcon icon, ImageIcon splash, String info)
  {
    try
    {
      // The default-language title is used as the name so a saved status does not depend on the
      // current locale.
      String   name   = CommonsCore.getDefaultText(AboutTab.class, "TITLE");
      Configuration configuration = new Configuration();
      configuration.setComment(CommonsCore.getText(Workspace.class,
        "CONFIG_COMMENT"));
      configuration.setCompression("UNCOMPRESSED");
      configuration.setEncoding("UTF-8");
      configuration.setSorting(true);
      // The image handler must be set before the icons are stored so ImageIcon values can be
      // serialized.
      configuration.setHandler(new com.lf.commons.config.handler.ImageIconHandler());
      configuration.setObject("title", title);
      configuration.setObject("build", build);
      configuration.setObject("icon", icon);
      configuration.setObject("splash", splash);
      configuration.setObject("info", info);

      // Any failure is logged and null is returned instead of a data source.
      return(new ConfigurationDataSource(name, null, new Date(), null,
        configuration, ActionDataSource.ACTION_UNKNOWN));
    } catch (Exception ex) {
      CommonsCore.logException(ex);
      return(null);
    }
  }

  /**
   * Sets to the status of an tab, to be restored before.
   * @param status - an ActionDataSource
   * @see com.lf.commons.dialog.StatusTab#getStatus()
   */
  @Override
  public void setStatus(ActionDataSource status)
    throws NullPointerException, IllegalArgumentException
  {
    // Null is rejected explicitly; any other bad input, including a source that is not a
    // ConfigurationDataSource, becomes IllegalArgumentException.
    if (status == null) {
      throw(new NullPointerException());
    }
    try
    {
      Configuration configuration = ((ConfigurationDataSource)status).getConfiguration();
      // The same image handler used when saving is needed to read the icons back.
      configuration.setHandler(new com.lf.commons.config.handler.ImageIconHandler());

      titleText = configuration.getObject("title", String.class);
      buildText = configuration.getObject("build", String.class);
      icon      = configuration.getObject("icon", ImageIcon.class);
      splash    = configuration.getObject("splash", ImageIcon.class);
      infoText  = configuration.getObject("info", String.class);

      // Redraws with the restored values; update logs its own failures instead of throwing.
      update();
    } catch (Exception ex) {
      CommonsCore.logException(ex);
      throw(new IllegalArgumentException("Data source is invalid"));
    }
  }

  /**
   * Enables or disables the crossfade animation effect.
   * @param flag - a boolean
   */
  public void setShowAnimation(boolean flag)
  {
    animation = flag;
  }

  @Override
  public void setDialog(StatusDialog dialog)
  {
    // ignore
  }

  private void initComponents() {
    JScrollPane jScrollPane1 = new JScrollPane();
    JPanel jPanel1 = new JPanel();
    labelImage = new TransparentLabel();
    hyperlink3rdParty_I18N = new HyperlinkButton();

    setName("this"); // NOI18N
    setLayout(new BorderLayout());

    jScrollPane1.setName("scrollPane"); // NOI18N

    jPanel1.setName("panel1"); // NOI18N
    // Three columns: the middle one holds the content at preferred size, and the side columns take
    // equal shares of the spare width so it stays centered.
    jPanel1.setLayout(new TableLayout(new double[][] {{-1.0, -2.0, -1.0}, {-2.0, -2.0}}));
    ((TableLayout) jPanel1.getLayout()).setHGap(5);
    ((TableLayout) jPanel1.getLayout()).setVGap(5);

    labelImage.setHorizontalAlignment(SwingConstants.CENTER);
    labelImage.setName("labelImage"); // NOI18N
    jPanel1.add(labelImage, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

    hyperlink3rdParty_I18N.setText("Third Party Components"); // NOI18N
    hyperlink3rdParty_I18N.setDrawUnderline(true);
    hyperlink3rdParty_I18N.setName("hyperlink3rdParty_I18N"); // NOI18N
    jPanel1.add(hyperlink3rdParty_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.LEFT, TableLayout.FULL));

    jScrollPane1.setViewportView(jPanel1);

    add(jScrollPane1, BorderLayout.CENTER);
  }

}
