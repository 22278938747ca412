/*
 * Provides static helpers for local files, URLs and Commons VFS file objects. These helpers read
 * and write bytes, chars and lines, and walk directory trees to collect files, paths, directories
 * or class names. They also copy, create temporary items, delete, sort, filter and group listings,
 * and take apart dotted names and extensions. Most tree walks list folders through listFilesSafe
 * or listFiles, which call GuiUtils.warnIfOnEdt first, and fill a Vector or Hashtable that the
 * caller passes in. Copies go through downloadFile with a file: URL as the source. The class path
 * scan combines collectMatchingFiles for folders with ZipUtils.collectEntriesByExtension for
 * archives.
 */
package com.lf.commons.io;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.activation.MimetypesFileTypeMap;

import org.apache.commons.vfs2.FileObject;

/**
 * I/O-related utility methods.
 */
public class FileUtils {

    /**
     * Prevents creation of instances of this class.
     * Throws an InstantiationException.
     *
     * @exception InstantiationException if not called from a visual development environment
     */
    public FileUtils() throws InstantiationException {
        // At design time a visual builder may create an instance. In every other case the
        // constructor throws, so the class is used only through its static methods.
        if (!java.beans.Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Truncates the given String at the first dot.
     *
     * @param _s the String to truncate at the first dot
     * @return the given String truncated at the first dot
     */
    public static String truncateAtDot(String _s) {
        // s stays null for a null input, so null gives null. For "a.b.c" the loop stops at i = 1
        // and gives "a", a name without a dot comes back unchanged, and ".x" gives the empty
        // string.
        String s = null;
        int i = 0;
        boolean dotFound = false;

        if (_s != null) {
            for (i = 0; i < _s.length(); i++) {
                if (_s.charAt(i) == '.') {
                    dotFound = true;
                    break;
                }
            }
            if (dotFound)
                s = _s.substring(0, i);
            else
                s = _s;
        }

        return s;
    }

    /**
     * Truncates the given String at the last dot.
     *
     * @param _s the String to truncate at the last dot
     * @return the given String truncated at the last dot
     */
    public static String truncateAtLastDot(String _s) {
        String s = null;
        int i = 0;
        // lastDot is overwritten at every dot, so after the loop it holds the last one: "a.b.c"
        // gives "a.b". A null input gives null, and a name without a dot comes back unchanged.
        int lastDot = 0;
        boolean dotFound = false;

        if (_s != null) {
            for (i = 0; i < _s.length(); i++) {
                if (_s.charAt(i) == '.') {
                    dotFound = true;
                    lastDot = i;
                }
            }
            if (dotFound)
                s = _s.substring(0, lastDot);
            else
                s = _s;
        }

        return s;
    }

    /**
     * Maps each top-level class name found on java.class.path to the class path entry it came
     * from, looking in folders and in archives. Returns false only for a null map. Hashtable.put
     * replaces existing keys, so when a name occurs under two entries the later entry wins.
     */
    public static boolean collectClassPathClasses(Hashtable _classes) {
        Vector paths = new Vector(0);
        if (_classes == null)
            return false;

        String classPath = System.getProperty("java.class.path");
        String pathSeparator = System.getProperty("path.separator");
        String fileSeparator = java.io.File.separator;
        // Entries are split on the platform path separator, for example ':' or ';'. Each token is
        // then scanned twice, once as a folder and once as an archive.
        StringTokenizer st = new StringTokenizer(classPath, pathSeparator);

        while (st.hasMoreTokens())
            paths.addElement(st.nextToken());

        // Both spellings of the extension are passed to the folder filter and to the archive scan.
        String[] exts = new String[] {"class", "CLASS"};
        String eachClassPath = null;
        Hashtable pathClasses = null;
        int size = 0;
        int i = 0;
        int j = 0;

        size = paths.size();
        for (i = 0; i < size; i++) {
            // A fresh table is used for each entry, so the prefix cut below applies only to files
            // found under that entry.
            pathClasses = new Hashtable(0);
            eachClassPath = (String)paths.elementAt(i);
            //Collect classes from directories:
            collectMatchingFiles(eachClassPath, exts, pathClasses);
            Enumeration e = pathClasses.elements();
            while (e.hasMoreElements()) {
                boolean anonymous = false;
                // Only the extension is cut, and the full path is kept: "/cp/com/x/Foo.class"
                // becomes "/cp/com/x/Foo".
                String fileName = truncateAtLastDot((String)e.nextElement());
                // The '$' test runs over the whole path string, including the class path entry and
                // the folder names, not only over the class name.
                for (j = 0; j < fileName.length(); j++) {
                    if (fileName.charAt(j) == '$') {
                        anonymous = true;
                        break;
                    }
                }
                if (!anonymous) { //Skip nested and anonymous classes such as MyClass$1.class
                    // Removes the entry prefix. With entry "/cp", the name "/cp/com/x/Foo" becomes
                    // "/com/x/Foo"; the leading separator is then dropped and the rest turned into
                    // dots, giving "com.x.Foo".
                    fileName = fileName.substring(eachClassPath.length());
                    // An empty remainder is skipped, and names are recorded only on systems whose
                    // file separator is a single character.
                    if (!fileName.isEmpty() && fileSeparator.length() == 1) {
                        if (fileName.charAt(0) == fileSeparator.charAt(0))
                            fileName = fileName.substring(1);
                        _classes.put(fileName.replace(fileSeparator.charAt(0), '.'), eachClassPath);
                    }
                }
            }

            //Collect classes from zip files:
            Hashtable entries = new Hashtable(0);
            // The same class path entry is handed to ZipUtils.collectEntriesByExtension, and the
            // values it puts into entries are read as entry names with '/' separators.
            ZipUtils.collectEntriesByExtension(eachClassPath, exts, entries);
            e = entries.elements();
            while (e.hasMoreElements()) {
                boolean anonymous = false;
                String entryName = truncateAtDot((String)e.nextElement());
                for (j = 0; j < entryName.length(); j++) {
                    if (entryName.charAt(j) == '$') {
                        anonymous = true;
                        break;
                    }
                }
                if (!anonymous) { //Skip nested and anonymous classes such as MyClass$1.class
                    entryName = entryName.replace('/', '.');
                    _classes.put(entryName, eachClassPath);
                }
            }
        }
        paths.removeAllElements();
        return true;
    }

    /**
     * Recursively adds every regular file under _dirPath that passes a FileNameFilter built from
     * _ext, using its path string as both key and value. Duplicate paths collapse into one key. A
     * null argument or a path that is not a folder adds nothing.
     */
    public static void collectMatchingFiles(String _dirPath, String[] _ext, Hashtable _found) {
        if (_found == null || _ext == null || _dirPath == null)
            return;

        File dir = new File(_dirPath);
        File[] files = null;
        File[] dirs = null;
        int i = 0;

        if (dir.isDirectory()) {
            files = listFiles(dir, new FileNameFilter(_ext, "", true, null));
            // A null listing means the folder could not be read, and returning here also leaves
            // its subfolders unscanned.
            if (files == null)
                return;
            for (i = 0; i < files.length; i++) {
                if (files[i].isFile())
                    _found.put(files[i].toString(), files[i].toString());
            }
            // The second, unfiltered listing is what finds the subfolders, so the extension filter
            // never stops the descent into a folder.
            dirs = listFilesSafe(dir);
            for (i = 0; i < dirs.length; i++) {
                if (dirs[i].isDirectory())
                    collectMatchingFiles(dirs[i].toString(), _ext, _found);
            }
        }
    }

    /**
     * Same walk as collectMatchingFiles, but a file is kept only when its name equals _name
     * exactly, with case counted. Each folder is listed twice: once for files and once for
     * subfolders.
     */
    public static void collectFilesNamed(String _dirPath, String _name, Hashtable _found) {
        if (_found == null || _name == null || _dirPath == null)
            return;

        File dir = new File(_dirPath);
        File[] files = null;
        File[] dirs = null;
        int i = 0;

        if (dir.isDirectory()) {
            files = listFilesSafe(dir);
            if (files == null)
                return;
            for (i = 0; i < files.length; i++) {
                if (files[i].isFile() && files[i].getName().equals(_name))
                    _found.put(files[i].toString(), files[i].toString());
            }
            dirs = listFilesSafe(dir);
            for (i = 0; i < dirs.length; i++) {
                if (dirs[i].isDirectory())
                    collectFilesNamed(dirs[i].toString(), _name, _found);
            }
        }
    }

    /**
     * Collects absolute path strings in pre-order, each entry before its children. Only a call on
     * an empty vector seeds the root itself; the recursive calls find the vector non-empty. For /a
     * holding b, which holds c, the result is [/a, /a/b, /a/b/c].
     */
    public static void collectPaths(Vector _paths, String _dirPath) {
        if (_dirPath == null || _paths == null)
            return;

        File dir = new File(_dirPath);
        File[] entries = null;
        int i = 0;

        // If the caller passes a vector that already holds items, the root is not added and only
        // the items below it are appended.
        if (_paths.isEmpty())
            _paths.add(dir.getAbsolutePath());

        if (dir.exists() && dir.isDirectory()) {
            entries = listFilesSafe(dir);
            if (entries == null)
                return;
            for (i = 0; i < entries.length; i++) {
                _paths.add(entries[i].getAbsolutePath());
                if (entries[i].isDirectory())
                    collectPaths(_paths, entries[i].getAbsolutePath());
            }
        }
    }

    /**
     * The File form of collectPaths: the root is added as given and the children as listFiles
     * returns them, with no conversion to absolute paths.
     */
    public static void collectPaths(Vector _paths, File _dir) {
        if (_dir == null || _paths == null)
            return;

        File[] entries = null;
        int i = 0;

        if (_paths.isEmpty())
            _paths.add(_dir);

        if (_dir.exists() && _dir.isDirectory()) {
            entries = listFilesSafe(_dir);
            if (entries == null)
                return;
            for (i = 0; i < entries.length; i++) {
                _paths.add(entries[i]);
                if (entries[i].isDirectory())
                    collectPaths(_paths, entries[i]);
            }
        }
    }

    /**
     * Adds every folder below _dir in pre-order, leaving out _dir itself and all regular files.
     */
    public static void collectDirectories(Vector _result, File _dir) {
        if (_dir == null || _result == null)
            return;

        File[] entries = null;
        int i = 0;

        if (_dir.exists() && _dir.isDirectory()) {
            entries = listFilesSafe(_dir);
            if (entries == null)
                return;
            for (i = 0; i < entries.length; i++) {
                if (entries[i].isDirectory()) {
                    _result.add(entries[i]);
                    collectDirectories(_result, entries[i]);
                }
            }
        }
    }

    /**
     * Reads the whole URL one byte at a time, boxing each byte into an Integer in a Vector before
     * copying it into the array. A null URL gives null rather than an empty array.
     */
    public static byte[] readBytes(java.net.URL _source) throws java.io.IOException {
        Vector v = new Vector(0);
        int i = 0;
        int r = 0;

        byte[] output = null;
        java.io.InputStream in = null;

        if (_source != null) {
            in = _source.openStream();
            while (r != -1) {
                r = in.read();
                if (r != -1)
                    v.addElement(Integer.valueOf(r));
            }
            in.close();

            output = new byte[v.size()];
            for (i = 0; i < output.length; i++)
                output[i] = ((Integer)v.elementAt(i)).byteValue();

            v.removeAllElements();
        }

        return output;
    }

    /**
     * Reads bytes from a URL.
     *
     * @param _source the URL that points to the file to read
     * @param _maxBytes the maximum number of bytes to read
     * @return an array of bytes, each representing a byte read from the specified URL
     * @exception IOException if an error occurs while reading bytes from the specified URL
     */
    public static byte[] readBytes(java.net.URL _source, int _maxBytes) throws java.io.IOException {
        java.util.Vector v = new java.util.Vector(0);
        int i = 0;
        int r = 0;
        int curByte = 0;

        byte[] output = null;
        java.io.InputStream in = null;

        if (_source != null) {
            in = _source.openStream();
            // curByte counts every read, including the one that returns -1, so at most _maxBytes
            // bytes are kept. With _maxBytes 3 on a 10-byte stream, 3 bytes come back; with 0 or
            // less, the URL is still opened but the array is empty.
            while (r != -1 && curByte < _maxBytes) {
                r = in.read();
                curByte ++;
                if (r != -1)
                    v.addElement(Integer.valueOf(r));
            }
            in.close();

            output = new byte[v.size()];
            for (i = 0; i < output.length; i++)
                output[i] = ((Integer)v.elementAt(i)).byteValue();

            v.removeAllElements();
        }
        return output;
    }

    /**
     * Reads the whole resource of a URL, waiting at most the given seconds to connect and for each read.
     */
    public static byte[] fetchUrl(URL _source, int _timeoutSeconds) throws IOException {
        // A null URL throws NullPointerException here. The seconds are turned into milliseconds
        // for both timeouts, and for URLConnection a value of 0 means waiting without limit.
        URLConnection connection = _source.openConnection();
        connection.setConnectTimeout(_timeoutSeconds * 1000);
        connection.setReadTimeout(_timeoutSeconds * 1000);
        // try-with-resources closes the stream even when readAllBytes throws.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Downloads a file from the given URL.
     *
     * @param _from the URL from which to download the file; this parameter cannot be null
     * @param _to the name of the file to write to locally; this parameter cannot be null
     * @return true if the operation completed successfully; false otherwise
     */
    public static boolean downloadFile(String _from, String _to) {
        // Copies what a URL delivers, including a file: URL, into a local file in 1 KB chunks.
        // Each step runs only when no earlier step failed, and the result is the negation of that
        // failure flag. A null argument returns true without doing anything.
        InputStream is = null;
        FileOutputStream os = null;
        URL url = null;
        byte[] buf = new byte[1024];
        // Starting at 1 makes the loop run its first read. It stops when read returns -1 at the
        // end or 0, or after a failure.
        int bytesRead = 1;
        boolean interrupted = false;
        File resizedFile = null;

        if (_from == null || _to == null)
            return true;

        try {
            url = new URL(_from);
        }
        catch (Exception ex) {
            // A malformed address ends the method with false before any file is touched.
            interrupted = true;
        }
        if (!interrupted) {
            try {
                is = url.openStream();
            }
            catch (Exception ex) {
                interrupted = true;
            }
            if (!interrupted) {
                try {
                    os = new FileOutputStream(_to);
                }
                catch (Exception ex) {
                    // When the target cannot be opened for writing, nothing is written and the
                    // result is false.
                    interrupted = true;
                }
                if (!interrupted) {
                    while (bytesRead > 0 && !interrupted) {
                        try {
                            bytesRead = is.read(buf);
                        }
                        catch (Exception ex) {
                            interrupted = true;
                        }
                        if (!interrupted && bytesRead > 0) {
                            try {
                                os.write(buf, 0, bytesRead);
                            }
                            catch (Exception ex) {
                                interrupted = true;
                            }
                        }
                    }
                    // Both streams are closed, and close failures ignored, before a partial file
                    // is removed.
                    try {
                        is.close();
                    }
                    catch (Exception ex) {}
                    try {
                        os.close();
                    }
                    catch (Exception ex) {}
                    // After a failed read or write, the partly written target is deleted, so a
                    // false result leaves no truncated file behind. The result of delete is
                    // ignored.
                    if (interrupted) {
                        try {
                            //Interrupted, delete partial download:
                            resizedFile = new File(_to);
                        }
                        catch (Exception ex) {}
                        if (resizedFile != null) {
                            try {
                                resizedFile.delete();
                            }
                            catch (Exception ex) {}
                        }
                    }
                }
            }
        }
        return !interrupted;
    }

    /**
     * Reads the whole resource into memory and splits it into lines, each a char[] holding one
     * char per byte. CR, LF and CRLF all end a line, and -1 for _maxLines or _maxLineLength means
     * no limit. A null URL, any exception, or a line longer than _maxLineLength gives null, not a
     * partial result.
     */
    public static Vector readLines(URL _fileToRead, int _maxLines, int _maxLineLength) {
        InputStream in = null;
        URLConnection urlConnection = null;
        Vector currentLine = null;
        Vector result = new Vector(0);
        int currentCharInt = 0;
        boolean readLine = false;
        char[] currentLinePart = null;
        char[] currentLineAsArray = null;
        boolean prevWasCR = false;

        if (_fileToRead == null)
            return null;

        try {
            // The connection is opened and connected first, so a failure to connect returns null
            // before anything is read; the content itself is read through a separate openStream.
            urlConnection = _fileToRead.openConnection();
            urlConnection.connect();

            try (InputStream source = _fileToRead.openStream()) {
                in = new ByteArrayInputStream(readAllBytes(source));
            }
            currentLine = new Vector(0);

            // For a ByteArrayInputStream, available() is the number of bytes left, so the loop
            // ends at the end of the data or after _maxLines lines. "a\n" gives one line and no
            // empty trailing line, and empty content gives an empty vector.
            while (in.available() > 0 && (_maxLines == -1 || (_maxLines != -1 && result.size() < _maxLines))) {
                readLine = false;
                while (!readLine) {
                    currentCharInt = in.read();

                    // A -1 ends the last line when the data does not finish with a line break.
                    if (currentCharInt == 0x0A || currentCharInt == 0x0D || currentCharInt == -1) {
                        readLine = true;
                        // An LF right after a CR is the second half of CRLF and adds no line, so
                        // "a\r\nb" gives ["a", "b"]. "\r\r" still gives two empty lines.
                        if (currentCharInt == 0x0D || currentCharInt == -1 || (currentCharInt == 0x0A && !prevWasCR)) {
                            // A line of exactly _maxLineLength chars is accepted; one char more
                            // makes the whole method return null.
                            if (_maxLineLength == -1 || (_maxLineLength != -1 && currentLine.size() <= _maxLineLength)) {

                                currentLineAsArray = new char[currentLine.size()];

                                for (int counter = 0; counter < currentLineAsArray.length; counter ++) {
                                    currentLineAsArray[counter] = ((char[])currentLine.elementAt(counter))[0];
                                }
                                result.addElement(currentLineAsArray);

                                currentLine.removeAllElements();
                            }
                            else {
                                return null;
                            }
                        }

                        // Remembering the CR lets the next character, if it is an LF, be
                        // recognised as part of the same break.
                        prevWasCR = (currentCharInt == 0x0D);
                    }
                    else {
                        prevWasCR = false;

                        currentLinePart = new char[1];

                        // The two steps cancel each other: 200 becomes 200 - 256 = -56, then
                        // floor(-56 / 128.0) = -1 adds 256 back to give 200, while 0 to 127 pass
                        // both unchanged. Each byte thus becomes the char of the same value 0 to
                        // 255.
                        currentCharInt -= (Math.floor(currentCharInt / 128.0) * 256);
                        currentCharInt += (Math.floor(currentCharInt / 128.0) * 256 * -1);

                        currentLinePart[0] = (char)currentCharInt;
                        // Each char is kept as a one-element char[] and copied into a plain char[]
                        // when the line ends.
                        currentLine.add(currentLinePart);
                    }
                }
            }
            in.close();
        }
        catch (Exception ex) {
            return null;
        }
        return result;
    }

    /**
     * Splits a byte array into lines by the same rules as the URL form above: CR, LF and CRLF
     * breaks, -1 for no limit, null for a null array or an over-long line.
     */
    public static Vector readLines(byte[] _contents, int _maxLines, int _maxLineLength) {
        ByteArrayInputStream in = null;
        Vector currentLine = null;
        Vector result = new Vector(0);
        int currentCharInt = 0;
        boolean readLine = false;
        char[] currentLinePart = null;
        char[] currentLineAsArray = null;
        boolean prevWasCR = false;

        if (_contents == null)
            return null;

        try {
            in = new ByteArrayInputStream(_contents);
            currentLine = new Vector(0);

            while (in.available() > 0 && (_maxLines == -1 || (_maxLines != -1 && result.size() < _maxLines))) {

                readLine = false;
                while (!readLine) {
                    currentCharInt = in.read();

                    if (currentCharInt == 0x0A || currentCharInt == 0x0D || currentCharInt == -1) {
                        readLine = true;
                        if (currentCharInt == 0x0D || currentCharInt == -1 || (currentCharInt == 0x0A && !prevWasCR)) {
                            if (_maxLineLength == -1 || (_maxLineLength != -1 && currentLine.size() <= _maxLineLength)) {
                                currentLineAsArray = new char[currentLine.size()];
                                for (int counter = 0; counter < currentLineAsArray.length; counter ++) {
                                    currentLineAsArray[counter] = ((char[])currentLine.elementAt(counter))[0];
                                }
                                result.addElement(currentLineAsArray);
                                currentLine.removeAllElements();
                            }
                            else {
                                return null;
                            }
                        }
                        prevWasCR = (currentCharInt == 0x0D);
                    }
                    else {
                        prevWasCR = false;
                        currentLinePart = new char[1];
                        currentCharInt -= (Math.floor(currentCharInt / 128.0) * 256);
                        currentCharInt += (Math.floor(currentCharInt / 128.0) * 256 * -1);
                        currentLinePart[0] = (char)currentCharInt;
                        currentLine.add(currentLinePart);
                    }
                }
            }
            in.close();
        }
        catch (Exception ex) {
            return null;
        }
        return result;
    }

    /**
     * Copies the contents of an existing folder into a new folder, which must not exist yet and is
     * made with mkdir, so its parent must exist. Files are copied through downloadFile and folders
     * are recreated. The first failure returns false and leaves the partial copy in place.
     */
    public static boolean copyDirectory(String _sourcePath, String _targetPath) {
        if (_sourcePath == null || _targetPath == null)
            return false;

        File source = new File(_sourcePath);
        File target = null;
        File copy = null;
        Vector paths = new Vector(0);
        String eachPath = null;
        int size = 0;
        int i = 0;

        if (!source.exists() || !source.isDirectory())
            return false;

        target = new File(_targetPath);
        if (target.exists())
            return false;

        if (!target.mkdir())
            return false;

        collectFiles(source, paths);
        size = paths.size();

        for (i = 0; i < size; i++) {
            eachPath = ((File)paths.elementAt(i)).toString();
            String t = target + (!target.toString().endsWith(java.io.File.separator) ? java.io.File.separator : "");
            // The part of the path below the source is appended to the target. With source "/s"
            // and target "/t", the entry "/s/d/f.txt" keeps "/d/f.txt" under "/t".
            eachPath = t + eachPath.substring(source.toString().length());
            copy = new File(eachPath);
            if (!((File)paths.elementAt(i)).isDirectory()) {
                try {
                    if (!downloadFile(((File)paths.elementAt(i)).toURI().toURL().toString(), copy.toString()))
                        return false;
                }
                catch (Exception ex) {
                    return false;
                }
            }
            else {
                if (!copy.mkdir())
                    return false;
            }
        }
        paths.removeAllElements();

        return true;
    }

    /**
     * Copies a file to a particular directory.
     *
     * @param _sourcePath the path to the file to copy
     * @param _targetPath the path to the directory into which to copy the file
     * @return true if the operation is successful; false otherwise
     */
    public static boolean copyFileInto(String _sourcePath, String _targetPath) {
        //Source path must point to an existing regular file
        //_targetPath is a directory path NOT the name to give the file after copying
        if (_sourcePath == null || _targetPath == null)
            return false;

        // The source must be an existing regular file, and the target an existing folder that
        // receives a file of the same name.
        File source = new File(_sourcePath);

        if (!source.exists() || !source.isFile())
            return false;

        File target = new File(_targetPath);

        if (!target.exists() || !target.isDirectory())
            return false;

        String t = target + (!target.toString().endsWith(java.io.File.separator) ? java.io.File.separator : "");
        // FileOutputStream in downloadFile replaces any file of that name already in the target
        // folder.
        File copy = new File(t + source.getName());

        try {
            if (!downloadFile(source.toURI().toURL().toString(), copy.toString()))
                return false;
        }
        catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Adds every file and folder below _dir as File objects in pre-order, leaving out _dir itself.
     * A folder that cannot be listed adds nothing.
     */
    public static void collectFiles(File _dir, Vector _found) {
        if (_dir == null || _found == null)
            return;

        if (!_dir.isDirectory())
            return;

        File[] files = listFilesSafe(_dir);
        if (files == null)
            return;

        for (int i = 0; i < files.length; i++) {
            _found.addElement(files[i]);
            if (files[i].isDirectory())
                collectFiles(files[i], _found);
        }
    }

    /**
     * Same pre-order walk as collectFiles, but stores absolute path strings.
     */
    public static void collectFilePaths(File _dir, Vector _found) {
        if (_dir == null || _found == null)
            return;

        if (!_dir.isDirectory())
            return;

        File[] files = listFilesSafe(_dir);
        if (files == null)
            return;

        for (int i = 0; i < files.length; i ++) {
            _found.addElement(files[i].getAbsolutePath());
            if (files[i].isDirectory())
                collectFilePaths(files[i], _found);
        }
    }

    /**
     * On the Swing event thread the work moves to a new thread and the method returns at once, so
     * the deletion may not be finished when the caller continues. _file itself is not removed;
     * only its contents are, through deleteDirectoryContents.
     */
    public static void deleteRecursively(File _file, boolean _onExit) {
        if (_file == null) throw new NullPointerException();

        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> {
                deleteRecursively(_file, _onExit);
            }, "[commons] I/O Utils Cleaner").start();
            return;
        }

        deleteDirectoryContents(_file, _onExit);
    }

    /**
     * Deletes everything inside _file on the calling thread, or marks it for deletion at exit, and
     * leaves _file itself, so that a following delete of _file can succeed. Nothing happens when
     * _file is not a directory. Failed deletes are ignored.
     */
    public static void deleteDirectoryContents(File _file, boolean _onExit) {
        if (_file == null) throw new NullPointerException();

        Vector paths = new Vector(0);
        File toDelete = null;

        // A file that is not a folder yields no paths, so nothing is deleted.
        collectFilePaths(_file, paths);

        // Paths come in pre-order, so walking them backwards removes children before their
        // parents. For [/d/a, /d/a/x], x goes first, so folder a is already empty when its delete
        // is tried.
        for (int i = paths.size() - 1; i >= 0; i--) {
            toDelete = new File((String)paths.elementAt(i));
            if (_onExit)
                toDelete.deleteOnExit();
            else
                toDelete.delete();
        }

        paths.removeAllElements();
    }

    /**
     * Picks random UUID names until one does not exist, then creates that folder. The result is
     * null for a null parent or when mkdir fails, for example because the parent is missing.
     */
    public static File createTempDirectoryIn(String _parentPath) {
        if (_parentPath == null)
            return null;

        File temp = null;
        UUID uuid = null;

        do {
            uuid = UUID.randomUUID();
            temp = new File(_parentPath + File.separator + uuid);
        } while (temp.exists());

        return temp.mkdir() ? temp : null;
    }

    /**
     * Resolves the name under java.io.tmpdir. A missing folder is created, one level only, and
     * returned, or null when that fails. An existing folder is returned, its contents first
     * cleared when _deleteContents is true; on the event thread that clearing happens
     * asynchronously.
     */
    public static File getOrCreateTempDirectory(String _relativeFileName, boolean _deleteContents) {
        if (_relativeFileName == null)
            return null;

        File temp = new File(System.getProperty("java.io.tmpdir") + File.separator + _relativeFileName);

        if (!temp.exists())
            return temp.mkdir() ? temp : null;

        if (_deleteContents)
            deleteRecursively(temp, false);

        return temp;
    }

    public static File createTempFile(File _tempDir, InputStream _source, String _ext) {
        return createTempFile(_tempDir, _source, null, _ext);
    }

    /**
     * Writes the stream into a new file named prefix + UUID + extension inside _tempDir, retrying
     * names that exist. Any failure gives null. A null stream gives an empty file, and the stream
     * is not closed here.
     */
    public static File createTempFile(File _tempDir, InputStream _source, String _prefix, String _ext) {
        File temp = null;
        UUID uuid = null;
        FileOutputStream fos = null;
        int r = 0;
        byte[] b = new byte[1024];

        if (_tempDir == null)
            return null;

        if (_prefix == null)
            _prefix = "";
        // A missing leading dot is added, so "txt" and ".txt" both give names ending in ".txt".
        if (_ext == null)
            _ext = "";
        else if (!_ext.startsWith("."))
            _ext = '.' + _ext;

        do {
            uuid = UUID.randomUUID();
            temp = new File(_tempDir + File.separator + _prefix + uuid + _ext);
        } while (temp.exists());

        try {
            fos = new FileOutputStream(temp);
            if (_source != null) {
                r = 0;
                while ((r = _source.read(b)) != -1)
                    fos.write(b, 0, r);
            }
            fos.close();
        }
        catch (Exception ex) {
            temp = null;
        }

        return temp;
    }

    /**
     * Returns the regular files in _dir whose names contain a match of _regex. A file that is not
     * a folder gives an empty array.
     */
    public static File[] listFilesMatching(File _dir, String _regex) {
        if (!_dir.isDirectory())
            return new File[0];

        Vector found = new Vector(10);
        File[] files = listFilesSafe(_dir);
        File[] output = null;
        String fileName = null;

        for (int i = 0; i < files.length; i++) {
            fileName = files[i].getName();
            if (files[i].isFile())
                if (fileName.replaceAll(_regex, "").length() != fileName.length())
                    found.addElement(files[i]);
        }

        output = new File[found.size()];
        for (int i = 0; i < output.length; i++)
            output[i] = (File)found.elementAt(i);

        found.removeAllElements();

        return output;
    }

    /**
     * Three characters in the style "rw-", taken from what the running process may do with the
     * file.
     */
    public static String getAccessString(File _file) {
        char r = _file.canRead() ? 'r' : '-';
        char w = _file.canWrite() ? 'w' : '-';
        char x = _file.canExecute() ? 'x' : '-';

        return String.valueOf(r) + w + x;
    }

    /**
     * Like getAccessString, but with 'd' or '-' in front for folder or non-folder, for example
     * "drwx".
     */
    public static String getPermissionString(File _file) {
        char dir = _file.isDirectory() ? 'd' : '-';
        char r = _file.canRead() ? 'r' : '-';
        char w = _file.canWrite() ? 'w' : '-';
        char x = _file.canExecute() ? 'x' : '-';

        return String.valueOf(dir) + r + w + x;
    }

    /**
     * Sorts the given array in place and returns it, or a new empty array for null. true selects
     * FileNameComparator, and false selects File's own ordering by path, whose case handling
     * depends on the system.
     */
    public static File[] sortFiles(File[] _files, boolean _ignoreCaseIfFalseCaseSensitive) {
        if (_files == null) {
            _files = new File[0];
        }
        Vector v = new Vector(_files.length);
        for (File f : _files) {
            v.addElement(f);
        }
        if (_ignoreCaseIfFalseCaseSensitive) {
            Collections.sort(v, new FileNameComparator());
        }
        else {
            Collections.sort(v);
        }
        for (int i = 0; i < _files.length; i++) {
            _files[i] = (File)v.elementAt(i);
        }
        v.removeAllElements();
        return _files;
    }

    /**
     * Puts folders before other entries, each group sorted on its own, and writes the result back
     * into the same array. true selects FileNameSortComparator, false File's own path ordering.
     */
    public static File[] sortFilesDirectoriesFirst(File[] _files, boolean _ignoreCaseIfFalseCaseSensitive) {
        if (_files == null) {
            _files = new File[0];
        }
        Vector dirs = new Vector(0);
        Vector others = new Vector(0);
        for (File f : _files) {
            if (f.isDirectory()) {
                dirs.addElement(f);
            }
            else {
                others.addElement(f);
            }
        }
        if (_ignoreCaseIfFalseCaseSensitive) {
            FileNameSortComparator comparator = new FileNameSortComparator();
            Collections.sort(dirs, comparator);
            Collections.sort(others, comparator);
        }
        else {
            Collections.sort(dirs);
            Collections.sort(others);
        }
        int counter = 0;
        for (File f : (Vector<File>) dirs) {
            _files[counter] = f;
            counter ++;
        }
        for (File f : (Vector<File>) others) {
            _files[counter] = f;
            counter ++;
        }
        dirs.removeAllElements();
        others.removeAllElements();
        return _files;
    }

    /**
     * The FileObject form of sortFilesDirectoriesFirst: folders, as judged by
     * VFSUtils.isDirectory, come first, sorted by base name when _ignoreCase is true and by path
     * otherwise. A null array throws NullPointerException in the loop.
     */
    public static FileObject[] sortFileObjects(FileObject[] _files, boolean _ignoreCase) {
        Vector dirs = new Vector(0);
        Vector others = new Vector(0);
        for (FileObject fo : _files) {
            if (VFSUtils.isDirectory(fo, false)) {
                dirs.addElement(fo);
            }
            else {
                others.addElement(fo);
            }
        }
        if (_ignoreCase) {
            FileObjectBaseNameComparator comparator = new FileObjectBaseNameComparator();
            Collections.sort(dirs, comparator);
            Collections.sort(others, comparator);
        }
        else {
            FileObjectPathComparator comparator = new FileObjectPathComparator();
            Collections.sort(dirs, comparator);
            Collections.sort(others, comparator);
        }
        int counter = 0;
        for (FileObject f : (Vector<FileObject>) dirs) {
            _files[counter] = f;
            counter ++;
        }
        for (FileObject f : (Vector<FileObject>) others) {
            _files[counter] = f;
            counter ++;
        }
        dirs.removeAllElements();
        others.removeAllElements();
        return _files;
    }

    /**
     * The entries of a folder as listed: hidden entries are dropped unless _showHidden is true,
     * and directories come before the other entries (see sortFilesDirectoriesFirst). A null array
     * gives an empty one.
     */
    public static File[] filterFiles(File[] _files, boolean _showHidden) {
        Vector shown = new Vector(0);
        for (File f : (_files == null ? new File[0] : _files)) {
            if (_showHidden || !f.isHidden()) {
                shown.addElement(f);
            }
        }
        // false selects File's own path ordering in sortFilesDirectoriesFirst. The array it sorts
        // is new, so the caller's array is not reordered.
        return sortFilesDirectoriesFirst((File[]) shown.toArray(new File[0]), false);
    }

    /**
     * The entries of a remote folder as listed, as filterFiles lists local ones: hidden entries
     * are dropped unless _showHidden is true, and directories come first (see sortFileObjects).
     */
    public static FileObject[] prepareListing(FileObject[] _files, boolean _showHidden) {
        Vector shown = new Vector(0);
        for (FileObject fo : (_files == null ? new FileObject[0] : _files)) {
            try {
                if (!_showHidden && fo.isHidden()) {
                    continue;
                }
            }
            catch (Exception e) {
                // an entry that cannot tell is listed
            }
            shown.addElement(fo);
        }
        // false selects FileObjectPathComparator, and the array passed on is a new one built from
        // the kept entries.
        return sortFileObjects((FileObject[]) shown.toArray(new FileObject[0]), false);
    }

    /**
     * Compares with File.equals against the roots of FileSystemView, so a root given in a
     * different spelling of its path is not matched.
     */
    public static boolean isFileSystemRoot(File _file) {
        javax.swing.filechooser.FileSystemView fileSystemView = javax.swing.filechooser.FileSystemView.getFileSystemView();
        File[] fileSystemRoots = fileSystemView.getRoots();

        for (int i = 0; i < fileSystemRoots.length; i ++) {
            if (fileSystemRoots[i].equals(_file))
                return true;
        }

        return false;
    }

    /**
     * Lists the ancestors of _path from the nearest parent upward, as FileSystemView reports them,
     * without the path itself.
     */
    public static Vector getParentDirectories(String _path) {
        Vector result = new Vector(0);
        File parent = null;
        File current = null;
        javax.swing.filechooser.FileSystemView fileSystemView = javax.swing.filechooser.FileSystemView.getFileSystemView();

        current = new File(_path);
        parent = fileSystemView.getParentDirectory(current);
        while (parent != null) {
            result.addElement(parent);
            parent = fileSystemView.getParentDirectory(parent);
        }

        return result;
    }


    /**
     * Maps each parent folder to a Vector of the given files inside it, keeping their input order.
     * Files that have no parent are skipped.
     */
    public static Hashtable groupByParent(Vector _files) {
        javax.swing.filechooser.FileSystemView fileSystemView = javax.swing.filechooser.FileSystemView.getFileSystemView();
        Hashtable result = new Hashtable(0);
        Vector currentFiles = null;
        File currentParent = null;

        for (File f : (Vector<File>) _files) {
            currentParent = fileSystemView.getParentDirectory(f);
            if (currentParent == null)
                continue;
            currentFiles = (Vector)result.get(currentParent);
            if (currentFiles == null) {
                currentFiles = new Vector(1);
                result.put(currentParent, currentFiles);
            }
            currentFiles.addElement(f);
        }

        return result;
    }

    public static TreeMap groupFileObjectsByParent(Vector _files) {
        // A TreeMap ordered by VFSUtils' comparator finds an existing parent through that
        // comparator rather than through equals and hashCode. A file whose parent cannot be read
        // is skipped.
        TreeMap result = new TreeMap(VFSUtils.getFileObjectComparator());
        Vector currentFiles = null;
        FileObject currentParent = null;

        for (FileObject f : (Vector<FileObject>) _files) {
            currentParent = null;
            try {
                currentParent = f.getParent();
            }
            catch (Exception ex) { /* ignoring errors here */ }
            if (currentParent == null)
                continue;
            currentFiles = (Vector)result.get(currentParent);
            if (currentFiles == null) {
                currentFiles = new Vector(1);
                result.put(currentParent, currentFiles);
            }
            currentFiles.addElement(f);
        }

        return result;
    }

    /**
     * Groups path strings held as char[] by parent folder, with the parent path as a char[] key.
     * For ["/a/x", "/a/y"] there is one key "/a" holding both. Each lookup scans all keys, so the
     * work grows with the number of groups.
     */
    public static Hashtable groupCharArraysByParent(Vector _files) {
        javax.swing.filechooser.FileSystemView fileSystemView = javax.swing.filechooser.FileSystemView.getFileSystemView();
        Hashtable result = new Hashtable(0);
        Vector currentFiles = null;
        File currentParent = null;

        for (char[] currentFile : (Vector<char[]>) _files) {
            currentParent = fileSystemView.getParentDirectory(new File(new String(currentFile)));
            char[] parentKey = currentParent.toString().toCharArray();
            currentFiles = null;
            // char[] keys compare by identity, so look up an existing key by content
            for (Object key : result.keySet()) {
                if (Arrays.equals((char[])key, parentKey)) {
                    currentFiles = (Vector)result.get(key);
                    break;
                }
            }
            if (currentFiles == null) {
                currentFiles = new Vector(1);
                result.put(parentKey, currentFiles);
            }
            currentFiles.addElement(currentFile);
        }

        return result;
    }

    /**
     * Only one leading dot is removed, so "..x" gives ".x" and "x" comes back unchanged.
     */
    public static String stripLeadingDot(String toParse) {
        // Example input: ".viminfo"
        // Example output: "viminfo"

        String result = toParse.replaceFirst("^[\\.]", "");

        return result;
    }

    public static String getFileExtension(File _file) {
        return getExtension(_file.getName());
    }

    public static String getFileObjectExtension(FileObject _fo) {
        return getExtension(_fo.getName().getBaseName());
    }

    /**
     * @return the text after the last dot, or null if there is no dot
     */
    public static String getExtension(String _toParse) {
        // The greedy ".*" removes everything up to the last dot: "a.tar.gz" gives "gz", ".bashrc"
        // gives "bashrc", and "file." gives the empty string, not null.
        String result = _toParse.replaceFirst("^.*[\\.]", "");

        if (result.equals(_toParse))
            return null;

        return result;
    }

    /**
     * Returns null when there is no dot, and the empty string for input such as "a.".
     */
    public static String stripFirstSegment(String _toParse) {
        // Example input: "folder1.folder2.folder3"
        // Example output: "folder2.folder3"

        String result = _toParse.replaceFirst("^[^\\.]*[\\.]", "");

        if (result.equals(_toParse))
            return null;

        return result;
    }

    /**
     * Inserts the given separator after the first dot-separated segment of the input.
     *
     * @param _input The dot-separated string, such as "folder1.folder2.folder3"
     * @param _separator The text to insert after the first segment
     * @return The rebuilt string, such as "folder1/.folder2.folder3" for a "/" separator
     */
    public static String rebuildWithSeparator(String _input, String _separator) {
        // A null separator is rejected before any work, and a null input throws
        // NullPointerException from split.
        if (_separator == null) {
            throw new NullPointerException();
        }

        StringBuilder result = new StringBuilder();

        // For "a.b.c" and "/", the segments are [a, b, c]: the first gives "a/", then ".b" and
        // ".c" follow, giving "a/.b.c". split drops trailing empty segments, so "a.b." gives
        // "a/.b".
        Arrays.stream(_input.split("[\\.]")).forEach((currentSegment) -> {
            // isEmpty() tests the builder, not a counter. With an empty separator and an empty
            // first segment the builder stays empty, so the next segment is also treated as the
            // first.
            if (result.isEmpty()) result.append(currentSegment).append(_separator);
            else result.append('.').append(currentSegment);
        });

        return result.toString();
    }

    /**
     * Creates or replaces the file with exactly _source. Any exception, including one from a null
     * array, gives false, and the finally block closes the stream again when an earlier step
     * failed.
     */
    public static boolean writeBytes(String _filePath, byte[] _source) {
        FileOutputStream fos = null;
        boolean success = true;

        try {
            fos = new FileOutputStream(new File(_filePath));
            fos.write(_source);
            fos.flush();
            fos.close();
        }
        catch (Exception ex) {
            success = false;
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception ex) {}
            }
        }
        return success;
    }

    public static boolean writeStream(String _filePath, InputStream _source) {
        return writeStream(_filePath, _source, false);
    }

    /**
     * Copies the stream to the file, appending when _append is true and replacing the file
     * otherwise. A failed flush is ignored, any other exception gives false, and the source stream
     * is left open.
     */
    public static boolean writeStream(String _filePath, InputStream _source, boolean _append) {
        FileOutputStream fos = null;
        byte[] b = new byte[1024];
        int r = 0;
        boolean success = true;

        try {
            fos = new FileOutputStream(_filePath, _append);
            while ((r = _source.read(b)) != -1)
                fos.write(b, 0, r);
            try {
                fos.flush();
            }
            catch (Exception ex) {}
            fos.close();
        }
        catch (Exception ex) {
            success = false;
        }
        return success;
    }

    /**
     * Returns true when anything already exists at the path, even a regular file. Success is
     * checked with exists() after mkdirs rather than with mkdirs' own result, so a folder created
     * at the same moment by someone else still counts.
     */
    public static boolean ensureDirectory(File _dir) {
        try {
            if (_dir.exists())
                return true;

            _dir.mkdirs();

            if (!_dir.exists())
                return false;

            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns _file itself when nothing exists at that path; otherwise it loops until it finds a
     * free name.
     */
    public static File uniqueFile(File _file) {
        int i = 0;
        String newFileName = null;

        // The counter goes before the first dot of the file name and builds on the previous
        // candidate. "report.txt" gives "report0.txt", then "report01.txt", then "report012.txt".
        // A name without a dot gets the digits appended.
        while (_file.exists()) {
            newFileName = _file.getName();
            if (newFileName.indexOf('.') == -1)
                _file = new File(_file.getParentFile(), newFileName + i);
            else
                _file = new File(_file.getParentFile(), newFileName.substring(0, newFileName.indexOf('.')) + i + newFileName.substring(newFileName.indexOf('.')));
            i ++;
        }
        return _file;
    }

    /**
     * Walks up the parents of _first through FileSystemView and compares each with _second using
     * File.equals. A file is never its own descendant, and paths must be spelled the same way to
     * match.
     */
    public static boolean isDescendantOf(File _first, File _second) {
        File parent = null;
        File current = _first;
        javax.swing.filechooser.FileSystemView fileSystemView = javax.swing.filechooser.FileSystemView.getFileSystemView();

        parent = fileSystemView.getParentDirectory(current);
        while (parent != null) {
            if (parent.equals(_second))
                return true;
            parent = fileSystemView.getParentDirectory(parent);
        }
        return false;
    }

    public static boolean isAncestorOf(File _first, File _second) {
        return isDescendantOf(_second, _first);
    }

    /**
     * Builds the '/'-joined path from _first down to _second: with _first /a and _second
     * /a/b/c.txt it gives "b/c.txt". The result is null when _first is not an ancestor, and also
     * when the two are the same file.
     */
    public static String getRelativePath(File _first, File _second) {
        File parent = null;
        File current = _second;
        String result = current.getName();
        javax.swing.filechooser.FileSystemView fileSystemView = javax.swing.filechooser.FileSystemView.getFileSystemView();

        parent = fileSystemView.getParentDirectory(current);
        while (parent != null) {
            if (parent.equals(_first))
                return result;
            result = parent.getName() + '/' + result;
            parent = fileSystemView.getParentDirectory(parent);
        }
        return null;
    }

    /**
     * The FileObject form of getRelativePath. It compares the string forms of the parent and
     * _first, joins base names with '/', and logs each step at CONFIG through CommonsCore. An
     * exception while reading parents gives null.
     */
    public static String getRelativePath(FileObject _first, FileObject _second) {
        FileObject parent = null;
        FileObject current = _second;
        String result = current.getName().getBaseName();

        try {
            parent = current.getParent();
            while (parent != null) {
                if (String.valueOf(parent).equals(String.valueOf(_first)))
                    return result;
                result = parent.getName().getBaseName() + '/' + result;
                CommonsCore.logWithPrefix(Level.CONFIG, "result=" + parent.getName().getBaseName() + '/' + result);
                parent = parent.getParent();
            }
        }
        catch (Exception ex) {
            return null;
        }
        return null;
    }

    /**
     * Returns true if the content length of the given URL can be requested.
     */
    public static boolean isUrlReachable(String _url) {
        if (_url == null) throw new NullPointerException();

        boolean success = true;

        try {
            // The length itself is not examined; only an exception while opening or asking for it
            // makes the result false.
            new URL(_url).openConnection().getContentLength();
        }
        catch (Exception ex) {
            success = false;
        }

        return success;
    }

    public static boolean isSameLengthAsUrl(String _url, File _file) {
        if (_url == null) throw new NullPointerException();
        if (_file == null) throw new NullPointerException();

        boolean same = true;
        long urlLength = 0;

        try {
            // getContentLength gives an int, -1 when the length is unknown, so an unknown length
            // never equals a file length. A failed connection also gives false.
            urlLength = new URL(_url).openConnection().getContentLength();
        }
        catch (Exception ex) {
            same = false;
        }

        return same && _file.length() == urlLength;
    }

    public static byte[] readFileObjectBytes(FileObject file) {
        try {
            // Checked exceptions are rethrown unchanged through sneakyThrow, so callers can
            // receive an IOException even though none is declared.
            InputStream inputStream = file.getContent().getInputStream();
            byte[] bytes = readAllBytes(inputStream);
            inputStream.close();
            return bytes;
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public static int readFileObjectInto(FileObject file, byte[] buffer) {
        try {
            InputStream inputStream = file.getContent().getInputStream();
            // A single read may fill less than the buffer. It returns the count, or -1 for empty
            // content.
            int read = inputStream.read(buffer);
            inputStream.close();
            return read;
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        byte[] bytes = readAllBytes(inputStream);
        inputStream.close();
        return bytes;
    }

    /**
     * Reads the stream to its end in 1 KB chunks and leaves closing the stream to the caller.
     */
    public static byte[] readAllBytes(InputStream _source) throws IOException {
        byte[] b = new byte[1024];
        int r = 0;
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        while ((r = _source.read(b)) != -1)
            bao.write(b, 0, r);
        bao.flush();

        return bao.toByteArray();
    }

    public static int readFileInto(File file, byte[] buffer) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        // Like readFileObjectInto: one read call, so at most buffer.length bytes and possibly
        // fewer, or -1 for an empty file.
        int read = inputStream.read(buffer);
        inputStream.close();
        return read;
    }

    public static byte[] readAllBytes(ActionDataSource _source) throws IOException {
        byte[] b = null;
        // The stream obtained here is read fully and closed before returning.
        InputStream is = _source.getInputStream();
        b = readAllBytes(is);
        is.close();
        return b;
    }

    /**
     * Decodes the whole stream with the named charset, or the platform default when _encoding is
     * null. An unknown name throws UnsupportedEncodingException. Closing the reader also closes
     * _source.
     */
    public static char[] readChars(InputStream _source, String _encoding) throws IOException {
        InputStreamReader reader;
        if (_encoding != null) {
            reader = new InputStreamReader(_source, _encoding);
        }
        else {
            reader = new InputStreamReader(_source);
        }
        char[] b = new char[1024];
        int r = 0;
        StringBuilder sb = new StringBuilder(0);
        while ((r = reader.read(b)) != -1)
            sb.append(b, 0, r);
        reader.close();
        char[] result = sb.toString().toCharArray();
        return result;
    }

    public static char[] readChars(ActionDataSource _source, String _encoding) throws IOException {
        char[] c = null;
        InputStream is = _source.getInputStream();
        c = readChars(is, _encoding);
        is.close();
        return c;
    }

    public static char[] readFileChars(File _source, String _encoding) throws IOException {
        FileInputStream fis = new FileInputStream(_source);
        char[] chars = readChars(fis, _encoding);
        fis.close();
        return chars;
    }

    /**
     * Reads the reader to its end and leaves it open.
     */
    public static char[] readChars(Reader _source) throws IOException {
        char[] b = new char[1024];
        int r = 0;
        StringBuilder sb = new StringBuilder(0);

        while ((r = _source.read(b)) != -1)
            sb.append(b, 0, r);

        return sb.toString().toCharArray();
    }

    /**
     * @return The FileNameFilter which accepts a file with the specified path, or null if no filter accepts the path.
     */
    public static FileNameFilter findAcceptingFilter(FileNameFilter[] _filters, String _path) {
        // The first filter in array order that accepts the path wins, so the order of the filters
        // matters.
        File f = new File(_path);
        for (int i = 0; i < _filters.length; i++) {
            if (_filters[i].accept(f)) {
                return _filters[i];
            }
        }
        return null;
    }

    public static boolean isUncRoot(File _file) {
        String path = _file.getAbsolutePath();
        // The pattern matches two backslashes, a server name, one backslash and a share name. The
        // path counts as a share root only when the replacement leaves nothing else behind.
        String subPath = StringUtils2.replaceAll(path, "([\\\\]{2}[^\\\\]+[\\\\][^\\\\]+)", "");
        if (subPath.length() == 0) {
            return true;
        }
        return false;
    }

    public static String escapeBackslashes(String _pathStr) {
        // Each backslash is doubled, so C:\dir becomes C:\\dir. The replacement text holds two
        // escaped backslashes.
        return _pathStr.replaceAll("([\\\\])", "\\\\\\\\");
    }

    public static String escapeBackslashes(File _file) {
        return String.valueOf(_file).replaceAll("([\\\\])", "\\\\\\\\");
    }

    public static boolean isExistingFile(File _file) {
        return _file.exists() && _file.isFile();
    }

    /**
     * Collects folders: the parent of each regular file, and each folder itself, without
     * duplicates. contains uses File.equals. Entries that are neither file nor folder, such as
     * missing paths, are skipped.
     */
    public static Vector collectParentDirectories(File[] core) {
        Vector result = new Vector(0);
        if (core == null) return result;

        for (int i = 0; i < core.length; i++) {
            if (core[i].isFile()) {
                if (!result.contains(core[i].getParentFile())) {
                    result.addElement(core[i].getParentFile());
                }
            }
            else if (core[i].isDirectory() && !result.contains(core[i])) {
                result.addElement(core[i]);
            }
        }
        return result;
    }

    /**
     * Chooses the overload by the runtime types of both arguments; mixed or other types give
     * false.
     */
    public static boolean isOverlapping(Object arg1, Object arg2) {
        if (arg1 instanceof File && arg2 instanceof File) {
            return isOverlapping((File)arg1, (File)arg2);
        }
        if (arg1 instanceof FileObject && arg2 instanceof FileObject) {
            return VFSUtils.isOverlapping((FileObject)arg1, (FileObject)arg2);
        }
        if (arg1 instanceof VFSURI && arg2 instanceof VFSURI) {
            return VFSUtils.isOverlapping((VFSURI)arg1, (VFSURI)arg2);
        }
        return false;
    }

    public static boolean isOverlapping(File arg1, File arg2) {
        // Two equal files do not overlap here, because isDescendantOf never counts a file as its
        // own descendant.
        return FileUtils.isDescendantOf(arg1, arg2) || FileUtils.isDescendantOf(arg2, arg1);
    }

    /**
     * Returns the files in the specified directory.
     */
    public static File[] listFilesSafe(File file) {
        GuiUtils.warnIfOnEdt();
        // Returns null when the path is not a folder or cannot be read.
        return file.listFiles();
    }

    /**
     * Returns the files in the specified directory, or null when the directory cannot be listed or
     * its listing takes longer than 5 seconds (a hung drive). The listing runs on a thread of its
     * own, which is left to end by itself after a timeout.
     */
    public static File[] listFilesWithTimeout(File file) {
        java.util.concurrent.FutureTask<File[]> listing = new java.util.concurrent.FutureTask<>(file::listFiles);
        Thread lister = new Thread(listing, "[commons] Directory Lister");
        lister.setDaemon(true);
        lister.start();
        try {
            // A timeout, an interruption or a failure inside listFiles all give null. The daemon
            // flag keeps a hung lister thread from keeping the JVM alive.
            return listing.get(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the files in the specified directory that pass the given filter.
     */
    public static File[] listFiles(File file, FileFilter filter) {
        GuiUtils.warnIfOnEdt();
        return file.listFiles(filter);
    }

    public static File[] listFiles(File file, Predicate predicate) {
        GuiUtils.warnIfOnEdt();
        // Applies the raw predicate to the full listing and copies the kept entries into a new
        // array.
        return (File[])Arrays.stream(file.listFiles()).filter(predicate).toList().toArray(new File[0]);
    }

    public static String getMimeType(String path, String defaultType) {
        String mimeType = null;
        try {
            mimeType = new MimetypesFileTypeMap().getContentType(path);
            // Falls back from the activation type map, which gives a generic binary type for
            // unknown names, to the JDK file name map. defaultType is used when both give null or
            // throw.
            if (mimeType == null || mimeType.equals("application/octet-stream")) {
                mimeType = URLConnection.getFileNameMap().getContentTypeFor(path);
            }
        }
        catch (Exception ex) { /* Do nothing */ }
        // defaultType is returned as it is and may itself be null.
        if (mimeType == null) mimeType = defaultType;
        return mimeType;
    }

    /**
     * Collects the positions of every byte equal to theByte, in ascending order, adding one
     * element to the result per match through Utils.appendElement. For {1, 2, 1} and 1 it gives
     * {0, 2}.
     */
    public static int[] indexesOf(byte[] theBytes, byte theByte) {
        int[] result = new int[0];
        for (int i = 0; i < theBytes.length; i ++) {
            if (theBytes[i] == theByte) {
                result = (int[])Utils.appendElement(result, i);
            }
        }
        return result;
    }

    public static Comparator getComparator() {
        // Returns a new FilePathComparator on every call.
        return new FilePathComparator();
    }

    /**
     * @param filePath The path of the file to read.
     * @return A List with lines in the file.
     */
    public static List readLines(String filePath) {
        try {
            // Files.readAllLines decodes as UTF-8. Any failure is printed to standard error and
            // gives null.
            return Files.readAllLines(Path.of(filePath));
        }
        catch (Exception ex) {
            System.err.println(ex);
            return null;
        }
    }

    /**
     * @param lines A List containing the String representation of lines to write.
     * @param filePath The path of the file to write.
     * @return true if the operation was successful; false otherwise.
     */
    public static boolean writeLines(List lines, String filePath) {
        boolean result = false;
        try {
            Path p = Path.of(filePath);
            StringBuilder textToWrite = new StringBuilder();
            // Every line, the last one included, is followed by StringUtils2.LINE_SEPARATOR.
            lines.forEach((each) -> {
                textToWrite.append(each).append(StringUtils2.LINE_SEPARATOR);
            });
            // getBytes uses the platform default charset, and Files.write creates the file or
            // truncates an existing one.
            Files.write(p, textToWrite.toString().getBytes());
            result = true;
        }
        catch (Exception ex) {
            System.err.println(ex);
        }
        return result;
    }

    /**
     * @param filePath The path of the file.
     * @return true if the user has both read and write permissions on the specified file, false otherwise.
     */
    public static boolean isReadableAndWritable(String filePath) {
        File f = new File(filePath);
        // Both permissions are taken from what the running process may do; a missing file gives
        // false.
        return f.canRead() && f.canWrite();
    }

    /**
     * The path of a file as shown in messages: absolute, with the separators of this system.
     * A null path gives the empty string.
     */
    public static String getDisplayPath(String _path) {
        if (_path == null)
            return "";
        return new File(_path).getAbsolutePath();
    }

    /**
     * The path of a file as shown in messages, see {@link #getDisplayPath(String)}.
     */
    public static String getDisplayPath(File _file) {
        return _file == null ? "" : getDisplayPath(_file.getPath());
    }

    /**
     * The path of a data source as shown in messages: a URI (<code>sftp://user@host/dir/f.txt</code>)
     * stays as it is, a local path is shown as {@link #getDisplayPath(String)} shows it, and a null
     * or empty path gives the empty string.
     */
    public static String formatPath(String _path) {
        if (_path == null || _path.isEmpty())
            return "";
        // a scheme of two or more letters, so a drive letter (C:\) is no URI
        if (_path.matches("[A-Za-z][A-Za-z0-9+.-]+:.*"))
            return _path;
        return getDisplayPath(_path);
    }

    /**
     * The name of a file as shown in lists: its name, or its path for a root that has no name.
     */
    public static String getDisplayName(File _file) {
        if (_file == null)
            return "";
        String name = _file.getName();
        return name.isEmpty() ? _file.getPath() : name;
    }

    /**
     * Returns true if the file is neither a regular file, a folder nor a symbolic link (a device,
     * pipe or socket); such entries are not deleted or cut. A missing file is not special.
     */
    public static boolean isSpecialFile(File _file) {
        try {
            // NOFOLLOW_LINKS examines the link itself, so a symbolic link is never reported as
            // special. A missing file or any other error makes readAttributes throw, which gives
            // false.
            return _file != null && Files.readAttributes(_file.toPath(), java.nio.file.attribute.BasicFileAttributes.class,
                    java.nio.file.LinkOption.NOFOLLOW_LINKS).isOther();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true if the file is a symbolic link; such entries are not deleted or renamed.
     */
    public static boolean isSymbolicLink(File _file) {
        return _file != null && Files.isSymbolicLink(_file.toPath());
    }

    /**
     * Returns true if the file has exactly the content that the stream delivers. The stream is
     * read to its end and not closed.
     */
    public static boolean contentEquals(String _filePath, InputStream _source) throws IOException {
        if (_filePath == null || _source == null) throw new NullPointerException();
        // Both sides are read fully into memory before comparing. A missing file throws
        // IOException rather than returning false.
        return Arrays.equals(readFileBytes(new File(_filePath)), readAllBytes(_source));
    }

    /**
     * Connects to the URL and reads its first bytes, giving up after _timeout seconds.
     *
     * @throws IOException if the URL cannot be reached, does not answer in time, or (HTTP) answers
     *         with an error status
     */
    public static void checkUrl(URL _url, int _timeout) throws IOException {
        if (_url == null) throw new NullPointerException();
        // Timeouts are given in seconds and turned into milliseconds; 0 means no limit.
        URLConnection connection = _url.openConnection();
        connection.setConnectTimeout(_timeout * 1000);
        connection.setReadTimeout(_timeout * 1000);
        if (connection instanceof java.net.HttpURLConnection) {
            // For HTTP, getResponseCode sends the request and reads the status line. Any status of
            // 400 or more becomes an IOException.
            int status = ((java.net.HttpURLConnection)connection).getResponseCode();
            if (status >= 400)
                throw new IOException("HTTP status " + status + " for " + _url);
        }
        try (InputStream in = connection.getInputStream()) {
            // One read proves the body can be reached. An empty body returns -1 without an error.
            in.read();
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable leaves unchanged. At call sites T is inferred as
        // RuntimeException, so no checked exception has to be declared, and the return type lets
        // callers write "throw sneakyThrow(ex)".
        throw (T) thrown;
    }

}
