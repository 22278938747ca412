/*
 * Holds a file source, either a java.io.File or an Apache Commons VFS FileObject, and opens it as
 * an InputStream in the protected stream field for subclasses. Each isEditable call closes the
 * previous stream and opens a new one from the start, returning whether that worked.
 */
package com.lf.commons.r.source;

import com.lf.commons.table.DataTable;

import java.beans.Beans;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.vfs2.FileObject;

public abstract class FileStreamReader implements DataTable {

  protected Object source = null;
  protected InputStream stream = null;

  public FileStreamReader() throws InstantiationException {
    // Only design-time tools may use this; it leaves source null, so isEditable returns false.
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
  }

  public FileStreamReader(String name) {
    this.source = new File(name);
  }

  public FileStreamReader(File file) {
    if (file == null)
      throw new NullPointerException();

    this.source = file;
  }

  public FileStreamReader(FileObject fileObject) {
    if (fileObject == null)
      throw new NullPointerException();

    this.source = fileObject;
  }

  @Override
  public boolean isEditable() {
    if (stream != null) {
      try {
        stream.close();
      } catch (Exception e) {
      }

      stream = null;
    }

    if (source instanceof File) {
      try {
        stream = Files.newInputStream(((File) source).toPath());

        return true;
      } catch (Exception e) {
        return false;
      }
    } else if (source instanceof FileObject) {
      try {
        stream = ((FileObject) source).getContent().getInputStream();

        return true;
      } catch (Exception e) {
        return false;
      }
    }

    return false;
  }

}
