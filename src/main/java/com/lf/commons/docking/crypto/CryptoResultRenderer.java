/*
 * Draws the cells of a results table by column index 0 to 7, setting text, icon, tooltip and
 * alignment for each. The columns hold source and target files, their sizes, a number, the
 * CryptoResult status and two key lists. The parent tab supplies the current mode and mode icons,
 * which decide the icons and tooltip titles of the key columns. File icons are fetched once per
 * file on a worker thread, cached in fileIcons, and followed by a table repaint so the cell is
 * drawn again with its icon. Key tooltips are HTML tables built from the key pair information.
 */
package com.lf.commons.docking.crypto;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class CryptoResultRenderer extends DefaultTableCellRenderer {

	/**
	 * Icons by status, each URL's string form being the key handed to IconCache. ICON_ERROR also
	 * marks a source or target file that no longer exists.
	 */
	public static final URL ICON_UNKNOWN = CryptoResultRenderer.class.getResource("/com/lf/commons/resource/empty_16.png");
	public static final URL ICON_OK = CryptoResultRenderer.class.getResource("/com/lf/commons/resource/information_16.png");
	public static final URL ICON_WARNING = CryptoResultRenderer.class.getResource("/com/lf/commons/resource/warning_16.png");
	public static final URL ICON_ERROR = CryptoResultRenderer.class.getResource("/com/lf/commons/resource/flash_16.png");
	public static final URL ICON_IGNORED = CryptoResultRenderer.class.getResource("/com/lf/commons/resource/folder_forbidden_16.png");

	/**
	 * Formats key creation times in the tooltip tables, with two spaces between the date and the
	 * time.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	
	/**
	 * The key columns and both tooltip builders read this tab's mode and icons, so it must be set.
	 * The design-time constructor leaves it null.
	 */
	protected CryptoResultsTab parent = null; 

	/** File icons by file, read and written on the Swing event thread only. */
	protected final Map<File, Icon> fileIcons = new HashMap<>();

	@Translations(entries = {
			@TranslationEntry(key = "TOOLTIP_ENCRYPT_TITLE", value = "The following keys have been used for encryption:"),
			@TranslationEntry(key = "TOOLTIP_SIGN_TITLE", value = "The following keys have been used for signing:"),
			@TranslationEntry(key = "TOOLTIP_DECRYPT_TITLE", value = "The following keys have been used for decryption:"),
			@TranslationEntry(key = "TOOLTIP_VERIFY_TITLE", value = "The following keys have been used for verification:"),
			@TranslationEntry(key = "COLUMN_KEYID", value = "Key Id"),
			@TranslationEntry(key = "COLUMN_NAME", value = "Name"),
			@TranslationEntry(key = "COLUMN_EMAIL", value = "eMail"),
			@TranslationEntry(key = "COLUMN_CREATED", value = "Created"),
			@TranslationEntry(key = "BYTES", value = "Bytes")
	})
    public CryptoResultRenderer() throws InstantiationException {
		// Outside a GUI builder's design mode this always throws, so a real renderer needs a
		// parent tab.
		if(Beans.isDesignTime() == false) {
			throw new InstantiationException("Do not use this constructor!");
		}
    }

    public CryptoResultRenderer(CryptoResultsTab parent) {
        super();
        this.parent = parent;
    }

    /**
     * The icon of an existing file. GuiUtils.getFileIcon may block and is not meant for the event
     * thread, so it runs once per file on another thread, and the table is repainted when the icon
     * is there; until then the cell shows no icon.
     */
    protected Icon getFileIcon(final JTable table, final File f) {
        // A null entry goes into the map before the thread starts. Later paints of the same file
        // then find the key and start no second loader, and they get null until the result
        // arrives.
        if (!fileIcons.containsKey(f)) {
            fileIcons.put(f, null);
            new Thread( () -> {
                Icon icon = GuiUtils.getFileIcon(f);
                // Storing the icon and repainting on the event thread keeps the map on that
                // thread. The repaint runs the renderer again, which then picks up the cached
                // icon.
                SwingUtilities.invokeLater( () -> {
                    fileIcons.put(f, icon);
                    table.repaint();
                });
            }, "[commons] Crypto Result Icon Loader").start();
        }
        return fileIcons.get(f);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   final int row, final int col) {

        // The base call applies selection colours, font and the default text. The branches below
        // then overwrite text, icon, tooltip and alignment, because this one component is reused
        // for every cell and would otherwise carry values over from the previous cell.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);


        if (col == 0) { // Source File
            // The value must be a File. A null value throws at the exists check.
            final File f = (File) value;
            // An existing file shows its full path and system icon, and a missing one shows only
            // its name with the error icon. For example, a deleted /tmp/a.txt shows "a.txt" with
            // the error icon.
            if(f.exists()) {
                setText(f.getAbsolutePath());
                // Any exception raised while fetching the icon is swallowed, and the cell is drawn
                // without changing the icon.
                try {
                    if(f.exists()) {   // the file icon, loaded in the background once
                        // The icon is set directly on this shared renderer component, so it
                        // belongs to the cell being painted.
                        setIcon(getFileIcon(table, f));
                    }
                } catch (Exception e) {}
            } else {
                setText(f.getName());
                setIcon((ImageIcon) IconCache.getInstance().request(ICON_ERROR.toString()));
            }
            // The tooltip repeats the cell text so that a long path cut off by the column width
            // can still be read.
            setToolTipText(getText());
            setHorizontalAlignment(LEFT);
        }

        else if (col == 1) {    // Bytes
            if (value != null) {
                // The value must be a Long. The cell shows the size from Utils.formatSize plus two
                // spaces of padding from the right edge. The tooltip gives the exact count as a
                // formatted number followed by the translated "Bytes".
                setText( Utils.formatSize( ((Long) value).longValue() ) + "  ");
                final String bytes = Utils.formatNumber( ((Long) value).longValue() );
                final String fmt = CommonsCore.getText(getClass(), "BYTES") + " ";
                setToolTipText(bytes + " " + fmt);
            } else {
                setText(null);
                setToolTipText(null);
            }
            setIcon(null); 
            setHorizontalAlignment(RIGHT);
        }


        else if (col == 2) {    // Target File
            final File f = (File) value;
            if(f.exists()) {
                setText(f.getAbsolutePath());
                try {
                    if(f.exists()) {   // the file icon, loaded in the background once
                        setIcon(getFileIcon(table, f));
                    }
                } catch (Exception e) {}
            } else {
                setText(f.getName());
                setIcon((ImageIcon) IconCache.getInstance().request(ICON_ERROR.toString()));
            }
            setToolTipText(getText());
            setHorizontalAlignment(LEFT);
        }


        else if (col == 3) {    // Bytes
            if (value != null) {
                // Uses the same size text as column 1, but the tooltip only repeats it.
                setText( Utils.formatSize( ((Long) value).longValue() ) + "  ");
            } else {
                setText(null);
            }
            setToolTipText(getText());
            setIcon(null); 
            setHorizontalAlignment(RIGHT);
        }


        else if (col == 4) {
            // The value is an Integer. Both null and -1 give an empty cell, and any other number
            // shows as is with two trailing spaces.
            if (value != null && ((Integer) value).intValue() != -1) {
                setText( value  + "  ");
            } else {
                setText(null);
            }
            setToolTipText(getText());
            setIcon(null); 
            setHorizontalAlignment(RIGHT);
        }


        else if (col == 5) {    // Result
            // The value is the whole CryptoResult. Its comment becomes the text and tooltip, and
            // its status picks the icon. A status outside the five constants leaves the icon
            // unchanged.
            CryptoResult cr = (CryptoResult) value;

            String s = cr.getComment();
            setText(s);

            int statMsg = cr.getStatus();
            if (statMsg == CryptoResult.STATUS_UNKNOWN)
                setIcon((ImageIcon) IconCache.getInstance().request(ICON_UNKNOWN.toString()));
            else if (statMsg == CryptoResult.STATUS_OK)
                setIcon((ImageIcon) IconCache.getInstance().request(ICON_OK.toString()));
            else if (statMsg == CryptoResult.STATUS_WARNING)
                setIcon((ImageIcon) IconCache.getInstance().request(ICON_WARNING.toString()));
            else if (statMsg == CryptoResult.STATUS_ERROR)
                setIcon((ImageIcon) IconCache.getInstance().request(ICON_ERROR.toString()));
            else if (statMsg == CryptoResult.STATUS_IGNORED)
                setIcon((ImageIcon) IconCache.getInstance().request(ICON_IGNORED.toString()));
            setToolTipText(s);
            setHorizontalAlignment(LEFT);
        }


        else if (col == 6) {    // Encryption Keys
            this.setText(null);
            
            // The icon follows the tab's mode, not the row: decrypt modes show the decrypt icon
            // and encrypt modes the encrypt icon.
            if (parent.mode == CryptoResultsTab.MODE_DECRYPT || parent.mode == CryptoResultsTab.MODE_DECRYPT_VERIFY) {
                setIcon(parent.iconDecrypt);
            } else if (parent.mode == CryptoResultsTab.MODE_ENCRYPT || parent.mode == CryptoResultsTab.MODE_ENCRYPT_SIGN) {
                setIcon(parent.iconEncrypt);
            }
            
            KeyPairInformation[] infos = (KeyPairInformation[])  value;
            // A null or empty key list clears both icon and tooltip, so only rows with at least
            // one key show the mode icon.
            if (infos != null && infos.length >= 1) {
            	final String tip = createCryptKeyToolTip(infos);
                setToolTipText(tip);
            } else {
                setIcon(null);
                setToolTipText(null);
            }
            setHorizontalAlignment(LEFT);
        }


        else if (col == 7) { // Signature Keys
            this.setText(null);
            // Only the two modes that involve signatures set an icon here.
            if (parent.mode == CryptoResultsTab.MODE_DECRYPT_VERIFY) {
                setIcon(parent.iconVerify);
            } else if (parent.mode == CryptoResultsTab.MODE_ENCRYPT_SIGN) {
                setIcon(parent.iconSign);
            }
            
            KeyPairInformation[] infos = (KeyPairInformation[])  value;
            if (infos != null && infos.length >= 1) {
            	final String tip = createSignVerifyKeyToolTip(infos);
                setToolTipText(tip);
            } else {
                setIcon(null);
                setToolTipText(null);
            }
            setHorizontalAlignment(LEFT);
        }


        else {
            // Any other column only logs a warning. The value must not be null here, since
            // toString is called on it.
            CommonsCore.logWithPrefix(Level.WARNING, "Unknown column with value " + value.toString());
        }

        // Returns the shared renderer component itself, as DefaultTableCellRenderer does.
        return this;
    }


	/**
	 * Builds an HTML tooltip from a title chosen by the parent's mode, a bordered table with a
	 * header row, and one row per key. Name and email come from each key's first user id, so every
	 * key needs at least one user id. The creation time goes through DATE_FORMAT.
	 */
	public String createCryptKeyToolTip(KeyPairInformation[] infos) {
		StringBuilder sb = new StringBuilder(0);
		sb.append("<html><body>");
        // A mode outside the four listed adds no title.
        if (parent.mode == CryptoResultsTab.MODE_DECRYPT || parent.mode == CryptoResultsTab.MODE_DECRYPT_VERIFY) {
            sb.append(CommonsCore.getText(CryptoResultRenderer.class, "TOOLTIP_DECRYPT_TITLE"))
                    .append("<br> <br><table border='1'>");
        } else if (parent.mode == CryptoResultsTab.MODE_ENCRYPT || parent.mode == CryptoResultsTab.MODE_ENCRYPT_SIGN) {
            sb.append(CommonsCore.getText(CryptoResultRenderer.class, "TOOLTIP_ENCRYPT_TITLE"))
                    .append("<br> <br><table border='1'>");
        }
        sb.append("<tr>");
        sb.append("<th>").append(CommonsCore.getText(CryptoResultRenderer.class, "COLUMN_KEYID")).append("</th>");
        sb.append("<th>").append(CommonsCore.getText(CryptoResultRenderer.class, "COLUMN_NAME")).append("</th>");
        sb.append("<th>").append(CommonsCore.getText(CryptoResultRenderer.class, "COLUMN_EMAIL")).append("</th>");
        sb.append("<th>").append(CommonsCore.getText(CryptoResultRenderer.class, "COLUMN_CREATED")).append("</th>");
        sb.append("</tr>");

        for(KeyPairInformation info : infos) {
            sb.append("<tr>");
            sb.append("<td align='right'>").append(info.getKeyID()).append("</td>");
            sb.append("<td align='left'>").append(PgpHelper.formatKeyId(info.getKeyID())).append("</td>");
            sb.append("<td align='left'>").append(PgpHelper.getNameOnly(info.getUserIDs()[0])).append("</td>");
            sb.append("<td align='left'>").append(PgpHelper.getEmail(info.getUserIDs()[0])).append("</td>");
            sb.append("<td align='left'>").append(DATE_FORMAT.format(info.getCreationTime())).append("</td>");
            sb.append("</tr>");
        }

        sb.append("</table></body></html>");
        return(sb.toString());
	}


	/**
	 * Uses the same layout as the encryption tooltip and differs only in the title: verify for
	 * MODE_DECRYPT_VERIFY, sign for MODE_ENCRYPT_SIGN, and none for other modes.
	 */
	public String createSignVerifyKeyToolTip(KeyPairInformation[] infos) {
		StringBuilder sb = new StringBuilder(0);
		sb.append("<html><body>");
        if (parent.mode == CryptoResultsTab.MODE_DECRYPT_VERIFY) {
            sb.append(CommonsCore.getText(CryptoResultRenderer.class, "TOOLTIP_VERIFY_TITLE"))
                    .append("<br> <br><table border='1'>");
        } else if (parent.mode == CryptoResultsTab.MODE_ENCRYPT_SIGN) {
            sb.append(CommonsCore.getText(CryptoResultRenderer.class, "TOOLTIP_SIGN_TITLE"))
                    .append("<br> <br><table border='1'>");
        }
        sb.append("<tr>");
        sb.append("<th>").append(CommonsCore.getText(CryptoResultRenderer.class, "COLUMN_KEYID")).append("</th>");
        sb.append("<th>").append(CommonsCore.getText(CryptoResultRenderer.class, "COLUMN_NAME")).append("</th>");
        sb.append("<th>").append(CommonsCore.getText(CryptoResultRenderer.class, "COLUMN_EMAIL")).append("</th>");
        sb.append("<th>").append(CommonsCore.getText(CryptoResultRenderer.class, "COLUMN_CREATED")).append("</th>");
        sb.append("</tr>");

        for(KeyPairInformation info : infos) {
            sb.append("<tr>");
            sb.append("<td align='right'>").append(info.getKeyID()).append("</td>");
            sb.append("<td align='left'>").append(PgpHelper.formatKeyId(info.getKeyID())).append("</td>");
            sb.append("<td align='left'>").append(PgpHelper.getNameOnly(info.getUserIDs()[0])).append("</td>");
            sb.append("<td align='left'>").append(PgpHelper.getEmail(info.getUserIDs()[0])).append("</td>");
            sb.append("<td align='left'>").append(DATE_FORMAT.format(info.getCreationTime())).append("</td>");
            sb.append("</tr>");
        }

        sb.append("</table></body></html>");
        return(sb.toString());
	}


}
