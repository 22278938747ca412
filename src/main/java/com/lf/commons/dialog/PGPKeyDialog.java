/*
 * Modal Swing dialog that lists PGP keys in a paged table and sends its OK, Cancel and Help
 * buttons, toolbar actions, Delete and cut keys and window closing to a PGPKeyDialogController.
 * Each time it is shown, setVisible takes a keystore and a passphrase provider from the
 * controller's crypto manager, keeps them in tempKeystore and tempPassphrases, and populateTable
 * turns each key into an 11-cell row whose cell positions follow COLUMN_DEFS. Construction runs
 * initComponents to build the widgets and then init, which needs the controller, to wire them.
 * execute shows the dialog, waits while it is modal and returns exitButton. configureUnit and
 * storeUnit restore and save the dialog and table layout under one id.
 */
package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.SecretProvider;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.r.renderer.DateCellRenderer;
import com.lf.commons.table.ActionToolBar;
import com.lf.commons.table.ConfigItem;
import com.lf.commons.table.SelectionFilter;
import com.lf.commons.table.Setting;
import com.lf.commons.table.TablePanel;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class PGPKeyDialog
	extends JDialog
	implements ConfigurableUnit
{

	/**
	 * The leading slash makes the resource path absolute, so DatabaseConnectionDialog only
	 * supplies the class loader; init turns this URL into the window icon through IconCache.
	 */
	public static URL        ICON_KEY          = DatabaseConnectionDialog.class.getResource("/com/lf/commons/resource/key1_16.png");

	/**
	 * Column order is the index order of the row arrays built in populateTable (KEYID at 0 through
	 * KEY at 10), and the Edit selection filter reads index 6, so reordering here means changing
	 * both places. Only the last entry passes false as its third argument, and its cell holds the
	 * KeyPairInformation object itself rather than text.
	 */
	protected static final Setting[] COLUMN_DEFS =
	{
		  new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_KEYID"),          "KEYID",            true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_REALNAME"),       "REALNAME",         true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_EMAIL"),          "EMAIL",            true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_PUBKEY_ENCRYPT"), "PUBKEY_ENCRYPT",   true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_PUBKEY_VERIFY"),  "PUBKEY_VERIFY",    true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_SECKEY_DECRYPT"), "SECKEY_DECRYPT",   true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_SECKEY_SIGN"),    "SECKEY_SIGN",      true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_PASSPHRASE"),     "PASSPHRASE",       true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_CREATED"),        "CREATED",          true )
		, new Setting(CommonsCore.getText(PGPKeyDialog.class, "COLUMN_EXPIRE"),         "EXPIRE",           true )
		, new Setting(""                                                                ,"KEY"                 ,false)
	};

	/**
	 * Possible values of exitButton, as returned by execute and getExitButton.
	 */
	public static final int BUTTON_OK     = 1;
	public static final int BUTTON_CANCEL = 2;

	protected PGPKeyDialogController  controller      = null;
	protected String                  helpID          = null;
	/**
	 * Reset to BUTTON_CANCEL each time the dialog is shown, so closing without any other change
	 * reports Cancel.
	 */
	protected int                     exitButton      = BUTTON_CANCEL;
	/**
	 * Non-null exactly while a resize listener added by setVisible(true) is registered; setVisible
	 * checks it so that showing twice adds only one listener and hiding removes it once.
	 */
	protected HierarchyBoundsListener resizeListener  = null;

	/**
	 * Passphrase provider read by populateTable to fill the PASSPHRASE column; it stays null if
	 * copying from the crypto manager fails.
	 */
	protected SecretProvider          tempPassphrases = null;

	@Translations(entries = {
			  @TranslationEntry(key="TITLE",               value="PGP Key Dialog")
			, @TranslationEntry(key="MESSAGE_INITIAL",     value="You are ready to create a new PGP key now")

			, @TranslationEntry(key="MENU_NEW",            value="Create New Key...")
			, @TranslationEntry(key="MENU_IMPORT",         value="Import Keys...")
			, @TranslationEntry(key="MENU_EXPORT",         value="Export Keys...")
			, @TranslationEntry(key="MENU_JCE_POLICY",     value="Check Key Strength...")
			, @TranslationEntry(key="MENU_MANAGE",         value="PGP Keys...")
			, @TranslationEntry(key="PGP_KEYS_UNCHANGED",  value="PGP key settings have not been changed")
			, @TranslationEntry(key="JCE_POLICY",          value="Unlimited key strength is enabled, OpenPGP functionality can be used")

			, @TranslationEntry(key="COLUMN_KEYID",              value="Key Id")
			, @TranslationEntry(key="COLUMN_REALNAME",           value="Name")
			, @TranslationEntry(key="COLUMN_EMAIL",              value="eMail")
			, @TranslationEntry(key="COLUMN_PUBKEY_ENCRYPT",     value="")
			, @TranslationEntry(key="COLUMN_PUBKEY_VERIFY",      value="")
			, @TranslationEntry(key="COLUMN_SECKEY_DECRYPT",     value="")
			, @TranslationEntry(key="COLUMN_SECKEY_SIGN",        value="")
			, @TranslationEntry(key="COLUMN_PASSPHRASE",         value="")
			, @TranslationEntry(key="COLUMN_CREATED",            value="Created")
			, @TranslationEntry(key="COLUMN_EXPIRE",             value="Expire")

			, @TranslationEntry(key="TABLE_TITLE",         value="Installed PGP Keys")

			, @TranslationEntry(key="TOOLTIP_ADD",         value="Generate new single public/private key")
			, @TranslationEntry(key="TOOLTIP_EDIT",        value="Set the passphrase for the selected key (private keys only)")
			, @TranslationEntry(key="TOOLTIP_DELETE",      value="Delete the selected keys")
			, @TranslationEntry(key="TOOLTIP_IMPORT",      value="Import keys from keyring files")
			, @TranslationEntry(key="TOOLTIP_EXPORT",      value="Export keys into keyring files")

			, @TranslationEntry(key="POPUP_ADD",           value="New Single Key...")
			, @TranslationEntry(key="POPUP_EDIT",          value="Set Passphrase...")
			, @TranslationEntry(key="POPUP_DELETE",        value="Delete Keys")
			, @TranslationEntry(key="POPUP_IMPORT",        value="Import Keys...")
			, @TranslationEntry(key="POPUP_SAVE_FILE",     value="Export Keys...")
			, @TranslationEntry(key="POPUP_EXPORT",        value="Export Keys...")
			, @TranslationEntry(key="TOOLTIP_EXPORT",      value="Export the selected keys into keyring files")

			, @TranslationEntry(key="KEYRING_SUFFIX",      value="PGP Keyring File")

			, @TranslationEntry(key="IMPORT_TOTALS",       value="Successfully imported %winners% key(s)")
			, @TranslationEntry(key="IMPORT_LOSERS",       value="%losers% could not be imported (already exists?)")

			, @TranslationEntry(key="ERROR_DELETE",        value="Error: The selected keys could not be deleted")
			, @TranslationEntry(key="SUCCESS_DELETE",      value="Deleted %count% key(s)")

			, @TranslationEntry(key="EXPORT_TOTALS",       value="Successfully exported %winners% key(s) into file %file%")
			, @TranslationEntry(key="EXPORT_LOSERS",       value="%losers% could not be exported into file %file%")
			, @TranslationEntry(key="EXPORT_NO_DATA",      value="No key data found to be exported")

			, @TranslationEntry(key="PASSWORD_TITLE",      value="Passphrase Dialog")
			, @TranslationEntry(key="PASSWORD_SUBTITLE",   value="Please enter passphrase, leave empty to unset")
			, @TranslationEntry(key="PASSWORD_PASSPHRASE", value="Passphrase")
			, @TranslationEntry(key="PASSWORD_HINT",       value="<html>A passphrase is required to unlock a private PGP key<br>and may consist of arbitrary letters, symbols, and numbers.<br>Private keys must be unlocked to create signature files.<br></html>")

			, @TranslationEntry(key="GENERATING_KEY",      value="Generating new PGP key...")
			, @TranslationEntry(key="GENERATED_KEY",       value="The new PGP key has been added")
			, @TranslationEntry(key="ERROR_GENERATE_KEY",  value="Error: The new PGP key could not be generated")

			, @TranslationEntry(key="KEYGEN_TASK",         value="Generating OpenPGP key")
	})
	public PGPKeyDialog()
		throws InstantiationException
	{
		super();

		// Only visual design tools may use the no-argument form; at run time it throws, because it
		// never receives a controller and init would fail without one.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");

		initComponents();
	}

	public PGPKeyDialog(Frame owner, PGPKeyDialogController controller)
	{
		super(owner);

		// The owner check runs after super(owner), so a null owner still ends in an exception,
		// just with this message.
		if (owner == null)
			throw new NullPointerException("Frame owner must not be null");
			
		super.setModal(true);

		initComponents();

		// In design mode the widgets are built but left unwired, which lets a design tool create
		// the dialog without a controller.
		if (Beans.isDesignTime())
			return;

		if (controller == null)
			throw new NullPointerException();

		this.controller = controller;

		init();
	}

	public PGPKeyDialog(Dialog owner, PGPKeyDialogController controller)
	{
		super(owner);

		if (owner == null)
			throw new NullPointerException("Dialog owner must not be null");
			
		super.setModal(true);

		initComponents();

		if (Beans.isDesignTime())
			return;

		if (controller == null)
			throw new NullPointerException();

		this.controller = controller;

		init();
	}

	private void init()
	{
		// Labels, icon and listeners are set up only after initComponents has created every field
		// used below.
		CommonsCore.registerObject(this, PGPKeyDialog.class);

		super.setTitle( CommonsCore.getText(PGPKeyDialog.class,"TITLE"));
		super.setIconImage( ((ImageIcon)IconCache.getInstance().request(ICON_KEY.toString())).getImage() );

		// The block scopes the edits to the memory monitor inside the status bar: the threshold is
		// set and the garbage-collection button is taken out of whatever container holds it.
		MemoryMonitorPanel mp = statusBar.getMemoryController();
		{
			mp.setCancelThreshold(100);
			// remove GC button
			Container parent = mp.getGcButton().getParent();
			parent.remove(mp.getGcButton());
		}

		buttonOK_I18N                   .addActionListener           ( controller  );
		buttonCancel_I18N               .addActionListener           ( controller  );
		buttonHelp                      .addActionListener           ( controller );

		tablePanel                      .setHeaderText               (CommonsCore.getText(PGPKeyDialog.class,"TABLE_TITLE"));
		tablePanel                      .setAutoAdjust               (true) ;
		tablePanel                      .getNavigation()                  .setPageSize (20) ;
		// Replacing the table's "cut" action means any key stroke bound to cut deletes the
		// selected keys through the controller instead of moving them to the clipboard.
		tablePanel                      .getTable()          .getActionMap().put    ("cut", new AbstractAction("cut"){
			public void actionPerformed(ActionEvent e)
			{
				controller.deleteSelection();
			}
		});

		ActionToolBar buttonPanel       = tablePanel.getButtonPanel()                     ;

		// Each enable mode is a string known to ActionToolBar; Add and Load File are fixed to
		// "always" or "never" from the state of the matching controller menu item, and Save File
		// gets the same "+" mode as Delete only when exporting is enabled.
		ConfigItem[] configItems        =
		{
			  new ConfigItem("Add",         CommonsCore.getText(PGPKeyDialog.class,"TOOLTIP_ADD"), null, controller.menuItemPGPNew.isEnabled()    ? "always":"never", CommonsCore.getText(PGPKeyDialog.class,"POPUP_ADD"))
			, new ConfigItem("Separator")
			, new ConfigItem("Edit",        CommonsCore.getText(PGPKeyDialog.class,"TOOLTIP_EDIT"), null, new SelectionFilter(){
				// Edit is enabled only when exactly one row is selected and its cell 6
				// (SECKEY_SIGN) is "Y", meaning that key has a private ring; for example, two
				// selected private keys or one public-only key both give false.
				public boolean acceptSelection(Component comp)
				{
					Object[][]  selection  = ((TablePanel)comp).getSelectedRows();
					if (selection != null)
						for (Object[] row : selection)
							if (((String)row[6]).equals ("Y"))
								if (selection.length == 1)
									return true;
					return false;
				}
			},                  CommonsCore.getText(PGPKeyDialog.class,"POPUP_EDIT"))
			, new ConfigItem("Separator")
			, new ConfigItem("Delete",      CommonsCore.getText(PGPKeyDialog.class,"TOOLTIP_DELETE"), null, "+",        CommonsCore.getText(PGPKeyDialog.class,"POPUP_DELETE"))
			, new ConfigItem("Separator")
			, new ConfigItem("Load File",   CommonsCore.getText(PGPKeyDialog.class,"TOOLTIP_IMPORT"), null, controller.menuItemPGPImport.isEnabled() ? "always":"never", CommonsCore.getText(PGPKeyDialog.class,"POPUP_IMPORT"))
			, new ConfigItem("Save File",   CommonsCore.getText(PGPKeyDialog.class,"TOOLTIP_EXPORT"), null, controller.menuItemPGPExport.isEnabled() ? "+":"never", CommonsCore.getText(PGPKeyDialog.class,"POPUP_EXPORT"))
		};

		buttonPanel                     .setItems                    ( configItems      );

		buttonPanel                     .addActionListener2          ( controller       );
		// getComponent looks up buttons that setItems just created, so these lookups must stay
		// after setItems; a double click on a row then acts like the Edit button.
		tablePanel                      .setDoubleClickButton        ( (JButton)buttonPanel.getComponent("Edit") );
		tablePanel                      .setColumns                  ( COLUMN_DEFS      );

		// One renderer instance serves all five Y/N columns; it decides what to draw from the
		// column key.
		PGPKeyDialogRenderer renderer   = new PGPKeyDialogRenderer(tablePanel)     ;
		tablePanel                      .setColumnRenderer           ( "PUBKEY_ENCRYPT" , renderer )   ;
		tablePanel                      .setColumnRenderer           ( "PUBKEY_VERIFY"  , renderer )   ;
		tablePanel                      .setColumnRenderer           ( "SECKEY_DECRYPT" , renderer )   ;
		tablePanel                      .setColumnRenderer           ( "SECKEY_SIGN"    , renderer )   ;
		tablePanel                      .setColumnRenderer           ( "PASSPHRASE"     , renderer )   ;

		// The locale is built from a translated text, so the language of the displayed dates
		// follows the translation of StatusBar's DATE_TIME_LOCALE entry.
		Locale loc =  new Locale(CommonsCore.getText(StatusBar.class,"DATE_TIME_LOCALE"))         ;
		// CREATED and EXPIRE get separate DateCellRenderer instances: CREATED uses the pattern
		// with date, two spaces and time, EXPIRE a date-only pattern, and both use the full-style
		// date format of the same locale.
		SimpleDateFormat dateTimeFormat =  new SimpleDateFormat( "yyyy-MM-dd"+"  "+"HH:mm")       ;
		DateFormat       dateTimeDisplay =  DateFormat.getDateInstance ( DateFormat.FULL , loc ) ;

		tablePanel.setColumnRenderer( "CREATED", new DateCellRenderer( dateTimeFormat , dateTimeDisplay ) );
				
		dateTimeFormat =  new SimpleDateFormat ("yyyy-MM-dd" )       ;
		dateTimeDisplay =  DateFormat.getDateInstance ( DateFormat.FULL , loc ) ;
		
		tablePanel.setColumnRenderer( "EXPIRE", new DateCellRenderer( dateTimeFormat , dateTimeDisplay ) );

		// Delete with no modifier, while the table has focus, sends the Delete button's action
		// command to the controller, so the key and the button run the same code.
		KeyStroke deleteStroke          = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 )            ;
		JButton button                  = (JButton)buttonPanel.getComponent( "Delete" )                     ;
		tablePanel.getTable()           .registerKeyboardAction( controller, button.getActionCommand(), deleteStroke, JComponent.WHEN_FOCUSED ) ; 
	}

	/**
	 * Lets a key such as Escape close the dialog: the key is bound for the whole focused window,
	 * and the window close button is sent to the controller instead of hiding the dialog directly.
	 * Calling it more than once adds another window listener each time.
	 */
	public void allowEscapeOnKeyStroke(int vk)
	{
		KeyStroke stroke = KeyStroke.getKeyStroke(vk,0);
		super.getRootPane().registerKeyboardAction( controller, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW );

		// Without DO_NOTHING_ON_CLOSE, Swing would hide the dialog itself before the controller
		// could decide how to close it.
		super.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener ( new WindowAdapter()
			{
				public void windowClosing( WindowEvent evt )
				{
					// The controller sees closing the window as an action with the command
					// "allowEscapeOnKeyStroke", coming from the root pane.
					controller.actionPerformed(new ActionEvent(getRootPane(), 0, "allowEscapeOnKeyStroke"));
				}
			}
		);
	}

	// implements ConfigurableUnit
	@Override
	public void configureUnit(String id, Configuration cfg)
	{
		// The table state is kept under the key id + ".tablePanel"; storeUnit writes the same
		// keys, so both prefixes must change together.
		ComponentStateUtils.restoreDialog( id, cfg, this, "this" );

		tablePanel             .configureUnit(id+".tablePanel"                     , cfg);
	}

	@Override
	public void storeUnit(String id, Configuration cfg)
	{
		ComponentStateUtils.saveDialog( id, cfg, this, "this" );

		tablePanel             .storeUnit(id+".tablePanel"                     , cfg);
	}

	@Override
	public void unitRegistered(Workspace workspace, String id)
	{
		return;
	}

	@Override
	public void unitUnregistered(Workspace workspace, String id)
	{
		return;
	}

  	/**
  	 * The button only reflects whether an id is set; the id itself is kept in the helpID field.
  	 */
  	public void setHelpID(String helpID)
	{
 		this.helpID = helpID;
		buttonHelp.setEnabled( helpID != null );
	}

	/**
	 * Because the dialog is modal, setVisible(true) returns only once the dialog is hidden, so
	 * exitButton is read after the user has closed it.
	 */
	public int execute()
	{
		Runnable runner = new Runnable() { public void run() { setVisible( true ); } };
		if( !SwingUtilities.isEventDispatchThread() )
		{
			try
			{
				// Off the event thread the call waits for the dialog on the event thread; if that
				// fails, the error is only logged and the method still returns the current
				// exitButton.
				SwingUtilities.invokeAndWait( runner );
			}
			catch (Exception e)
			{
				CommonsCore.logException( e );
			}
		}
		else
		{
			setVisible( true );
		}

		return exitButton;
	}

	/**
	 * Keystore shown in the table; replaced each time the dialog is made visible.
	 */
	protected KeyStore             tempKeystore        = null  ;

	@Override
	public void setVisible(boolean askVisible)
    {
    	// Everything in this block runs only when the dialog is shown, so the table is rebuilt
    	// from fresh data on every display.
    	if( askVisible )
		{
			exitButton = BUTTON_CANCEL;

			new FocusRequester( buttonOK_I18N )                   ;

			// copyKeyStore returning null stops the dialog from opening, because both the table
			// and the emptiness check below read this keystore.
			tempKeystore              = controller.cryptoManager.copyKeyStore()    ;
			if (tempKeystore == null)
				throw new IllegalStateException("Error: Temporary keystore could not be created!");
			// Cleared first so a failing copy leaves null rather than the provider from an earlier
			// display.
			tempPassphrases           = null                                                  ;
			try
			{
				tempPassphrases       = controller.cryptoManager.getPassphraseProvider().copy()   ;
			}
			catch(Exception ex)
			{
				CommonsCore.logException ( ex );
			}

			// populateTable runs at once on the event thread, otherwise it queues itself there.
			populateTable(tempKeystore,tempPassphrases)                                              ;
		}

		boolean isEmpty =  (tempKeystore.getKeys().length == 0);
		if (askVisible)
		{
			if (isEmpty)
			{
				String     message        = CommonsCore.getText(PGPKeyDialog.class,"MESSAGE_INITIAL");
				statusBar.showMessage(message, MessageLabel.informationIcon, 10000)                   ;
			}
		}

		statusBar.showMessage(""  , MessageLabel.informationIcon)                                     ;

		// The listener is added on the first show and removed on hide, so repeated show and hide
		// calls never stack listeners.
		if( askVisible && resizeListener == null )
		{
			resizeListener          = GuiUtils.addDialogResizeListener( statusBar, this );
		}
		else if( !askVisible && resizeListener != null )
		{
			GuiUtils.removeDialogResizeListener( this, resizeListener );
			resizeListener          = null ;
		}

    	super.setVisible( askVisible ) ;
    }

	public int getExitButton()
	{
		return exitButton ;
	}

	protected void populateTable(final KeyStore keystore, final SecretProvider pass)
	{
		// Off the event thread the work is posted with invokeLater and this call returns at once,
		// before the table has changed.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater  ( new Runnable(){ public void run() { populateTable( keystore, pass); } } );

			return ;
		}

		try
		{
            KeyPairInformation[] keys         = keystore.getKeys()                       ;
			// One row per key, each with exactly COLUMN_DEFS.length cells.
			Object[][]           row          = new Object[keys.length][COLUMN_DEFS.length];
			for (int i=0;i<keys.length;++i)
			{
				try
				{
					// Only the first user id is used for the name and e-mail columns.
					String  name              =                    keys[i].getUserIDs()[0]  ;
					String  id                = PgpHelper.formatKeyId(keys[i].getKeyID())   ;
					boolean isPublic          =                (keys[i].getRawPublicKeyRing()  != null);
					boolean isPrivate         =                (keys[i].getRawPrivateKeyRing() != null);
					// A key counts as having a passphrase when the provider holds a secret under
					// its formatted key id, the same string shown in column 0.
					boolean isLocked          =                (pass.getSecret(id)        != null);

					row[i][0]                 = id                         ;
					row[i][1]                 =                    PgpHelper.getNameOnly(name);
					row[i][2]                 =                    PgpHelper.getEmail   (name);
					// Encrypt and verify both show whether a public ring exists, and decrypt and
					// sign both show whether a private ring exists, so each pair always holds the
					// same value.
					row[i][3]                 = isPublic  ? "Y" : "N"      ;
					row[i][4]                 = isPublic  ? "Y" : "N"      ;
					row[i][5]                 = isPrivate ? "Y" : "N"      ;
					row[i][6]                 = isPrivate ? "Y" : "N"      ;
					row[i][7]                 = isLocked  ? "Y" : "N"      ;
					row[i][8]                 =                       keys[i].getCreationTime ();
					// Expiry is the creation time plus the key's valid days, for example 365 valid
					// days gives a date one year after creation.
					row[i][9]                 = PgpHelper.addDays( keys[i].getCreationTime ()      , keys[i].getValidDays()   );
					row[i][10]                = keys[i]              ;
				}
				catch(Exception ex)
				{
					// A key that fails here is logged and keeps a row of null cells, so the table
					// still has one row per key.
					CommonsCore.logException( ex ) ;
				}
			}
			tablePanel.setRows(row) ;
		}
		catch(Exception ex)
		{
			CommonsCore.logException( ex ) ;
		}
	}

	/**
	 * Builds and lays out the widgets only; it sets no listeners and no translated text, which is
	 * left to init.
	 */
	private void initComponents()
	{
		JPanel dialogPane = new JPanel();
		tablePanel = new TablePanel();
		JPanel buttonBar = new JPanel();
		panel3 = new JPanel();
		JPanel panel2 = new JPanel();
		buttonOK_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		buttonHelp = new JButton();
		statusBar = new StatusBar();

		setTitle("PGP Key Dialog");
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		dialogPane.setName("dialogPane");
		// One column that fills the width; the table fills the remaining height and the button bar
		// below takes its preferred height.
		dialogPane.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.FILL, TableLayout.PREFERRED}}));

		tablePanel.setName("tablePanel");
		dialogPane.add(tablePanel, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		buttonBar.setBorder(BorderFactory.createEmptyBorder());
		buttonBar.setName("buttonBar");
		// The status bar fills column 0, column 1 is a fixed 20-pixel gap and the OK, Cancel and
		// Help panel sits in column 2 at its preferred width.
		buttonBar.setLayout(new TableLayout(new double[][] {{TableLayout.FILL, 20, TableLayout.PREFERRED}, {TableLayout.FILL}}));

		panel3.setName("panel3");
		panel3.setLayout(new FlowLayout());

		panel2.setName("panel2");
		panel2.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		((TableLayout)panel2.getLayout()).setHGap(5);

		buttonOK_I18N.setText("OK");
		buttonOK_I18N.setName("buttonOK_I18N");
		panel2.add(buttonOK_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));

		buttonCancel_I18N.setText("Cancel");
		buttonCancel_I18N.setName("buttonCancel_I18N");
		panel2.add(buttonCancel_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));

		toolBar.setFloatable(false);
		toolBar.setName("toolBar");

		buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
		// Help stays disabled until setHelpID is given a non-null id.
		buttonHelp.setEnabled(false);
		buttonHelp.setName("buttonHelp");
		toolBar.add(buttonHelp);

		panel2.add(toolBar, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));

		panel3.add(panel2);

		buttonBar.add(panel3, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		statusBar.setBorder(new EmptyBorder(0, 5, 0, 0));
		statusBar.setTimeVisible(false);
		statusBar.setBordersVisible(false);
		statusBar.setName("statusBar");
		buttonBar.add(statusBar, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));

		dialogPane.add(buttonBar, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		contentPane.add(dialogPane, BorderLayout.CENTER);
		// The size is set before setLocationRelativeTo, which centres the dialog using that size.
		setSize(695, 555);
		setLocationRelativeTo(getOwner());
	}

	protected TablePanel tablePanel;
	private JPanel panel3;
	protected JButton buttonOK_I18N;
	protected JButton buttonCancel_I18N;
	protected JButton buttonHelp;
	protected StatusBar statusBar;
}
