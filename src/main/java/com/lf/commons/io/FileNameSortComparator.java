package com.lf.commons.io;

import java.io.File;
import java.util.Comparator;

/**
 * Compares two <CODE>File</CODE>-objects by their names.
 */
class FileNameSortComparator
  implements Comparator {

  /**
   * Compares the names of the given files.
   * 
   * @param file1
   *          the first file to compare
   * @param file2
   *          the second file to compare
   * @return the <CODE>int</CODE> result of the comparison
   */
  public int compareNames(File file1, File file2) {

    // Case-sensitive ordering by the last path element only, so equal names in different
    // directories are treated as equal. Null files throw.
    return file1.getName().compareTo(file2.getName());
  } // compareNames(File, File)

  /**
   * Tells whether or not the given file is not <CODE>null</CODE>.
   * 
   * @param file
   *          the object to check for <CODE>null</CODE>
   * @return the result of the check
   */
  public boolean isNonNull(File file) {

    return file != null;
  } // isNonNull(File)

  /**
   * Compares two objects. Both objects must be an instance/extension of <CODE>File</CODE>;
   * otherwise, a <CODE>ClassCastException</CODE> will be thrown.
   * 
   * @param obj1
   *          the first <CODE>File</CODE> to compare
   * @param obj2
   *          the second <CODE>File</CODE> to compare
   * @return the <CODE>int</CODE> result of the comparison
   */
  @Override
  public int compare(Object obj1, Object obj2) {

    // Any argument that is not a File throws ClassCastException; a null argument throws
    // NullPointerException.
    return compareNames((File) obj1, (File) obj2);
  } // compare(Object, Object)

} // class FileNameSortComparator
