/*
 * Provides one shared runtime for the commons module. It holds the message bundle, the translated
 * texts for the current and default locales, the per-database SQL statement configurations, a
 * logger, and optional event and cache stores. The constructor loads these resources in a fixed
 * order and swallows most load failures, so later lookups fall back to annotation values or to the
 * raw lookup key. The static helpers reach this state through getInstance, which creates the
 * instance on first use, so callers can resolve texts, messages and SQL, or publish events,
 * without holding a reference. texts stays null until setLocale has run.
 */
package com.lf.commons.core;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Settings;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQLConfiguration;
import com.lf.commons.db.SupportedDatabaseType;
import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.Localizer;
import com.lf.commons.installer.InstallerLauncher;
import com.lf.commons.localization.BundleRegistry;
import com.lf.commons.localization.LocalizationManager;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.beans.Beans;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Main module runtime
 */
public class CommonsCore {

	/**
	 * The shared instance, set by the first constructor call or lazily by getInstance; later
	 * constructions do not replace it.
	 */
	protected static CommonsCore instance;
	
	public static final String MODULE_CODE    = "COMMONS",
	                           LOG_PREFIX     = "[commons] ";
	
	/**
	 * getText and the related helpers expect enclosing class names to start with this prefix; a
	 * mismatch is only reported and the lookup still goes ahead.
	 */
	public static final String BASE_PACKAGE = "com.lf.commons";
	/** Name of the message bundle of the VFS library (used for its certificate questions). */
	public static final String VFSLIB_NLS_BUNDLE = "com.lf.vfslib.nls.messages";
	/**
	 * Its name keys the base SQL configuration read from sql.conf, which getSqlConfiguration
	 * merges into each database-specific configuration.
	 */
	public static final SupportedDatabaseType DEFAULT_DB_TYPE = SupportedDatabaseType.APACHE_DERBY;

	private String i18nPath;
	/**
	 * Message-code bundle; every lookup passes either defaultLocale or the current locale
	 * explicitly.
	 */
	private LocalizationManager messages;
	private Logger logger;
	/**
	 * Null before the first successful setLocale and after a failed one.
	 */
	private LocaleId locale;
	private final LocaleId defaultLocale;
	/**
	 * Created by the first setLocale call and then cleared and refilled in place on each locale
	 * change.
	 */
	private Localizer texts;
	/**
	 * Loaded lazily and once only, by getDefaultTexts.
	 */
	private Localizer defaultTexts;
	private final ApplicationInfo buildProperties;
	/**
	 * Optional; the static event helpers do nothing while it is unset.
	 */
	private Settings eventDispatcher;
	private HelpTopics cacheStore;
    /**
     * Keyed by database product name; holds the base configuration and the merged per-database
     * ones.
     */
    protected Hashtable sqlConfigs;
	protected JMenuItem[] menuItems = null;
	/**
	 * Shared by all instances and created lazily by getFileSystemManager.
	 */
	protected static VFSFileSystemManager fileSystemManager;

	public CommonsCore() {
		// Setting instance before anything else lets logException, which goes through getInstance,
		// reach this object during construction instead of building a second one.
		if (instance == null) instance = this;
		// Selects Apache Commons Logging's no-op implementation, which silences output from
		// libraries that log through it.
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
		defaultLocale = new LocaleId("eng", "US");
		buildProperties = new ApplicationInfo(ResourceLocator.class.getResourceAsStream("deploy.properties"));
		Logger log = Logger.getLogger(getClass().getName());
		// Logging stays off until setLogger installs another logger, so checkResources and the
		// warnings below produce no output by default.
		log.setLevel(Level.OFF);
		this.logger = log;
		try {
		    i18nPath = "com.lf.commons.core.i18n";
		} catch (Exception ex) { /* ignore */ }
	    try {
	        // The lambda resolves the localization folder under i18nPath for each locale the
	        // registry asks for.
	        messages = BundleRegistry.get(MODULE_CODE, i18n -> LocaleUtils.localizationFolder(i18nPath, i18n, this));
	    } catch (Exception ex) { /* ignore */ }
		try {
		    // Must run after logger is assigned, because a failure here is reported through
		    // logException.
		    setLocale(new LocaleId("eng", "US"));
		} catch (Exception ex) { logException(ex); }
        sqlConfigs = new Hashtable(0);
        InputStream sql = null;
        try {
            // Any failure while reading leaves sqlConfigs without the default entry.
            sql = ResourceLocator.class.getResourceAsStream("sql.conf");
            SQLConfiguration sqlConfig = new SQLConfiguration();
            sqlConfig.read(sql);
            sql.close();
            sqlConfigs.put(DEFAULT_DB_TYPE.name, sqlConfig);
        } catch (Exception ex) { /* ignore */ }
        // Returns the cached base configuration when sql.conf loaded; an empty cache triggers the
        // COMMONS-0023 warning.
        if (getSqlConfiguration(DEFAULT_DB_TYPE.name).getCache().isEmpty())
            logger.log(Level.WARNING, LOG_PREFIX + messages.getMessage("COMMONS-0023", defaultLocale, true, "(%file%)", "sql.conf"));
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one manager.
	 */
	public static synchronized VFSFileSystemManager getFileSystemManager() {
        if (fileSystemManager == null)
            fileSystemManager = new VFSFileSystemManager();
        return fileSystemManager;
	}

	/**
	 * Reports at CONFIG or SEVERE level whether the i18n path, the message codes and the build
	 * version were found; whether any of this appears depends on the current logger's level.
	 */
	public void checkResources() {
		if (i18nPath != null)
			logger.log(Level.CONFIG, LOG_PREFIX + "Internationalization path is present");
		else
			logger.log(Level.SEVERE, "COMMONS-0005: Internationalization path could not be found");
        if (messages.getMessage("0000", defaultLocale, true) != null)
            logger.log(Level.CONFIG, LOG_PREFIX + "Message codes successfully loaded");
        else
            logger.log(Level.SEVERE, "COMMONS-0002: Message codes not available");
		if (buildProperties.getVersion() != null)
			logger.log(Level.CONFIG, LOG_PREFIX + "Build properties successfully loaded");
		else
			logger.log(Level.SEVERE, "COMMONS-0003: Build properties not available");
	}
	
	public String getI18nPath() {
		return i18nPath;
	}

	public Localizer getTexts() {
		return texts;
	}

	/**
	 * Loads texts.conf for defaultLocale on the first call only. The Localizer is kept even when
	 * reading fails, so an empty result is not retried and the warning is logged once.
	 */
	public synchronized Localizer getDefaultTexts() {
		if (defaultTexts == null) {
			defaultTexts = new Localizer();
			String file = "texts.conf";
			InputStream texts = null;
			try {
			    texts = LocaleUtils.localizationFolder(i18nPath, defaultLocale, this).getChild(file).getContent().getInputStream();
				this.defaultTexts.read(texts);
				texts.close();
			} catch (Exception ex) { /* ignore */ }
			if (defaultTexts.getCache().isEmpty()) 
				logger.log(Level.WARNING, LOG_PREFIX + messages.getMessage("0001", defaultLocale, true, "(%file%)", file));
		}
		return defaultTexts;
	}

	/**
	 * getInstance runs before the design-time check, so the core is created either way;
	 * translations from the current locale's texts, with class-prefixed keys, are applied only at
	 * runtime.
	 */
	public static void registerObject(Object instance, Class enclosingClass) {
		CommonsCore core = getInstance();
		if (Beans.isDesignTime()) {
			return;
		}
		core.getTexts().applyTranslations(instance, enclosingClass, Localizer.MODE_CLASS_PREFIXED);
	}
	

	/**
	 * Returns the count from collectTranslations, or 0 at design time without touching texts.
	 */
	public static int registerObjectId(Object instance) {
		CommonsCore core = getInstance();
		if (Beans.isDesignTime()) {
			return 0;
		}
		return core.getTexts().collectTranslations(instance, Localizer.MODE_CLASS_PREFIXED);
	}
	
	public LocalizationManager getMessages() {
		return messages;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Rejects null, so the logger field is never null.
	 */
	public void setLogger(Logger logger) {
		if (logger != null) {
			this.logger = logger;
			this.logger.log(Level.CONFIG, LOG_PREFIX + "Setting new logger with log level " + logger.getLevel());
		} else
			throw new NullPointerException("Invalid logger");
	}

	public LocaleId getLocale() {
		return locale;
	}

	/**
	 * If the requested locale is supported but absent from the available list, the first available
	 * locale whose fallback list includes it is used instead; if none matches, the requested
	 * locale is loaded as is.
	 */
	public void setLocale(LocaleId locale) {
        // An unsupported locale throws here, before any state changes.
        Vector available = getAvailableLocales(true);
        if (!available.contains(locale)) 
            throw new IllegalArgumentException("Unsupported locale " + locale);
        available = getAvailableLocales(false);
        if (!available.contains(locale)) {
            Iterator availableLcls = available.iterator();
            while (availableLcls.hasNext()) {
                LocaleId availableLocale = (LocaleId) availableLcls.next();
                if (LocaleId.getFallbackLocales(availableLocale).contains(locale)) {
                    locale = availableLocale;
                    break;
                }
            }
        }
		// Setting the current locale again is a no-op and keeps the loaded texts.
		if (locale.equals(this.locale)) 
			return;
		// The Localizer object is reused, so references obtained earlier through getTexts see the
		// new texts.
		if (texts == null)
			texts = new Localizer();
		else
			texts.clear();
		String file = "texts.conf";
		InputStream texts0 = null;
		try {
		    texts0 = LocaleUtils.localizationFolder(i18nPath, locale, this).getChild(file).getContent().getInputStream();
			this.texts.read(texts0);
			texts0.close();
		} catch (Exception ex) { /* ignore */ }
		// On failure the old texts are already cleared, so no locale is recorded as loaded.
		if (texts.getCache().isEmpty()) {
			this.locale = null;
			logger.log(Level.WARNING, LOG_PREFIX + messages.getMessage("0001", defaultLocale, true, "(%file%)", file));
			throw new IllegalArgumentException("No texts for locale " + locale);
		} else 
			logger.log(Level.CONFIG, LOG_PREFIX + "Loaded internationalized texts " + file);
		this.locale = locale;
	}

	public Vector getAvailableLocales(boolean supported) {
		return LocaleUtils.availableLocales(i18nPath, this, supported);
	}

	public LocaleId getDefaultLocale() {
		return defaultLocale;
	}

	public ApplicationInfo getBuildProperties() {
		return buildProperties;
	}

	/**
	 * Synchronized so that concurrent first calls create one instance.
	 */
	public static synchronized CommonsCore getInstance() {
		if (instance == null) {
			instance = new CommonsCore();
		}
		return instance;
	}
	
	public static void logWithPrefix(Level level, String msg) {
        getInstance().getLogger().log(level, LOG_PREFIX + msg);
	}

	public static void logException(Throwable t) {
		getInstance().getLogger().log(Level.WARNING, ExceptionUtils.getStackTrace(t));
	}

	/**
	 * When the module is launchable, only the message is logged; otherwise logException logs the
	 * full stack trace.
	 */
	public static void reportException(Throwable t) {
		if (InstallerLauncher.isModuleLaunchable()) getInstance().getLogger().log(Level.WARNING, t.getMessage());
		else logException(t);
	}

	public static void logMessage(Level level, String msg) {
		getInstance().getLogger().log(level, LOG_PREFIX + msg);
	}

	/**
	 * Message-code logging always resolves text in the default locale, whatever the current
	 * locale, and adds no LOG_PREFIX.
	 */
	public static void logMessageCode(String msgCode, Level logLevel) {
		CommonsCore sm = getInstance();
		String msg = sm.getMessages().getMessage(msgCode, sm.getDefaultLocale(), true);
		sm.getLogger().log(logLevel, msg);
	}

    public static void logMessageCodeWithArg(String msgCode, Level logLevel, String argName, String argValue) {
        CommonsCore sm = getInstance();
        String msg = sm.getMessages().getMessage(msgCode, sm.getDefaultLocale(), true, argName, argValue);
        sm.getLogger().log(logLevel, msg);
    }
	
    public static void logMessageCodeWithArgs(String msgCode, Level logLevel, String[] argNames, String[] argValues) {
        CommonsCore sm = getInstance();
        String msg = sm.getMessages().getMessage(msgCode, sm.getDefaultLocale(), true, argNames, argValues);
        sm.getLogger().log(logLevel, msg);
    }
	
	/**
	 * User-facing messages use the current locale instead, always in one-line form.
	 */
	public static String getMessage(String msgCode) {
		CommonsCore dc = getInstance();
		String msg = dc.getMessages().getMessage(msgCode, dc.getLocale(), true);
		return msg;
	}

	public static String getDefaultMessage(String msgCode) {
		CommonsCore dc = getInstance();
		String msg = dc.getMessages().getMessage(msgCode, dc.getDefaultLocale(), true);
		return msg;
	}

	public static String getLocalizedMessage(String msgCode, boolean oneLine) {
		CommonsCore dc = getInstance();
		String msg = dc.getMessages().getMessage(msgCode, dc.getLocale(), oneLine);
		return msg;
	}

	public static String getMessageWithArgs(String msgCode, String[] argNames, String[] argValues, boolean oneLine) {
		CommonsCore dc = getInstance();
		String msg = dc.getMessages().getMessage(msgCode, dc.getLocale(), oneLine, argNames, argValues);
		return msg;
	}

	/**
	 * Example: class com.lf.commons.ui.MainFrame with variable title gives the key
	 * com.lf.commons.ui.MainFrame:title. The annotation value is consulted only when the lookup
	 * throws; if nothing is found, the key itself is returned, so a missing translation shows as
	 * its key.
	 */
	public static String getText(Class enclosingClass, String variable) {
		if (!enclosingClass.getName().startsWith(BASE_PACKAGE)) reportException(new IllegalArgumentException("Wrong package (e.g. BattMan class)"));
		String ret = null;
		String key = null;
		try {
			CommonsCore dc = getInstance();
			key = enclosingClass.getName() + ":" + variable;
			ret = ((String) dc.getTexts().getObject(key, String.class));
		} catch (Exception ex) {
			try {
				ret = LocaleUtils.getAnnotationValue(enclosingClass, variable);
			} catch (Exception ex2) { /* ignore */ }
		}
		return ret != null ? ret : key;
	}

	/**
	 * Same resolution as getText, but against getDefaultTexts.
	 */
	public static String getDefaultText(Class enclosingClass, String variable) {
		if (!enclosingClass.getName().startsWith(BASE_PACKAGE)) reportException(new IllegalArgumentException("Wrong package (e.g. BattMan class)"));
		String ret = null;
		String key = null;
		CommonsCore dc = getInstance();
		try {
			key = enclosingClass.getName() + ":" + variable;
			ret = ((String) dc.getDefaultTexts().getObject(key, String.class));
		} catch (Exception ex) {
			try {
				ret = LocaleUtils.getAnnotationValue(enclosingClass, variable);
			} catch (Exception ex2) { /* ignore */ }
		}
		return ret != null ? ret : key;
	}

	/**
	 * Replaces each argNames[i] with argValues[i] in the default-locale text. A null array, or
	 * argValues shorter than argNames, ends in the catch, which logs and returns variable
	 * unchanged.
	 */
	public static String getTextWithArgs(Class enclosingClass, String variable, String[] argNames, String[] argValues) {
		if (!enclosingClass.getName().startsWith(BASE_PACKAGE)) reportException(new IllegalArgumentException("Wrong package (e.g. BattMan class)"));
		try {
			String ret2 = getDefaultText(enclosingClass, variable);
			if (ret2 == null) return variable;
			for (int i = 0; i < argNames.length; i++)
				ret2 = StringUtils2.replaceVariable(ret2, argNames[i], argValues[i]);
			return ret2;
		} catch (Exception ex) {
			logException(ex);
			return variable;
		}
	}
	

    /**
     * Same substitution as above, but starting from the current-locale text that getText returns.
     */
    public static String getDefaultTextWithArgs(Class enclosingClass, String variable, String[] argNames, String[] argValues) {
        if (!enclosingClass.getName().startsWith(BASE_PACKAGE)) reportException(new IllegalArgumentException("Wrong package (e.g. BattMan class)"));
        try {
            String ret2 = getText(enclosingClass, variable);
            if (ret2 == null) return variable;
            for (int i = 0; i < argNames.length; i++)
                ret2 = StringUtils2.replaceVariable(ret2, argNames[i], argValues[i]);
            return ret2;
        } catch (Exception ex) {
            logException(ex);
            return variable;
        }
    }

    public Settings getEventDispatcher() {
        return eventDispatcher;
    }

    public void setEventDispatcher(Settings eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }
    
    public static void publishEvent(String guid, ConfigurableUnit cu) {
        Settings eventDispatcher = getInstance().getEventDispatcher();
        if (eventDispatcher != null)
            eventDispatcher.setEntry(guid, cu);
    }

    public static void broadcastEvent(ConfigurableUnit cu) {
        Settings eventDispatcher = getInstance().getEventDispatcher();
        if (eventDispatcher != null)
            eventDispatcher.addEntry(cu);
    }

    public static void notifyEvent(String guid) {
        Settings eventDispatcher = getInstance().getEventDispatcher();
        if (eventDispatcher != null)
            eventDispatcher.removeEntry(guid);
    }

    /**
     * Returns defaultValue when no dispatcher is set.
     */
    public static Object getEventValue(String key, Object defaultValue) {
        Settings eventDispatcher = getInstance().getEventDispatcher();
        if (eventDispatcher != null)
            return eventDispatcher.getSetting(key, defaultValue);
        return defaultValue;
    }

    public static void setEventValue(String key, Object value) {
        Settings eventDispatcher = getInstance().getEventDispatcher();
        if (eventDispatcher != null)
            eventDispatcher.setSetting(key, value);
    }    
    
    public HelpTopics getCacheStore() {
        return cacheStore;
    }

    public void setCacheStore(HelpTopics cacheStore) {
        this.cacheStore = cacheStore;
    }

    /**
     * Passes the key to showTopic on the cache store, if one is set.
     */
    public static void clearCacheValue(String key) {
        HelpTopics cacheStore = getInstance().getCacheStore();
        if (cacheStore != null)
            cacheStore.showTopic(key);
    }

    /**
     * Blank values count as absent: "  " yields null, while null and non-blank strings pass
     * through unchanged. A missing store raises an exception that is caught here and also gives
     * null.
     */
    public static String getCacheValue(String key) {
        try {
            HelpTopics cacheStore = getInstance().getCacheStore();
            String value = cacheStore.getHelpUrl(key);
            return value == null || !value.trim().isEmpty() ? value : null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Cached configurations are returned directly. Otherwise the name is normalized, e.g. "My DB"
     * becomes my_db, and the file sql_my_db.conf is resolved next to ResourceLocator through the
     * VFS manager. Any failure is logged and rethrown as IllegalArgumentException.
     */
    private SQLConfiguration getSqlConfiguration(String productName) {
        if (sqlConfigs.containsKey(productName))
            return (SQLConfiguration) sqlConfigs.get(productName);
        InputStream sqlStream = null;
        VFSFileSystemManager fsm;
        try {
            fsm = getFileSystemManager();
            productName = productName.replaceAll("([ ])", "_").toLowerCase();
            String sqlFile = "sql_" + productName + ".conf";
            sqlStream = fsm.resolveFile(ResourceLocator.class.getResource(sqlFile).toString()).getContent().getInputStream();
            SQLConfiguration sqlConfig = new SQLConfiguration();
            sqlConfig.read(sqlStream);
            sqlStream.close();
            SQLConfiguration baseConfig = (SQLConfiguration) sqlConfigs.get(DEFAULT_DB_TYPE.name);
            SQLConfiguration compositeConfig = new SQLConfiguration();
            // Base variables are copied first and the product-specific ones second, into a new
            // object; baseConfig serves only as a source.
            ConfigUtils.copyVariables(baseConfig, compositeConfig);
            ConfigUtils.copyVariables(sqlConfig, compositeConfig);
            sqlConfigs.put(productName, compositeConfig);
            return compositeConfig;
        } catch (Exception ex) {
            logException(ex);
            throw new IllegalArgumentException("Customized SQL statements do not exist for the database " + productName);
        }
    }

    /**
     * Outside standalone mode, the per-database configuration is tried first, and any failure
     * there, including a null dbc, is swallowed; the class's SQL annotation is used next. In
     * standalone mode key stays null, so a missing annotation makes the result null.
     */
    public static String getSqlStatement(Class enclosingClass, String variable, DatabaseConnector dbc) {
        if (!enclosingClass.getName().startsWith(BASE_PACKAGE)) reportException(new IllegalArgumentException("Wrong package (e.g. BattMan class)"));
        String ret = null;
        String key = null;
        if (!Utils.isStandalone())
            try {
                key = enclosingClass.getName() + ":" + variable;
                SQLConfiguration sqlConfig = getInstance().getSqlConfiguration(dbc.getDatabaseProductName());
                if (sqlConfig != null)
                    ret = (String) sqlConfig.getObject(key, String.class);
            } catch (Exception ex) { /* ignore */ }
        if (ret == null)
            ret = DBUtils.getSQLStatementFromAnnotation(enclosingClass, variable);
        return ret != null ? ret : key;
    }

    /**
     * The connector performs parameter replacement, which is skipped when there is no statement or
     * no connector.
     */
    public static String getSqlStatementWithParams(Class enclosingClass, String variable, DatabaseConnector dbc) {
        String ret = getSqlStatement(enclosingClass, variable, dbc);
        if (ret != null && dbc != null)
            ret = dbc.replaceParams(ret);
        return ret;
    }
    
    public void setMenuItems(JMenuItem[] menuItems) {
        this.menuItems = menuItems;
    }
    
    /**
     * Binds accelerators only when at least one menu item has been set.
     */
    public void applyMenuItemsToDialog(JDialog dialog) {
        if (menuItems != null && menuItems.length >= 1) 
            GuiUtils.bindMenuAcceleratorsToDialog(dialog, menuItems);
    }
    
    public void applyMenuItemsToFrame(JFrame frame) {
        if (menuItems != null && menuItems.length >= 1)
            GuiUtils.bindMenuAcceleratorsToFrame(frame, menuItems);
    }

    /**
     * Returns the ReleaseNotes object even when reading release_notes.xml fails, so callers may
     * get an empty one; the result is null only if the constructor itself throws.
     */
    public ReleaseNotes loadReleaseNotes() {
        ReleaseNotes releaseNotes = null;
        InputStream in = null;
        try {
            releaseNotes = new ReleaseNotes();
            in = ResourceLocator.class.getResourceAsStream("release_notes.xml");
            releaseNotes.read(in);
            in.close();
        } catch (Exception ex) { /* ignore */ }
        return releaseNotes;
    }
}
