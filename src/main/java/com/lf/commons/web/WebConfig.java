package com.lf.commons.web;

import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.Localizer;
import com.lf.commons.u.handler.InfoResponseHandler;
import com.lf.commons.u.handler.PassThroughHandler;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Commons Web application configuration.
 */
public class WebConfig {
  
  private static WebConfig instance;
  
  private final Properties properties;
  private final PassThroughHandler resources;
  private final InfoResponseHandler loader;
  private String i18nPackage;
  private Hashtable textsByLocale; // {@link LocaleId} => {@link Localizer}
  private Vector supportedLocales; // {@link LocaleId}
  private Vector fallbackLocales; // {@link LocaleId}
  private final LocaleId defaultLocale;
  
  
  /**
   * Constructor.
   */
  public WebConfig() {
    // Fields are set before any loading, so a failed load still leaves a usable instance with
    // empty properties.
    properties = new Properties();
    resources = new PassThroughHandler();
    loader = new InfoResponseHandler();
    defaultLocale = new LocaleId("eng", "US");
    
    try {
      // A missing commons.properties makes getResource return null; the exception is swallowed and
      // all property getters return null.
      InputStream baseStream = WebConfig.class.getResource(
        "/commons.properties"
      ).openStream();
      properties.load(baseStream);
      baseStream.close();
    } catch (Exception exception) {
      ;
    }
    try {
      String configFile;

      i18nPackage = "com.lf.commons.core.i18n";
      supportedLocales = LocaleUtils.availableLocales(
        i18nPackage, 
        this, 
        true
      );
      fallbackLocales = LocaleUtils.availableLocales(
        i18nPackage, 
        this, 
        false
      );
      textsByLocale = new Hashtable(1);
      configFile = "webtexts.conf";
      // One Localizer is stored per fallback locale, even when its texts failed to load, so
      // lookups find an empty Localizer instead of null.
      for (Object locObj : fallbackLocales) {
        LocaleId locale = (LocaleId) locObj;
        Localizer localizer = new Localizer();
        InputStream localeStream = null;
        try {
					localeStream = LocaleUtils.localizationFolder(
						i18nPackage, 
						locale, 
						this
					).getChild(
						configFile
					).getContent().getInputStream();
          localizer.read(localeStream);
          localeStream.close();
        } catch (Exception exception) {
        	exception.printStackTrace();
        }
        textsByLocale.put(locale, localizer);
      }
    } catch (Exception exception) {
      ;
    }
  }
  
  /**
   * supportedLocales and textsByLocale may still be null if loading failed midway.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    properties.clear();
    if (textsByLocale != null) {
      textsByLocale.clear();
    }
    if (supportedLocales != null) {
      supportedLocales.removeAllElements();
    }
    if (fallbackLocales != null) {
      fallbackLocales.removeAllElements();
    }
  }
  
  /**
   * Returns WEB_LOG_FILE property.
   * @return Server log file
   */
  public String getWebLogFile() {
    return (
      properties.getProperty("WEB_LOG_FILE")
    );
  }
  
  /**
   * Returns WEB_XML_ENCODING property.
   * @return XML byte encoding
   */
  public String getWebXmlEncoding() {
    return (
      properties.getProperty("WEB_XML_ENCODING")
    );
  }
  
  /**
   * Returns WEB_LOG_DATE_FORMAT property.
   * @return Log format
   */
  public String getWebLogDateFormat() {
    return (
      properties.getProperty("WEB_LOG_DATE_FORMAT")
    );
  }
  
  /**
   * Returns WEB_LOG_PREFIX property.
   * @return Log prefix
   */
  public String getWebLogPrefix() {
    return (
      properties.getProperty("WEB_LOG_PREFIX")
    );
  }
  
  /**
   * Returns WEB_DATE_MESSAGE_PATTERN property.
   * @return System date pattern
   */
  public String getWebDateMessagePattern() {
    return (
      properties.getProperty("WEB_DATE_MESSAGE_PATTERN")
    );
  }
  
  /**
   * Returns WEB_DATE_MESSAGE_LOCALE property.
   * @return System date locale
   */
  public String getWebDateMessageLocale() {
    return (
      properties.getProperty("WEB_DATE_MESSAGE_LOCALE")
    );
  }
  
  /**
   * Returns the resource handler object.
   * @return Resource handler
   */
  public PassThroughHandler getResourceLoader() {
    return (resources);
  }
  
  /**
   * Returns URL resource loader.
   * @return URL resources
   */
  public InfoResponseHandler getResources() {
    return (loader);
  }
  
  /**
   * Returns the singleton object.
   * @return WebConfig object
   */
  public static synchronized WebConfig getInstance() {
    // Synchronized so concurrent first calls build only one instance.
    if (instance == null) {
      instance = new WebConfig();
    }
    return (instance);
  }
  
  /**
   * Returns the default locale.
   * @return LocaleId object of default locale
   */
  public LocaleId getDefaultLocale() {
    return (defaultLocale);
  }
  
  /**
   * Logs a message.
   * @param message Log string
   */
  public static void log(String message) {
    WebConfig config = getInstance();
    // With no WEB_LOG_DATE_FORMAT property the null pattern makes SimpleDateFormat throw, so log
    // fails instead of writing.
    SimpleDateFormat dateFormat = new SimpleDateFormat(
      config.getWebLogDateFormat()
    );
    String prefix = config.getWebLogPrefix();
    message = dateFormat.format(new Date()) + " " + 
              prefix + " " + 
              message + "\r\n";
    System.out.println(message);
  }
  
  /**
   * Returns supported MessageLocale objects.
   * @param supported True for currently supported locales or false for the fallback locales
   * @return Vector of LocaleId objects
   */
  public Vector getLocales(boolean supported) {
    return (
      supported ? supportedLocales : fallbackLocales
    );
  }
  
  /**
   * Returns localization package name.
   * @return Java package
   */
  public String getPackageName() {
    return (i18nPackage);
  }
  
  /**
   * Returns the text lookup by web resource name.
   * @param locale LocaleId to retrieve
   * @return Localizer object if available, null otherwise
   */
  public Localizer getTexts(LocaleId locale) {
    // A locale outside supportedLocales is rejected; getText turns this into "?".
    if (!supportedLocales.contains(locale)) {
      throw new IllegalArgumentException(
        "Unsupported locale " + locale
      );
    }
    // A supported locale without its own texts is mapped to the first fallback locale whose
    // fallback list contains it.
    if (!fallbackLocales.contains(locale)) {
      for (Object locObj : fallbackLocales) {
        LocaleId tempLocale = (LocaleId) locObj;
        if (LocaleId.getFallbacks(tempLocale).contains(locale)) {
          locale = tempLocale;
          break;
        }
      }
    }
    return (
      (Localizer) textsByLocale.get(locale)
    );
  }
  
  /**
   * Returns the text lookup by key.
   * @param key Text lookup key
   * @param locale Locale identifier
   * @return Text value for lookup
   * @see com.lf.commons.i18n.Localizer#getObject(String,Class)
   */
  public static String getText(String key, LocaleId locale) {
    try {
      // Returns "?" on any failure, including a missing key or no Localizer for the locale.
      return (
        (String) getInstance().getTexts(locale).getObject(key, String.class)
      );
    } catch (Exception exception) {
      return ("?");
    }
  }
  
  /**
   * Returns the text lookup by key, using a store class.
   * @param c Store class
   * @param key Text lookup key
   * @param locale Locale identifier
   * @return Text value for lookup
   */
  public static String getClassText(Class c, String key, LocaleId locale) {
    try {
      return (
        getText(
          c.getName() + ":" + key,
          locale
        )
      );
    } catch (Exception exception) {
      return ("?");
    }
  }
  
}
