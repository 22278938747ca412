package com.lf.commons.io;

import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

import com.lf.commons.core.CommonsCore;

import org.apache.commons.io.IOUtils;

/**
 * utility class to extract metadata from a file using an external command
 *
 */
public class MetadataUtils {

  public MetadataUtils() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * run a terminal command on a file
   *
   * @param command the command line base string with all arguments
   * @param toProcess the file to process
   * @return the stdout of running the process
   */
  public static byte[] runCommand(String command, File toProcess) {
    try {
      // the file path is passed as one argument, even if it contains spaces
      List<String> commandLine = new ArrayList<>();
      // The command is split on whitespace, so its own arguments cannot contain spaces. A null
      // command becomes the single token "null".
      StringTokenizer tokens = new StringTokenizer(String.valueOf(command));
      while (tokens.hasMoreTokens()) {
        commandLine.add(tokens.nextToken());
      }
      commandLine.add(toProcess.getAbsolutePath());
      Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
      ByteArrayOutputStream stdout = new ByteArrayOutputStream();
      // Only stdout is kept and the exit status is ignored. Output written to stderr is read and
      // discarded, and a failing command just yields partial or empty output.
      Thread errorDrain = new Thread(() -> {
        byte[] buffer = new byte[4096];
        try {
          while (process.getErrorStream().read(buffer) != -1) {
            // discard
          }
        } catch (IOException ignored) {
          // stream closed
        }
      });
      errorDrain.setDaemon(true);
      errorDrain.start();
      IOUtils.copy(process.getInputStream(), stdout);
      return stdout.toByteArray();
    } catch (IOException ex) {
      System.err.println(ex);
    }
    // Returns null on an I/O failure, which parseMetadata turns into empty properties.
    return null;
  }

  /**
   * run a terminal command and analyze its output
   *
   * @param command the command line base string with all arguments
   * @param toProcess the file to analyze
   * @return a map of key&value pairs
   */
  public static Properties readMetadata(String command, File toProcess) {
    return parseMetadata(runCommand(command, toProcess));
  }

  /**
   * extract key-value pairs from command output
   *
   * @param exifOutput the output data. Expected are lines in the format key: value
   * @return parsed properties
   */
  private static Properties parseMetadata(byte[] exifOutput) {
    Properties results = new Properties();
    if (exifOutput == null) {
      return results;
    }
    // The elements are char arrays produced by readLines.
    FileUtils.readLines(exifOutput, Integer.MAX_VALUE, Integer.MAX_VALUE).forEach(t -> {
      String line = new String((char[]) t);
      if (line.contains(":")) {
        // The line is split at the first colon only, so a value like "2020:01:02 10:00:00" keeps
        // its own colons. For example, "Create Date  : 2020:01:02" gives the key "Create Date".
        results.setProperty(
            line.substring(0, line.indexOf(':')).trim(),
            line.substring(line.indexOf(':') + 1).trim()
        );
      }
    });
    return results;
  }

  /**
   * gets the "Time Stamp" date
   *
   * @param exifInfo the metadata properties
   * @return the parsed date or null
   */
  public static Date getTimeStamp(Properties exifInfo) {
    if (exifInfo == null) {
      return null;
    }
    return parseDate(exifInfo.getProperty("Time Stamp"));
  }

  /**
   * attempt to extract best relevant date
   *
   * @param exifInfo the metadata properties
   * @param lastModified the fallback date
   * @return the best date found, or null
   */
  public static Date getBestDate(Properties exifInfo, Optional<Date> lastModified) {
    // The Optional argument itself must not be null.
    if (exifInfo == null) {
      return lastModified.orElse(null);
    }
    // Precedence: Date/Time Original, then Create Date, then Time Stamp, then the fallback.
    Date result = parseDate(exifInfo.getProperty("Date/Time Original"));
    if (result != null) {
      CommonsCore.logWithPrefix(Level.CONFIG, MetadataUtils.class.getSimpleName() + ": "
          + "used Date/Time Original " + exifInfo.getProperty("Date/Time Original"));
      return result;
    }
    result = parseDate(exifInfo.getProperty("Create Date"));
    if (result != null) {
      CommonsCore.logWithPrefix(Level.CONFIG, MetadataUtils.class.getSimpleName() + ": "
          + "used Create Date " + exifInfo.getProperty("Create Date"));
      return result;
    }
    result = parseDate(exifInfo.getProperty("Time Stamp"));
    if (result != null) {
      CommonsCore.logWithPrefix(Level.CONFIG, MetadataUtils.class.getSimpleName() + ": "
          + "used Time Stamp " + exifInfo.getProperty("Time Stamp"));
      return result;
    }
    if (lastModified.isPresent()) {
      CommonsCore.logWithPrefix(Level.CONFIG, MetadataUtils.class.getSimpleName() + ": "
          + "used failsafe " + lastModified.get());
      return lastModified.get();
    }
    return null;
  }

  /**
   * attempt to parse a date string
   *
   * @param raw the date text, either a millisecond time stamp or a formatted date
   * @return the parsed date or null
   */
  private static Date parseDate(String raw) {
    if (raw == null) {
      return null;
    }
    try {
      // Digits beyond 13 are cut off, to keep a millisecond count. For example, "1600000000000123"
      // is read as 1600000000000. Short numeric strings are taken as milliseconds as they stand.
      return new Date(Long.parseLong(raw.length() > 13 ? raw.substring(0, 13) : raw));
    } catch (NumberFormatException e) {
      // not a numeric time stamp, try the date formats
    }
    // The order matters: the first format that parses wins. Fresh formatters are made on each call
    // because SimpleDateFormat is not thread-safe.
    for (DateFormat formatter : new DateFormat[]{
        new SimpleDateFormat("yyyy:MM:dd HH:mm:ss.SSSXXX"),
        new SimpleDateFormat("yyyy:MM:dd HH:mm:ss"),
        new SimpleDateFormat("yyyy:MM:dd'T'HH:mm:ssXXX"),
        new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ssXXX")}) {
      try {
        return formatter.parse(raw);
      } catch (ParseException pe) {
        // failed, will try next...
      }
    }
    CommonsCore.logWithPrefix(Level.WARNING,
        MetadataUtils.class.getSimpleName() + ": unrecognized date format " + raw);
    return null;
  }

  /**
   * writes a date in standard format yyyy:MM:dd HH:mm:ss
   *
   * @param value the date
   * @return the formatted date, or null
   */
  public static String formatDate(Date value) {
    if (value == null) {
      return null;
    }
    return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(value);
  }

  /**
   * convenience function for sorting by value, useful especially when files are mapped with last modified
   *
   * @param map the map to sort
   * @return an array of keys sorted by their lastModified value
   */
  public static File[] sortByValue(Map<File, Date> map) {
    List<File> keys = new ArrayList(map.keySet());
    // Throws on a null date value, since Comparator.comparing does not accept null keys.
    keys.sort(Comparator.comparing(map::get));
    return keys.toArray(new File[0]);
  }

  /**
   * extracts embedded image width in pixels if available
   *
   * @param exifOutput the metadata properties
   * @return the width, or -1
   */
  public static int getImageWidth(Properties exifOutput) {
    if (exifOutput == null) {
      return -1;
    }
    try {
      // A missing key passes null to parseInt, which throws NumberFormatException, so the result
      // is -1.
      int result = Integer.parseInt(exifOutput.getProperty("Image Width"));
      CommonsCore.logWithPrefix(Level.CONFIG, MetadataUtils.class.getSimpleName() + ": "
          + "used Image Width " + exifOutput.getProperty("Image Width"));
      return result;
    } catch (NumberFormatException nfe) {
      return -1;
    }
  }

  /**
   * extracts embedded image height in pixels if available
   *
   * @param exifOutput the metadata properties
   * @return the height, or -1
   */
  public static int getImageHeight(Properties exifOutput) {
    if (exifOutput == null) {
      return -1;
    }
    try {
      int result = Integer.parseInt(exifOutput.getProperty("Image Height"));
      CommonsCore.logWithPrefix(Level.CONFIG, MetadataUtils.class.getSimpleName() + ": "
          + "used Image Height " + exifOutput.getProperty("Image Height"));
      return result;
    } catch (NumberFormatException nfe) {
      return -1;
    }
  }

  /**
   * gets a metadata value by its key
   *
   * @param exifOutput the metadata properties
   * @param property the key
   * @return the value, or null
   */
  public static String getMetadataValue(Properties exifOutput, String property) {
    if (exifOutput == null || property == null) {
      return null;
    }
    return exifOutput.getProperty(property);
  }
}
