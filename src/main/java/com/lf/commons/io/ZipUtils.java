package com.lf.commons.io;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
* Utility class for zipping and unzipping files.
*
*/
public class ZipUtils {

  /**
  * Constructor. Forbidden, don't call this.
  *
  * @exception java.lang.InstantiationException
  */
  public ZipUtils() throws InstantiationException
    { if(!Beans.isDesignTime())
        throw new InstantiationException("Do not use this constructor!");
    }

    /**
    * Collects the files in a ZIP archive whose extension matches certain types.
    *
    * @param zipname
    *
    * @param wantedTypes A list with all the types to add.
    *
    * @param result A table to add the entries to.
    */
    public static void collectEntriesByExtension(String zipname, String[] wantedTypes, Hashtable result) {
        // ---- Argument validation.
        if(result == null || wantedTypes == null || zipname == null)
            return;

        // ---- Open ZIP.
        ZipFile zip = null;
        // Any failure to open the archive leaves zip null, so a missing or unreadable file adds
        // nothing to result and raises nothing.
        try { zip = new ZipFile(zipname); }
        catch(Exception e) {
        }

        // ---- Read ZIP entries.
        if(zip != null) {
            // The ZipFile opened here is closed once its entries have been read.
            Enumeration entries = zip.entries();
            while(entries.hasMoreElements()) {
                ZipEntry zip_entry = (ZipEntry)entries.nextElement();
                if(zip_entry.isDirectory())
                    continue; // ---- Skip directories.
                String entry_name = zip_entry.getName();
                // Tokenizing on "." means a name with no dot yields the whole name as its
                // "extension", e.g. "README" matches a wanted type "readme".
                StringTokenizer st = new StringTokenizer(entry_name, ".");
                String entry_type = null;
                while(st.hasMoreElements())
                    entry_type = (String)st.nextElement(); // ---- The last token is the extension.

                // Only an empty name or one made of dots alone gives no token at all.
                if(entry_type == null)
                    continue;
                for(String t: wantedTypes) {
                    if(t == null)
                        continue;
                    // Keys and values are both the full entry name, so duplicate matches across
                    // wanted types simply overwrite the same key.
                    if(entry_type.equalsIgnoreCase(t))
                        result.put(entry_name, entry_name);
                }
            }
            try { zip.close(); }
            catch(IOException e) {
            }
        }
    }

    /**
    * Reads the contents of a ZIP entry from a file.
    *
    * @param zipname
    *
    * @param entryName
    *
    * @return
    */
    public static byte[] readZipEntry(String zipname, String entryName) {
        // Contents grow by copying into a new array per read, so a 1 MB entry read in 1024-byte
        // chunks takes about a thousand copies.
        byte buffer[] = new byte[1024];
        byte result[] = null;
        ZipFile zip = null;
        try {
            int bytes = 0;
            zip = new ZipFile(zipname);
            // A missing entry gives null here; the failure that follows is caught below and turns
            // the result into null.
            ZipEntry entry = zip.getEntry(entryName);
            // Starting from an empty array lets an existing but empty entry return a zero-length
            // array instead of null.
            result = new byte[0];
            InputStream istream = zip.getInputStream(entry);
            while(bytes != -1) {
                bytes = istream.read(buffer);
                if(bytes != -1) {
                    byte temp[] = new byte[result.length + bytes];
                    System.arraycopy(result, 0, temp, 0, result.length); // ---- Old contents.
                    System.arraycopy(buffer, 0, temp, result.length, bytes); // ---- New contents read.
                    result = temp;
                }
            }
            istream.close();
        } catch(Exception e) {
            // Any failure, including a missing archive or entry, yields null rather than a partial
            // result.
            result = null;
        } finally {
            // Closing the archive also closes any stream opened from it.
            if(zip != null) {
                try { zip.close(); }
                catch(IOException e) {
                }
            }
        }

        return result;
    }

    /**
    * Opens an input stream to a ZIP entry.
    *
    * @param zipname
    *
    * @param entryName
    *
    * @return
    */
    public static InputStream openZipEntryStream(String zipname, String entryName) {
        InputStream is = null;
        ZipFile zip;
        try {
           // The ZipFile is not closed here; it has to stay open while the returned stream is
           // read.
           zip = new ZipFile(zipname);
           ZipEntry entry = zip.getEntry(entryName);
           is = zip.getInputStream(entry);
        } catch(Exception e) {
            is = null;
        }

        // Null means the archive or entry could not be opened; callers must close the returned
        // stream.
        return is;
    }

    /**
    * Collects all entries of a directory in a Vector.
    *
    * @param result Vector with all the results.
    *
    * @param zip
    *
    * @param directory
    */
    public static void collectDirectoryEntries(Vector result, ZipFile zip, ZipEntry directory) {
       // ---- Argument validation.
       if(result == null || zip == null || directory == null || !directory.isDirectory())
         return;

       // Directory entry names end with "/", so the prefix test below matches only entries beneath
       // it, e.g. "a/" matches "a/b.txt" but not "ab.txt".
       String directory_name = directory.getName();

       Enumeration entries = zip.entries();
       while(entries.hasMoreElements()) {
          ZipEntry zip_entry = (ZipEntry)entries.nextElement();
          String entry_name = zip_entry.getName();
          // The length check excludes the directory entry itself; nested entries at any depth are
          // included.
          if(entry_name.startsWith(directory_name) && entry_name.length() > directory_name.length())
            result.add(zip_entry);
       }
    }

    /**
    * Extracts an entry of a ZIP to the indicated file.
    *
    * @param zip
    *
    * @param entry
    *
    * @param destination
    *
    * @return
    */
    public static boolean extractZipEntry(ZipFile zip, ZipEntry entry, File destination) {
        // ---- Argument validation: nothing to extract.
        if(zip == null || entry == null || destination == null)
            return true;

        // ---- Extract entry.
        Exception exception = null;
        // Each open step runs only when the one before it succeeded, tracked through the single
        // exception variable.
        InputStream istream = null;
        FileOutputStream ostream = null;
        // Starts at 1 so the copy loop runs at least once.
        int bytes = 1;
        byte buffer[] = new byte[1024];

        // ---- Open streams.
        try { istream = zip.getInputStream(entry); }
        catch(Exception e) { exception = e; }
        // The destination is only created once the entry stream is open, so a bad entry leaves no
        // empty file.
        if(exception == null) {
            try { ostream = new FileOutputStream(destination); }
            catch(Exception e) { exception = e; }
        }

        // ---- Copy only when both streams could be opened.
        if(ostream != null) {
          // ---- Read and copy contents.
          while(bytes > 0 && exception == null) {
            try {
              // A read of -1 at end of stream (or 0) ends the loop through the bytes > 0 test.
              bytes = istream.read(buffer);
            } catch(Exception e) { exception = e; }
            if(exception == null && bytes > 0) {
              try {
                ostream.write(buffer, 0, bytes);
              } catch(Exception e) { exception = e; }
            }
          } // ---- Copy contents.

          // ---- Close streams.
          try { istream.close(); }
          catch(Exception e) {} // ---- Exceptions here are not relevant.

          // ---- Close streams.
          try { ostream.close(); }
          catch(Exception e) {} // ---- Exceptions here are not relevant.

          // ---- Cleanup if failed.
          if(exception != null) {
            // A partly written destination is removed so a failed extraction leaves no truncated
            // file.
            try { destination.delete(); }
            catch(Exception e) {} // ---- Exceptions here are not relevant.
          }
        }

        // Null arguments also count as success, since there was nothing to extract.
        return (exception == null);
    }

    /**
    * Uncompresses a ZIP file referenced by a URL into the given directory.
    * The local copy, named after the last element of the URL and placed in
    * the home directory, is deleted afterwards.
    *
    * @param url
    *
    * @param directory
    *
    * @return
    */
   public static boolean unzipUrl(URL url, String directory) {
      // ---- Argument validation.
      if(url == null || directory == null)
          return false;

       String filename = null;

       // ---- The following returns the last element in the URL, regardless of whether
       // ---- it's a directory or a archive file name.
       String home = Utils.getUserHome();
       // Adds a separator only when the home path lacks one, e.g. "/home/u" becomes "/home/u/".
       String homeDir = home + (!home.endsWith(File.separator) ? File.separator : "");
       // The last "/"-separated token of the URL becomes the local file name in the home
       // directory.
       StringTokenizer st = new StringTokenizer(url.toString(), "/");
       while(st.hasMoreTokens()) {
           String token = st.nextToken();
           filename = homeDir + token;
       }
       // The local copy must match the URL per FileUtils.isSameLengthAsUrl, otherwise nothing is
       // unpacked.
       if(filename != null && !FileUtils.isSameLengthAsUrl(url.toString(), new File(filename)))
           return false;

       boolean result = false;
       File source = null;

       try {

           // The archive is expected to already exist at this home-directory path; no download
           // happens in this method.
           source = new File(filename);
           if(unzipFile(source, new File(directory)))
               result = true;

       }
       catch(Exception exception) {
          result = false;
       }
       finally {
          // The local copy is deleted whether unpacking succeeded or not.
          if(source != null)
          source.delete();
       }

       return result;
   }

   /**
   * Uncompresses a ZIP file into the given directory, preserving
   * its subdirectories.
   *
   * @param source A ZIP archive.
   *
   * @param directory Target directory. If it does not exist it will be created.
   *
   * @return A boolean indicating whether the operation was successful.
   */
   public static boolean unzipFile(File source, File directory) {
      // ---- Argument validation.
      if(source == null || directory == null)
          return false;

      boolean result = false;

      // ---- Decompress archive:
      try {

         // Any failure below, including a null parent or an entry outside the target, ends the
         // whole run with false; entries already written stay on disk.
         ZipFile zipfile = new ZipFile(source);
         Enumeration entries = zipfile.entries();

         while(entries.hasMoreElements()) {
            ZipEntry zip_entry = (ZipEntry)entries.nextElement();
            // The entry name is joined verbatim, so names holding ".." or absolute parts are
            // caught by the check that follows.
            File dest_file = new File(directory + File.separator + zip_entry.getName());
            // Canonical paths resolve ".." and links, so an entry such as "../x" that escapes the
            // target directory aborts the unpack.
            if(!isWithinDirectory(directory, dest_file))
               throw new Exception();
            if(zip_entry.isDirectory()) {
               if(!dest_file.exists())
                  if(!FileUtils.ensureDirectory(dest_file))
                     throw new Exception();
            }
            else {
               // Parent folders are created on demand because archives need not list directory
               // entries before the files in them.
               if(!dest_file.getParentFile().exists())
                  if(!FileUtils.ensureDirectory(dest_file.getParentFile()))
                     throw new Exception();
               if(!extractZipEntry(zipfile, zip_entry, dest_file))
                  throw new Exception();
            }
         }
         // Reached only on success; when an exception is thrown the ZipFile stays open.
         zipfile.close();

         result = true;
      }catch(Exception exception) {
         result = false;
      }

      return result;
   }

   /**
   * Tells whether a file lies inside the given directory, or is the directory itself.
   *
   * @param directory The base directory.
   *
   * @param file The file to check.
   *
   * @return true if the canonical path of the file is within the directory.
   */
   private static boolean isWithinDirectory(File directory, File file) throws IOException {
      // Canonical paths may throw IOException, which the caller treats as a failed unpack.
      String base = directory.getCanonicalPath();
      String target = file.getCanonicalPath();
      // The trailing separator stops a sibling sharing the prefix, e.g. "/out2/x" against base
      // "/out", from counting as inside.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
   }

   /**
    * Creates a ZIP file from an array of files and directories.
    *
    * @param zipFile Zip file to create
    *
    * @param baseDir Directory containing file to compress.
    *
    * @param files Array of files to compress (full path names).
    *
    * @return success Whether the operation was successfull.
    *
    *         Files and directories compressed inside a ZIP file
    *         use paths relative to baseDir.
    */
   public static boolean zipFiles(File zipFile, File baseDir, File[] files)
   {
       FileOutputStream fos;
       ZipOutputStream zos;
       byte[] read;
       int bytesIn;
       int nFiles;
       String dirName;
       ZipEntry zipEntry;
       String fileName;
       FileInputStream fis;
       BufferedInputStream bis;
       String startName; // Will be used to trim path and match baseDir
       boolean success = false;

       // Entry names are made by cutting this prefix off each path, so every file must lie under
       // baseDir and be given with the same path form.
       dirName = baseDir.toString()+File.separator;
       fos = null;
       zos = null;
       read = new byte[1024];
       bytesIn = 0;
       zipEntry = null;
       fileName = null;
       fis = null;
       bis = null;
       startName = null;

       // ---- Open output stream
       // ---- File previously existing will be overwritten.
       //
       // ---- If the zipFile cannot be opened, exception.
       //
       // ---- If the zipFile is an existing directory, exception.
       try {
           // Any existing file at zipFile is overwritten; an existing directory or unwritable path
           // makes this fail and return false.
           fos = new FileOutputStream(zipFile);
           zos = new ZipOutputStream(fos);
       }
       catch (Exception e) {
         CommonsCore.logException(e);
         return success;
         }

       // ---- Use a vector to keep track of the files to archive.
       Vector filesToArchive = new Vector(0);

       try {

           // ---- Plain files are recorded directly, directories are
           //      expanded into the vector.
           nFiles = files.length;
           // Entries that are neither files nor directories, such as missing paths, are skipped
           // silently.
           for (int m = 0; m < nFiles; m++) {
               // ---- Record file
               if (files[m].isFile()) {
                   filesToArchive.addElement(files[m]);
               }
               else if (files[m].isDirectory()) {
                   // Directories are expanded into their contents, so the output holds entries for
                   // what collectFiles adds rather than for the listed directory.
                   FileUtils.collectFiles(files[m], filesToArchive);
               }
           }

           // ---- For every file in the vector
           for(Iterator iter = filesToArchive.iterator(); iter.hasNext();) {
               File f = (File)iter.next();
               // Example: baseDir "/usr/local/bin" and file "/usr/local/bin/java/java.zip" give
               // the entry "java/java.zip".
               fileName = f.getPath();

               // ---- Files inserted in the ZIP file cannot use structure
               //      relative to the whole file system, but must take dirName
               //      as a local top level directory.
               //
               // ---- Build a new name where the local directory structure
               //      (what comes after dirname) is preserved. If not,
               //      the ZIP file wouldn't be able to be uncompressed with
               //      the required structure.
               // ---- i.e. entry = /user/local/bin/java/java.zip
               // ----      dir   = /user/local/bin
               // ----      filename  = java/java.zip

               startName = fileName.substring(dirName.length());

               // ---- Create a new ZIP entry for file or directory
               startName = startName.replaceAll("\\\\","/");
               // Backslashes have just been turned into "/" so archives made on Windows use the
               // separator ZIP requires.
               if (f.isFile()) {
                   zipEntry = new ZipEntry(startName);
                   zos.putNextEntry(zipEntry);

                   // ---- Write the actual contents of the file
                   fis = new FileInputStream(fileName);
                   bis = new BufferedInputStream(fis);
                   // Reads go through a 1024-byte buffer until -1; a zero-length file still gets
                   // an empty entry.
                   while ((bytesIn = bis.read(read, 0, read.length)) > -1)
                       zos.write(read, 0, bytesIn);
                   bis.close();
                   fis.close();
                   zos.closeEntry();
               }
               else if (f.isDirectory()) {
                   // The trailing "/" marks the entry as a directory in the ZIP format.
                   zipEntry = new ZipEntry(startName + "/");
                   zos.putNextEntry(zipEntry);
                   zos.closeEntry();
               }
           }

           // Closing the ZipOutputStream writes the central directory; without it the archive
           // cannot be read.
           zos.flush();
           zos.close();
           fos.close();

           // ---- If the loop exits, must be a success.
           success = true;
       } catch (Exception e) {
         // On failure the streams stay open and the partial archive remains on disk; only false is
         // returned.
         CommonsCore.logException(e);
       } finally {
           // The vector is cleared on every path; it is local, so this only releases references
           // early.
           filesToArchive.removeAllElements();
       }

       return success;
   }
}
