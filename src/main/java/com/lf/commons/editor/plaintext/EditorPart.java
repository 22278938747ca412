/*
 * Contract for a pluggable document editor: it loads a data source through a background worker,
 * tracks modified and read-only state, exposes a Swing component and title, and manages file-name
 * filters and change listeners.
 */
package com.lf.commons.editor.plaintext;

import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileNameFilter;

import java.awt.Component;
import java.io.InputStream;

import javax.swing.Icon;

public interface EditorPart {
	
	public BackgroundWorker openDocument(ActionDataSource src,boolean cache);
	
	public boolean isModified();
	
	public ActionDataSource getFile();
	
	public InputStream openStream();
	
	public Component getComponent();
	
	public void setHandler(StatusBar handler);
	
	public boolean canClose();
	
	public void close();
	
	public boolean isVisible();
	
	public void setModified(boolean modified);
	
	public String getTitle();
	
	public String getDescription();
	
	public Icon getIcon();
	
	public void setSelection(FileNameFilter[] filter,FileNameFilter selected);
	
	public FileNameFilter[] getSelection();
	
	public FileNameFilter getSelectedNode();
	
	public void refresh();
	
	public BackgroundWorker getPanel();
	
	/**
	 * HandlerRegistry.findHandler calls this on registered prototypes to test whether this editor
	 * type accepts a source, then opens it with a new instance.
	 */
	public boolean canOpen(ActionDataSource src);
	
	public void addEditorListener(EditorListener l);
	
	public void removeEditorListener(EditorListener l);
	
	public String getName();

	public boolean isReadOnly();

	public String getDisplayName();

}
