/*
 * A modal dialog that asks for a new template name in a text field and, optionally, a base
 * template from a combo box, then reports which button closed it. A caller builds it with
 * createDefaultDialog or one of the owner-taking constructors. The caller may then call
 * setTemplates, setInputText, setHelpID or allowEscapeOnKeyStroke, and finally execute, which
 * shows the dialog and returns exitButton once it is hidden. Every edit of the text field reaches
 * updateButtons through the document listener, so the OK button follows the verifier and the
 * emptyallowed flag. Button actions reach actionPerformed, which stores BUTTON_OK or BUTTON_CANCEL
 * and hides the dialog; the caller then reads getTemplateName and getBaseTemplate.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.validation.ForbiddenValuesValidator;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The dialog is its own listener for its buttons and for the input document. As a
 * ConfigurableUnit, its state is saved and restored under the component name "this".
 */
public class NewTemplateDialog extends JDialog 
								implements ConfigurableUnit,
								ActionListener,
								DocumentListener
{
	/**
	 * Result codes returned by execute.
	 */
	static final public int BUTTON_OK = 1;
	static final public int BUTTON_CANCEL = 2;
	
	/**
	 * When false, empty input keeps OK disabled even if the verifier accepts it.
	 */
	private boolean emptyallowed = false;
	/**
	 * Stays BUTTON_CANCEL unless OK is clicked, so every other way of closing reports cancel.
	 */
	private int exitButton = BUTTON_CANCEL;
	/**
	 * Null until init or setTemplates sets it; updateButtons dereferences it, so it must be set
	 * before any document event arrives.
	 */
	private TextValidator verifier = null;
	private String helpID = null;
	/**
	 * The array last passed to setTemplates, which is also handed to the verifier.
	 */
	private String[] baseTemplates = null;
	/**
	 * True until the first edit of the input. While it is set, updateButtons leaves the field's
	 * error state alone, so a fresh dialog shows no error for its empty field.
	 */
	private boolean initial = true;

	
	/**
	 * this shows a dialog forcing the user to make and/or verify
	 * decision or to enter information.
	 */
	@Translations(value = @TranslationEntry(key = "TITLE", text = "New Template Dialog"))
	public NewTemplateDialog() throws InstantiationException
	{
		super();

		
		// Outside a GUI builder's design mode this constructor always throws, so real dialogs need
		// an owner.
		if(!Beans.isDesignTime())
		{
			throw new InstantiationException("Do not use this constructor!");
		}
		else
		{
			initComponents();
		}
		
	}
	
	public NewTemplateDialog(Frame owner)
	{
		super(owner);
		
		// Rejects a null owner; createDefaultDialog avoids this by falling back to the shared root
		// frame.
		if(owner==null)
			throw new NullPointerException("Frame owner must not be null");
		
		super.setModal(true);

		initComponents();
		// Components are built first because init attaches listeners to them; in design mode that
		// wiring is skipped.
		if(Beans.isDesignTime()) return;
		init();
	}
	
	public NewTemplateDialog(Dialog owner)
	{
		super(owner);
		
		if(owner==null)
			throw new NullPointerException("Dialog owner must not be null");
		
		super.setModal(true);

		initComponents();
		if(Beans.isDesignTime()) return;
		init();
	}
	
	/**
	 * Adds runtime behaviour to the components built by initComponents. It registers the dialog
	 * with CommonsCore, routes the buttons found in buttonBar to actionPerformed, makes Enter
	 * press OK and listens to input edits. It then installs a verifier before the first
	 * updateButtons call.
	 */
	private void init()
	{
		
		Vector<Component> v;
		
		CommonsCore.registerObject(this,NewTemplateDialog.class);
		// Clears the designer title; createDefaultDialog sets the real one afterwards.
		super.setTitle("");

		v = new Vector<Component>(0);
		GuiUtils.collectComponents(buttonBar, v, JButton.class.getName());
		int i,j;
		j=v.size();
		for(i=0;i<j;i++)
			((JButton)(v.elementAt(i))).addActionListener(this);

		v.removeAllElements();
		
		textFieldInput.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				
				// Enter goes through doClick, which does nothing while OK is disabled, so Enter
				// cannot close the dialog with rejected input.
				if(e.getKeyCode()==KeyEvent.VK_ENTER)
					buttonOK_I18N.doClick();
				
			}} 
		);
		
		GuiUtils.addClearOnFocusListener(textFieldInput);
		textFieldInput.getDocument().addDocumentListener(this);
		
		// Created only for its effect on textFieldInput; the instance is not kept.
		new FocusRequester(textFieldInput);
		
		// Gives updateButtons a verifier even when setTemplates is never called.
		verifier = new ForbiddenValuesValidator(null);
		
		// Sets the starting OK state; with empty input and emptyallowed false, OK starts disabled.
		updateButtons();
		
	}

	/**
	 * this method sets the given templates into the combobox.<br>
	 * Each time this method is called the combobox is reset.<br>
	 * The answer is set immediately into the combo<br>
	 * box if it matches the template-entry.
	 * @param templates - string array of existing templates
	 * @param answer - the template to show as selected if contained in templates
	 */
	public void setTemplates(String[] templates, String answer)
	{
		
		// templates must not be null, because the loop below iterates it.
		baseTemplates = templates;

		comboBoxTemplates_I18N.removeAllItems();
		
		ComboItem selected = null;
		// A blank first entry stands for "no base template"; getBaseTemplate maps its empty value
		// back to null.
		ComboItem item = new ComboItem("","");
		comboBoxTemplates_I18N.addItem(item);
		
		for(String templ : templates) 
		{
			ComboItem citem = new ComboItem(templ,templ);
			comboBoxTemplates_I18N.addItem(citem);
			// If several entries equal answer, the last one wins; if none do, the blank entry is
			// selected. For example, templates {"A","B"} with answer "B" gives the combo blank, A,
			// B with B selected.
			if(answer!=null && answer.equals(templ))
				selected = citem;
		}
		
		comboBoxTemplates_I18N.setSelectedItem(
				selected!=null?selected:item);
		
		// updateButtons is not called here, so the OK state reflects the new verifier only after
		// the next edit.
		verifier = new ForbiddenValuesValidator(baseTemplates);
	
	}

	/**
	 * this method reads the combo-box selected entry and returns its value<br>
	 * as string or null if none/blank.
	 * @return the selected template or null
	 */
	public String getBaseTemplate()
	{
		// Assumes the combo holds a ComboItem with a String value, which is true once setTemplates
		// has run. An empty combo means no base template.
		ComboItem sel = (ComboItem)comboBoxTemplates_I18N.getSelectedItem();
		if(sel==null) return null;
		String val = (String)sel.getValue();
		// The blank entry added by setTemplates yields null here.
		return (val.isEmpty()?null:val);
	}
	
	/**
	 * this method obtains the template-name the user has entered/choosen.
	 * @return the template-name
	 */
	public String getTemplateName()
	{
		return textFieldInput.getText();
	}
	
	/**
	 * this methods sets up the given key to close the dialog!
	 * @param keyCode - the keycode of the key to use
	 */
	public void allowEscapeOnKeyStroke(int keyCode)
	{
		KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, 0);
		// The stroke fires actionPerformed with the root pane as source, which it treats as
		// cancel.
		super.getRootPane().registerKeyboardAction(this, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// The window's close button is sent down the same path, so both the key and closing the
		// window give BUTTON_CANCEL.
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new WindowAdapter(){

			@Override
			public void windowClosing(WindowEvent e) {

				actionPerformed(new ActionEvent(getRootPane(),0,"allowEscapeOnKeyStroke"));

			}});
		
	}
		
	/**
	 * set the title-border for the panel
	 * @param text
	 */
	public void setBorderTitle(String text)
	{
		panel1.setBorder(new TitledBorder(((text!=null) ? text : "")));
	}

	/**
	 * set state of "empty allowed"
	 * @param allowed
	 */
	public void setEmptyAllowed(boolean allowed)
	{
		emptyallowed=allowed;
	}
	
	/**
	 * set the text in input-field and select it optionally
	 * 
	 * @param text
	 * @param select - if true, then select text
	 */
	public void setInputText(String text, boolean select)
	{

		// Calls from other threads are reposted to the event thread and return before the text is
		// set.
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(()->setInputText(text,select));
			return;
		}
		
		// setText fires the document listener unless both the old and the new text are empty,
		// which clears initial and lets the field show its error state from then on.
		this.textFieldInput.setText(text);
		if(select) this.textFieldInput.selectAll();
		
	}
	
	/**
	 * get the content of input-field 
	 * @return
	 */
	public String getInput()
	{
		return this.textFieldInput.getText();
	}
	
	/**
	 * validate the input, enable/disable the OK-button<br>
	 * and update the error state of the input-field
	 */
	
	protected void updateButtons()
	{
		
		// OK is enabled only when the verifier accepts the field and the input is either non-empty
		// or allowed to be empty. For example, input "" with emptyallowed false disables OK
		// whatever the verifier says.
		boolean valid = verifier.validate(textFieldInput);
		buttonOK_I18N.setEnabled(valid && (emptyallowed || !getInput().isEmpty()));
		
		// The error state mirrors the disabled OK button, but only after the first edit.
		if(!initial)
			GuiUtils.setFieldErrorState(textFieldInput, !buttonOK_I18N.isEnabled());
	}

	/**
	 * this method shows the dialog<br>
	 * for modal windows it stops the executing thread<br>
	 * until the dialog is closed.
	 *   
	 * @return - the clicked button-ID<br>
	 * - BUTTON_OK - OK-button clicked<br>
	 * - BUTTON_CANCEL - CANCEL-button clicked|escape-key pressed
	 */
	public int execute()
	{

		Runnable r = ()->setVisible(true);
		
		// Off the event thread, invokeAndWait blocks until setVisible returns, which for this
		// modal dialog is after it is hidden. A failure is logged and the current exitButton is
		// returned anyway.
		if(!SwingUtilities.isEventDispatchThread())
		{
			try 
			{
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) 
			{
				CommonsCore.logException(e);
			}
		}
		else
		{
			setVisible(true);
		}
		
		// exitButton is not reset here, so a reused dialog starts from the value its last closing
		// left.
		return exitButton;
	}
	
	public static NewTemplateDialog createDefaultDialog(Component comp, String title, String borderTitle)
	{
		// Finds the window that contains comp and picks the constructor that matches its type.
		Window wnd = DialogUtils.getWindowParent(comp);

		NewTemplateDialog dlg;
		
		if(wnd instanceof Frame)
		{
			dlg = new NewTemplateDialog((Frame)wnd);
		}
		else if(wnd instanceof Dialog)
		{
			dlg = new NewTemplateDialog((Dialog)wnd);
		}
		else
		{
			// No owner window was found, so the shared root frame is used as owner and a
			// warning is logged.
			dlg = new NewTemplateDialog(JOptionPane.getRootFrame());
			CommonsCore.logMessageCode("COMMONS-0006",Level.WARNING);
		}

		dlg.setTitle(title);
		dlg.setBorderTitle(borderTitle);
		
		// The fixed 400x200 size replaces the packed size from initComponents. The dialog is
		// centred on wnd only when a window was found; otherwise it keeps the position set in
		// initComponents.
		dlg.setSize(400,200);
		Dimension dim = dlg.getSize();
		
		if(wnd!=null)
		{
			Point center = DialogUtils.centerForWindow(wnd, dim.width, dim.height);
			dlg.setLocation(center);
		}
		
		return dlg;
	}


	
    @Override
	public void configureUnit(String key,Configuration config) 
    {
		
    	// Restores state stored under key for the component named "this", the name set in
    	// initComponents.
    	ComponentStateUtils.restoreState(key, config, this, "this");
    	
	}
	
    @Override
	public void storeUnit(String key,Configuration config) 
	{
    	
		// Saves under the same key and component name that configureUnit reads.
		ComponentStateUtils.saveState(key, config, this, "this");
		
	}
	
	@Override
	public void unitRegistered(Workspace workspace, String key) 
	{

		// do nothing

	}

	/**
	 * this method sets the help-id, which is passed on when the
	 * help-button is clicked.
	 * This methods enables the help-button, if any IDs is registered.
	 * @param id
	 */
	public void setHelpID(String id)
	{
		helpID = id;
		// A null id disables the help button, which also starts disabled in initComponents.
		buttonHelp.setEnabled(helpID!=null);
	}
	
	@Override
	public void unitUnregistered(Workspace workspace, String key) 
	{

		// do nothing

	}

	/**
	 * Builds the layout: the input field sits above a row with the base template combo and its
	 * labels, and OK, Cancel and the help toolbar button sit at the bottom right. The component
	 * names set here match the field names.
	 */
	private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        JPanel dialogPane = new JPanel();
        panel1 = new JPanel();
        panel4 = new JPanel();
        textFieldInput = new JTextField();
        JPanel panel5 = new JPanel();
        labelTemplates_I18N = new JLabel();
        comboBoxTemplates_I18N = new JComboBox<>();
        labelTemplatesRight_I18N = new JLabel();
        buttonBar = new JPanel();
        JPanel panel3 = new JPanel();
        JPanel panel2 = new JPanel();
        buttonOK_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        buttonHelp = new JButton();

        //======== this ========
        setTitle("New Template Dialog");
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // The window's close button does nothing unless allowEscapeOnKeyStroke adds a listener.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            dialogPane.setName("dialogPane");
            dialogPane.setLayout(new BorderLayout());

            //======== panel1 ========
            {
                panel1.setBorder(new TitledBorder(null, "Please enter a unique template name", TitledBorder.LEADING, TitledBorder.TOP));
                panel1.setName("panel1");
                panel1.setLayout(new TableLayout(new double[][] {
                    {TableLayout.FILL},
                    {TableLayout.PREFERRED, TableLayout.FILL}}));
                ((TableLayout)panel1.getLayout()).setHGap(5);
                ((TableLayout)panel1.getLayout()).setVGap(5);

                //======== panel4 ========
                {
                    panel4.setBorder(new EmptyBorder(10, 5, 5, 5));
                    panel4.setName("panel4");
                    panel4.setLayout(new BorderLayout(5, 0));

                    //---- textFieldInput ----
                    textFieldInput.setEditable(true);
                    textFieldInput.setName("textFieldInput");
                    panel4.add(textFieldInput, BorderLayout.CENTER);
                }
                panel1.add(panel4, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //======== panel5 ========
                {
                    panel5.setBorder(new EmptyBorder(0, 5, 0, 5));
                    panel5.setName("panel5");
                    panel5.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                        {TableLayout.PREFERRED}}));
                    ((TableLayout)panel5.getLayout()).setHGap(5);
                    ((TableLayout)panel5.getLayout()).setVGap(5);

                    //---- labelTemplates_I18N ----
                    labelTemplates_I18N.setText("Base template");
                    labelTemplates_I18N.setName("labelTemplates_I18N");
                    panel5.add(labelTemplates_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- comboBoxTemplates_I18N ----
                    comboBoxTemplates_I18N.setToolTipText("Here you can specify an existing template to be used as basis for the new template");
                    comboBoxTemplates_I18N.setName("comboBoxTemplates_I18N");
                    panel5.add(comboBoxTemplates_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelTemplatesRight_I18N ----
                    labelTemplatesRight_I18N.setText("(optional)");
                    labelTemplatesRight_I18N.setName("labelTemplatesRight_I18N");
                    panel5.add(labelTemplatesRight_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                panel1.add(panel5, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            }
            dialogPane.add(panel1, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
                buttonBar.setName("buttonBar");
                buttonBar.setLayout(new BorderLayout());

                //======== panel3 ========
                {
                    panel3.setName("panel3");
                    panel3.setLayout(new FlowLayout());

                    //======== panel2 ========
                    {
                        panel2.setName("panel2");
                        panel2.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)panel2.getLayout()).setHGap(5);

                        //---- buttonOK_I18N ----
                        buttonOK_I18N.setText("OK");
                        buttonOK_I18N.setName("buttonOK_I18N");
                        panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //---- buttonCancel_I18N ----
                        buttonCancel_I18N.setText("Cancel");
                        buttonCancel_I18N.setName("buttonCancel_I18N");
                        panel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //======== toolBar ========
                        {
                            toolBar.setFloatable(false);
                            toolBar.setName("toolBar");

                            //---- buttonHelp ----
                            buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                            buttonHelp.setEnabled(false);
                            buttonHelp.setName("buttonHelp");
                            toolBar.add(buttonHelp);
                        }
                        panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
                    }
                    panel3.add(panel2);
                }
                buttonBar.add(panel3, BorderLayout.EAST);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        pack();
        // Centres on the owner; createDefaultDialog may later resize and move the dialog again.
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel panel1;
    private JPanel panel4;
    private JTextField textFieldInput;
    private JLabel labelTemplates_I18N;
    private JComboBox<ComboItem> comboBoxTemplates_I18N;
    private JLabel labelTemplatesRight_I18N;
    private JPanel buttonBar;
    /**
     * Package-private, unlike the other components.
     */
    JButton buttonOK_I18N;
    private JButton buttonCancel_I18N;
    private JButton buttonHelp;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

    @Override
	public void actionPerformed(ActionEvent e) 
    {

    	
    	// Handling is deferred with invokeLater, so it runs after the current event has finished;
    	// the source of the event decides the outcome.
    	SwingUtilities.invokeLater(()-> 
    	{
    		Object src = e.getSource();
    		
    		// The root pane is the source used by both the key stroke and the window-closing path
    		// of allowEscapeOnKeyStroke.
    		if(src==getRootPane() || src==buttonCancel_I18N)
    		{
    			exitButton = BUTTON_CANCEL;
    			setVisible(false);
    		}
    		else if(src==buttonOK_I18N)
    		{
    			exitButton = BUTTON_OK;
    			setVisible(false);
    		}
    		else if(src==buttonHelp)
    		{
    			// Help only passes helpID to CommonsCore.clearCacheValue and leaves the dialog
    			// open.
    			CommonsCore.clearCacheValue(helpID);
    		}
    	});
    
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		
		// do nothing!
		
	}

	@Override
	public void insertUpdate(DocumentEvent e) {

		// Any insertion ends the initial phase, so the field's error state starts to follow OK.
		initial = false;
		updateButtons();
		
	}

	@Override
	public void removeUpdate(DocumentEvent e) {

		// Deletions are handled like insertions, so clearing the field can disable OK.
		initial = false;
		updateButtons();
		
	}
}
