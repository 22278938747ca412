package com.lf.commons.filesystem;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.StatusBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a timestamp and a user name side by side.
 */
public class TimestampUserPanel extends JPanel
{
  @Translations(entries = {})
	public TimestampUserPanel()
  {
    initComponents();
    // Replaces the design-time sample texts set in initComponents.
    clearFields();
  }
  
  /** Set timestamp to given value; the tooltip shows the full localized date. */
  public void setTimestamp(Date dt)
  {
    // The locale comes from a translated StatusBar text and is used only for the tooltip. The
    // label pattern uses the default locale and has two spaces between date and time.
    Locale locale = new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE"));
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    // The FULL date instance renders the date without the time of day.
    DateFormat formatFull = DateFormat.getDateInstance(DateFormat.FULL, locale);
    
    timestampLabel.setText(format.format(dt));
    timestampLabel.setToolTipText(formatFull.format(dt));
  }
  
  /** Set username to given value or <code>null</code> to blank it. */
  public void setUsername(String username)
  {
    usernameLabel.setText(username);
  }
  
  /** Get a label representing the timestamp. */
  public JLabel getTimestampLabel()
  {
    return timestampLabel;
  }
  
  /** Get a label representing the username. */
  public JLabel getUsernameLabel()
  {
    return usernameLabel;
  }
  
  /** Clear all fields. */
  public void clearFields()
  {
    timestampLabel.setText(null);
    timestampLabel.setToolTipText(null);
    usernameLabel.setText(null);
  }
  
  /** Creates and lays out the child components. */
  private void initComponents()
  {
    timestampLabel = new JLabel();
    usernameLabel = new JLabel();

    setName("this");
    // Two columns of preferred width with a 10 pixel gap.
    setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2, -2}, {-2}}));
    ((info.clearthought.layout.TableLayout)getLayout()).setHGap(10);

    timestampLabel.setText("2013-04-27  18:17:00");
    timestampLabel.setName("labelTimestamp");
    add(timestampLabel, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, 2, 2));

    usernameLabel.setText("PHANTOMAS");
    usernameLabel.setName("labelUsername");
    add(usernameLabel, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, 2, 2));
  }

  private javax.swing.JLabel timestampLabel;
  private javax.swing.JLabel usernameLabel;
}
