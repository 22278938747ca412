package com.lf.commons.io;

import java.util.Comparator;

import org.apache.commons.vfs2.FileObject;

/**
 * Compares two <CODE>FileObject</CODE>-objects by the string forms of their names.
 */
class FileObjectPathComparator
  implements Comparator {

  /**
   * Compares the string forms of the names of the given <CODE>FileObject</CODE>-objects.
   * 
   * @param file1
   *          the first object to compare
   * @param file2
   *          the second object to compare
   * @return the <CODE>int</CODE> result of the comparison
   */
  public int comparePaths(FileObject file1, FileObject file2) {

    // Orders by the full name text, so the scheme and the whole path take part in the comparison,
    // case-sensitively.
    return file1.getName().toString().compareTo(file2.getName().toString());
  } // comparePaths(FileObject, FileObject)

  /**
   * Tells whether or not the given file object is not <CODE>null</CODE>.
   * 
   * @param fileObject
   *          the object to check for <CODE>null</CODE>
   * @return the result of the check
   */
  public boolean isNonNull(FileObject fileObject) {

    return fileObject != null;
  } // isNonNull(FileObject)

  /**
   * Compares two objects. Both objects must be an instance/extension of <CODE>FileObject</CODE>;
   * otherwise, a <CODE>ClassCastException</CODE> will be thrown.
   * 
   * @param obj1
   *          the first <CODE>FileObject</CODE> to compare
   * @param obj2
   *          the second <CODE>FileObject</CODE> to compare
   * @return the <CODE>int</CODE> result of the comparison
   */
  @Override
  public int compare(Object obj1, Object obj2) {

    // Non-FileObject arguments throw ClassCastException and null arguments throw
    // NullPointerException.
    return comparePaths((FileObject) obj1, (FileObject) obj2);
  } // compare(Object, Object)

} // class FileObjectPathComparator
