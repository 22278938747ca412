/*
 * Routes local files and Commons VFS file objects into editor tabs of a single editor window, for
 * viewing, editing or hex editing. The open and edit paths read the file type definitions for the
 * configured unit from the workspace configuration. They keep the definitions whose mask bit and
 * flag allow the action, match each file against the definition's pattern, and ask the editor
 * window for an editor part of the permitted kinds. They then either only collect the file or
 * build an EditorTab, add it, and show the window when it is hidden and automatic. The two choose
 * methods build dialog filters from the same definitions and pass each picked file to open, then
 * to edit as a fallback.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.VFSDialog;
import com.lf.commons.dialog.options.FileTypeDef;
import com.lf.commons.dialog.options.FileTypeUnit;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.editor.EditorTab;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.editor.plaintext.EditorPart;
import com.lf.commons.editor.plaintext.EditorStore;
import com.lf.commons.editor.plaintext.HandlerRegistry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.util.Utils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.message.MessageLabel;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
 * Every method except handle relies on the four references set by the full constructor, which are
 * non-null once it returns.
 */
public class DefaultFileHandler implements FileHandler {

    /**
     * Supplies the configuration that, together with unitID, is handed to
     * fileTypeUnit.getFileTypes on every open, edit and choose call.
     */
    protected Workspace model = null;
    protected String unitID = null;
    protected FileTypeUnit fileTypeUnit = null;

    /**
     * Target of all tabs: it finds editor parts, receives new tabs, and through its docking
     * manager provides the status bar and shows itself.
     */
    protected EditorWindow editwindow = null;

    /**
     * Handler kinds passed to findEditor when opening or editing; both default to all three kinds
     * unless the constructor receives a non-null array.
     */
    protected int[] opentypes = {HandlerRegistry.KIND_LOW, HandlerRegistry.KIND_MEDIUM, HandlerRegistry.KIND_HIGH};
    protected int[] edittypes = {HandlerRegistry.KIND_LOW, HandlerRegistry.KIND_MEDIUM, HandlerRegistry.KIND_HIGH};
    /**
     * Hex editing defaults to the high kind only.
     */
    protected int[] hexedittypes = {HandlerRegistry.KIND_HIGH};

    /**
     * These keys are read back through CommonsCore.getText with this class, so the titles and the
     * no-filter message are looked up under them.
     */
    @Translations(value = {
            @TranslationEntry(key = "OPEN_DIALOG_TITLE", text = "Please choose files to open"),
            @TranslationEntry(key = "EDIT_DIALOG_TITLE", text = "Please choose files to edit"),
            @TranslationEntry(key = "OPEN_EDIT_DIALOG_TITLE", text = "Please choose files to open/edit"),
            @TranslationEntry(key = "URL_OPEN_DIALOG_TITLE", text = "Please choose network files to open"),
            @TranslationEntry(key = "URL_EDIT_DIALOG_TITLE", text = "Please choose network files to edit"),
            @TranslationEntry(key = "URL_OPEN_EDIT_DIALOG_TITLE", text = "Please choose network files to open/edit"),
            @TranslationEntry(key = "ERROR_NO_FILTERS", text = "Sorry, open/edit is not possible since no appropriate file types are available")
    })
    public DefaultFileHandler() throws InstantiationException {

        // Outside design time this constructor always throws, so runtime code must use the full
        // constructor.
        if (Beans.isDesignTime()) {

        } else {
            throw new InstantiationException("Do not use this constructor!");
        }

    }

    /**
     * The workspace, unit id, file type unit and editor window are required and rejected when
     * null; the three kind arrays are optional.
     */
    public DefaultFileHandler(Workspace model, String unitID, FileTypeUnit fileTypeUnit, EditorWindow editwindow,
            int[] opentypes, int[] edittypes, int[] hexedittypes) {

        super();

        if (model == null) throw new IllegalArgumentException("Application model is required");

        if (unitID == null) throw new IllegalArgumentException("File types unit identifier is required");

        if (fileTypeUnit == null) throw new IllegalArgumentException("File types unit is required");

        if (editwindow == null) throw new IllegalArgumentException("Editor window is required");

        this.model = model;
        this.unitID = unitID;
        this.fileTypeUnit = fileTypeUnit;
        this.editwindow = editwindow;


        // A null array keeps the default kinds; an empty array is stored as given and is passed to
        // findEditor unchanged.
        if (opentypes != null) {
            this.opentypes = opentypes;
        }

        if (edittypes != null) {
            this.edittypes = edittypes;
        }

        if (hexedittypes != null) {
            this.hexedittypes = hexedittypes;
        }

    }

    /**
     * Always returns null for local files; no menu items are built here.
     */
    @Override
    public JMenuItem[] handle(File[] files) {

        return null;

    }

    /**
     * Returns the files that passed, in the order they were accepted; a file is appended once for
     * every matching definition that yields an editor, so one file can appear more than once.
     */
    @Override
    public File[] open(File[] files, boolean listonly) {

        File[] fs = new File[0];

        // Any failure, including a null files array, is reported through CommonsCore.reportException and
        // the files collected so far are returned; no exception reaches the caller.
        try {

            // The definitions are read on every call rather than cached in the handler.
            FileTypeDef[] fdefs = this.fileTypeUnit.getFileTypes(this.model.getConfiguration(), this.unitID);

            for (File f : files) {
                for (FileTypeDef fdef : fdefs) {

                    // A definition qualifies only when its appmask has the APP_OPEN bit and its
                    // appopen flag is true; a definition with the bit set but the flag false is
                    // skipped.
                    if ((fdef.appmask & FileTypeDef.APP_OPEN) == FileTypeDef.APP_OPEN) {

                        if (fdef.appopen) {
                            FileNameFilter fnf = null;
                            // A bare filter with no description is built from the definition's
                            // pattern and type only to test this file.
                            fnf = new FileNameFilter(fdef.pattern, fdef.type, null, false, null);
                            if (fnf.accept(f)) {

                                FileDataSource fds = new FileDataSource(fdef.mime, f, ActionDataSource.ACTION_FILE_OPEN);
                                // A null result means no editor of the allowed kinds fits this
                                // data source, so the file is skipped for this definition.
                                EditorPart ed = this.editwindow.findEditor(fds, opentypes);
                                if (ed != null) {
                                    // In list-only mode the file is reported as openable without
                                    // building a tab or touching the window.
                                    if (listonly) {
                                        fs = (File[]) Utils.appendElement(fs, f);
                                    } else {
                                        // When a handler filter is registered for the file, it is
                                        // preselected in the editor before the tab is built from
                                        // it.
                                        FileNameFilter flt = EditorStore.findHandlerForFile(f);
                                        if (flt != null) {
                                            ed.setSelection(new FileNameFilter[]{flt}, flt);
                                        }
                                        // A tab whose getEditor is null is neither added nor
                                        // counted in the result.
                                        EditorTab et = new EditorTab(fds, ed, true, this.editwindow.getDockingManager().getStatusBar());
                                        if (et.getEditor() != null) {
                                            this.editwindow.addTab(et);
                                            // The window is shown only when it is hidden and set
                                            // to automatic; otherwise visibility is left as it is.
                                            if (!this.editwindow.isShowing() && this.editwindow.isAutomatic()) {
                                                this.editwindow.getDockingManager().showWindow(this.editwindow);
                                            }
                                            fs = (File[]) Utils.appendElement(fs, f);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        catch (Exception e) {
            // An exception here stops the remaining files and definitions, but the files accepted
            // so far are still returned.
            CommonsCore.reportException(e);
        }

        return fs;
    }


    /**
     * Mirrors open with APP_EDIT, appedit, edittypes and the edit action; unlike open, a failure
     * while building or adding a tab affects only that file.
     */
    @Override
    public File[] edit(File[] files, boolean listonly) {

        File[] fs = new File[0];

        try {

            FileTypeDef[] fdefs = this.fileTypeUnit.getFileTypes(this.model.getConfiguration(), this.unitID);

            for (File f : files) {
                for (FileTypeDef fdef : fdefs) {

                    if ((fdef.appmask & FileTypeDef.APP_EDIT) == FileTypeDef.APP_EDIT) {

                        if (fdef.appedit) {
                            FileNameFilter fnf = null;
                            fnf = new FileNameFilter(fdef.pattern, fdef.type, null, false, null);
                            if (fnf.accept(f)) {

                                FileDataSource fds = new FileDataSource(fdef.mime, f, ActionDataSource.ACTION_FILE_EDIT);
                                EditorPart ed = this.editwindow.findEditor(fds, edittypes);
                                if (ed != null) {
                                    if (listonly) {
                                        fs = (File[]) Utils.appendElement(fs, f);
                                    } else {
                                        FileNameFilter flt = EditorStore.findHandlerForFile(f);
                                        if (flt != null) {
                                            ed.setSelection(new FileNameFilter[]{flt}, flt);
                                        }
                                        // An exception from the tab or window is dropped, the file
                                        // is not counted, and the loops carry on with the next
                                        // definition.
                                        try {
                                            EditorTab et = new EditorTab(fds, ed, true, this.editwindow.getDockingManager().getStatusBar());
                                            if (et.getEditor() != null) {
                                                this.editwindow.addTab(et);
                                                if (!this.editwindow.isShowing() && this.editwindow.isAutomatic()) {
                                                    this.editwindow.getDockingManager().showWindow(this.editwindow);
                                                }
                                                fs = (File[]) Utils.appendElement(fs, f);
                                            }
                                        }
                                        catch (Exception ignore) {
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        catch (Exception e) {
            CommonsCore.reportException(e);
        }

        return fs;

    }


    /**
     * Ignores the type definitions entirely: every file gets a data source without a MIME type and
     * is matched only against hexedittypes, and there is no list-only mode.
     */
    @Override
    public File[] hexedit(File[] files) {

        File[] fs = new File[0];

        try {

            for (File f : files) {

                FileDataSource fds = new FileDataSource(null, f, ActionDataSource.ACTION_FILE_HEXEDIT);
                EditorPart ed = this.editwindow.findEditor(fds, hexedittypes);
                if (ed != null) {
                    // As in open, a registered handler filter is preselected before the tab is
                    // built.
                    FileNameFilter flt = EditorStore.findHandlerForFile(f);
                    if (flt != null) {
                        ed.setSelection(new FileNameFilter[]{flt}, flt);
                    }
                    EditorTab et = new EditorTab(fds, ed, true, this.editwindow.getDockingManager().getStatusBar());
                    if (et.getEditor() != null) {
                        this.editwindow.addTab(et);
                        if (!this.editwindow.isShowing() && this.editwindow.isAutomatic()) {
                            this.editwindow.getDockingManager().showWindow(this.editwindow);
                        }
                        fs = (File[]) Utils.appendElement(fs, f);
                    }
                }

            }
        }
        catch (Exception e) {
            CommonsCore.reportException(e);
        }

        return fs;

    }


    /**
     * Mode is a bit set: 1 asks for open, 2 for edit, 3 for both. Returns true once the dialog
     * returns a selection, whether or not any file ends up in a tab; returns false when there are
     * no filters, the dialog returns null, or an exception occurs.
     */
    public boolean chooseFileOpenEdit(int mode, Component parent, StatusBar statusbar) {

        try {

            FileTypeDef[] fileTypes = this.fileTypeUnit.getFileTypes(this.model.getConfiguration(), this.unitID);

            // Example: mode 3 sets both flags and keeps the combined title, mode 1 picks the open
            // title, and mode 0 sets neither, so no filter passes and the no-filter message is
            // shown.
            boolean open = (mode & 1) == 1;
            boolean edit = (mode & 2) == 2;
            String title = CommonsCore.getText(DefaultFileHandler.class, "OPEN_EDIT_DIALOG_TITLE");
            if (open && !edit) {
                title = CommonsCore.getText(DefaultFileHandler.class, "OPEN_DIALOG_TITLE");
            }
            else if (!open && edit) {
                title = CommonsCore.getText(DefaultFileHandler.class, "EDIT_DIALOG_TITLE");
            }

            FileNameFilter[] filters = new FileNameFilter[0];

            for (FileTypeDef fileType : fileTypes) {

                // A definition is offered when it supports any requested action by mask; the
                // appopen and appedit flags are not checked here, so an offered file can still be
                // rejected later by open or edit.
                if ((open && (fileType.appmask & FileTypeDef.APP_OPEN) == FileTypeDef.APP_OPEN) || (edit && (fileType.appmask & FileTypeDef.APP_EDIT) == FileTypeDef.APP_EDIT)) {

                    String desc = this.fileTypeUnit.getFileTypeName(fileType, fileType.id);
                    FileNameFilter filter = new FileNameFilter(fileType.pattern, fileType.type, desc, true, fileType.id);
                    // A filter is skipped when arrayContains finds an equal one already collected,
                    // so two definitions that produce equal filters appear once in the dialog.
                    if (!Utils.arrayContains(filter, filters)) {
                        filters = (FileNameFilter[]) Utils.appendElement(filters, filter);
                    }

                }

            }

            // With no filters the dialog is never shown; the user sees only the status bar
            // message.
            if (filters.length < 1) {
                statusbar.showMessage(CommonsCore.getText(DefaultFileHandler.class, "ERROR_NO_FILTERS"), MessageLabel.informationIcon, 10000);
                return false;
            }
            else {

                // The dialog is built with the collected filters and the workspace model; a null
                // result is treated as no selection and returns false.
                File[] selectedFiles = FileSystemDialog.showDefaultDialog(parent, title, CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"), filters, false, null, 0, true, null, this.model, "Commons_OpenFile", FileSystemDialog.SHOW_OPEN, null, null, null, null);
                if (selectedFiles == null) return false;

                // Each file is handled on its own, so the open result of one file decides only
                // that file's edit fallback.
                for (File selectedFile : selectedFiles) {

                    boolean opened = false;

                    if (open) {
                        // The file counts as opened only when open returns exactly one entry for
                        // it.
                        opened = open(new File[]{selectedFile}, false).length == 1;
                    }

                    // fall back to an editor when the file could not be opened for viewing
                    if (edit && !opened) {
                        edit(new File[]{selectedFile}, false);
                    }

                }

                return true;

            }

        }
        catch (Exception e) {
            // Any exception is reported and the method falls through to return false.
            CommonsCore.reportException(e);
        }

        return false;

    }


    /**
     * Always returns null for VFS file objects as well.
     */
    @Override
    public JMenuItem[] handle(FileObject[] files) {

        return null;

    }


    /**
     * Same flow as the local open, but matching uses acceptFileObject, the data source is a
     * URLDataSource over the file object, and the preselected handler comes from
     * findHandlerForObject.
     */
    @Override
    public FileObject[] open(FileObject[] files, boolean listonly) {

        FileObject[] fs = FileObject.EMPTY_ARRAY;

        try {

            FileTypeDef[] fdefs = this.fileTypeUnit.getFileTypes(this.model.getConfiguration(), this.unitID);

            for (FileObject f : files) {
                for (FileTypeDef fdef : fdefs) {

                    if ((fdef.appmask & FileTypeDef.APP_OPEN) == FileTypeDef.APP_OPEN) {

                        if (fdef.appopen) {
                            FileNameFilter fnf = null;
                            fnf = new FileNameFilter(fdef.pattern, fdef.type, null, false, null);
                            if (fnf.acceptFileObject(f)) {

                                // The data source carries the definition's MIME type, unlike the
                                // hex path, which passes null.
                                URLDataSource uds = new URLDataSource(fdef.mime, f, null, 1);
                                EditorPart ed = this.editwindow.findEditor(uds, opentypes);
                                if (ed != null) {
                                    if (listonly) {
                                        fs = (FileObject[]) Utils.appendElement(fs, f);
                                    } else {
                                        FileNameFilter flt = EditorStore.findHandlerForObject(f);
                                        if (flt != null) {
                                            ed.setSelection(new FileNameFilter[]{flt}, flt);
                                        }
                                        EditorTab et = new EditorTab(uds, ed, true, this.editwindow.getDockingManager().getStatusBar());
                                        if (et.getEditor() != null) {
                                            this.editwindow.addTab(et);
                                            if (!this.editwindow.isShowing() && this.editwindow.isAutomatic()) {
                                                this.editwindow.getDockingManager().showWindow(this.editwindow);
                                            }
                                            fs = (FileObject[]) Utils.appendElement(fs, f);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        catch (Exception e) {
            CommonsCore.reportException(e);
        }

        return fs;

    }


    /**
     * VFS counterpart of edit, with the same per-file swallowing of tab failures.
     */
    @Override
    public FileObject[] edit(FileObject[] files, boolean listonly) {

        FileObject[] fs = FileObject.EMPTY_ARRAY;

        try {

            FileTypeDef[] fdefs = this.fileTypeUnit.getFileTypes(this.model.getConfiguration(), this.unitID);

            for (FileObject f : files) {
                for (FileTypeDef fdef : fdefs) {

                    if ((fdef.appmask & FileTypeDef.APP_EDIT) == FileTypeDef.APP_EDIT) {

                        if (fdef.appedit) {
                            FileNameFilter fnf = null;
                            fnf = new FileNameFilter(fdef.pattern, fdef.type, null, false, null);
                            if (fnf.acceptFileObject(f)) {

                                URLDataSource uds = new URLDataSource(fdef.mime, f, null, 2);
                                EditorPart ed = this.editwindow.findEditor(uds, edittypes);
                                if (ed != null) {
                                    if (listonly) {
                                        fs = (FileObject[]) Utils.appendElement(fs, f);
                                    } else {
                                        FileNameFilter flt = EditorStore.findHandlerForObject(f);
                                        if (flt != null) {
                                            ed.setSelection(new FileNameFilter[]{flt}, flt);
                                        }
                                        // As in the local edit, a failure here drops only this
                                        // file and the loops continue.
                                        try {
                                            EditorTab et = new EditorTab(uds, ed, true, this.editwindow.getDockingManager().getStatusBar());
                                            if (et.getEditor() != null) {
                                                this.editwindow.addTab(et);
                                                if (!this.editwindow.isShowing() && this.editwindow.isAutomatic()) {
                                                    this.editwindow.getDockingManager().showWindow(this.editwindow);
                                                }
                                                fs = (FileObject[]) Utils.appendElement(fs, f);
                                            }
                                        }
                                        catch (Exception ignore) {
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        catch (Exception e) {
            CommonsCore.reportException(e);
        }

        return fs;

    }


    /**
     * VFS counterpart of hexedit: no type definitions, no MIME type, only hexedittypes.
     */
    @Override
    public FileObject[] hexedit(FileObject[] files) {

        FileObject[] fs = FileObject.EMPTY_ARRAY;

        try {

            for (FileObject f : files) {

                URLDataSource uds = new URLDataSource(null, f, null, 3);
                EditorPart ed = this.editwindow.findEditor(uds, hexedittypes);
                if (ed != null) {
                    FileNameFilter flt = EditorStore.findHandlerForObject(f);
                    if (flt != null) {
                        ed.setSelection(new FileNameFilter[]{flt}, flt);
                    }
                    EditorTab et = new EditorTab(uds, ed, true, this.editwindow.getDockingManager().getStatusBar());
                    if (et.getEditor() != null) {
                        this.editwindow.addTab(et);
                        if (!this.editwindow.isShowing() && this.editwindow.isAutomatic()) {
                            this.editwindow.getDockingManager().showWindow(this.editwindow);
                        }
                        fs = (FileObject[]) Utils.appendElement(fs, f);
                    }
                }

            }
        }
        catch (Exception e) {
            CommonsCore.reportException(e);
        }

        return fs;

    }


    /**
     * Same mode bits and filter building as chooseFileOpenEdit, but it needs a VFS session window.
     * Returns true only when a session window exists and the dialog returns a selection; every
     * other path, including no filters, reaches the final return false.
     */
    public boolean chooseURLOpenEdit(int mode, Component parent, StatusBar statusbar) {

        try {

            FileTypeDef[] fileTypes = this.fileTypeUnit.getFileTypes(this.model.getConfiguration(), this.unitID);

            boolean open = (mode & 1) == 1;
            boolean edit = (mode & 2) == 2;
            String title = CommonsCore.getText(DefaultFileHandler.class, "URL_OPEN_EDIT_DIALOG_TITLE");
            if (open && !edit) {
                title = CommonsCore.getText(DefaultFileHandler.class, "URL_OPEN_DIALOG_TITLE");
            }
            else if (!open && edit) {
                title = CommonsCore.getText(DefaultFileHandler.class, "URL_EDIT_DIALOG_TITLE");
            }

            FileNameFilter[] filters = new FileNameFilter[0];

            for (FileTypeDef fileType : fileTypes) {

                if ((open && (fileType.appmask & FileTypeDef.APP_OPEN) == FileTypeDef.APP_OPEN) || (edit && (fileType.appmask & FileTypeDef.APP_EDIT) == FileTypeDef.APP_EDIT)) {

                    String desc = this.fileTypeUnit.getFileTypeName(fileType, fileType.id);
                    FileNameFilter filter = new FileNameFilter(fileType.pattern, fileType.type, desc, true, fileType.id);
                    if (!Utils.arrayContains(filter, filters)) {
                        filters = (FileNameFilter[]) Utils.appendElement(filters, filter);
                    }

                }

            }

            // Unlike the local variant, this branch does not return, so control reaches the final
            // return false.
            if (filters.length < 1) {
                statusbar.showMessage(CommonsCore.getText(DefaultFileHandler.class, "ERROR_NO_FILTERS"), MessageLabel.informationIcon, 10000);
            }
            else {

                DockingManager dockingManager = this.editwindow.getDockingManager();
                // Without a session window no dialog is shown and the method returns false
                // silently.
                VFSSessionWindow vfsSessionWindow = DockingUtils.getVFSSessionWindow(dockingManager);

                if (vfsSessionWindow != null) {

                    // The session window's selected connection and all network connections are
                    // handed to the dialog along with the docking manager.
                    VFSConnection comboConn = vfsSessionWindow.getSelectedComboConnection();
                    Vector conns = VFSLibSettings.getManagerNetwork().getConnections();
                    FileObject[] selectedFiles = VFSDialog.showDefaultDialog(parent, title, CommonsCore.getCacheValue("COMMONS_HELP_ID_VFS_DIALOG_OPEN_FILE"), filters, false, null, 0, true, null, this.model, "Commons_OpenURL", FileSystemDialog.SHOW_OPEN, null, null, null, conns, comboConn, dockingManager, true);
                    if (selectedFiles != null) {

                        // Each picked object goes first to open and, when that does not yield
                        // exactly one entry, to edit, as in the local variant.
                        for (FileObject selectedFile : selectedFiles) {

                            boolean opened = false;

                            if (open) {
                                opened = open(new FileObject[]{selectedFile}, false).length == 1;
                            }

                            // fall back to an editor when the file could not be opened for viewing
                            if (edit && !opened) {
                                edit(new FileObject[]{selectedFile}, false);
                            }

                        }

                        return true;

                    }

                }

            }

        }
        catch (Exception e) {
            CommonsCore.reportException(e);
        }

        // Reached on no filters, a missing session window, a null selection, or a reported
        // exception.
        return false;

    }

}
