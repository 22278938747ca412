package com.lf.commons.io;

import java.util.Comparator;

import org.apache.commons.vfs2.FileObject;

/**
 * Compares two <CODE>FileObject</CODE>-objects by their base-names.
 */
class FileObjectBaseNameComparator
  implements Comparator {

  /**
   * Compares the base-names of the given <CODE>FileObject</CODE>-objects.
   * 
   * @param file1
   *          the first object to compare
   * @param file2
   *          the second object to compare
   * @return the <CODE>int</CODE> result of the comparison
   */
  public int compareBaseNames(FileObject file1, FileObject file2) {

    // Orders by base name only, case-sensitively, so objects in different folders with the same
    // base name compare as equal.
    return file1.getName().getBaseName().compareTo(file2.getName().getBaseName());
  } // compareBaseNames(FileObject, FileObject)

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
    return compareBaseNames((FileObject) obj1, (FileObject) obj2);
  } // compare(Object, Object)

} // class FileObjectBaseNameComparator
