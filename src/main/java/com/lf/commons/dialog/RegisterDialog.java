/*
 * Shows a modal dialog where a license key is pasted, loaded from a file or obtained from an
 * evaluation dialog, then checked through a License2 manager. When the manager validates the key,
 * update() fills the read-only Info, Features, Licensee and Licensor tabs from the manager's
 * properties and configuration, and lists its KeyReference entries in a locale combo. Choosing a
 * locale shows that entry's agreement text and SHA-1 checksum. setLicenseManager must be called
 * before the dialog is shown, because the event handlers use the manager without a null check.
 * getCompleteLicenseInfo and getTabComponent let other code build the same tab contents from data
 * sources, matching tabs by their default titles. The dialog also saves and restores its layout as
 * a ConfigurableUnit.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.license.KeyReference;
import com.lf.commons.license.License2;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.BinaryDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.io.ds.PropertiesDataSource;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.TooltipCellRenderer;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

/**
 * A modal dialog that is its own listener for buttons, the locale combo and edits to the key text.
 * actionPerformed tells sources apart by identity, so any new control wired with
 * addActionListener(this) needs its own branch there.
 */
public class RegisterDialog extends JDialog implements ConfigurableUnit, ActionListener, ItemListener, DocumentListener
{
	/**
	 * Set by setLicenseManager. Cancel, Escape and a choice result of 1 after OK set it to null,
	 * so getLicenseManager returns null once the dialog has closed that way.
	 */
	private License2 licenseManager=null;
	/**
	 * Raw license bytes copied from the manager when setLicenseManager runs.
	 */
	protected byte[] encryptedData=null;
	/**
	 * Becomes true only after Register validates a key. While it is true, OK asks for the
	 * agreement before closing, provided the manager reports support.
	 */
	private boolean changed=false;
	/**
	 * Index in comboBoxLocale to select after update() refills it, or -1 if none. configureUnit
	 * loads it from the configuration. Otherwise the first update() sets it to the position of the
	 * current UI locale in the manager's entries.
	 */
	private int lastLocale=-1;
	/**
	 * Prefix and configuration received in configureUnit; storeUnit receives its own arguments and
	 * does not use these.
	 */
	private String configID=null;
	private Configuration config=null;
	/**
	 * Value handed to CommonsCore.clearCacheValue when Help is clicked. init assigns it directly,
	 * which leaves the Help button's state alone; setHelpID also enables or disables the button.
	 */
	private String helpID=null;
	
	/**
	 * Feature rows, two columns each, replaced in loadFeatures with the manager's table for a
	 * configuration. It starts as an empty array with no rows.
	 */
	Object[][]tableDataFeatures=new Object[0][2];
	/**
	 * Column types for the features table. Both are String, which is the class that init gives the
	 * tooltip renderer.
	 */
	final Class[]columnClassesFeatures=new Class[]{String.class,String.class};
	
	/**
	 * Listener from GuiUtils.addDialogResizeListener while the dialog is visible, null while
	 * hidden. setVisible uses the null check so that only one listener is ever attached.
	 */
	protected HierarchyBoundsListener resizeListener=null;
	
	private JButton buttonOK_I18N;
	private JButton buttonCancel_I18N;
	private JButton buttonHelp;
	private StatusBar statusBar;
	private JTabbedPane tabbedPane;
	private JPanel panelKey;
	JTextArea textAreaKey_I18N;
	private JPanel panelKeyBottom;
	private JButton buttonFile_I18N;
	private JButton buttonRegister_I18N;
	private HyperlinkButton hyperlinkButtonEval_I18N;
	private HyperlinkButton hyperlinkButtonBuy_I18N;
	private JScrollPane scrollPaneInfo;
	private JPanel panelInfo;
	private JLabel labelInfoLicenseType_I18N;
	private JTextField textFieldInfoLicenseType;
	private JLabel labelInfoUsers_I18N;
	private JTextField textFieldInfoLicenseUsers;
	private JLabel labelInfoProduct_I18N;
	private JTextField textFieldInfoProduct;
	private JLabel labelInfoLicenseID_I18N;
	private JTextField textFieldInfoLicenseID;
	private JLabel labelInfoProductID_I18N;
	private JTextField textFieldInfoProductID;
	private JLabel labelInfoDate_I18N;
	private JTextField textFieldInfoLicenseDate;
	private JLabel labelInfoType_I18N;
	private JTextField textFieldInfoProductType;
	private JLabel labelInfoValidFrom_I18N;
	private JTextField textFieldInfoValidFrom;
	private JLabel labelInfoProvider_I18N;
	private JTextField textFieldInfoProvider;
	private JLabel labelInfoValidUntil_I18N;
	private JTextField textFieldInfoValidUntil;
	private JLabel labelInfoOrderID_I18N;
	private JTextField textFieldInfoOrderID;
	private JLabel labelInfoUpdatesUntil_I18N;
	private JTextField textFieldInfoUpdatesUntil;
	private JLabel labelInfoOrderDate_I18N;
	private JTextField textFieldInfoOrderDate;
	private JLabel labelInfoUpdatesValid_I18N;
	private JTextField textFieldInfoUpdatesValid;
	private JLabel labelInfoNPGrade_I18N;
	private JTextField textFieldInfoNPGrade;
	private JScrollPane scrollPaneFeatures;
	private JTable tableFeatures;
	private JScrollPane scrollPaneLicensee;
	private JPanel panelLicensee;
	private JLabel labelLicenseeTitle_I18N;
	private JLabel labelLicenseeFirst_I18N;
	private JLabel labelLicenseeName_I18N;
	private JLabel labelLicenseeOrganization_I18N;
	private JTextField textFieldLicenseeTitle;
	private JTextField textFieldLicenseeFirstName;
	private JTextField textFieldLicenseeName;
	private JLabel labelLicenseeAddress_I18N;
	private JTextField textFieldLicenseeAddress;
	private JTextField textFieldLicenseeOrganization;
	private JTextField textFieldLicenseeAddress2;
	private JLabel labelLicenseePhone_I18N;
	private JTextField textFieldLicenseePhone;
	private JLabel labelLicenseePostal_I18N;
	private JTextField textFieldLicenseePostalCode;
	private JLabel labelLicenseeFax_I18N;
	private JTextField textFieldLicenseeFax;
	private JLabel labelLicenseeTown_I18N;
	private JTextField textFieldLicenseeTown;
	private JLabel labelLicenseeEMail_I18N;
	private JTextField textFieldLicenseeEMail;
	private JLabel labelLicenseeState_I18N;
	private JTextField textFieldLicenseeState;
	private JLabel labelLicenseeID_I18N;
	private JTextField textFieldLicenseeUserID;
	private JLabel labelLicenseeCountry_I18N;
	private JTextField textFieldLicenseeCountry;
	private JScrollPane scrollPaneLicensor;
	private JPanel panelLicensor;
	private JLabel labelLicensorTitle_I18N;
	private JTextField textFieldLicensorTitle;
	private JLabel labelLicensorFirst_I18N;
	private JTextField textFieldLicensorFirstName;
	private JLabel labelLicensorName_I18N;
	private JTextField textFieldLicensorName;
	private JLabel labelLicensorAddress_I18N;
	private JTextField textFieldLicensorAddress;
	private JLabel labelLicensorOrganization_I18N;
	private JTextField textFieldLicensorOrganization;
	private JTextField textFieldLicensorAddress2;
	private JLabel labelLicensorPhone_I18N;
	private JTextField textFieldLicensorPhone;
	private JLabel labelLicensorPostal_I18N;
	private JTextField textFieldLicensorPostalCode;
	private JLabel labelLicensorFax_I18N;
	private JTextField textFieldLicensorFax;
	private JLabel labelLicensorTown_I18N;
	private JTextField textFieldLicensorTown;
	private JLabel labelLicensorEMail_I18N;
	private JTextField textFieldLicensorEMail;
	private JLabel labelLicensorState_I18N;
	private JTextField textFieldLicensorState;
	private JLabel labelLicensorHomepage_I18N;
	private JTextField textFieldLicensorHomepage;
	private JLabel labelLicensorCountry_I18N;
	private JTextField textFieldLicensorCountry;
	private JPanel panelAgreement;
	private JTextArea textAreaAgreement;
	private JPanel panelAgreementBottom;
	private JComboBox comboBoxLocale;
	private JLabel labelChecksum_I18N;
	private JTextField fieldChecksumValue_I18N;
	
	
	/**
	 * Builds the dialog's components for GUI builders only. Outside design time it throws
	 * InstantiationException, so runtime code has to pass a Frame or Dialog owner. The
	 * Translations entries are the default English texts that init and the handlers look up by key
	 * through CommonsCore.getText.
	 */
	@Translations(entries={
		@TranslationEntry(key="TITLE",value="Register Dialog"),
		@TranslationEntry(key="TAB_TITLE_KEY",value="License Key"),
		@TranslationEntry(key="TAB_TITLE_INFO",value="Info"),
		@TranslationEntry(key="TAB_TITLE_FEATURES",value="Features"),
		@TranslationEntry(key="TAB_TITLE_LICENSEE",value="Licensee"),
		@TranslationEntry(key="TAB_TITLE_LICENSOR",value="Licensor"),
		@TranslationEntry(key="TAB_TITLE_AGREE",value="Agreement"),
		@TranslationEntry(key="COL_FEATURE",value="Feature"),
		@TranslationEntry(key="COL_VALUE",value="Value"),
		@TranslationEntry(key="OPEN",value="Open license file"),
		@TranslationEntry(key="ENCRYPTED_SUFFIX",value="Encrypted License File"),
		@TranslationEntry(key="TOO_BIG",value="Chosen file is too big"),
		@TranslationEntry(key="INVALID",value="License key is invalid"),
		@TranslationEntry(key="DIALOG_AGREE",value="<html>Do you accept the license agreement?</html>"),
		@TranslationEntry(key="BUTTON_ACCEPT",value="I accept"),
		@TranslationEntry(key="BUTTON_NOT_ACCEPT",value="I do not accept"),
		@TranslationEntry(key="OK",value="License is OK"),
		@TranslationEntry(key="REGISTER_TIP",value="Please register the license key by clicking the \"Register\" button"),
		
	})
	public RegisterDialog()throws InstantiationException{
		if(Beans.isDesignTime()){
			initComponents();
		}else throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * Creates a modal dialog owned by a frame. The null check runs after super(f), so a null owner
	 * still reaches the JDialog constructor before the NullPointerException is thrown. At design
	 * time it stops after building components and skips init().
	 */
	public RegisterDialog(Frame f){
		super(f);
		if(f==null)throw new NullPointerException("Frame owner must not be null");
		super.setModal(true);
		initComponents();
		if(Beans.isDesignTime())return;
		init();
	}
	
	/**
	 * Same as the Frame constructor, but owned by another dialog, which lets the register dialog
	 * open on top of a modal dialog.
	 */
	public RegisterDialog(Dialog wnd){
		super(wnd);
		if(wnd==null)throw new NullPointerException("Dialog owner must not be null");
		super.setModal(true);
		initComponents();
		if(Beans.isDesignTime())return;
		init();
	}
	
	/**
	 * Runtime setup after initComponents. It applies translated titles, sets up the evaluate and
	 * buy links from the workspace's ApplicationInfo, and attaches this dialog as listener. It
	 * installs the features table model and trims the status bar. It also reads the help id. Tab
	 * titles are set by index 0 to 5, which depends on initComponents adding the tabs in that
	 * order.
	 */
	private void init(){
		CommonsCore.registerObject(this,RegisterDialog.class);
		super.setTitle(CommonsCore.getText(RegisterDialog.class,"TITLE"));
		
		fieldChecksumValue_I18N.setText(null);
		
		// Indexes match the addTab order in initComponents: key, info, features, licensee,
		// licensor, agreement. Adding or reordering tabs there means changing these indexes as
		// well.
		tabbedPane.setTitleAt(0,CommonsCore.getText(RegisterDialog.class,"TAB_TITLE_KEY"));
		tabbedPane.setTitleAt(1,CommonsCore.getText(RegisterDialog.class,"TAB_TITLE_INFO"));
		tabbedPane.setTitleAt(2,CommonsCore.getText(RegisterDialog.class,"TAB_TITLE_FEATURES"));
		tabbedPane.setTitleAt(3,CommonsCore.getText(RegisterDialog.class,"TAB_TITLE_LICENSEE"));
		tabbedPane.setTitleAt(4,CommonsCore.getText(RegisterDialog.class,"TAB_TITLE_LICENSOR"));
		tabbedPane.setTitleAt(5,CommonsCore.getText(RegisterDialog.class,"TAB_TITLE_AGREE"));
		
		CommonsCore commons=CommonsCore.getInstance();
		try{
			Workspace workspace=commons.getEventDispatcher().getWorkspace();
			ApplicationInfo appInfo=workspace.getApplication();
			
			// In a fresh workspace the evaluate link gets a fixed VFSURI with no tooltip, and
			// clicks go to actionPerformed, which opens an EvaluationDialog. Otherwise the link
			// opens the application's evaluate URL, and it is hidden when there is none.
			if(workspace.isFresh()){
				hyperlinkButtonEval_I18N.setShowToolTip(false);
				try{
					hyperlinkButtonEval_I18N.setUri(new VFSURI("dummy://test"));
				}catch(Exception ex){}
				hyperlinkButtonEval_I18N.addActionListener(this);
			}else{
				URL url=appInfo.getEvaluateUrl();
				if(url!=null){
					hyperlinkButtonEval_I18N.setUri(new VFSURI(String.valueOf(url)));
				}else hyperlinkButtonEval_I18N.setVisible(false);
			}
			// The buy link always points at the shop URL. Any exception in this block, including
			// one from building either VFSURI, hides both links.
			hyperlinkButtonBuy_I18N.setUri(new VFSURI(String.valueOf(appInfo.getShopUrl())));
		}catch(Exception ex){
			hyperlinkButtonEval_I18N.setVisible(false);
			hyperlinkButtonBuy_I18N.setVisible(false);
		}
		comboBoxLocale.addItemListener(this);
		
		buttonOK_I18N.addActionListener(this);
		buttonCancel_I18N.addActionListener(this);
		buttonHelp.addActionListener(this);
		buttonFile_I18N.addActionListener(this);
		buttonRegister_I18N.addActionListener(this);
		
		// The document listener keeps the Register button in step with the key text. update()
		// detaches it while replacing the text programmatically.
		textAreaKey_I18N.getDocument().addDocumentListener(this);
		textAreaKey_I18N.addMouseListener(new SelectHintOnClick(this));
		
		// Column headers are translated once here. A later locale change does not rename them.
		final String[]columnNames=new String[]{CommonsCore.getText(getClass(),"COL_FEATURE"),CommonsCore.getText(getClass(),"COL_VALUE")};
		final FeaturesTableModel featuresModel=new FeaturesTableModel(this,columnNames);
		
		try{
			// The model must be set on the event dispatch thread. invokeAndWait blocks until it is
			// installed, so the column widths set below find the two columns of the new model.
			// Exceptions from the hand-off are ignored.
			Runnable runnable=()->{
				tableFeatures.setModel(featuresModel);
				tableFeatures.getTableHeader().setReorderingAllowed(false);
			};
			
			if(SwingUtilities.isEventDispatchThread()){
				runnable.run();
			}else SwingUtilities.invokeAndWait(runnable);
		}catch(Exception ex){}
		// Preferred widths of 250 and 380 pixels for the feature and value columns. The String
		// renderer shows cell text as a tooltip through TooltipCellRenderer.
		tableFeatures.getColumnModel().getColumn(0).setPreferredWidth(250);
		tableFeatures.getColumnModel().getColumn(1).setPreferredWidth(380);
		tableFeatures.setDefaultRenderer(String.class,new TooltipCellRenderer());
		
		// Sets the memory monitor's cancel threshold to 100 and removes its GC button from its
		// parent container. The dialog's status bar then shows no GC button.
		final MemoryMonitorPanel memory=statusBar.getMemoryController();
		memory.setCancelThreshold(100);
		memory.getGcButton().getParent().remove(memory.getGcButton());
		
		// Enables Register only when the key area no longer shows the hint text.
		updateButtons();
		this.helpID=CommonsCore.getCacheValue("COMMONS_HELP_ID_REGISTER_DIALOG");
	}
	
	/**
	 * Required before the dialog is used. A null manager throws at once. The manager's current raw
	 * license is kept, and the tabs are refreshed from its state, so an already registered license
	 * opens with its details filled in.
	 */
	public void setLicenseManager(License2 lic){
		if(lic==null)throw new NullPointerException();
		licenseManager=lic;
		encryptedData=lic.getRawLicense();
		update();
		updateButtons();
	}
	
	public License2 getLicenseManager(){
		return licenseManager;
	}
	
	/**
	 * Refreshes the dialog from the manager's state, on the event dispatch thread. It runs inline
	 * when already there and is queued otherwise, so a caller off that thread returns before the
	 * refresh. A license counts as valid only when validate() returns exactly "OK". Any other text
	 * is shown as a warning in the status bar.
	 */
	private void update(){
		final Runnable runnable=()->{
			final String text=licenseManager.validate();
			final boolean valid=text.equals("OK");
			final boolean isEval=licenseManager.isEvaluation();
			final boolean hasType=(licenseManager.getType()!=null);
			
			// The buy and evaluate links stay visible while the license is invalid or an
			// evaluation. A valid full license hides both.
			hyperlinkButtonBuy_I18N.setVisible(!valid||isEval);
			hyperlinkButtonEval_I18N.setVisible(!valid||isEval);
			
			// Each detail tab is enabled only for a valid license. The index check skips tabs that
			// getTabComponent has already removed from the pane. loadFeatures may later disable
			// the Features tab again when it has no rows.
			if(tabbedPane.indexOfComponent(scrollPaneInfo)!=-1)tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(scrollPaneInfo),valid);
			if(tabbedPane.indexOfComponent(scrollPaneFeatures)!=-1)tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(scrollPaneFeatures),valid);
			if(tabbedPane.indexOfComponent(scrollPaneLicensee)!=-1)tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(scrollPaneLicensee),valid);
			if(tabbedPane.indexOfComponent(scrollPaneLicensor)!=-1)tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(scrollPaneLicensor),valid);
			if(tabbedPane.indexOfComponent(panelAgreement)!=-1)tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(panelAgreement),valid);
			
			// When the manager has a type, the key area shows its raw license. The listener is
			// removed during setText so that the remove and insert events do not call
			// updateButtons in the middle of the replacement. The scroll to the top is queued so
			// it runs after the text area has laid out the new text.
			if(hasType){
				textAreaKey_I18N.getDocument().removeDocumentListener(RegisterDialog.this);
				textAreaKey_I18N.setText(new String(licenseManager.getRawLicense()));
				textAreaKey_I18N.getDocument().addDocumentListener(RegisterDialog.this);
				SwingUtilities.invokeLater(()->textAreaKey_I18N.scrollRectToVisible(new Rectangle(0,0,1,1)));
			}
			
			if(valid){
				SwingUtilities.invokeLater(()->textAreaKey_I18N.scrollRectToVisible(new Rectangle(0,0,1,1)));
				loadInfoFields(licenseManager.getProperties());
				loadFeatures(licenseManager.getConfiguration());
				loadLicenseeFields(licenseManager.getProperties());
				loadLicensorFields(licenseManager.getProperties());
				
				// Refills the locale combo from the manager's entries. Each entry becomes an HTML
				// label with a flag icon, or an empty 16-pixel icon when LocaleUtils has none,
				// followed by the locale's name in the current UI locale. removeAllItems and
				// addItem may fire itemStateChanged, which reloads the agreement text for each new
				// selection.
				final LocaleId currentLocale=CommonsCore.getInstance().getLocale();
				comboBoxLocale.removeAllItems();
				final KeyReference[]entries=licenseManager.getEntries();
				if(entries!=null){
					for(int i=0;i<entries.length;i++){
						if(entries[i]==null)continue;
						final LocaleId item=entries[i].getKeyInfo();
						final String displayName=LocaleId.getDisplayName(item,currentLocale);
						
						URL url=LocaleUtils.localeIconUrl(item);
						if(url==null)try{
							url=RegisterDialog.class.getResource("/com/lf/commons/resource/empty_16.png");
						}catch(Exception ex){}
						final String text2="<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'>&nbsp;<img src='"+url+"'/>"+"</td><td align='center'>&nbsp;&nbsp;"+displayName+"</td></tr></table></html>";
						ComboItem comboItem=new ComboItem(item,text2);
						comboBoxLocale.addItem(comboItem);
						// lastLocale is set here only if nothing set it before. For example, with
						// entries eng_US and deu_DE, a UI locale of deu_DE and lastLocale at -1,
						// it becomes 1, and that entry is selected below. A value restored by
						// configureUnit is kept.
						if(item.equals(currentLocale)&&lastLocale==-1)lastLocale=i;
					}
					
					if(lastLocale!=-1)comboBoxLocale.setSelectedIndex(lastLocale);
				}
				
				// After a successful check the Info tab is brought to the front, and a
				// confirmation is shown in the status bar for 10000 ms.
				if(tabbedPane.indexOfComponent(scrollPaneInfo)!=-1)tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(scrollPaneInfo));
				String message=CommonsCore.getText(RegisterDialog.class,"OK");
				statusBar.showMessage(message,MessageLabel.informationIcon,10000);
			}else{
				statusBar.showMessage(text,MessageLabel.warningIcon);
			}
		};
		
		if(SwingUtilities.isEventDispatchThread()){
			runnable.run();
		}else{
			SwingUtilities.invokeLater(runnable);
		}
	}
	
	/**
	 * Copies license properties into the read-only Info fields. Missing keys become empty text.
	 * The grade gets a percent sign only when it is present, so "25" is shown as "25%" and an
	 * empty value stays empty.
	 */
	private void loadInfoFields(Properties props){
		textFieldInfoProduct.setText(props.getProperty("product_name",""));
		textFieldInfoProductID.setText(props.getProperty("product_id",""));
		textFieldInfoProductType.setText(props.getProperty("product_type",""));
		textFieldInfoProvider.setText(props.getProperty("provider",""));
		textFieldInfoOrderID.setText(props.getProperty("order_id",""));
		textFieldInfoOrderDate.setText(props.getProperty("order_date",""));
		final String npgrade=props.getProperty("product_npgrade","");
		textFieldInfoNPGrade.setText(!npgrade.isEmpty()?npgrade+"%":"");
		
		textFieldInfoLicenseType.setText(props.getProperty("info_type",""));
		textFieldInfoLicenseUsers.setText(props.getProperty("info_users",""));
		textFieldInfoLicenseID.setText(props.getProperty("info_id",""));
		textFieldInfoLicenseDate.setText(props.getProperty("info_date",""));
		textFieldInfoValidFrom.setText(props.getProperty("info_valid_from",""));
		textFieldInfoValidUntil.setText(props.getProperty("info_valid_until",""));
		textFieldInfoUpdatesUntil.setText(props.getProperty("info_updates_until",""));
		textFieldInfoUpdatesValid.setText(props.getProperty("info_updates_valid",""));
	}
	
	/**
	 * Asks the manager to turn a configuration into feature rows and stores them in
	 * tableDataFeatures. The Features tab is enabled only when there is at least one row, and a
	 * null result counts as none. The cast requires the installed table model to extend
	 * AbstractTableModel. fireTableDataChanged is what makes the table read the new rows.
	 */
	private void loadFeatures(Configuration conf){
		tableDataFeatures=licenseManager.getConfigurationTable(conf);
		if(tabbedPane.indexOfComponent(scrollPaneFeatures)!=-1)tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(scrollPaneFeatures),tableDataFeatures!=null&&tableDataFeatures.length>=1);
		((AbstractTableModel)tableFeatures.getModel()).fireTableDataChanged();
		tableFeatures.invalidate();
		tableFeatures.repaint();
	}
	
	/**
	 * Copies the licensee_* properties into the Licensee tab. A missing key gives an empty field.
	 */
	private void loadLicenseeFields(Properties props){
		textFieldLicenseeTitle.setText(props.getProperty("licensee_title",""));
		textFieldLicenseeFirstName.setText(props.getProperty("licensee_first_name",""));
		textFieldLicenseeName.setText(props.getProperty("licensee_name",""));
		textFieldLicenseeOrganization.setText(props.getProperty("licensee_organization",""));
		
		textFieldLicenseeAddress.setText(props.getProperty("licensee_address",""));
		textFieldLicenseeAddress2.setText(props.getProperty("licensee_address2",""));
		textFieldLicenseePostalCode.setText(props.getProperty("licensee_postal_code",""));
		textFieldLicenseeTown.setText(props.getProperty("licensee_town",""));
		textFieldLicenseeState.setText(props.getProperty("licensee_state",""));
		textFieldLicenseeCountry.setText(props.getProperty("licensee_country",""));
		
		textFieldLicenseePhone.setText(props.getProperty("licensee_phone",""));
		textFieldLicenseeFax.setText(props.getProperty("licensee_fax",""));
		textFieldLicenseeEMail.setText(props.getProperty("licensee_email",""));
		textFieldLicenseeUserID.setText(props.getProperty("licensee_userid",""));
	}
	
	/**
	 * Copies the licensor_* properties into the Licensor tab. A missing key gives an empty field.
	 */
	private void loadLicensorFields(Properties props){
		textFieldLicensorTitle.setText(props.getProperty("licensor_title",""));
		textFieldLicensorFirstName.setText(props.getProperty("licensor_first_name",""));
		textFieldLicensorName.setText(props.getProperty("licensor_name",""));
		textFieldLicensorOrganization.setText(props.getProperty("licensor_organization",""));
		
		textFieldLicensorAddress.setText(props.getProperty("licensor_address",""));
		textFieldLicensorAddress2.setText(props.getProperty("licensor_address2",""));
		textFieldLicensorPostalCode.setText(props.getProperty("licensor_postal_code",""));
		textFieldLicensorTown.setText(props.getProperty("licensor_town",""));
		textFieldLicensorState.setText(props.getProperty("licensor_state",""));
		textFieldLicensorCountry.setText(props.getProperty("licensor_country",""));
		
		textFieldLicensorPhone.setText(props.getProperty("licensor_phone",""));
		textFieldLicensorFax.setText(props.getProperty("licensor_fax",""));
		textFieldLicensorEMail.setText(props.getProperty("licensor_email",""));
		textFieldLicensorHomepage.setText(props.getProperty("licensor_homepage",""));
	}
	
	/**
	 * Register is enabled once the key area holds anything other than the hint text, and OK is
	 * enabled here in every case. It is called on every insert or remove in the key document and
	 * after each registration.
	 */
	private void updateButtons(){
		final boolean hasText=!showsHint();
		buttonRegister_I18N.setEnabled(hasText);
		buttonOK_I18N.setEnabled(true);
		if(!buttonOK_I18N.isEnabled()&&buttonRegister_I18N.isEnabled()){
			final String text=CommonsCore.getText(RegisterDialog.class,"REGISTER_TIP");
			buttonOK_I18N.setToolTipText(text);
		}else buttonOK_I18N.setToolTipText(null);
	}
	
	/**
	 * Makes the given key, with no modifiers, send an action event whose source is the root pane
	 * while the window has focus. actionPerformed treats that source as a cancel. The window's
	 * close button then does nothing by default, and a RegisterDialogCloseListener is added for
	 * window events instead.
	 */
	public void allowEscapeOnKeyStroke(int keyCode){
		final KeyStroke keyStroke=KeyStroke.getKeyStroke(keyCode,0);
		super.getRootPane().registerKeyboardAction(this,keyStroke,JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new RegisterDialogCloseListener(this));
	}
	
	/**
	 * Restores the dialog geometry, the feature table state and the combo index under the given
	 * prefix. It then reads "<prefix>:comboBoxLocale.selection" into lastLocale, so with prefix
	 * "reg" the key is "reg:comboBoxLocale.selection". A missing or unreadable value leaves
	 * lastLocale at -1.
	 */
	@Override public void configureUnit(String prefix,Configuration config){
		ComponentStateUtils.restoreDialog(prefix,config,this,"this");
		ComponentStateUtils.restoreTable(prefix,config,tableFeatures,"tableFeatures");
		ComponentStateUtils.restoreComboBoxIndex(prefix,config,comboBoxLocale,"comboBoxLocale");
		try{
			String key=prefix+":"+"comboBoxLocale";
			lastLocale=config.getInt(key+".selection");
		}catch(Exception ex){
			lastLocale=-1;
		}
		configID=prefix;
		this.config=config;
	}
	
	/**
	 * Saves the same three components under the same names that configureUnit restores, so the two
	 * must change together.
	 */
	@Override public void storeUnit(String prefix,Configuration config){
		ComponentStateUtils.saveDialog(prefix,config,this,"this");
		ComponentStateUtils.saveTable(prefix,config,tableFeatures,"tableFeatures");
		ComponentStateUtils.saveComboBoxIndex(prefix,config,comboBoxLocale,"comboBoxLocale");
	}
	
	@Override public void unitRegistered(Workspace workspace,String prefix){}
	@Override public void unitUnregistered(Workspace workspace,String prefix){}
	
	/**
	 * Stores the help id and enables the Help button only for a non-null id.
	 */
	public void setHelpID(String helpID){
		this.helpID=helpID;
		buttonHelp.setEnabled(this.helpID!=null);
	}
	
	/**
	 * Builds exportable data sources in tab order: key, info, features, licensee, licensor,
	 * agreement. A part is skipped when its argument is null. The titles are the untranslated
	 * defaults, which is what getTabComponent compares against. The same Properties object goes
	 * into all three property tabs. Failures while building a part are caught, and that part is
	 * left out.
	 */
	public static ActionDataSource[]getCompleteLicenseInfo(byte[]licenseData,Properties props,Configuration config,KeyReference[]entries){
		ActionDataSource[]dataSources=new ActionDataSource[0];
		// String.valueOf on the charset gives its name, "UTF-8", which is the form
		// String.getBytes(String) expects below.
		final String encoding=String.valueOf(StandardCharsets.UTF_8);
		if(licenseData!=null){
			final String tabText=CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_KEY");
			dataSources=(ActionDataSource[])Utils.appendElement(dataSources,new BinaryDataSource(tabText,null,new Date(),"text/plain",licenseData,-1));
		}
		if(props!=null){
			try{
				final String tabText=CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_INFO");
				dataSources=(ActionDataSource[])Utils.appendElement(dataSources,new PropertiesDataSource(tabText,null,new Date(),null,props,null,-1));
			}catch(Exception ex){
				CommonsCore.logException(ex);
				ex=null;
			}
		}
		if(config!=null){
			try{
				final String tabText=CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_FEATURES");
				dataSources=(ActionDataSource[])Utils.appendElement(dataSources,new ConfigurationDataSource(tabText,null,new Date(),null,config,-1));
			}catch(Exception ex){
				CommonsCore.logException(ex);
				ex=null;
			}
		}
		if(props!=null){
			try{
				final String tabText=CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_LICENSEE");
				dataSources=(ActionDataSource[])Utils.appendElement(dataSources,new PropertiesDataSource(tabText,null,new Date(),null,props,null,-1));
			}catch(Exception ex){
				CommonsCore.logException(ex);
				ex=null;
			}
		}
		if(props!=null){
			try{
				final String tabText=CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_LICENSOR");
				dataSources=(ActionDataSource[])Utils.appendElement(dataSources,new PropertiesDataSource(tabText,null,new Date(),null,props,null,-1));
			}catch(Exception ex){
				ex=null;
			}
		}
		// Only the first entry whose key info equals the eng_US locale is exported as the
		// agreement. Its text is encoded as UTF-8, and the method returns right after it. With no
		// such entry, the array ends with the licensor part.
		if(entries!=null){
			for(KeyReference ref:entries){
				if(ref.getKeyInfo().equals(LocaleId.fromString("eng_US"))){
					try{
						final String tabText=CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_AGREE");
						dataSources=(ActionDataSource[])Utils.appendElement(dataSources,new BinaryDataSource(tabText,null,new Date(),"text/plain",ref.getKeyData().getBytes(encoding),-1));
					}catch(Exception ex){}
					return dataSources;
				}
			}
		}
		return dataSources;
	}
	
	/**
	 * Returns the component for the tab whose default title matches tabTitle, and throws
	 * IllegalArgumentException for any other title. With bReset set, the tab is taken out of the
	 * pane and its scroll viewport or bottom bar is detached, so the returned component can be
	 * placed in another container. A non-null data source fills the tab, and must be of the type
	 * matching that tab, except the agreement tab, which takes any source. Read errors are ignored
	 * and leave the previous text.
	 */
	public Component getTabComponent(String tabTitle,ActionDataSource dataSource,boolean bReset){
		if(tabTitle.equals(CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_KEY"))){
			if(bReset){
				tabbedPane.remove(panelKey);
				panelKey.remove(panelKeyBottom);
			}
			
			if(dataSource!=null){
				if(!(dataSource instanceof BinaryDataSource)){
					throw new IllegalArgumentException("Given key content is invalid");
				}
				
				try{
					textAreaKey_I18N.setText(new String(FileUtils.readAllBytes(dataSource)));
				}catch(Exception ex){}
				SwingUtilities.invokeLater(()->textAreaKey_I18N.scrollRectToVisible(new Rectangle(0,0,1,1)));
			}
			
			// The key tab returns its whole panel, which still holds the bottom bar unless bReset
			// removed it.
			return panelKey;
		}else if(tabTitle.equals(CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_INFO"))){
			if(bReset){
				scrollPaneInfo.setViewportView(null);
				tabbedPane.remove(scrollPaneInfo);
			}
			
			if(dataSource!=null){
				if(!(dataSource instanceof PropertiesDataSource)){
					throw new IllegalArgumentException("Given info content is invalid");
				}
				
				final Properties props=((PropertiesDataSource)dataSource).getProperties();
				if(props!=null)loadInfoFields(props);
			}
			
			// For the Info, Licensee and Licensor tabs the inner panel is returned, not its scroll
			// pane. After a reset, the scroll pane no longer has that panel as its view.
			return panelInfo;
		}else if(tabTitle.equals(CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_FEATURES"))){
			if(bReset){
				scrollPaneFeatures.setViewportView(null);
				tabbedPane.remove(scrollPaneFeatures);
			}
			
			if(dataSource!=null){
				if(!(dataSource instanceof ConfigurationDataSource)){
					throw new IllegalArgumentException("Given info content is invalid");
				}
				
				final Configuration config=((ConfigurationDataSource)dataSource).getConfiguration();
				if(config!=null)loadFeatures(config);
			}
			
			// The Features case returns the table itself. loadFeatures still asks the manager to
			// build the rows from the configuration, so licenseManager must be set for this case.
			return tableFeatures;
		}else if(tabTitle.equals(CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_LICENSEE"))){
			if(bReset){
				scrollPaneLicensee.setViewportView(null);
				tabbedPane.remove(scrollPaneLicensee);
			}
			
			if(dataSource!=null){
				if(!(dataSource instanceof PropertiesDataSource)){
					throw new IllegalArgumentException("Given licensee content is invalid");
				}
				
				final Properties props=((PropertiesDataSource)dataSource).getProperties();
				if(props!=null)loadLicenseeFields(props);
			}
			
			return panelLicensee;
		}else if(tabTitle.equals(CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_LICENSOR"))){
			if(bReset){
				scrollPaneLicensor.setViewportView(null);
				tabbedPane.remove(scrollPaneLicensor);
			}
			
			if(dataSource!=null){
				if(!(dataSource instanceof PropertiesDataSource)){
					throw new IllegalArgumentException("Given licensor content is invalid");
				}
				
				final Properties props=((PropertiesDataSource)dataSource).getProperties();
				if(props!=null)loadLicensorFields(props);
			}
			
			return panelLicensor;
		}else if(tabTitle.equals(CommonsCore.getDefaultText(RegisterDialog.class,"TAB_TITLE_AGREE"))){
			if(bReset){
				tabbedPane.remove(panelAgreement);
				panelAgreement.remove(panelAgreementBottom);
			}
			
			if(dataSource!=null){
				try{
					textAreaAgreement.setText(new String(FileUtils.readAllBytes(dataSource)));
				}catch(Exception ex){}
				SwingUtilities.invokeLater(()->textAreaAgreement.scrollRectToVisible(new Rectangle(0,0,1,1)));
			}
			
			return panelAgreement;
		}else{
			throw new IllegalArgumentException("Given tab title "+tabTitle+" is invalid");
		}
	}
	
	/**
	 * Shows the dialog. Because it is modal, setVisible(true) blocks until it closes. Off the
	 * event dispatch thread, invokeAndWait makes the caller wait for that close as well. Errors
	 * from that hand-off are logged, not thrown.
	 */
	public void execute(){
		Runnable runnable=()->setVisible(true);
		if(!SwingUtilities.isEventDispatchThread()){
			try{
				SwingUtilities.invokeAndWait(runnable);
			}catch(Exception ex){
				CommonsCore.logException(ex);
			}
		}else setVisible(true);
	}
	
	/**
	 * Attaches the status bar resize listener when the dialog is first shown and removes it when
	 * hidden. The null checks keep a repeated show or hide from adding or removing twice.
	 */
	@Override public void setVisible(boolean vis){
		if(vis&&resizeListener==null){
			resizeListener=GuiUtils.addDialogResizeListener(statusBar,this);
		}else if(!vis&&resizeListener!=null){
			GuiUtils.removeDialogResizeListener(this,resizeListener);
			resizeListener=null;
		}
		super.setVisible(vis);
	}
	
	// true while the key area still shows the initial hint text
	final boolean showsHint(){
		final String key=RegisterDialog.class.getName()+":textAreaKey.text";
		final String ref=(String)CommonsCore.getInstance().getTexts().getObject(key,String.class,"");
		return ref.equals(textAreaKey_I18N.getText());
	}
	
	@SuppressWarnings("unchecked")
	private void initComponents(){
		JPanel dialogPane=new JPanel();
		JPanel buttonBar=new JPanel();
		JPanel panel3=new JPanel();
		JPanel panel2=new JPanel();
		buttonOK_I18N=new JButton();
		buttonCancel_I18N=new JButton();
		JToolBar toolBar=new JToolBar();
		buttonHelp=new JButton();
		statusBar=new StatusBar();
		JPanel panel5000=new JPanel();
		tabbedPane=new JTabbedPane();
		panelKey=new JPanel();
		JScrollPane scrollPaneKey=new JScrollPane();
		textAreaKey_I18N=new JTextArea();
		panelKeyBottom=new JPanel();
		buttonFile_I18N=new JButton();
		buttonRegister_I18N=new JButton();
		hyperlinkButtonEval_I18N=new HyperlinkButton();
		hyperlinkButtonBuy_I18N=new HyperlinkButton();
		scrollPaneInfo=new JScrollPane();
		panelInfo=new JPanel();
		labelInfoLicenseType_I18N=new JLabel();
		textFieldInfoLicenseType=new JTextField();
		labelInfoUsers_I18N=new JLabel();
		textFieldInfoLicenseUsers=new JTextField();
		labelInfoProduct_I18N=new JLabel();
		textFieldInfoProduct=new JTextField();
		labelInfoLicenseID_I18N=new JLabel();
		textFieldInfoLicenseID=new JTextField();
		labelInfoProductID_I18N=new JLabel();
		textFieldInfoProductID=new JTextField();
		labelInfoDate_I18N=new JLabel();
		textFieldInfoLicenseDate=new JTextField();
		labelInfoType_I18N=new JLabel();
		textFieldInfoProductType=new JTextField();
		labelInfoValidFrom_I18N=new JLabel();
		textFieldInfoValidFrom=new JTextField();
		labelInfoProvider_I18N=new JLabel();
		textFieldInfoProvider=new JTextField();
		labelInfoValidUntil_I18N=new JLabel();
		textFieldInfoValidUntil=new JTextField();
		labelInfoOrderID_I18N=new JLabel();
		textFieldInfoOrderID=new JTextField();
		labelInfoUpdatesUntil_I18N=new JLabel();
		textFieldInfoUpdatesUntil=new JTextField();
		labelInfoOrderDate_I18N=new JLabel();
		textFieldInfoOrderDate=new JTextField();
		labelInfoUpdatesValid_I18N=new JLabel();
		textFieldInfoUpdatesValid=new JTextField();
		labelInfoNPGrade_I18N=new JLabel();
		textFieldInfoNPGrade=new JTextField();
		scrollPaneFeatures=new JScrollPane();
		tableFeatures=new JTable();
		scrollPaneLicensee=new JScrollPane();
		panelLicensee=new JPanel();
		labelLicenseeTitle_I18N=new JLabel();
		labelLicenseeFirst_I18N=new JLabel();
		labelLicenseeName_I18N=new JLabel();
		labelLicenseeOrganization_I18N=new JLabel();
		textFieldLicenseeTitle=new JTextField();
		textFieldLicenseeFirstName=new JTextField();
		textFieldLicenseeName=new JTextField();
		labelLicenseeAddress_I18N=new JLabel();
		textFieldLicenseeAddress=new JTextField();
		textFieldLicenseeOrganization=new JTextField();
		textFieldLicenseeAddress2=new JTextField();
		labelLicenseePhone_I18N=new JLabel();
		textFieldLicenseePhone=new JTextField();
		labelLicenseePostal_I18N=new JLabel();
		textFieldLicenseePostalCode=new JTextField();
		labelLicenseeFax_I18N=new JLabel();
		textFieldLicenseeFax=new JTextField();
		labelLicenseeTown_I18N=new JLabel();
		textFieldLicenseeTown=new JTextField();
		labelLicenseeEMail_I18N=new JLabel();
		textFieldLicenseeEMail=new JTextField();
		labelLicenseeState_I18N=new JLabel();
		textFieldLicenseeState=new JTextField();
		labelLicenseeID_I18N=new JLabel();
		textFieldLicenseeUserID=new JTextField();
		labelLicenseeCountry_I18N=new JLabel();
		textFieldLicenseeCountry=new JTextField();
		scrollPaneLicensor=new JScrollPane();
		panelLicensor=new JPanel();
		labelLicensorTitle_I18N=new JLabel();
		textFieldLicensorTitle=new JTextField();
		labelLicensorFirst_I18N=new JLabel();
		textFieldLicensorFirstName=new JTextField();
		labelLicensorName_I18N=new JLabel();
		textFieldLicensorName=new JTextField();
		labelLicensorAddress_I18N=new JLabel();
		textFieldLicensorAddress=new JTextField();
		labelLicensorOrganization_I18N=new JLabel();
		textFieldLicensorOrganization=new JTextField();
		textFieldLicensorAddress2=new JTextField();
		labelLicensorPhone_I18N=new JLabel();
		textFieldLicensorPhone=new JTextField();
		labelLicensorPostal_I18N=new JLabel();
		textFieldLicensorPostalCode=new JTextField();
		labelLicensorFax_I18N=new JLabel();
		textFieldLicensorFax=new JTextField();
		labelLicensorTown_I18N=new JLabel();
		textFieldLicensorTown=new JTextField();
		labelLicensorEMail_I18N=new JLabel();
		textFieldLicensorEMail=new JTextField();
		labelLicensorState_I18N=new JLabel();
		textFieldLicensorState=new JTextField();
		labelLicensorHomepage_I18N=new JLabel();
		textFieldLicensorHomepage=new JTextField();
		labelLicensorCountry_I18N=new JLabel();
		textFieldLicensorCountry=new JTextField();
		panelAgreement=new JPanel();
		JScrollPane scrollPane1=new JScrollPane();
		textAreaAgreement=new JTextArea();
		panelAgreementBottom=new JPanel();
		comboBoxLocale=new JComboBox();
		labelChecksum_I18N=new JLabel();
		fieldChecksumValue_I18N=new JTextField();

		setTitle("Register Dialog");
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane=getContentPane();
		contentPane.setLayout(new BorderLayout());

		dialogPane.setBorder(new EmptyBorder(5, 10, 5, 10));
		dialogPane.setName("dialogPane");
		dialogPane.setLayout(new BorderLayout());

		buttonBar.setName("buttonBar");
		// Button bar columns are FILL, a 20-pixel gap and PREFERRED. The status bar takes the
		// stretching column 0, and the OK, Cancel and Help group sits in column 2 on the right.
		buttonBar.setLayout(new TableLayout(new double[][]{
			{TableLayout.FILL, 20, TableLayout.PREFERRED}, 
			{TableLayout.FILL}}));

		panel3.setName("panel3");
		panel3.setLayout(new FlowLayout());

		panel2.setName("panel2");
		panel2.setLayout(new TableLayout(new double[][]{
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, 
			{TableLayout.PREFERRED}}));
		((TableLayout)panel2.getLayout()).setHGap(5);

		buttonOK_I18N.setText("OK");
		buttonOK_I18N.setName("buttonOK_I18N");
		panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

		buttonCancel_I18N.setText("Cancel");
		buttonCancel_I18N.setName("buttonCancel_I18N");
		panel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

		toolBar.setFloatable(false);
		toolBar.setName("toolBar");

		buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
		buttonHelp.setEnabled(false);
		buttonHelp.setName("buttonHelp");
		toolBar.add(buttonHelp);

		panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

		panel3.add(panel2);

		buttonBar.add(panel3, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		statusBar.setTimeVisible(false);
		statusBar.setBordersVisible(false);
		statusBar.setName("statusBar");
		buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

		dialogPane.add(buttonBar, BorderLayout.SOUTH);

		panel5000.setName("panel5000");
		panel5000.setLayout(new BorderLayout(0, 5));

		tabbedPane.setName("tabbedPane");

		panelKey.setName("panelKey");
		panelKey.setLayout(new BorderLayout());

		scrollPaneKey.setName("scrollPaneKey");

		textAreaKey_I18N.setText("<You need a valid license key. Please load it from file or paste from clipboard, then click \"Register\">");
		textAreaKey_I18N.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textAreaKey_I18N.setName("textAreaKey_I18N");
		scrollPaneKey.setViewportView(textAreaKey_I18N);

		panelKey.add(scrollPaneKey, BorderLayout.CENTER);

		panelKeyBottom.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelKeyBottom.setName("panelKeyBottom");
		// Key bottom bar columns are File (0), Register (1), a stretching gap (2), Evaluate (3),
		// an unused preferred column (4), Buy (5) and a 10-pixel right margin (6).
		panelKeyBottom.setLayout(new TableLayout(new double[][]{
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 10}, 
			{TableLayout.PREFERRED}}));
		((TableLayout)panelKeyBottom.getLayout()).setHGap(5);

		buttonFile_I18N.setText("File...");
		buttonFile_I18N.setName("buttonFile_I18N");
		panelKeyBottom.add(buttonFile_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		buttonRegister_I18N.setText("Register");
		buttonRegister_I18N.setEnabled(false);
		buttonRegister_I18N.setName("buttonRegister_I18N");
		panelKeyBottom.add(buttonRegister_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		hyperlinkButtonEval_I18N.setText("Evaluate...");
		hyperlinkButtonEval_I18N.setHorizontalAlignment(SwingConstants.RIGHT);
		hyperlinkButtonEval_I18N.setVerticalAlignment(SwingConstants.BOTTOM);
		hyperlinkButtonEval_I18N.setName("hyperlinkButtonEval_I18N");
		panelKeyBottom.add(hyperlinkButtonEval_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.BOTTOM));

		hyperlinkButtonBuy_I18N.setText("Buy License...");
		hyperlinkButtonBuy_I18N.setHorizontalAlignment(SwingConstants.RIGHT);
		hyperlinkButtonBuy_I18N.setVerticalAlignment(SwingConstants.BOTTOM);
		hyperlinkButtonBuy_I18N.setName("hyperlinkButtonBuy_I18N");
		panelKeyBottom.add(hyperlinkButtonBuy_I18N, new TableLayoutConstraints(5, 0, 5, 0, TableLayout.RIGHT, TableLayout.BOTTOM));

		panelKey.add(panelKeyBottom, BorderLayout.SOUTH);

		tabbedPane.addTab("License Key", panelKey);

		scrollPaneInfo.setName("scrollPaneInfo");

		panelInfo.setBorder(new EmptyBorder(15, 10, 10, 10));
		panelInfo.setName("panelInfo");
		// Info grid has label, 5-pixel gap, field, 10-pixel gap, label, 5-pixel gap and field,
		// then a 20-pixel column. The right-hand fields span columns 6 and 7. Rows 0 to 7 are
		// used, and row 0 has only the left pair.
		panelInfo.setLayout(new TableLayout(new double[][]{
			{TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5, TableLayout.FILL, 20}, 
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelInfo.getLayout()).setVGap(2);

		labelInfoLicenseType_I18N.setText("License Type:");
		labelInfoLicenseType_I18N.setName("labelInfoLicenseType_I18N");
		panelInfo.add(labelInfoLicenseType_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoLicenseType.setEditable(false);
		textFieldInfoLicenseType.setName("textFieldInfoLicenseType");
		panelInfo.add(textFieldInfoLicenseType, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		labelInfoUsers_I18N.setText("User(s):");
		labelInfoUsers_I18N.setName("labelInfoUsers_I18N");
		panelInfo.add(labelInfoUsers_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoLicenseUsers.setEditable(false);
		textFieldInfoLicenseUsers.setName("textFieldInfoLicenseUsers");
		panelInfo.add(textFieldInfoLicenseUsers, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

		labelInfoProduct_I18N.setText("Product:");
		labelInfoProduct_I18N.setName("labelInfoProduct_I18N");
		panelInfo.add(labelInfoProduct_I18N, new TableLayoutConstraints(4, 1, 4, 1, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoProduct.setEditable(false);
		textFieldInfoProduct.setName("textFieldInfoProduct");
		panelInfo.add(textFieldInfoProduct, new TableLayoutConstraints(6, 1, 7, 1, TableLayout.FULL, TableLayout.FULL));

		labelInfoLicenseID_I18N.setText("License ID:");
		labelInfoLicenseID_I18N.setName("labelInfoLicenseID_I18N");
		panelInfo.add(labelInfoLicenseID_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoLicenseID.setEditable(false);
		textFieldInfoLicenseID.setName("textFieldInfoLicenseID");
		panelInfo.add(textFieldInfoLicenseID, new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

		labelInfoProductID_I18N.setText("Product ID:");
		labelInfoProductID_I18N.setName("labelInfoProductID_I18N");
		panelInfo.add(labelInfoProductID_I18N, new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoProductID.setEditable(false);
		textFieldInfoProductID.setName("textFieldInfoProductID");
		panelInfo.add(textFieldInfoProductID, new TableLayoutConstraints(6, 2, 7, 2, TableLayout.FULL, TableLayout.FULL));

		labelInfoDate_I18N.setText("Date:");
		labelInfoDate_I18N.setName("labelInfoDate_I18N");
		panelInfo.add(labelInfoDate_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoLicenseDate.setEditable(false);
		textFieldInfoLicenseDate.setName("textFieldInfoLicenseDate");
		panelInfo.add(textFieldInfoLicenseDate, new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

		labelInfoType_I18N.setText("Product Type:");
		labelInfoType_I18N.setName("labelInfoType_I18N");
		panelInfo.add(labelInfoType_I18N, new TableLayoutConstraints(4, 3, 4, 3, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoProductType.setEditable(false);
		textFieldInfoProductType.setName("textFieldInfoProductType");
		panelInfo.add(textFieldInfoProductType, new TableLayoutConstraints(6, 3, 7, 3, TableLayout.FULL, TableLayout.FULL));

		labelInfoValidFrom_I18N.setText("Valid From:");
		labelInfoValidFrom_I18N.setName("labelInfoValidFrom_I18N");
		panelInfo.add(labelInfoValidFrom_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoValidFrom.setEditable(false);
		textFieldInfoValidFrom.setName("textFieldInfoValidFrom");
		panelInfo.add(textFieldInfoValidFrom, new TableLayoutConstraints(2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));

		labelInfoProvider_I18N.setText("Provider:");
		labelInfoProvider_I18N.setName("labelInfoProvider_I18N");
		panelInfo.add(labelInfoProvider_I18N, new TableLayoutConstraints(4, 4, 4, 4, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoProvider.setEditable(false);
		textFieldInfoProvider.setName("textFieldInfoProvider");
		panelInfo.add(textFieldInfoProvider, new TableLayoutConstraints(6, 4, 7, 4, TableLayout.FULL, TableLayout.FULL));

		labelInfoValidUntil_I18N.setText("Valid Until:");
		labelInfoValidUntil_I18N.setName("labelInfoValidUntil_I18N");
		panelInfo.add(labelInfoValidUntil_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoValidUntil.setEditable(false);
		textFieldInfoValidUntil.setName("textFieldInfoValidUntil");
		panelInfo.add(textFieldInfoValidUntil, new TableLayoutConstraints(2, 5, 2, 5, TableLayout.FULL, TableLayout.FULL));

		labelInfoOrderID_I18N.setText("Order ID:");
		labelInfoOrderID_I18N.setName("labelInfoOrderID_I18N");
		panelInfo.add(labelInfoOrderID_I18N, new TableLayoutConstraints(4, 5, 4, 5, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoOrderID.setEditable(false);
		textFieldInfoOrderID.setName("textFieldInfoOrderID");
		panelInfo.add(textFieldInfoOrderID, new TableLayoutConstraints(6, 5, 7, 5, TableLayout.FULL, TableLayout.FULL));

		labelInfoUpdatesUntil_I18N.setText("Updates Until:");
		labelInfoUpdatesUntil_I18N.setName("labelInfoUpdatesUntil_I18N");
		panelInfo.add(labelInfoUpdatesUntil_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoUpdatesUntil.setEditable(false);
		textFieldInfoUpdatesUntil.setName("textFieldInfoUpdatesUntil");
		panelInfo.add(textFieldInfoUpdatesUntil, new TableLayoutConstraints(2, 6, 2, 6, TableLayout.FULL, TableLayout.FULL));

		labelInfoOrderDate_I18N.setText("Order Date:");
		labelInfoOrderDate_I18N.setName("labelInfoOrderDate_I18N");
		panelInfo.add(labelInfoOrderDate_I18N, new TableLayoutConstraints(4, 6, 4, 6, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoOrderDate.setEditable(false);
		textFieldInfoOrderDate.setName("textFieldInfoOrderDate");
		panelInfo.add(textFieldInfoOrderDate, new TableLayoutConstraints(6, 6, 7, 6, TableLayout.FULL, TableLayout.FULL));

		labelInfoUpdatesValid_I18N.setText("Updates Valid:");
		labelInfoUpdatesValid_I18N.setName("labelInfoUpdatesValid_I18N");
		panelInfo.add(labelInfoUpdatesValid_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoUpdatesValid.setEditable(false);
		textFieldInfoUpdatesValid.setName("textFieldInfoUpdatesValid");
		panelInfo.add(textFieldInfoUpdatesValid, new TableLayoutConstraints(2, 7, 2, 7, TableLayout.FULL, TableLayout.FULL));

		labelInfoNPGrade_I18N.setText("NP Grade:");
		labelInfoNPGrade_I18N.setName("labelInfoNPGrade_I18N");
		panelInfo.add(labelInfoNPGrade_I18N, new TableLayoutConstraints(4, 7, 4, 7, TableLayout.FULL, TableLayout.FULL));

		textFieldInfoNPGrade.setEditable(false);
		textFieldInfoNPGrade.setName("textFieldInfoNPGrade");
		panelInfo.add(textFieldInfoNPGrade, new TableLayoutConstraints(6, 7, 7, 7, TableLayout.FULL, TableLayout.FULL));

		scrollPaneInfo.setViewportView(panelInfo);

		tabbedPane.addTab("Info", scrollPaneInfo);
		tabbedPane.setEnabledAt(1, false);

		scrollPaneFeatures.setName("scrollPaneFeatures");

		tableFeatures.setRowSelectionAllowed(false);
		// A model used at design time, replaced in init by the translated FeaturesTableModel.
		tableFeatures.setModel(new DesignFeaturesTableModel(this, new Object[0][], new String[]{"Feature", "Value"}));
		tableFeatures.setName("tableFeatures");
		scrollPaneFeatures.setViewportView(tableFeatures);

		tabbedPane.addTab("Features", scrollPaneFeatures);
		tabbedPane.setEnabledAt(2, false);

		scrollPaneLicensee.setName("scrollPaneLicensee");

		panelLicensee.setBorder(new EmptyBorder(15, 10, 10, 10));
		panelLicensee.setName("panelLicensee");
		panelLicensee.setLayout(new TableLayout(new double[][]{
			{TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5, TableLayout.FILL}, 
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelLicensee.getLayout()).setVGap(2);

		labelLicenseeTitle_I18N.setText("Title:");
		labelLicenseeTitle_I18N.setName("labelLicenseeTitle_I18N");
		panelLicensee.add(labelLicenseeTitle_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeFirst_I18N.setText("First Name:");
		labelLicenseeFirst_I18N.setName("labelLicenseeFirst_I18N");
		panelLicensee.add(labelLicenseeFirst_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeName_I18N.setText("Name:");
		labelLicenseeName_I18N.setName("labelLicenseeName_I18N");
		panelLicensee.add(labelLicenseeName_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeOrganization_I18N.setText("Organization:");
		labelLicenseeOrganization_I18N.setName("labelLicenseeOrganization_I18N");
		panelLicensee.add(labelLicenseeOrganization_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeTitle.setEditable(false);
		textFieldLicenseeTitle.setName("textFieldLicenseeTitle");
		panelLicensee.add(textFieldLicenseeTitle, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeFirstName.setEditable(false);
		textFieldLicenseeFirstName.setName("textFieldLicenseeFirstName");
		panelLicensee.add(textFieldLicenseeFirstName, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeName.setEditable(false);
		textFieldLicenseeName.setName("textFieldLicenseeName");
		panelLicensee.add(textFieldLicenseeName, new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeAddress_I18N.setText("Address:");
		labelLicenseeAddress_I18N.setName("labelLicenseeAddress_I18N");
		panelLicensee.add(labelLicenseeAddress_I18N, new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeAddress.setEditable(false);
		textFieldLicenseeAddress.setName("textFieldLicenseeAddress");
		panelLicensee.add(textFieldLicenseeAddress, new TableLayoutConstraints(6, 2, 6, 2, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeOrganization.setEditable(false);
		textFieldLicenseeOrganization.setName("textFieldLicenseeOrganization");
		panelLicensee.add(textFieldLicenseeOrganization, new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeAddress2.setEditable(false);
		textFieldLicenseeAddress2.setName("textFieldLicenseeAddress2");
		panelLicensee.add(textFieldLicenseeAddress2, new TableLayoutConstraints(6, 3, 6, 3, TableLayout.FULL, TableLayout.FULL));

		labelLicenseePhone_I18N.setText("Phone:");
		labelLicenseePhone_I18N.setName("labelLicenseePhone_I18N");
		panelLicensee.add(labelLicenseePhone_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseePhone.setEditable(false);
		textFieldLicenseePhone.setName("textFieldLicenseePhone");
		panelLicensee.add(textFieldLicenseePhone, new TableLayoutConstraints(2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));

		labelLicenseePostal_I18N.setText("Postal Code:");
		labelLicenseePostal_I18N.setName("labelLicenseePostal_I18N");
		panelLicensee.add(labelLicenseePostal_I18N, new TableLayoutConstraints(4, 4, 4, 4, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseePostalCode.setEditable(false);
		textFieldLicenseePostalCode.setName("textFieldLicenseePostalCode");
		panelLicensee.add(textFieldLicenseePostalCode, new TableLayoutConstraints(6, 4, 6, 4, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeFax_I18N.setText("Fax:");
		labelLicenseeFax_I18N.setName("labelLicenseeFax_I18N");
		panelLicensee.add(labelLicenseeFax_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeFax.setEditable(false);
		textFieldLicenseeFax.setName("textFieldLicenseeFax");
		panelLicensee.add(textFieldLicenseeFax, new TableLayoutConstraints(2, 5, 2, 5, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeTown_I18N.setText("Town:");
		labelLicenseeTown_I18N.setName("labelLicenseeTown_I18N");
		panelLicensee.add(labelLicenseeTown_I18N, new TableLayoutConstraints(4, 5, 4, 5, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeTown.setEditable(false);
		textFieldLicenseeTown.setName("textFieldLicenseeTown");
		panelLicensee.add(textFieldLicenseeTown, new TableLayoutConstraints(6, 5, 6, 5, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeEMail_I18N.setText("E-Mail:");
		labelLicenseeEMail_I18N.setName("labelLicenseeEMail_I18N");
		panelLicensee.add(labelLicenseeEMail_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeEMail.setEditable(false);
		textFieldLicenseeEMail.setName("textFieldLicenseeEMail");
		panelLicensee.add(textFieldLicenseeEMail, new TableLayoutConstraints(2, 6, 2, 6, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeState_I18N.setText("State:");
		labelLicenseeState_I18N.setName("labelLicenseeState_I18N");
		panelLicensee.add(labelLicenseeState_I18N, new TableLayoutConstraints(4, 6, 4, 6, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeState.setEditable(false);
		textFieldLicenseeState.setName("textFieldLicenseeState");
		panelLicensee.add(textFieldLicenseeState, new TableLayoutConstraints(6, 6, 6, 6, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeID_I18N.setText("User ID:");
		labelLicenseeID_I18N.setName("labelLicenseeID_I18N");
		panelLicensee.add(labelLicenseeID_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeUserID.setEditable(false);
		textFieldLicenseeUserID.setName("textFieldLicenseeUserID");
		panelLicensee.add(textFieldLicenseeUserID, new TableLayoutConstraints(2, 7, 2, 7, TableLayout.FULL, TableLayout.FULL));

		labelLicenseeCountry_I18N.setText("Country:");
		labelLicenseeCountry_I18N.setName("labelLicenseeCountry_I18N");
		panelLicensee.add(labelLicenseeCountry_I18N, new TableLayoutConstraints(4, 7, 4, 7, TableLayout.FULL, TableLayout.FULL));

		textFieldLicenseeCountry.setEditable(false);
		textFieldLicenseeCountry.setName("textFieldLicenseeCountry");
		panelLicensee.add(textFieldLicenseeCountry, new TableLayoutConstraints(6, 7, 6, 7, TableLayout.FULL, TableLayout.FULL));

		scrollPaneLicensee.setViewportView(panelLicensee);

		tabbedPane.addTab("Licensee", scrollPaneLicensee);
		tabbedPane.setEnabledAt(3, false);

		scrollPaneLicensor.setName("scrollPaneLicensor");

		panelLicensor.setBorder(new EmptyBorder(15, 10, 10, 10));
		panelLicensor.setName("panelLicensor");
		panelLicensor.setLayout(new TableLayout(new double[][]{
			{TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5, TableLayout.FILL}, 
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelLicensor.getLayout()).setVGap(2);

		labelLicensorTitle_I18N.setText("Title:");
		labelLicensorTitle_I18N.setName("labelLicensorTitle_I18N");
		panelLicensor.add(labelLicensorTitle_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorTitle.setEditable(false);
		textFieldLicensorTitle.setName("textFieldLicensorTitle");
		panelLicensor.add(textFieldLicensorTitle, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		labelLicensorFirst_I18N.setText("First Name:");
		labelLicensorFirst_I18N.setName("labelLicensorFirst_I18N");
		panelLicensor.add(labelLicensorFirst_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorFirstName.setEditable(false);
		textFieldLicensorFirstName.setName("textFieldLicensorFirstName");
		panelLicensor.add(textFieldLicensorFirstName, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

		labelLicensorName_I18N.setText("Name:");
		labelLicensorName_I18N.setName("labelLicensorName_I18N");
		panelLicensor.add(labelLicensorName_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorName.setEditable(false);
		textFieldLicensorName.setName("textFieldLicensorName");
		panelLicensor.add(textFieldLicensorName, new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

		labelLicensorAddress_I18N.setText("Address:");
		labelLicensorAddress_I18N.setName("labelLicensorAddress_I18N");
		panelLicensor.add(labelLicensorAddress_I18N, new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorAddress.setEditable(false);
		textFieldLicensorAddress.setName("textFieldLicensorAddress");
		panelLicensor.add(textFieldLicensorAddress, new TableLayoutConstraints(6, 2, 6, 2, TableLayout.FULL, TableLayout.FULL));

		labelLicensorOrganization_I18N.setText("Organization:");
		labelLicensorOrganization_I18N.setName("labelLicensorOrganization_I18N");
		panelLicensor.add(labelLicensorOrganization_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorOrganization.setEditable(false);
		textFieldLicensorOrganization.setName("textFieldLicensorOrganization");
		panelLicensor.add(textFieldLicensorOrganization, new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorAddress2.setEditable(false);
		textFieldLicensorAddress2.setName("textFieldLicensorAddress2");
		panelLicensor.add(textFieldLicensorAddress2, new TableLayoutConstraints(6, 3, 6, 3, TableLayout.FULL, TableLayout.FULL));

		labelLicensorPhone_I18N.setText("Phone:");
		labelLicensorPhone_I18N.setName("labelLicensorPhone_I18N");
		panelLicensor.add(labelLicensorPhone_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorPhone.setEditable(false);
		textFieldLicensorPhone.setName("textFieldLicensorPhone");
		panelLicensor.add(textFieldLicensorPhone, new TableLayoutConstraints(2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));

		labelLicensorPostal_I18N.setText("Postal Code:");
		labelLicensorPostal_I18N.setName("labelLicensorPostal_I18N");
		panelLicensor.add(labelLicensorPostal_I18N, new TableLayoutConstraints(4, 4, 4, 4, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorPostalCode.setEditable(false);
		textFieldLicensorPostalCode.setName("textFieldLicensorPostalCode");
		panelLicensor.add(textFieldLicensorPostalCode, new TableLayoutConstraints(6, 4, 6, 4, TableLayout.FULL, TableLayout.FULL));

		labelLicensorFax_I18N.setText("Fax:");
		labelLicensorFax_I18N.setName("labelLicensorFax_I18N");
		panelLicensor.add(labelLicensorFax_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorFax.setEditable(false);
		textFieldLicensorFax.setName("textFieldLicensorFax");
		panelLicensor.add(textFieldLicensorFax, new TableLayoutConstraints(2, 5, 2, 5, TableLayout.FULL, TableLayout.FULL));

		labelLicensorTown_I18N.setText("Town:");
		labelLicensorTown_I18N.setName("labelLicensorTown_I18N");
		panelLicensor.add(labelLicensorTown_I18N, new TableLayoutConstraints(4, 5, 4, 5, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorTown.setEditable(false);
		textFieldLicensorTown.setName("textFieldLicensorTown");
		panelLicensor.add(textFieldLicensorTown, new TableLayoutConstraints(6, 5, 6, 5, TableLayout.FULL, TableLayout.FULL));

		labelLicensorEMail_I18N.setText("E-Mail:");
		labelLicensorEMail_I18N.setName("labelLicensorEMail_I18N");
		panelLicensor.add(labelLicensorEMail_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorEMail.setEditable(false);
		textFieldLicensorEMail.setName("textFieldLicensorEMail");
		panelLicensor.add(textFieldLicensorEMail, new TableLayoutConstraints(2, 6, 2, 6, TableLayout.FULL, TableLayout.FULL));

		labelLicensorState_I18N.setText("State:");
		labelLicensorState_I18N.setName("labelLicensorState_I18N");
		panelLicensor.add(labelLicensorState_I18N, new TableLayoutConstraints(4, 6, 4, 6, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorState.setEditable(false);
		textFieldLicensorState.setName("textFieldLicensorState");
		panelLicensor.add(textFieldLicensorState, new TableLayoutConstraints(6, 6, 6, 6, TableLayout.FULL, TableLayout.FULL));

		labelLicensorHomepage_I18N.setText("Homepage:");
		labelLicensorHomepage_I18N.setName("labelLicensorHomepage_I18N");
		panelLicensor.add(labelLicensorHomepage_I18N, new TableLayoutConstraints(0, 7, 0, 7, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorHomepage.setEditable(false);
		textFieldLicensorHomepage.setName("textFieldLicensorHomepage");
		panelLicensor.add(textFieldLicensorHomepage, new TableLayoutConstraints(2, 7, 2, 7, TableLayout.FULL, TableLayout.FULL));

		labelLicensorCountry_I18N.setText("Country:");
		labelLicensorCountry_I18N.setName("labelLicensorCountry_I18N");
		panelLicensor.add(labelLicensorCountry_I18N, new TableLayoutConstraints(4, 7, 4, 7, TableLayout.FULL, TableLayout.FULL));

		textFieldLicensorCountry.setEditable(false);
		textFieldLicensorCountry.setName("textFieldLicensorCountry");
		panelLicensor.add(textFieldLicensorCountry, new TableLayoutConstraints(6, 7, 6, 7, TableLayout.FULL, TableLayout.FULL));

		scrollPaneLicensor.setViewportView(panelLicensor);

		tabbedPane.addTab("Licensor", scrollPaneLicensor);
		tabbedPane.setEnabledAt(4, false);

		panelAgreement.setName("panelAgreement");
		// Agreement tab has one stretching row for the text and one preferred row for the locale
		// combo and checksum bar.
		panelAgreement.setLayout(new TableLayout(new double[][]{
			{TableLayout.FILL}, 
			{TableLayout.FILL, TableLayout.PREFERRED}}));
		((TableLayout)panelAgreement.getLayout()).setVGap(2);

		scrollPane1.setName("scrollPane1");

		textAreaAgreement.setEditable(false);
		textAreaAgreement.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textAreaAgreement.setName("textAreaAgreement");
		scrollPane1.setViewportView(textAreaAgreement);

		panelAgreement.add(scrollPane1, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		panelAgreementBottom.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelAgreementBottom.setName("panelAgreementBottom");
		panelAgreementBottom.setLayout(new TableLayout(new double[][]{
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}, 
			{TableLayout.PREFERRED}}));
		((TableLayout)panelAgreementBottom.getLayout()).setHGap(10);
		((TableLayout)panelAgreementBottom.getLayout()).setVGap(2);

		comboBoxLocale.setName("comboBoxLocale");
		panelAgreementBottom.add(comboBoxLocale, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		labelChecksum_I18N.setText("SHA-1 Checksum:");
		labelChecksum_I18N.setToolTipText("The checksum can be used to identify the displayed license text version");
		labelChecksum_I18N.setName("labelChecksum_I18N");
		panelAgreementBottom.add(labelChecksum_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		// init clears this field, and itemStateChanged later fills it with the SHA-1 digest of the
		// selected agreement entry.
		fieldChecksumValue_I18N.setText("04f138b3884f5360da4b5b252e5a6e80488a0aad");
		fieldChecksumValue_I18N.setEditable(false);
		fieldChecksumValue_I18N.setName("fieldChecksumValue_I18N");
		panelAgreementBottom.add(fieldChecksumValue_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		panelAgreement.add(panelAgreementBottom, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

		tabbedPane.addTab("Agreement", panelAgreement);
		tabbedPane.setEnabledAt(5, false);

		panel5000.add(tabbedPane, BorderLayout.CENTER);

		dialogPane.add(panel5000, BorderLayout.CENTER);

		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Opens at 715 by 520 pixels, centred on the owner. configureUnit may later restore saved
		// bounds.
		setSize(715, 520);
		setLocationRelativeTo(getOwner());

	}
	
	/**
	 * Every action is queued with invokeLater, so it runs after the current event has finished,
	 * including actions from doClick inside another branch. The OK, File and Register branches use
	 * licenseManager without a null check, so those branches rely on setLicenseManager having been
	 * called.
	 */
	@Override public void actionPerformed(ActionEvent e){
		SwingUtilities.invokeLater(()->{
			final Object source=e.getSource();
			
			if(source==getRootPane()){
				licenseManager=null;
				setVisible(false);
			}else if(source==buttonOK_I18N){
				// After a new key was registered, and if the manager reports support, OK moves to
				// the Agreement tab and asks through a ChoiceDialog with accept, decline and a
				// third button. A result of 1 clears licenseManager before closing. A result of 2
				// returns and keeps this dialog open. Any other result closes it and keeps the new
				// manager.
				if(changed&&licenseManager.isSupported()){
					if(tabbedPane.indexOfComponent(panelAgreement)!=-1)tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(panelAgreement));
					
					final ChoiceDialog choiceDialog=ChoiceDialog.createAskingDialog(RegisterDialog.this);
					choiceDialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_REGISTER"));
					
					JButton button=choiceDialog.addButton(3);
					button.setName("BUTTON_ACCEPT");
					button.setText(CommonsCore.getText(RegisterDialog.class,"BUTTON_ACCEPT"));
					
					button=choiceDialog.addButton(4);
					button.setText(CommonsCore.getText(RegisterDialog.class,"BUTTON_NOT_ACCEPT"));
					
					choiceDialog.addButton(2);
					choiceDialog.setMessageText(CommonsCore.getText(RegisterDialog.class,"DIALOG_AGREE"));
					choiceDialog.setDefaultButton(1);
					choiceDialog.setSize(440,220);
					
					String id="Commons_RegisterAccept";
					// The choice dialog is passed through CommonsCore.getEventValue under
					// "Commons_RegisterAccept" before it runs, and notifyEvent reports the same id
					// afterwards.
					CommonsCore.getEventValue(id,choiceDialog);
					final int ret=choiceDialog.execute();
					CommonsCore.notifyEvent(id);
					
					if(ret==1){
						licenseManager=null;
					}else if(ret==2)return;
				}
				setVisible(false);
			}else if(source==buttonCancel_I18N){
				// Cancel clears the manager reference, so getLicenseManager returns null after the
				// dialog closes, whatever has been registered.
				licenseManager=null;
				setVisible(false);
			}else if(source==buttonFile_I18N){
				final String suffix=CommonsCore.getText(RegisterDialog.class,"ENCRYPTED_SUFFIX");
				// The file filter can be replaced through the "FilterLicensePGP" event value
				// before the open dialog is shown. Only the first chosen file is used, and a null
				// result means the user cancelled.
				FileNameFilter filter=new FileNameFilter(new String[]{"pgp txt"},suffix,true,"pgp");
				filter=(FileNameFilter)CommonsCore.getEventValue("FilterLicensePGP",filter);
				
				File[]files=FileSystemDialog.showDefaultDialog(RegisterDialog.this,CommonsCore.getText(RegisterDialog.class,"OPEN"),CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_REGISTER"),
					new FileNameFilter[]{filter},true,filter,0,false,null,null,"Commons_RegisterFile",FileSystemDialog.SHOW_OPEN,null,null,JFileChooser.class,null);
				if(files==null)return;
				
				final File file=files[0];
				// Files over 64 * 1024 = 65536 bytes are refused with a status message. A
				// 70000-byte file stops here, and the key text is left as it was.
				if(file.length()>64*1024){
					final String text=CommonsCore.getText(RegisterDialog.class,"TOO_BIG");
					statusBar.showMessage(text,MessageLabel.flashIcon,10000);
					return;
				}
				// The key area is emptied first, so a read failure leaves it blank rather than
				// showing the old key. Register is clicked afterwards in either case.
				textAreaKey_I18N.setText("");
				try{
					byte[]tmpEncrypted=FileUtils.readBytes(file.toURI().toURL());
					textAreaKey_I18N.setText(new String(tmpEncrypted));
					SwingUtilities.invokeLater(()->textAreaKey_I18N.scrollRectToVisible(new Rectangle(0,0,1,1)));
					if(tabbedPane.indexOfComponent(panelKey)!=-1)tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(panelKey));
				}catch(Exception ex){
					CommonsCore.logException(ex);
				}
				buttonRegister_I18N.doClick();
			}else if(source==buttonRegister_I18N){
				// Registration loads the key text into the manager as bytes in the platform
				// default charset. An empty area makes the manager clear its license instead. The
				// key counts as valid only if validate() then returns "OK". Load errors are logged
				// and count as invalid.
				boolean valid=false;
				try{
					final String text=textAreaKey_I18N.getText();
					if(!text.isEmpty()){
						final ByteArrayInputStream in=new ByteArrayInputStream(text.getBytes());
						licenseManager.load(in);
						valid=licenseManager.validate().equals("OK");
						in.close();
					}else{
						licenseManager.clear();
						valid=licenseManager.validate().equals("OK");
					}
				}catch(Exception ex){
					CommonsCore.logException(ex);
				}
				// An invalid key flashes a message for 30000 ms and leaves changed as it was. A
				// valid key sets changed, so OK will ask for acceptance. update() runs in both
				// cases so the tabs reflect the manager's new state.
				if(!valid){
					final String text=CommonsCore.getText(RegisterDialog.class,"INVALID");
					statusBar.showMessage(text,MessageLabel.flashIcon,30000);
				}else{
					changed=true;
					final String text=CommonsCore.getText(RegisterDialog.class,"OK");
					statusBar.showMessage(text,MessageLabel.informationIcon,10000);
				}
				update();
				updateButtons();
			}else if(source==hyperlinkButtonEval_I18N){
				try{
					// The evaluation dialog comes from the event dispatcher's "EvaluateDialog"
					// setting, and nothing happens when none is set. Only a result of 1 with
					// non-empty license data fills the key area and triggers Register.
					final EvaluationDialog evalDlg=(EvaluationDialog)CommonsCore.getInstance().getEventDispatcher().getSetting("EvaluateDialog",(Object)null);
					if(evalDlg!=null){
						if(evalDlg.execute()==1){
							final byte[]tmpEncrypted=evalDlg.getLicenseData();
							if(tmpEncrypted!=null&&tmpEncrypted.length>=1){
								textAreaKey_I18N.setText("");
								try{
									textAreaKey_I18N.setText(new String(tmpEncrypted));
									SwingUtilities.invokeLater(()->textAreaKey_I18N.scrollRectToVisible(new Rectangle(0,0,1,1)));
									if(tabbedPane.indexOfComponent(panelKey)!=-1)tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(panelKey));
								}catch(Exception ex){
									CommonsCore.logException(ex);
								}
								buttonRegister_I18N.doClick();
							}
						}
					}
				}catch(Exception ex){
					CommonsCore.logException(ex);
				}
			}else if(source==buttonHelp){
				CommonsCore.clearCacheValue(helpID);
			}
		});
	}
	
	/**
	 * Attribute changes do not alter the text, so only inserts and removals recompute the buttons.
	 */
	@Override public void changedUpdate(DocumentEvent e){}
	
	@Override public void insertUpdate(DocumentEvent e){
		updateButtons();
	}
	
	@Override public void removeUpdate(DocumentEvent e){
		updateButtons();
	}
	
	/**
	 * Runs for every selection change in the locale combo, including deselection and the changes
	 * caused while update() refills it. The agreement text and checksum are cleared first, so a
	 * selection with no matching entry leaves both empty. The first entry whose key info equals
	 * the selected LocaleId supplies the text and its SHA-1 digest, computed over the UTF-8
	 * encoding.
	 */
	@Override public void itemStateChanged(ItemEvent e){
		textAreaAgreement.setText("");
		fieldChecksumValue_I18N.setText(null);
		final ComboItem comboItem=(ComboItem)comboBoxLocale.getSelectedItem();
		if(comboItem==null)return;
		final LocaleId id=(LocaleId)comboItem.getValue();
		final KeyReference[]entries=licenseManager.getEntries();
		if(id==null||entries==null)return;
		for(KeyReference entry:entries){
			if(entry==null)continue;
			if(entry.getKeyInfo().equals(id)){
				textAreaAgreement.setText(entry.getKeyData());
				fieldChecksumValue_I18N.setText(entry.digest("SHA-1",String.valueOf(StandardCharsets.UTF_8)));
				SwingUtilities.invokeLater(()->textAreaAgreement.scrollRectToVisible(new Rectangle(0,0,1,1)));
				return;
			}
		}
	}
}
