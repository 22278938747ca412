/*
 * Draws the five Y/N capability cells of the PGP key table as an icon with a tooltip and no text,
 * and leaves any other value blank. The column key taken from the TablePanel picks the icon and
 * tooltip, so the renderer does not depend on column positions.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.license.PgpResources;
import com.lf.commons.table.TablePanel;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PGPKeyDialogRenderer
	extends DefaultTableCellRenderer
{
	/**
	 * Used only to turn the view column index into its column key.
	 */
	protected TablePanel tablePanel     = null  ;

	@Translations(entries = {
			  @TranslationEntry(key="TOOLTIP_ENCRYPT",    value="Public key exists, encryption is enabled")
			, @TranslationEntry(key="TOOLTIP_VERIFY",     value="Public key exists, verification is enabled")
			, @TranslationEntry(key="TOOLTIP_SIGN",       value="Private key exists, signing is enabled")
			, @TranslationEntry(key="TOOLTIP_DECRYPT",    value="Private key exists, decryption is enabled")
			, @TranslationEntry(key="TOOLTIP_PASSPHRASE", value="Passphrase is configured")
	})
	public PGPKeyDialogRenderer()
		throws InstantiationException
	{
		super();

		// Only design tools may use this form; at run time there is no TablePanel to look up
		// column keys.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	public PGPKeyDialogRenderer(TablePanel tp)
	{
		super();
		tablePanel = tp ;
	}

	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean selected, boolean focused, int row, int col )
	{
		// The superclass call sets the selection and focus colours; the text it sets is cleared
		// further down.
		super.getTableCellRendererComponent( table, value, selected, focused, row, col )    ;

		// Values must be Strings; null is treated as empty so the equals checks below need no null
		// test.
		String    text         = (String)value                   ;
		if (text == null)
			text               = "";

		ImageIcon icon         = null                            ;
		String    tip          = null                            ;

		switch (tablePanel.getColumnKey( col ))
		{
			case "PUBKEY_ENCRYPT":
			{
				if (text.equals("Y"))
				{
					icon       = PgpResources.loadIcon( PgpResources.LOCK_ICON )                          ;
					tip        = CommonsCore.getText(PGPKeyDialogRenderer.class,"TOOLTIP_ENCRYPT")     ;
				}
				break;
			}
			case "PUBKEY_VERIFY":
			{
				if (text.equals("Y"))
				{
					icon   = PgpResources.loadIcon( PgpResources.CHECK_ICON )                                   ;
					tip    = CommonsCore.getText(PGPKeyDialogRenderer.class,"TOOLTIP_VERIFY")                   ;
				}
				break;
			}
			case "SECKEY_SIGN":
			{
				if (text.equals("Y"))
				{
					icon   = PgpResources.loadIcon( PgpResources.CERTIFICATE_ICON )                             ;
					tip    = CommonsCore.getText(PGPKeyDialogRenderer.class,"TOOLTIP_SIGN")                     ;
				}
				break;
			}
			case "SECKEY_DECRYPT":
			{
				if (text.equals("Y"))
				{
					icon   = PgpResources.loadIcon( PgpResources.LOCK_OPEN_ICON )                              ;
					tip    = CommonsCore.getText(PGPKeyDialogRenderer.class,"TOOLTIP_DECRYPT")                 ;
				}
				break;
			}
			case "PASSPHRASE":
			{
				if (text.equals("Y"))
				{
					icon   = PgpResources.loadIcon( PgpResources.PENCIL_ICON )                                 ;
					tip    = CommonsCore.getText(PGPKeyDialogRenderer.class,"TOOLTIP_PASSPHRASE")             ;
				}
				break;
			}
		}

		// The same component is reused for every cell, so text, icon and tooltip are reset on each
		// call; a value other than "Y" gets no icon or tooltip and shows as an empty cell.
		super.setText         ( null )                                         ;
		super.setIcon         ( icon )                                         ;
		super.setToolTipText  ( tip  )                                         ;

		return this                                                            ;
	}

}
