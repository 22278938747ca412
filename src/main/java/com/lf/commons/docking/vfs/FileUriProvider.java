/*
 * Supplies the content string for the tab's contentGetter: the display URI of its current
 * FileObject, built by VFSUtils without credentials for the tab's connection.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.ui.ContentProvider;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Component;

import org.apache.commons.vfs2.FileObject;

class FileUriProvider extends ContentProvider {
    final  VFSSessionTab  tab;

    FileUriProvider( VFSSessionTab  vfsSessionTab) {
        super();
        tab = vfsSessionTab;
    }

    public String getContent(Component component) {
        try {
            FileObject fileobject = (FileObject) tab.contentGetter.getUserObject();
            if (fileobject == null)
                return null;
            return VFSUtils.getDisplayURIWithoutCredentials(fileobject, tab.vfsConn);
        }
        catch (Exception exception) {
            // Any exception, including a failed cast, yields null, the same result as having no
            // file.
            return null;
        }
    }
}
