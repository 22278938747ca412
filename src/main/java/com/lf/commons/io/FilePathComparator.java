package com.lf.commons.io;

import java.io.File;
import java.util.Comparator;

/**
 * Compares two <CODE>File</CODE>-objects by their paths.
 */
class FilePathComparator
  implements Comparator {

  /**
   * Compares the paths of the given files.
   * 
   * @param file1
   *          the first file to compare
   * @param file2
   *          the second file to compare
   * @return the <CODE>int</CODE> result of the comparison
   */
  public int comparePaths(File file1, File file2) {

    // String.valueOf turns a null file into "null", so a null first argument sorts as that text
    // instead of throwing.
    return String.valueOf(file1).compareTo(String.valueOf(file2));
  } // comparePaths(File, File)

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

    return comparePaths((File) obj1, (File) obj2);
  } // compare(Object, Object)

} // class FilePathComparator
