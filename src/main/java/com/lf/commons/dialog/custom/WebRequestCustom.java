/*
 * A Swing panel for picking a request template, editing its text and posting it to a web service,
 * with the reply shown in a second tab. Each combo item carries a String[] value: index 0 is the
 * request body, 1 the URL, 2 the charset name and 3 the SOAP action. setTemplates fills the combo
 * and attaches the shared listener, and actionPerformed serves both the combo and the Send button.
 * Until a template with a non-empty body is chosen, Send and both tabs stay disabled. The status
 * bar is optional and may be set at any time.
 */
package com.lf.commons.dialog.custom;

import com.lf.commons.combo.ComboItem;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.web.WebServiceUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class WebRequestCustom extends JPanel implements ConfigurableUnit, ActionListener {

	/**
	 * Stays null until setStatusBar is called; actionPerformed checks it before every status
	 * message, so the panel works without one.
	 */
	protected StatusBar statusBar = null;

	@Translations(entries = {
			@TranslationEntry(key = "TAB_TITLE_REQUEST", value = "Request"),
			@TranslationEntry(key = "TAB_TITLE_RESPONSE", value = "Response"),
			@TranslationEntry(key = "CHOOSE", value = "<Please choose>"),
			@TranslationEntry(key = "ERROR_SEND", value = "Error: Request could not be sent!"),
			@TranslationEntry(key = "SUCCESS_SEND", value = "Successful")
	})
	public WebRequestCustom() {
		// Must run first because it creates every component used below. At design time the
		// constructor stops after building the layout, so no translation, registration or listener
		// is added.
		initComponents();
		if (Beans.isDesignTime())
			return;

		// Replaces the fixed "Request"/"Response" titles set in initComponents; indexes 0 and 1
		// follow the order of the addTab calls.
		tabbedPane.setTitleAt(0, CommonsCore.getText(this.getClass(), "TAB_TITLE_REQUEST"));
		tabbedPane.setTitleAt(1, CommonsCore.getText(this.getClass(), "TAB_TITLE_RESPONSE"));

		CommonsCore.registerObject(this, this.getClass());
		// The button listener is attached once here, while the combo listener is attached only in
		// setTemplates.
		buttonSend_I18N.addActionListener(this);

		// initial: disable request / response tabs
		buttonSend_I18N.setEnabled(false);
		// Starting state; only the combo branch of actionPerformed enables the request tab again,
		// and only a successful send enables the response tab.
		tabbedPane.setEnabledAt(0, false);
		textAreaRequest.setEnabled(false);
		tabbedPane.setEnabledAt(1, false);

	}

	public void setTemplates(ComboItem[] templates) {
		// The first item added after clearing is a placeholder whose value is {"", ""}; its empty
		// body makes the combo handler disable sending.
		comboBoxTemplates.removeAllItems();
		// insert default text: "please choose"
		comboBoxTemplates.addItem(new ComboItem(new String[] { "", "" }, CommonsCore.getText(this.getClass(), "CHOOSE")));
		// insert templates
		for (ComboItem template : templates) {
			// Items are added as given, so templates must not be null, and a template is only
			// sendable if its value is a String[] with at least four entries.
			comboBoxTemplates.addItem(template);
		}
		// add listener for changes
		comboBoxTemplates.removeActionListener(this);
		// Removing before adding keeps exactly one registration, so repeated setTemplates calls do
		// not deliver each combo event twice.
		comboBoxTemplates.addActionListener(this);
	}

	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	// ConfigurableUnit
	@Override
	public void configureUnit(String unitKey, Configuration configuration) {
	}

	// ConfigurableUnit
	@Override
	public void storeUnit(String unitKey, Configuration configuration) {
	}

	// ConfigurableUnit
	@Override
	public void unitRegistered(Workspace workspace, String unitKey) {
	}

	// ConfigurableUnit
	@Override
	public void unitUnregistered(Workspace workspace, String unitKey) {
	}

	/**
	 * Builds the component tree only; texts set here are defaults that the constructor may
	 * overwrite at runtime.
	 */
	private void initComponents() {
		panel1 = new JPanel();
		tabbedPane = new JTabbedPane();
		JScrollPane scrollPane1 = new JScrollPane();
		textAreaRequest = new JTextArea();
		JScrollPane scrollPane2 = new JScrollPane();
		textAreaResponse = new JTextArea();
		JPanel panel5 = new JPanel();
		panel2 = new JPanel();
		labelTemplate_I18N = new JLabel();
		comboBoxTemplates = new JComboBox();
		JPanel panel4 = new JPanel();
		buttonSend_I18N = new JButton();

		//======== this ========
		this.setBorder(BorderFactory.createEmptyBorder());
		this.setName("this");
		this.setLayout(new BorderLayout());

		//======== panel1 ========
		{
			panel1.setName("panel1");
			// One column, three rows: a 10-pixel spacer, the tabs filling the remaining height,
			// and the control row at its preferred height.
			panel1.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{10, TableLayout.FILL, TableLayout.PREFERRED}}));
			((TableLayout)panel1.getLayout()).setHGap(5);

			//======== tabbedPane ========
			{
				tabbedPane.setName("tabbedPane");

				//======== scrollPane1 ========
				{
					scrollPane1.setName("scrollPaneRequest");

					//---- textAreaRequest ----
					textAreaRequest.setName("textAreaRequest");
					scrollPane1.setViewportView(textAreaRequest);
				}
				tabbedPane.addTab("Request", scrollPane1);

				//======== scrollPane2 ========
				{
					scrollPane2.setName("scrollPaneResponse");

					//---- textAreaResponse ----
					textAreaResponse.setEditable(false);
					textAreaResponse.setName("textAreaResponse");
					scrollPane2.setViewportView(textAreaResponse);
				}
				tabbedPane.addTab("Response", scrollPane2);
			}
			panel1.add(tabbedPane, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== panel5 ========
			{
				panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
				panel5.setName("panel5");
				// The template area takes all free width, and the Send button column keeps its
				// preferred width.
				panel5.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}}));
				((TableLayout)panel5.getLayout()).setHGap(5);

				//======== panel2 ========
				{
					panel2.setName("panel2");
					panel2.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED}}));
					((TableLayout)panel2.getLayout()).setHGap(15);
					((TableLayout)panel2.getLayout()).setVGap(5);

					//---- labelTemplate_I18N ----
					labelTemplate_I18N.setText("Template:");
					labelTemplate_I18N.setName("labelTemplate_I18N");
					panel2.add(labelTemplate_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- comboBoxTemplates ----
					comboBoxTemplates.setName("comboBoxTemplates");
					// LEFT alignment keeps the combo at its preferred width instead of stretching
					// it across the column.
					panel2.add(comboBoxTemplates, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
				}
				panel5.add(panel2, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

				//======== panel4 ========
				{
					panel4.setName("panel4");
					panel4.setLayout(new FlowLayout());

					//---- buttonSend_I18N ----
					buttonSend_I18N.setText("Send");
					buttonSend_I18N.setToolTipText("Send message to web service");
					buttonSend_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/upload_16.png")));
					buttonSend_I18N.setName("buttonSend_I18N");
					panel4.add(buttonSend_I18N);
				}
				panel5.add(panel4, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			panel1.add(panel5, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		this.add(panel1, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(final ActionEvent evt) {
		// The work is queued to run later on the event thread, so the combo selection is read when
		// the task runs, not when the event fired.
		SwingUtilities.invokeLater(() -> {
            Object source = evt.getSource();
            if (source == buttonSend_I18N) {
                // send request
                try {
                    // get data for selected web service
                    String[] values = (String[]) ((ComboItem) comboBoxTemplates.getSelectedItem()).getValue();
                    // get message from request area
                    String message = textAreaRequest.getText();

                    // extract remaining properties
                    String ws_url = values[1];
                    // A value array with fewer than four entries throws here, and an unknown
                    // charset name makes getBytes throw below. Both are caught by the outer
                    // handler, which only logs and shows no status message.
                    String charset = values[2];
                    String soapAction = values[3];

                    byte[] response = null;
                    try {
                        // Any exception from the post is logged and leaves response null, so it
                        // ends in the warning branch just like a null return.
                        response = WebServiceUtils.postWithAuth(ws_url, message.getBytes(charset), null, null, this, soapAction);
                    } catch (Exception e) {
                        CommonsCore.logException(e);
                    }
                    // The reply is decoded with the same charset used to encode the request.
                    if (response != null) {
                        // success
                        // insert response text to textAreaResponse
                        textAreaResponse.setText(new String(response, charset));

                        // enable and show response tab
                        tabbedPane.setEnabledAt(1, true);
                        tabbedPane.setSelectedIndex(1);

                        // The success message gets a 5000 argument while the warning is shown
                        // without one, so the two messages are shown differently.
                        if (statusBar != null)
                            statusBar.showMessage(CommonsCore.getText(WebRequestCustom.class, "SUCCESS_SEND"), MessageLabel.informationIcon, 5000);
                    } else {
                        // error
                        if (statusBar != null)
                            statusBar.showMessage(CommonsCore.getText(WebRequestCustom.class, "ERROR_SEND"), MessageLabel.warningIcon);
                    }

                } catch (Exception e) {
                    // Catches failures from reading the selection, indexing the array or
                    // converting the charset.
                    CommonsCore.logException(e);
                }

            } else if (source == comboBoxTemplates) {
                // get data for selected web service
                String[] values = (String[]) ((ComboItem) comboBoxTemplates.getSelectedItem()).getValue();
                // insert data to textAreaRequest
                textAreaRequest.setText(values[0]);
                // enable / disable "Send" button
                buttonSend_I18N.setEnabled(!values[0].isEmpty());
                // The tooltip shows the selected template's URL. For the placeholder {"", ""}, the
                // body is empty, so Send is disabled and the tooltip is cleared.
                buttonSend_I18N.setToolTipText(!values[0].isEmpty() ? values[1] : null);

                // make request tab available
                tabbedPane.setSelectedIndex(0);
                // The request tab is selected before being enabled or disabled, so choosing the
                // placeholder leaves a disabled tab in front with its text area cleared.
                tabbedPane.setEnabledAt(0, !values[0].isEmpty());
                textAreaRequest.setEnabled(!values[0].isEmpty());

                // make response-tab not available because there is no response yet
                tabbedPane.setEnabledAt(1, false);
            }
        });
	}

	/**
	 * These fields are set only in initComponents and are used by the constructor, setTemplates
	 * and actionPerformed afterwards.
	 */
	private JPanel panel1;
	private JTabbedPane tabbedPane;
	private JTextArea textAreaRequest;
	private JTextArea textAreaResponse;
	private JPanel panel2;
	private JLabel labelTemplate_I18N;
	private JComboBox comboBoxTemplates;
	private JButton buttonSend_I18N;
}
