/*
 * Holds one license key through its life. load reads at most MAX_KEY_LENGTH bytes, decrypts them
 * according to the format PgpHelper detects, and fills a License object. The key is accepted only
 * if its recomputed digest equals the stored signature value. A failed load or clear sets info and
 * rawLicense to null, and the property getters then return null or -1. validate checks the loaded
 * properties against today, the build date and the application id, and returns the literal OK or a
 * translated message.
 */
package com.lf.commons.license;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.ByteUtils;
import com.lf.commons.io.FileUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.DateUtils;
import com.lf.commons.xml.XmlUtils;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.vfs2.FileObject;

/** Loads, decrypts, verifies and validates a license key. The key is either
  * OpenPGP encrypted or a compressed archive holding an encrypted entry. */
public class License2 {
  /**
   * Exact strings compared by getType. Any other info_type value is reported as no type.
   */
  public static final String EVALUATION_LICENSE     = "Evaluation License";
  public static final String SINGLE_USER_LICENSE    = "Single-User License";
  public static final String SINGLE_MACHINE_LICENSE = "Single-Machine License";
  public static final String FLOATING_LICENSE       = "Floating License";
  public static final String SITE_LICENSE           = "Site License";

  /**
   * A key of 65537 bytes or more makes load return false.
   */
  public static final int MAX_KEY_LENGTH = 65536; // max license key length in bytes;
  public static final String AGREE_REQUIRED_KEY = "AGREE_REQUIRED";
  public static final String SUPPORT_LEVEL_KEY = "SUPPORT_LEVEL";
  public static final String SUPPORT_FROM_KEY = "SUPPORT_FROM";
  public static final String SUPPORT_UNTIL_KEY = "SUPPORT_UNTIL";
  public static final String ONE_MONTH = "1 Month";
  public static final String ONE_YEAR  = "1 Year";

  /**
   * appId and buildDate are the defaults for validate(), and userId selects the recipient during
   * decryption. password is passed as a flag to the PGP decryptor and is also the name looked up
   * in keyProvider.
   */
  protected String appId = null;
  protected Date   buildDate = null;
  protected String userId = null;
  protected String password = null;
  protected License info = null;
  protected byte[] rawLicense = null;
  protected PgpKeyManager decryptor = null;
  protected SecretProvider passwordProvider = null;
  protected SecretProvider keyProvider = null;

  /** Construct with the given parameters. */
  public License2(String appId, Date buildDate, String userId, String password,
                  PgpKeyManager decryptor, SecretProvider passwordProvider,
                  SecretProvider keyProvider) {
    // Only appId, buildDate and userId are required. A null keyProvider makes every load return
    // false, and a null passwordProvider skips both AES paths.
    if (appId == null) {
      throw new NullPointerException("Application id must be set");
    }
    if (buildDate == null) {
      throw new NullPointerException("Application build date must be set");
    }
    if (userId == null) {
      throw new NullPointerException("Recipient user ID must be set");
    }
    this.appId = appId;
    this.buildDate = buildDate;
    this.userId = userId;
    this.password = password;
    this.decryptor = decryptor;
    this.passwordProvider = passwordProvider;
    this.keyProvider = keyProvider;
  }

  /**
   * Default texts for the messages returned by validate and toText. Placeholders in percent signs
   * are filled from the names and values arrays passed with them.
   */
  @Translations(entries={
    @TranslationEntry(key="INVALID_LICENSE_VALID_FROM", value="Invalid license key (valid from %valid_from%)"),
    @TranslationEntry(key="INVALID_LICENSE_VALID_UNTIL", value="Invalid license key (expired %valid_until%)"),
    @TranslationEntry(key="INVALID_LICENSE_UPDATES_UNTIL", value="Invalid license key (wrong version, expected %updates_until%)"),
    @TranslationEntry(key="INVALID_LICENSE_UPDATES_VALID", value="Invalid license key (wrong version, expected %updates_valid%)"),
    @TranslationEntry(key="CONFIG_TEXT_UNLIMITED", value="Unlimited"),
    @TranslationEntry(key="INVALID_LICENSE", value="Invalid license key"),
    @TranslationEntry(key="CONFIG_TEXT_YES", value="Yes"),
    @TranslationEntry(key="CONFIG_TEXT_NO", value="No")
  })
  /** Designtime constructor only. Do not use! */
  public License2() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /** Loads a license from the supplied file. */
  public boolean load(String fileName) throws IOException {
    // load(InputStream) catches its own exceptions, so only opening or closing the file throws
    // IOException here.
    FileInputStream fin = new FileInputStream(fileName);
    boolean result = load(fin);
    fin.close();
    return result;
  }

  /** Loads a license from the supplied file. */
  public boolean load(File file) throws IOException {
    FileInputStream fin = new FileInputStream(file);
    boolean result = load(fin);
    fin.close();
    return result;
  }

  /** Loads a license from the supplied file. */
  public boolean load(FileObject file) {
    try {
      // Checked exceptions from the VFS content are rethrown undeclared through sneakyThrow.
      InputStream in = file.getContent().getInputStream();
      boolean result = load(in);
      in.close();
      return result;
    } catch (Throwable t) { throw sneakyThrow(t); }
  }

  /** Loads a license from the supplied byte array. */
  public boolean load(byte[] bytes) throws IOException {
    ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
    boolean result = load(bin);
    bin.close();
    return result;
  }

  /** Loads a license from the supplied stream; returns true if successful. */
  public synchronized boolean load(InputStream in) {
    // success becomes true only in the digest comparison at the end. Every exception inside the
    // try, including the length limit, leaves it false.
    boolean success = false;
    byte[] buffer = new byte[1024];
    int total = 0;
    try {
      // Read license
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      int len;
      while ((len = in.read(buffer)) != -1) {
        total+= len;
        // The running total is checked after each read. A stream that passes 65536 bytes fails
        // before that chunk is stored.
        if (total > MAX_KEY_LENGTH) {
          throw new IllegalArgumentException("Maximum license key length of "
            + MAX_KEY_LENGTH + " bytes exceeded");
        }
        bout.write(buffer, 0, len);
      }
      bout.flush();
      bout.close();
      rawLicense = bout.toByteArray();

      // Create license instance
      info = new License();

      // Decrypt/uncompress content
      byte[] decrypted = null;
      // Format 1 is PGP-decrypted as a whole. Format 2 is tried first as AES ciphertext, then as
      // an encoded zip archive. Any other value leaves decrypted null.
      int format = PgpHelper.detectFormat(rawLicense);
      if (format == 1) {
        ByteArrayOutputStream eout = new ByteArrayOutputStream();
        ByteArrayInputStream ein = new ByteArrayInputStream(rawLicense);
        decryptor.decryptAndMaybeVerifyStream(ein, eout, userId, null, password != null);
        ein.close();
        eout.flush();
        eout.close();
        decrypted = eout.toByteArray();
      } else if (format == 2) {
        // ISO-8859-1 turns each secret character below 256 into exactly one key byte.
        String encoding = StandardCharsets.ISO_8859_1.toString();
        // An AES failure, or a null secret, is caught here and leaves decrypted null, so the zip
        // path below runs next.
        if (passwordProvider != null) {
          String secret = passwordProvider.getSecret(userId);
          try {
            decrypted = PgpHelper.aesDecrypt(rawLicense, secret.getBytes(encoding), true);
          } catch (Exception x) {}
        }
        if (decrypted == null) {
          // Entries are scanned in archive order, and the first one that yields decrypted bytes
          // ends the loop.
          byte[] unzipped = ByteUtils.decode(rawLicense);
          ByteArrayInputStream bin = new ByteArrayInputStream(unzipped);
          ZipInputStream zin = new ZipInputStream(bin);
          ZipEntry zipEntry = zin.getNextEntry();
          while (zipEntry != null) {
            // A .pgp entry is decrypted straight from the zip stream, which delivers only that
            // entry's bytes. It is skipped when strong cryptography is unavailable. A .txt entry
            // needs a password provider.
            if (zipEntry.getName().endsWith(".pgp") && PgpKeyManager.isStrongCryptoAvailable()) {
              ByteArrayOutputStream eout = new ByteArrayOutputStream();
              decryptor.decryptAndMaybeVerifyStream(zin, eout, userId, null, password != null);
              eout.flush();
              eout.close();
              decrypted = eout.toByteArray();
            } else if (zipEntry.getName().endsWith(".txt") && passwordProvider != null) {
              String secret = passwordProvider.getSecret(userId);
              try {
                byte[] content = FileUtils.readAllBytes(zin);
                decrypted = PgpHelper.aesDecrypt(content, secret.getBytes(encoding), true);
              } catch (Exception x) {}
            }
            if (decrypted != null) {
              break;
            }
            zipEntry = zin.getNextEntry();
          }
        }
      }

      // Read content
      if (decrypted != null && decrypted.length >= 1) {
        ByteArrayInputStream bin = new ByteArrayInputStream(decrypted);
        info.read(bin);
        bin.close();
      }

      // Verify digest
      String signature = info.getSignatureValue();
      // The signing secret is looked up by password, not by userId. It is set on the license
      // before the digest is recomputed and compared as a string with the stored signature value.
      if (info.isArmed() && signature != null && keyProvider != null) {
        String secretKey = keyProvider.getSecret(password);
        info.setSignature(secretKey);
        success = info.computeDigest(true).equals(signature);
      }
    } catch (Exception x) {}
    // Both fields are cleared together, so a rejected key leaves no partial state behind for
    // isLoaded or the getters.
    if (!success) {
      // Failed
      info = null;
      rawLicense = null;
    }
    return success;
  }

  /** Destroys the license. */
  public synchronized void clear() {
    // This is the same reset as a failed load. It is synchronized like load so the two fields
    // change together.
    info = null;
    rawLicense = null;
  }

  /** Gets the additional license properties. */
  public Properties getProperties() {
    return info != null ? info.getProperties() : null;
  }

  /** Gets the license entries. */
  public KeyReference[] getEntries() {
    return info != null ? info.getAgreements() : null;
  }

  /** Gets the raw license key. */
  public byte[] getRawLicense() {
    return rawLicense;
  }

  /** Performs a complete license validation using the default values
    * for appId and buildDate, returning either OK or an appropriate message. */
  public String validate() {
    return validate(appId, buildDate);
  }

  /** Performs a complete license validation using the supplied values
    * for appId and buildDate, returning either OK or an appropriate message. */
  public String validate(String appId, Date buildDate) {
    // With no license loaded, the generic message is returned without logging.
    if (info == null) {
      return CommonsCore.getText(License2.class, "INVALID_LICENSE");
    }
    try {
      Date today = DateUtils.truncateToDay(new Date());
      Date build = DateUtils.truncateToDay(buildDate);
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
      // The locale is read from the StatusBar DATE_TIME_LOCALE text. dataFmt only reformats dates
      // for messages, while all parsing uses yyyy-MM-dd.
      DateFormat dataFmt = DateFormat.getDateInstance(DateFormat.MEDIUM,
        new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE")));
      String key;
      // This local variable hides the info field for the rest of the method. Absent keys read as
      // empty strings, which skips their check.
      Properties info = getProperties();
      key = "info_valid_from";
      String validFrom = info.getProperty(key, "");
      key = "info_valid_until";
      String validUntil = info.getProperty(key, "");
      key = "info_updates_until";
      String updatesUntil = info.getProperty(key, "");
      key = "info_updates_valid";
      String updatesValid = info.getProperty(key, "");
      key = "info_updates_regex";
      String updatesRegex = info.getProperty(key, "");
      // Checks run in the order valid-from, valid-until, updates-until, updates-regex, and the
      // first failure is logged with its code and returned. A date that does not parse as
      // yyyy-MM-dd ends in the catch with the generic message.
      if (!validFrom.isEmpty()) {
        fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date from = fmt.parse(validFrom);
        if (today.getTime() < from.getTime()) {
          try {
            validFrom = dataFmt.format(fmt.parse(validFrom));
          } catch (Exception x) {}
          String[] names = { "%valid_from%", "%date%" };
          fmt = new SimpleDateFormat("yyyy-MM-dd");
          String[] values = { validFrom, fmt.format(today) };
          CommonsCore.logMessageCodeWithArgs("COMMONS-0007", Level.WARNING, names, values);
          return CommonsCore.getDefaultTextWithArgs(License2.class, "INVALID_LICENSE_VALID_FROM", names, values);
        }
      }
      if (!validUntil.isEmpty()) {
        fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date until = fmt.parse(validUntil);
        // Only strictly later fails, so a today equal to the parsed until date still passes.
        if (today.getTime() > until.getTime()) {
          try {
            validUntil = dataFmt.format(fmt.parse(validUntil));
          } catch (Exception x) {}
          String[] names = { "%valid_until%", "%date%" };
          fmt = new SimpleDateFormat("yyyy-MM-dd");
          String[] values = { validUntil, fmt.format(today) };
          CommonsCore.logMessageCodeWithArgs("COMMONS-0008", Level.WARNING, names, values);
          return CommonsCore.getDefaultTextWithArgs(License2.class, "INVALID_LICENSE_VALID_UNTIL", names, values);
        }
      }
      if (!updatesUntil.isEmpty()) {
        fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date until = fmt.parse(updatesUntil);
        // The build date is compared here, not today. A build newer than info_updates_until is
        // rejected even while the license period is still running.
        if (build.getTime() > until.getTime()) {
          try {
            updatesUntil = dataFmt.format(fmt.parse(updatesUntil));
          } catch (Exception x) {}
          String[] names = { "%updates_until%", "%date%" };
          fmt = new SimpleDateFormat("yyyy-MM-dd");
          String[] values = { updatesUntil, fmt.format(build) };
          CommonsCore.logMessageCodeWithArgs("COMMONS-0009", Level.WARNING, names, values);
          return CommonsCore.getDefaultTextWithArgs(License2.class, "INVALID_LICENSE_UPDATES_UNTIL", names, values);
        }
      }
      if (!updatesRegex.isEmpty()) {
        // Every match of the regex is removed from the appId parameter, and anything left over
        // fails. For example, regex App 2\..* with App 2.5 leaves nothing and passes, but App 3.0
        // does not match, stays whole and fails.
        String version = appId.replaceAll(updatesRegex, "");
        if (!version.isEmpty()) {
          String[] names = { "%updates_valid%", "%version%" };
          String[] values = { updatesValid, appId };
          CommonsCore.logMessageCodeWithArgs("COMMONS-0010", Level.WARNING, names, values);
          return CommonsCore.getDefaultTextWithArgs(License2.class, "INVALID_LICENSE_UPDATES_VALID", names, values);
        }
      }
      return "OK";
    } catch (Exception x) {
      CommonsCore.logException(x);
      return CommonsCore.getText(License2.class, "INVALID_LICENSE");
    }
  }

  /** Returns true if the license is an evaluation license. */
  public boolean isEvaluation() {
    // getType returns null for an unloaded or unknown type, so all five type tests then return
    // false.
    String type = getType();
    return type != null && type.equals(EVALUATION_LICENSE);
  }

  /** Returns true if the license is a single user license. */
  public boolean isSingleUser() {
    String type = getType();
    return type != null && type.equals(SINGLE_USER_LICENSE);
  }

  /** Returns true if the license is a single machine license. */
  public boolean isSingleMachine() {
    String type = getType();
    return type != null && type.equals(SINGLE_MACHINE_LICENSE);
  }

  /** Returns true if the license is a floating license. */
  public boolean isFloating() {
    String type = getType();
    return type != null && type.equals(FLOATING_LICENSE);
  }

  /** Returns true if the license is a site license. */
  public boolean isSite() {
    String type = getType();
    return type != null && type.equals(SITE_LICENSE);
  }

  /** Returns the type of license; may be null. */
  public String getType() {
    if (info == null) {
      return null;
    }
    try {
      String key = "info_type";
      String type = info.getProperties().getProperty(key, "");
      // A missing info_type reads as empty and, like any unknown value, gives null.
      if (type.equals(EVALUATION_LICENSE)
          || type.equals(SINGLE_USER_LICENSE)
          || type.equals(SINGLE_MACHINE_LICENSE)
          || type.equals(FLOATING_LICENSE)
          || type.equals(SITE_LICENSE)) {
        return type;
      }
    } catch (Exception x) {
      CommonsCore.logException(x);
    }
    return null;
  }

  /** Gets the license ID. */
  public String getId() {
    if (info == null) {
      return null;
    }
    try {
      String key = "info_id";
      // An absent info_id returns an empty string, while null means there is no license or an
      // exception occurred.
      return info.getProperties().getProperty(key, "");
    } catch (Exception x) {
      CommonsCore.logException(x);
    }
    return null;
  }

  /** Gets the license date. */
  public Date getDate() {
    if (info == null) {
      return null;
    }
    try {
      String key = "info_date";
      String date = info.getProperties().getProperty(key, "");
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
      // A missing info_date makes parse fail on the empty string; the exception is logged and null
      // is returned.
      return fmt.parse(date);
    } catch (Exception x) {
      CommonsCore.logException(x);
    }
    return null;
  }

  /** Gets the product type. */
  public String getProductType() {
    if (info == null) {
      return null;
    }
    try {
      return info.getProperties().getProperty("product_type", "");
    } catch (Exception x) {
      CommonsCore.logException(x);
    }
    return null;
  }

  /** Gets the number of product users; may be -1. */
  public int getUsers() {
    if (info == null) {
      return -1;
    }
    try {
      String key = "info_users";
      String users = info.getProperties().getProperty(key, "");
      // A missing or non-numeric info_users is logged and reported as -1, the same value as no
      // license.
      return Integer.parseInt(users);
    } catch (Exception x) {
      CommonsCore.logException(x);
    }
    return -1;
  }

  /** Returns the number of days remaining for an evaluation version. */
  public int getDaysRemaining() {
    // -1 covers both a non-evaluation license and an unparsable info_valid_until. The count is
    // taken from the current time, which is not truncated to the day.
    if (!isEvaluation()) {
      return -1;
    }
    try {
      String key = "info_valid_until";
      String validUntil = info.getProperties().getProperty(key, "");
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
      Date date = fmt.parse(validUntil);
      return DateUtils.daysBetween(new Date(), date);
    } catch (Exception x) {
      CommonsCore.logException(x);
    }
    return -1;
  }

  /** Gets the license configuration. */
  public Configuration getConfiguration() {
    return info != null ? info.getConfiguration() : null;
  }

  /** Gets the configuration table; empty here. */
  public Object[][] getConfigurationTable(Configuration cfg) {
    // Returns a zero-row array when a license is loaded and null otherwise. cfg is not read.
    return info != null ? new Object[0][2] : null;
  }

  /** Returns true if the license feature is supported. */
  public boolean isSupported() {
    // Reports true whether or not a license is loaded.
    return true;
  }

  /** Returns the text representation of a boolean value. */
  public String toText(boolean b) {
    return b ? CommonsCore.getText(License2.class, "CONFIG_TEXT_YES")
             : CommonsCore.getText(License2.class, "CONFIG_TEXT_NO");
  }

  /** Outputs the license document. */
  public void showDocument() {
    // Call only after a successful load, since info is dereferenced without a null check.
    XmlUtils.printDocument(info.getDocument());
  }

  /** Returns true if an armed license has been loaded. */
  public boolean isLoaded() {
    // Stricter than a null check: info must also report isArmed.
    return (info != null && info.isArmed());
  }

  /** Gets the internal license information object. */
  public License getInfo() {
    return info;
  }

  /** Gets the license provider. */
  public String getProvider() {
    if (info == null) {
      return null;
    }
    try {
      String key = "provider";
      // An absent provider property yields an empty string, not null.
      return info.getProperties().getProperty(key, "");
    } catch (Exception x) {
      CommonsCore.logException(x);
    }
    return null;
  }

  /** Rethrows any throwable without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The unchecked cast to T lets a checked exception pass unwrapped through methods that do not
    // declare it. The RuntimeException return type only lets callers write throw sneakyThrow(t).
    throw (T) t;
  }
}
