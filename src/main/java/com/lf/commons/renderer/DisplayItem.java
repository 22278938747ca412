package com.lf.commons.renderer;

import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.vfs.VFSSessionTab;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.filesystem.FileTableCellRenderer;
import com.lf.commons.io.FileInfoCache;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;

/**
 * Entry for list and tree cell rendering.
 */
public class DisplayItem<T> {
	/** text */
	public String text = null;
	/** tool tip */
	public String tooltip = null;
	/** icon */
	public Icon icon = null;
	/** user object */
	public T userObject = null;
	/**
	 * Only set by the five-argument constructor and the scaled factories; zero means no padding
	 * size was requested.
	 */
	public int iconSize = 0;
	
	/**
	 * Design-time constructor only.
	 * 
	 * @throws InstantiationException if not in design time
	 */
	public DisplayItem() throws InstantiationException {
		// Used by bean builders only; plain code must pass real values, so normal use fails fast
		// here.
		super();
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param text
	 * @param tooltip
	 * @param icon
	 * @param userObject
	 * @param iconSize
	 */
	public DisplayItem(final String text, final String tooltip, final Icon icon, final T userObject, final int iconSize) {
		this.text = text;
		this.tooltip = tooltip;
		this.icon = icon;
		this.userObject = userObject;
		this.iconSize = iconSize;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param text
	 * @param tooltip
	 * @param icon
	 * @param userObject
	 */
	public DisplayItem(final String text, final String tooltip, final Icon icon, final T userObject) {
		this.text = text;
		this.tooltip = tooltip;
		this.icon = icon;
		this.userObject = userObject;
	}
	
	@Override
	public String toString() {
		return "text=" + this.text + ", " + "tooltip=" + this.tooltip + ", " + "icon=" + this.icon + ", " + "userobj=" + this.userObject;
	}
	
	/**
	 * Compares all four display fields with null-safe equality, but not iconSize; other must not
	 * be null.
	 */
	public boolean isSameAs(final DisplayItem other) {
		if(!Utils.nullSafeEquals(this.text, other.text)) {
			return false;
		}
		if(!Utils.nullSafeEquals(this.tooltip, other.tooltip)) {
			return false;
		}
		if(!Utils.nullSafeEquals(this.icon, other.icon)) {
			return false;
		}
		if(!Utils.nullSafeEquals(this.userObject, other.userObject)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Create item from file object.
	 * 
	 * @param file
	 * @return
	 */
	public static DisplayItem fromFile(final File file) {
		// Fallback text if the display name lookup throws; a null file shows as "null" here.
		String text = String.valueOf(file);
		try {
			text = GuiUtils.getFileDisplayName(file);
		} catch(final Exception e) {
			// ignore
		}
		Icon icon = null;
		try {
			// A null file throws inside this try, so it ends with no icon rather than failing the
			// call.
			if(file.exists()) {
				icon = GuiUtils.getFileIcon(file);
			}
		} catch(final Exception e) {
			// ignore
		}
		return new DisplayItem(text, null, icon, file);
	}

	/**
	 * Create item from file object with dedicated styles for list box navigation items.
	 * 
	 * @param file
	 * @return
	 */
	public static DisplayItem fromNavigableFile(final File file) {
		// navigation up?
		if(file != null && file.equals(FileSystemWindow.NAVIGATION_UP)) {
			// The navigation-up marker gets fixed text and a level-up tool tip, with no icon and
			// no disk lookup.
			return new DisplayItem(" ..", CommonsCore.getText(FileTableCellRenderer.class, "LEVEL_UP"), null, file);
		}
		
		// default
		String text = String.valueOf(file);
		try {
			text = GuiUtils.getFileDisplayName(file);
		} catch(final Exception e) {
			// ignore
		}
		Icon icon = null;
		try {
			if(file.exists()) {
				icon = GuiUtils.getFileIcon(file);
			}
		} catch(final Exception e) {
			// ignore
		}
		return new DisplayItem(text, null, icon, file);
	}
	
	/**
	 * Create item from file object without generating icon.
	 * 
	 * @param file
	 * @return
	 */
	public static DisplayItem fromPlainFile(final File file) {
		// Absolute path serves as both text and tool tip; a null file throws here.
		return new DisplayItem(file.getAbsolutePath(), file.getAbsolutePath(), null, file);
	}

	/**
	 * Create list item for a file object showing its base name and a folder icon.
	 * 
	 * @param file
	 * @return
	 */
	public static DisplayItem fromFileObject(final FileObject file) {
		final String text = file.getName().getBaseName();
		Icon icon = null;
		// The cached icon comes from the FileInfoCache's own file, not from this file object; any
		// failure falls back to the folder icon.
		if((Boolean)CommonsCore.getEventValue("URLLocalData", false)) {
			final FileInfoCache info = FileInfoCache.getInstance();
			try {
				if (info.getDirectory().exists()) {
					icon = GuiUtils.getFileIcon(info.getDirectory());
				}
			} catch (Exception e) {
				// fall back to default
			}
		}
		if(icon == null) {
			icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.FOLDER_CLOSED_ICON));
		}
		// An empty base name, as at a root, is shown as "/".
		return new DisplayItem(text != null && !text.isEmpty() ? text : "/", null, icon, file);
	}
	
	/**
	 * Create list item for a file object of the given connection.
	 * 
	 * @param file
	 * @param connection
	 * @return
	 */
	public static DisplayItem fromFileObjectWithConnection(final FileObject file, final VFSConnection connection) {
		// navigation up?
		if(file.equals(VFSSessionTab.NAVIGATION_UP)) {
			// Unlike the local variant, file must not be null, since equals is called on it.
			return new DisplayItem(" ..", CommonsCore.getText(FileTableCellRenderer.class, "LEVEL_UP"), null, file);
		}

		// default
		final String text = VFSUtils.getDisplayBaseName(file, connection);
		Icon icon = null;
		// Missing files get the flash icon and never consult the cache.
		if(VFSUtils.exists(file, false)) {
			// existing file
			final boolean isDir = VFSUtils.isDirectory(file, false);
			// Directories use the cache's file icon; other files use the KEY_ICON entry, which may
			// be absent and leave icon null.
			if((Boolean)CommonsCore.getEventValue("URLLocalData", false)){
				if(isDir) {
					final FileInfoCache info = FileInfoCache.getInstance();
					try {
						if(info.getDirectory().exists()) {
							icon = GuiUtils.getFileIcon(info.getDirectory());
						}
					} catch(Exception e) {
						// fall back to default
					}					
				} else {
					try {
						Map<String, Object> map = FileInfoCache.getInstance().getProperties(file);
						icon = (Icon)map.get("KEY_ICON");
					} catch(Exception e) {
						// fall back to default
					}	
				}
			}
			// Any cache miss falls back to a folder or document icon, so an existing file always
			// gets an icon.
			if(icon == null) {
				if(isDir) {
					icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.FOLDER_CLOSED_ICON));
				} else {
					icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.DOCUMENT_ICON));
				}
			}
		} else {
			// not an existing file
			icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.FLASH_ICON));
		}

		// build item
		return new DisplayItem(text, text, icon, file);
	}

	/**
	 * Create list item for a file object showing its display path.
	 * 
	 * @param file
	 * @param connection
	 * @return
	 */
	public static DisplayItem fromFileObjectPath(final FileObject file, final VFSConnection connection) {
		// The display path is computed twice, once for the text and once for the tool tip.
		return new DisplayItem(VFSUtils.getDisplayPath(file, connection), VFSUtils.getDisplayPath(file, connection), null, file);
	}

	/**
	 * Create list item for a file showing its absolute path and, if the file exists, its icon.
	 * 
	 * @param file
	 * @return
	 */
	public static DisplayItem fromExistingFile(final File file) {
		Icon icon = null;
		try {
			if(file.exists()) {
				icon = GuiUtils.getFileIcon(file);
			}
		} catch(final Exception e) {
			// ignore
		}
		return new DisplayItem(file.getAbsolutePath(), file.getAbsolutePath(), icon, file);
	}

	/**
	 * Create list item for a file object showing its URI without credentials and an icon from cache or a default one.
	 * 
	 * @param file
	 * @return
	 */
	public static DisplayItem fromFileObjectIcon(final FileObject file) {
		Icon icon = null;
		if((Boolean)CommonsCore.getEventValue("URLLocalData", false)) {
			try {
				Map<String, Object> map = FileInfoCache.getInstance().getProperties(file);
				icon = (Icon)map.get("KEY_ICON");
			} catch(Exception e) {
				// fall back to default
			}
		}
		if(icon == null) {
			final boolean isDir = VFSUtils.isDirectory(file, false);
			if(isDir) {
				icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.FOLDER_CLOSED_ICON));
			} else {
				icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.DOCUMENT_ICON));
			}
		}
		return new DisplayItem(VFSUtils.getDisplayURIWithoutCredentials(file, null), VFSUtils.getDisplayURIWithoutCredentials(file, null), icon, file);
	}

	/**
	 * Create list item for an URI object. The returned item is quaranteed to have an URI and to show an appropriate icon.</br>
	 * The item is text displays the URI without any credentials.
	 * 
	 * @param VFSURI
	 * @return
	 */
	public static DisplayItem fromUri(final VFSURI VFSURI) {
		Icon icon = null;
		final FileType type = VFSURI.getFileType();
		// The cache is only asked when the type is unknown or a plain file; folders skip straight
		// to the default icons.
		if((Boolean)CommonsCore.getEventValue("URLLocalData", false) && (type == null || type == FileType.FILE)) {
			try {
				Map<String, Object> map = FileInfoCache.getInstance().getProperties(VFSURI);
				icon = (Icon)map.get("KEY_ICON");
			} catch(Exception e) {
				// fall back to default
			}
		}
		if(icon == null) {
			if(type == FileType.FOLDER) {
				icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.FOLDER_CLOSED_ICON));
			} else if(type == FileType.FILE) {
				icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.DOCUMENT_ICON));
			} else {
				// Unknown types, including null, get the network folder icon.
				icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.FOLDER_NETWORK_ICON));
			}
		}
		return new DisplayItem(VFSUtils.getDisplayURIWithoutCredentials(VFSURI, null), VFSUtils.getDisplayURIWithoutCredentials(VFSURI, null), icon, VFSURI);
	}
	
	/**
	 * Create item from file object with given default icon.
	 * 
	 * @param file
	 * @param defaultIcon
	 * @return
	 */
	public static DisplayItem fromFileWithDefaultIcon(final File file, final Icon defaultIcon) {
		// The inner exists check repeats this one; the default icon is used only when the file is
		// missing.
		if(file.exists()) {
			Icon icon = null;
			try {
				if(file.exists()) {
					icon = GuiUtils.getFileIcon(file);
				}
			} catch(final Exception e) {
				// ignore
			}
			return new DisplayItem(file.getAbsolutePath(), file.getAbsolutePath(), icon, file);
		}
		return new DisplayItem(file.getAbsolutePath(), file.getAbsolutePath(), defaultIcon, file);
	}	

	/**
	 * Create item from file object with given default icon.<br/>
	 * If the file does not exist, the value in the first column of the given table row is used to find an icon.
	 * The default icon is used if none is found.
	 * 
	 * @param file
	 * @param defaultIcon
	 * @param table
	 * @param rowIndex
	 * @return
	 */
	public static DisplayItem fromTableRow(File file, final Icon defaultIcon, final JTable table, final int rowIndex) {
		if(file.exists()) {
			Icon icon = null;
			try {
				if(file.exists()) {
					icon = GuiUtils.getFileIcon(file);
				}
			} catch(final Exception e) {
				// ignore
			}
			return new DisplayItem(file.getAbsolutePath(), file.getAbsolutePath(), icon, file);
		}
		String text = file.getAbsolutePath();
		Icon icon = null;
		// When the file is missing, column 0 of the model row (not the view row) is used as the
		// icon source.
		final Object value = table.getModel().getValueAt(rowIndex, 0);
		if(value instanceof File) {
			// Reassigned, so the tool tip and user object below refer to the row's file, while the
			// text stays the original path.
			file = (File)value;
			if(file.exists()) {
				try {
					if(file.exists()) {
						icon = GuiUtils.getFileIcon(file);
					}
				} catch(final Exception e) {
					// ignore
				}
			}
		} else if(value instanceof FileObject) {
			// VFS resource
			final FileObject fileObj = (FileObject)value;
			// For VFS rows the text becomes the credential-free URI, and the user object stays the
			// original file.
			text = VFSUtils.getDisplayURIWithoutCredentials(fileObj, null);
			if(VFSUtils.exists(fileObj, false)) {
				if((Boolean)CommonsCore.getEventValue("URLLocalData", false)){
					try {
						final Map<String, Object> infoMap = FileInfoCache.getInstance().getProperties(fileObj);
						icon = (Icon)infoMap.get("KEY_ICON");
					} catch(Exception e) {
						// fall back to default
					}
				}
			} else {
				icon = defaultIcon;
			}
		}
		// Any path that found no icon ends with defaultIcon.
		return new DisplayItem(text, file.getAbsolutePath(), icon != null ? icon : defaultIcon, file);
	}	

	/**
	 * Create list item for a file object with default icon if not available. The returned item is quaranteed to have an URI and to show an appropriate icon.</br>
	 * The item is text displays the URI without any credentials.
	 * 
	 * @param file
	 * @param defIcon
	 * @return
	 */
	public static DisplayItem fromFileObjectWithDefault(final FileObject file, final Icon defIcon) {
		// Missing files always get defIcon, and the cache is never consulted for them.
		if(VFSUtils.exists(file, false)) {
			Icon icon = null;
			if((Boolean)CommonsCore.getEventValue("URLLocalData", false)){
				try {
					final Map<String, Object> infoMap = FileInfoCache.getInstance().getProperties(file);
					icon = (Icon)infoMap.get("KEY_ICON");
				} catch(Exception e) {
					// fall back to default
				}
			}
			if(icon == null) {
				icon = defIcon;
			}
			return new DisplayItem(VFSUtils.getDisplayURIWithoutCredentials(file, null), VFSUtils.getDisplayURIWithoutCredentials(file, null), icon, file);
		} else {
			// not an existing file
			return new DisplayItem(VFSUtils.getDisplayURIWithoutCredentials(file, null), VFSUtils.getDisplayURIWithoutCredentials(file, null), defIcon, file);
		}
	}

	/**
	 * Create list item for a file object with default icons for different existence. The returned item is quaranteed to have an URI and to show an appropriate icon.</br>
	 * The item is text displays the URI without any credentials.
	 * 
	 * @param file
	 * @param icon
	 * @param missingIcon
	 * @return
	 */
	public static DisplayItem fromFileObjectWithIcons(final FileObject file, final Icon icon, final Icon missingIcon) {
		// Same as fromFileObjectWithDefault, but a missing file gets its own icon.
		if(VFSUtils.exists(file, false)) {
			Icon myIcon = null;
			if((Boolean)CommonsCore.getEventValue("URLLocalData", false)){
				try {
					final Map<String, Object> infoMap = FileInfoCache.getInstance().getProperties(file);
					myIcon = (Icon)infoMap.get("KEY_ICON");
				} catch(Exception e) {
					// fall back to default
				}
			}
			if(myIcon == null) {
				myIcon = icon;
			}
			return new DisplayItem(VFSUtils.getDisplayURIWithoutCredentials(file, null), VFSUtils.getDisplayURIWithoutCredentials(file, null), myIcon, file);
		} else {
			// not an existing file
			return new DisplayItem(VFSUtils.getDisplayURIWithoutCredentials(file, null), VFSUtils.getDisplayURIWithoutCredentials(file, null), missingIcon, file);
		}
	}
	
	/**
	 * Create item from file object with its icon padded to the given icon size.
	 * 
	 * @param file
	 * @param iconSize
	 * @param component
	 * @return
	 */
	public static DisplayItem fromFileScaled(final File file, final int iconSize, final Component component) {
		String text = String.valueOf(file);
		try {
			text = GuiUtils.getFileDisplayName(file);
		} catch(final Exception e) {
			// ignore
		}
		ImageIcon icon = null;
		try {
			if(file.exists()) {
				try {
					icon = (ImageIcon) GuiUtils.getFileIcon(file);					
				} catch(final Exception e) {
					// fall back to default
				}
			}
		} catch(final Exception e) {
			// fall back to default
		}
		
		// Padding is only added to an icon that was found; the item still records iconSize when
		// the icon is null.
		if(icon != null){
			// Pads the icon to iconSize so that rows of mixed icon sizes line up.
			icon = GuiUtils.addIconPadding(icon, iconSize, component);
		}
		
		return new DisplayItem(text, null, icon, file, iconSize);
	}
	
	/**
	 * Create list item for a file object showing its base name, with a folder icon padded to the given icon size.
	 * 
	 * @param file
	 * @param iconSize
	 * @param component
	 * @return
	 */
	public static DisplayItem fromFileObjectScaled(final FileObject file, final int iconSize, final Component component) {
		// Stays null if reading the name throws, and the item then has null text.
		String text = null;
		try {
			final String baseName = file.getName().getBaseName();
			text = baseName != null && !baseName.isEmpty() ? baseName : "/";
		} catch(final Exception e) {
			// ignore...
		}
		ImageIcon icon = null;
		if((Boolean)CommonsCore.getEventValue("URLLocalData", false)) {
			try {				
				final FileInfoCache info = FileInfoCache.getInstance();
				try {
					if (info.getDirectory().exists()) {
						icon = (ImageIcon) GuiUtils.getFileIcon(info.getDirectory());				
					}
				} catch (Exception e) {
					// fall back to default
				}
			} catch(final Exception e) {
				// fall back to default
			}
		}
		if(icon == null) {
			icon = (ImageIcon) IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.FOLDER_CLOSED_ICON));
		}
		
		// The folder icon fallback may still return null from the cache, so this check is kept.
		if(icon != null){
			icon = GuiUtils.addIconPadding(icon, iconSize, component);
		}
		
		return new DisplayItem(text, null, icon, file, iconSize);
	}
}
