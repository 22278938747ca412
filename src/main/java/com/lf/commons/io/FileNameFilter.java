package com.lf.commons.io;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.vfs2.FileObject;

/**
 * <CODE>javax.swing.filechooser.FileFilter</CODE>-implementation accepting files specified
 * extensions.
 */
public class FileNameFilter
  extends FileFilter
  implements java.io.FileFilter {

  /** Match by extension, ignoring case */
  public static final int TYPE_EXTENSION_IGNORE_CASE = 0x01;
  /** Match by extension */
  public static final int TYPE_EXTENSION = 0x02;
  /** Match by regular expression */
  public static final int TYPE_REGEX = 0x04;
  
  /** Array of allowed file types */
  protected String[] extensions = null;
  /** The filter's description */
  protected String description = null;
  /** The filter's type */
  protected int type = -1;
  /** The filter's pattern */
  protected String pattern = null;
  /** The filter's hint */
  protected String hint = null;
  
  /**
   * Only for design time use.
   */
  @Translations(entries = {@TranslationEntry(key = "UNKNOWN", value = "Unknown"),
    @TranslationEntry(key = "ALL_FILES", value = "All Files")})
  public FileNameFilter()
    throws InstantiationException {

    super();
    // Outside a design-time bean environment this constructor always fails, so no filter is ever
    // left without a type.
    if (Beans.isDesignTime() == false)
      throw new InstantiationException("Do not use this constructor!");
  } // FileNameFilter()

  /**
   * 
   * @param extensions the accepted extensions
   * @param description the description
   * @param appendExtensions whether to append the extensions to the description
   * @param hint the hint
   */
  public FileNameFilter(String[] extensions, String description, boolean appendExtensions, String hint) {

    super();
    // A null array becomes empty, which makes matchesName take the extension branch and reject
    // every name.
    if (extensions != null)
      this.extensions = extensions;
    else
      this.extensions = new String[0];
    if (description != null)
      this.description = description;
    else
      this.description = CommonsCore.getText(FileNameFilter.class, "UNKNOWN");
    // Appends the list in the form " (*.txt, *.doc)"; an empty array leaves the description
    // unchanged.
    if (appendExtensions) {
      for (int i = 0; i < this.extensions.length; i++) {
        if (i == 0)
          this.description += " (";
        this.description += "*" + "." + this.extensions[i];
        if (i + 1 < this.extensions.length)
          this.description += ", ";
        else
          this.description += ")";
      }
    }
    // This constructor always uses the extension list, so the pattern stays null.
    type = TYPE_EXTENSION_IGNORE_CASE;
    this.hint = hint;
  } // FileNameFilter(String[], String, boolean, String)

  /**
   * 
   * @param pattern the space separated extensions or the regular expression
   * @param type one of the TYPE-flags
   * @param description the description
   * @param appendExtensions whether to append the extensions to the description
   * @param hint the hint
   */
  public FileNameFilter(String pattern, int type, String description, boolean appendExtensions, String hint) {

    super();
    // Only one of the three flags is accepted; combined values such as 0x03 are rejected.
    if (isValidType(type) == false) 
      throw new IllegalArgumentException("Given type is invalid: " + type);
    if (type == TYPE_REGEX && StringUtils2.isValidRegex(pattern) == false)
      throw new IllegalArgumentException("Given pattern is not a regular expression: " + pattern);
    if (description != null)
      this.description = description;
    else
      this.description = CommonsCore.getText(FileNameFilter.class, "UNKNOWN");
    // Splits on single spaces, so "txt  doc" gives an empty entry and appends "*." to the
    // description.
    if (appendExtensions == true && type != TYPE_REGEX) {
      String[] extensions = pattern.split(" ");
      for (int i = 0; i < extensions.length; i++) {
        if (i == 0)
          this.description += " (";
        this.description += "*" + "." + extensions[i].trim();
        if (i + 1 < extensions.length)
          this.description += ", ";
        else
          this.description += ")";
      }
    }
    this.type = type;
    this.pattern = pattern;
    this.hint = hint;
  } // FileNameFilter(String, int, String, boolean, String)
  
  /*
   @see javax.swing.filechooser.FileFilter#accept(java.io.File)
  */
  @Override
  public boolean accept(File file) {

    // Directories are always accepted so that a file chooser can still navigate into them.
    if (file.isDirectory() == true)
      return true;
    return matchesName(file.getName());
  } // accept(File)

  /**
   * 
   * @param fileObject the object to check
   * @return <CODE>true</CODE> if the object's base-name is accepted
   */
  public boolean acceptFileObject(FileObject fileObject) {

    // Unlike accept, folders get no special case here and must match the filter like any other
    // name.
    return matchesName(fileObject.getName().getBaseName());
  } // acceptFileObject(FileObject)

  /**
   * 
   * @param fileName the name to check
   * @return <CODE>true</CODE> if the name is accepted
   */
  public boolean matchesName(String fileName) {

    if (fileName == null)
      return false;
    if (extensions != null) {
      // A single "*" entry accepts every name, as set up by createAllFilesFilter.
      if (extensions.length == 1 && extensions[0].equals("*") == true)
        return true;
      // Only the text after the last dot counts, so "a.tar.gz" yields "gz" and "README" yields
      // "README" itself.
      StringTokenizer tokenizer = new StringTokenizer(fileName, ".");
      String ext = null;
      while ((tokenizer.hasMoreElements() == true))
        ext = (String) tokenizer.nextElement();
      if (ext != null) {
        for (String extension : extensions) {
          // The extension list is always matched case-insensitively, whatever the stored type.
          if (extension != null && ext.equalsIgnoreCase(extension) == true)
            return true;
        }
      }
    } else {
      // Pattern mode applies only when no extension array was given, that is for the pattern
      // constructor.
      if (type == TYPE_REGEX)
        return StringUtils2.matchesRegex(fileName, pattern);
        String name = fileName;
      if (type == TYPE_EXTENSION_IGNORE_CASE)
        name = name.toLowerCase();
      StringTokenizer tokenizer = new StringTokenizer(pattern, " ");
      while ((tokenizer.hasMoreElements() == true)) {
        String ext = (String) tokenizer.nextElement();
        if (type == TYPE_EXTENSION_IGNORE_CASE)
          ext = ext.toLowerCase();
        // A plain suffix test with no dot required: pattern "xml" also accepts "myxml".
        if (name.endsWith(ext) == true)
          return true;
      }
    }
    return false;
  } // matchesName(String)
  
  /*
   * @see javax.swing.filechooser.FileFilter#getDescription()
   */
  @Override
  public String getDescription() {

    return description;
  } // getDescription()

  /**
   * @return the extensions
   */
  public String[] getExtensions() {

    return extensions;
  } // getExtensions()
  
  /**
   * 
   * @return the extensions separated by spaces, or <CODE>null</CODE> if none are set
   */
  public String getExtensionsText() {

    if (extensions == null)
      return null;
    StringBuilder text = new StringBuilder(0);
    for (String extension : extensions) {
      // A single space goes between entries only, with none at the start or end.
      if (text.length() > 0)
        text.append((char) ' ');
      text.append(extension);
    }
    return text.toString();
  } // getExtensionsText()
  
  /**
   * Compares two <CODE>FileNameFilter</CODE>s for equality.
   * 
   * @param nameFilter the object to compare
   * @return <CODE>true</CODE> if the attributed of this and the given object are equal, else,
   * <CODE>false</CODE>
   */
  public boolean isSameAs(FileNameFilter nameFilter) {

    // The hint is not compared, so filters that differ only in their hint count as the same.
    if (Utils.nullSafeEquals(description, nameFilter.description) == false)
      return false;
    if (Utils.nullSafeEquals(pattern, nameFilter.pattern) == false)
      return false;
    if (Utils.nullSafeArrayEquals(extensions, nameFilter.extensions) == false)
      return false;
    if (type != nameFilter.type)
      return false;
    return true;
  } // isSameAs(FileNameFilter)

  /*
   @see java.lang.Object#toString()
  */
  @Override
  public String toString() {

    return getDescription();
  } // toString()

  /**
   * Creates a "all files"-filter with a "*"-extension
   * 
   * @param appendExtensions <CODE>true</CODE>, if extensions should be appended, else,
   *          <CODE>false</CODE> 
   * @return an "all files"-filter
   */
  public static FileNameFilter createAllFilesFilter(boolean appendExtensions) {

    String description = CommonsCore.getText(FileNameFilter.class, "ALL_FILES");
    return new FileNameFilter(new String[] {"*"}, description, appendExtensions, null);
  } // createAllFilesFilter(boolean)

  /**
   * Checks, if a given flag is one of the defined TYPE-flags.
   * 
   * @param flag the flag to check
   * @return <CODE>true</CODE> if one of the defined TYPE-flags, else, <CODE>false</CODE>
   */
  public static boolean isValidType(int flag) {

    return flag == TYPE_EXTENSION_IGNORE_CASE || flag == TYPE_EXTENSION || flag == TYPE_REGEX;
  } // isValidType(int)

  /**
   * @return the type
   */
  public int getType() {

    return type;
  } // getType()

  /**
   * @return the pattern
   */
  public String getPattern() {

    return pattern;
  } // getPattern()

  /**
   * Checks, if the <CODE>FileNameFilter</CODE> has any extension confined.
   * 
   * @return <CODE>true</CODE> if extensions are defined, else, <CODE>false</CODE>.
   */
  public boolean hasExtensions() {

    if (extensions == null || extensions.length < 1)
      return false;
    return true;
  } // hasExtensions()
  
  /**
   * @return the hint
   */
  public String getHint() {

    return hint;
  } // getHint()

} // class FileNameFilter
