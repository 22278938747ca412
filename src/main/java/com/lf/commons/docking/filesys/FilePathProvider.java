package com.lf.commons.docking.filesys;

import com.lf.commons.ui.ContentProvider;

import java.awt.Component;
import java.io.File;

class FilePathProvider extends ContentProvider {
    final FileSystemWindow window;

    FilePathProvider(FileSystemWindow fileSystemWindow) {
        super();
        window = fileSystemWindow;
    }

    /**
     * Shows the absolute path of the selected file; null for no selection or on any failure.
     */
    public String getContent(Component component) {
        try {
            // A user object that is not a File makes the cast throw, which returns null just as an
            // empty selection does.
            File file = (File) window.contentGetter.getUserObject();
            if (file == null)
                return null;
            return file.getAbsolutePath();
        } catch (Exception exception) {
            return null;
        }
    }
}
