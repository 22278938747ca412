package com.lf.commons.util;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import java.beans.Beans;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Application meta information record for retrieving information
 * for the about dialog, version checks and so on.
 */
public final class ApplicationInfo
{
    /**
     * Identifier: Update is regarding a major update of the application.
     */
    public static final int UPDATE_MAJOR = 1;

    /**
     * Identifier: Update is regarding a minor update of the application.
     */
    public static final int UPDATE_MINOR = 2;

    /**
     * Identifier: Update is regarding a patch of the application.
     */
    public static final int UPDATE_PATCH = 3;

    /**
     * Identifier: Update is regarding a fix of the application.
     */
    public static final int UPDATE_BUILD = 4;
    
    /**
     * Application build properties.
     */
    private Properties properties;
    
    /**
     * Not used.
     * @throws InstantiationException If an object has actually to be created.
     */
    public ApplicationInfo() throws InstantiationException
    {
        if (!Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Creates a new application property record from a properties file input stream.
     * @param buildProperties Property file input stream; it is not closed by this constructor.
     */
    public ApplicationInfo(final InputStream buildProperties)
    {
        // Load errors are swallowed, which leaves an empty property set, so every getter then
        // returns null or its default.
        this.properties = new Properties();
        try
        {
            this.properties.load(buildProperties);
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
    }
    
  /**
   * Creates a new application property record from a properties object.
   * @param properties Build properties.
   */
  public ApplicationInfo(final Properties properties)
  {
      if (properties == null)
      {
          throw new NullPointerException();
      }
      // The given object is kept by reference, so later changes by the caller show through all
      // getters and getRawProperties.
      this.properties = properties;
  }
    
    /**
     * Returns the name of the application.
     * @return String (without version/build), or null if this information is not available.
     */
    public String getApplication()
    {
        return (this.properties.getProperty("APPLICATION"));
    }
    
    /**
     * Returns the version of the application.
     * @return String (without build), or null if this information is not available.
     */
    public String getVersion()
    {
        return (this.properties.getProperty("VERSION"));
    }
    
    /**
     * Returns the build ID of the application.
     * @return String (without version), or null if this information is not available.
     */
    public String getBuild()
    {
        return (this.properties.getProperty("BUILD"));
    }
    
    /**
     * Returns the date of this build of the application.
     * @return Date, or null on error.
     */
    public Date getDate()
    {
        return DateUtils.parseDateFromProperties(this.properties);
    }
    
    /**
     * Returns the date string inserted into the build properties.
     * @return Date string, or null.
     */
    public String getDateString()
    {
        return this.properties.getProperty("DATE");
    }
    
    /**
     * Returns the locale that was used to format dates for this application.
     * @return Locale string, for example "en".
     */
    public String getDateLocale()
    {
        return this.properties.getProperty("DATE_LOCALE");
    }
    
    /**
     * Returns the date patter that was used to format dates for this application.
     * @return Pattern string, for example "dd.MM.yyyy".
     */
    public String getDatePattern()
    {
        return this.properties.getProperty("DATE_PATTERN");
    }
    
    /**
     * Returns the copyright of the application.
     * @return String, or null.
     */
    public String getCopyright()
    {
        return (this.properties.getProperty("COPYRIGHT"));
    }
    
    /**
     * Returns the home page of the appliation.
     * @return URL, or null if this information is not available.
     */
    public URL getHomepage()
    {
        try
        {
            // A missing property passes null to the URL constructor, which throws; that is caught,
            // so every URL getter returns null for an absent or malformed value.
            return (new URL(this.properties.getProperty("HOMEPAGE")));
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns the homepage URL for checking for newer updates.
     * @return URL, or null if this information is not available.
     */
    public URL getUpdateUrl()
    {
        try
        {
            return (new URL(this.properties.getProperty("UPDATE_URL")));
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns the homepage URL for downloading the appliation.
     * @return URL, or null if this information is not available.
     */
    public URL getDownloadUrl()
    {
        try
        {
            return (new URL(this.properties.getProperty("DOWNLOAD_URL")));
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns the homepage URL for downloading the appliation using JNLP.
     * @return URL, or null if this information is not available.
     */
    public URL getDownloadUrlJnlp()
    {
        try
        {
            return (new URL(this.properties.getProperty("DOWNLOAD_URL_JNLP")));
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns the homepage URL regarding purchase.
     * @return URL, or null if this information is not available.
     */
    public URL getShopUrl()
    {
        try
        {
            return (new URL(this.properties.getProperty("SHOP_URL")));
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Returns standardized URL providing additional information regarding
     * JCE policy.
     * @return URL, or null if this information is not available.
     */
    public URL getJcePolicyUrl()
    {
        try
        {
            return (new URL(this.properties.getProperty("JCE_POLICY_URL")));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns standardized URL providing additional information regarding
     * uninstall instructions.
     * @return URL, or null if this information is not available.
     */
    public URL getUninstallUrl()
    {
        try
        {
            return (new URL(this.properties.getProperty("UNINSTALL_URL")));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns standardized URL providing additional information regarding
     * evaluation of software.
     * @return URL, or null if this information is not available.
     */
    public URL getEvaluateUrl()
    {
        try
        {
            return (new URL(this.properties.getProperty("EVALUATE_URL")));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns standardized URL providing additional information regarding
     * obtaining a trial license.
     * @return URL, or null if this information is not available.
     */
    public URL getTrialLicenseUrl()
    {
        LocaleId localeId = CommonsCore.getInstance().getLocale();
        try
        {
            // The locale is appended with '&', so the configured URL is expected to already carry
            // a query string. A missing property yields the text "null", which is not a valid URL,
            // so the result is null.
            return (new URL(this.properties.getProperty("TRIAL_LICENSE_URL") + (localeId != null ? "&locale=" + localeId : "")));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns the client identifier.
     * @return The client identifier, or null.
     */
    public String getClientId()
    {
        return (this.properties.getProperty("CLIENT_ID"));
    }

    /**
     * Returns the server identifier 
     * @return The server identifier, or null.
     */
    public String getServerId()
    {
        return (this.properties.getProperty("SERVER_ID"));
    }
    
    /**
     * Returns the application identifier.
     * @return The identifier (by convention it contains the version), or null.
     */
    public String getId()
    {
        return (this.properties.getProperty("ID"));
    }
    
    /**
     * Returns the application line.
     * @return The line (by convention just the application name), or null.
     */
    public String getLine()
    {
        return (this.properties.getProperty("LINE"));
    }
    
    /**
     * Returns the application database schema version.
     * @return The database schema version, or null.
     */
    public String getSchemaVersion()
    {
        return (this.properties.getProperty("SCHEMA_VERSION"));
    }
    
    /**
     * Returns the status of the application.
     * @return The status (does usually indicate whether this is an alpha, beta or offical final version), or null.
     */
    public String getStatus()
    {
        return (this.properties.getProperty("STATUS"));
    }
    
    /**
     * Extracts the major version number from a version string.<p>
     * Example:<blockquote><code>8.1.2</code></blockquote>
     * returns
     * <blockquote><code>8</code></blockquote>
     * @param version Version string.
     * @return Major version number, or null.
     */
    public static String getMajorVersion(final String version)
    {
        // Null is rejected outright. An input with no tokens, such as "" or "...", returns null
        // instead.
        if (version == null)
        {
            throw new IllegalArgumentException("Invalid version parameter");
        }
        try
        {
            StringTokenizer st = new StringTokenizer(version, ".");
            if (!st.hasMoreTokens())
            {
                return null;
            }
            return st.nextToken();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Extracts the minor version number from a version string.<p>
     * Example:<blockquote><code>8.1.2</code></blockquote>
     * returns
     * <blockquote><code>1</code></blockquote>
     * @param version Version string.
     * @return Minor version number, or null.
     */
    public static String getMinorVersion(final String version)
    {
        if (version == null)
        {
            throw new IllegalArgumentException("Invalid version parameter");
        }
        try
        {
            StringTokenizer st = new StringTokenizer(version, ".");
            // When there is only one component, as in "8", this and the next check give null.
            if (st.hasMoreTokens())
            {
                // Skip major version
                st.nextToken();
            }
            if (!st.hasMoreTokens())
            {
                return null;
            }
            return st.nextToken();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Extracts the patch version number from a version string.<p>
     * Example:<blockquote><code>8.1.2</code></blockquote>
     * returns
     * <blockquote><code>2</code></blockquote>
     * @param version Version string.
     * @return Patch version number, or null.
     */
    public static String getPatchVersion(final String version)
    {
        if (version == null)
        {
            throw new IllegalArgumentException("Invalid version parameter");
        }
        try
        {
            StringTokenizer st = new StringTokenizer(version, ".");
            if (st.hasMoreTokens())
            {
                // Skip major version
                st.nextToken();
            }
            if (st.hasMoreTokens())
            {
                // Skip minor version
                st.nextToken();
            }
            if (!st.hasMoreTokens())
            {
                return null;
            }
            return st.nextToken();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Checks if the first specified identifier represents a newer application version than the
     * second identifier does.
     * @param idVersion1 Application identifier including the build information.
     * @param idVersion2 Application identifier including the build information.
     * @return True if version 1 is newer than version 2, else false.
     * @throws IllegalArgumentException If an identifier parameter is null.
     */
    public static boolean isNewerVersion(final String idVersion1, final String idVersion2)
    {
        if (idVersion1 == null || idVersion2 == null)
        {
            throw new IllegalArgumentException("Invalid identifier parameter");
        }
        try
        {
        	// Identifiers are compared only when the text before the last '-' matches, as in
        	// "abc-8.1.2_500" against "abc-8.2.0_10". An id with no '-' makes substring throw,
        	// which is caught below and gives false.
        	if (!idVersion1.substring(0, idVersion1.lastIndexOf('-')).equals(idVersion2.substring(0, idVersion2.lastIndexOf('-'))))
        	{
        		return false;
        	}
            // The version must end the identifier in the form major.minor.patch_build; anything
            // else fails to parse and gives false.
            String regexVer = "([0-9]+[\\.][0-9]+[\\.][0-9]+_[0-9]+$)";
            String ver1 = StringUtils2.extractFirstMatch(idVersion1, regexVer);
            String ver2 = StringUtils2.extractFirstMatch(idVersion2, regexVer);
            StringTokenizer st = new StringTokenizer(ver1, "._");
            int major1 = Integer.parseInt(st.nextToken());
            int minor1 = Integer.parseInt(st.nextToken());
            int patch1 = Integer.parseInt(st.nextToken());
            int build1 = Integer.parseInt(st.nextToken());
            st = new StringTokenizer(ver2, "._");
            int major2 = Integer.parseInt(st.nextToken());
            int minor2 = Integer.parseInt(st.nextToken());
            int patch2 = Integer.parseInt(st.nextToken());
            int build2 = Integer.parseInt(st.nextToken());
            // Comparing encoded values orders versions by major first, then minor, patch and
            // build.
            return (ApplicationInfo.encodeVersion(major1, minor1, patch1, build1) > 
                ApplicationInfo.encodeVersion(major2, minor2, patch2, build2));
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Translates a version into a single long value, each part padded to five digits.
     * @param major Major.
     * @param minor Minor.
     * @param patch Patch.
     * @param build Build.
     * @return Digit.
     */
    public static long encodeVersion(final int major, final int minor, final int patch, final int build)
    {
        DecimalFormat formatter = new DecimalFormat("00000");
        // Example: 8, 1, 2, 500 gives "00008000010000200500", which is 8000010000200500. Ordering
        // holds only while each part fits in five digits.
        return Long.parseLong(formatter.format(major) + formatter.format(minor) + formatter.format(patch) + formatter.format(build));
    }
    
    /**
     * Checks if the first identifier (current version) represents an older application version
     * than the second identifier does (newer version), and if so, indicates what update type is required.
     * @param idVersion1 Application identifier including the build information.
     * @param idVersion2 Application identifier including the build information.
     * @return -1 if not a newer version, else the update type.
     * @throws IllegalArgumentException If an identifier parameter is null.
     */
    public static int getUpdateType2(final String idVersion1, final String idVersion2)
    {
        if (idVersion1 == null || idVersion2 == null)
        {
            throw new IllegalArgumentException("Invalid identifier parameter");
        }
        CommonsCore.logWithPrefix(Level.CONFIG, "getUpdateType(): " + idVersion1 + " vs. " + idVersion2);
        try
        {
        	// Identifiers with different prefixes are never treated as updates of each other.
        	if (!idVersion1.substring(0, idVersion1.lastIndexOf('-')).equals(idVersion2.substring(0, idVersion2.lastIndexOf('-'))))
        	{
        		return (-1);
        	}
            String regexVer = "([0-9]+[\\.][0-9]+[\\.][0-9]+_[0-9]+$)";
            String ver1 = StringUtils2.extractFirstMatch(idVersion1, regexVer);
            String ver2 = StringUtils2.extractFirstMatch(idVersion2, regexVer);
            StringTokenizer st = new StringTokenizer(ver1, "._");
            int major1 = Integer.parseInt(st.nextToken());
            int minor1 = Integer.parseInt(st.nextToken());
            int patch1 = Integer.parseInt(st.nextToken());
            int build1 = Integer.parseInt(st.nextToken());
            st = new StringTokenizer(ver2, "._");
            int major2 = Integer.parseInt(st.nextToken());
            int minor2 = Integer.parseInt(st.nextToken());
            int patch2 = Integer.parseInt(st.nextToken());
            int build2 = Integer.parseInt(st.nextToken());
            // Reports the first field, in order major, minor, patch, build, where the ids differ,
            // if the second id is greater there. Equal or older ids give -1.
            if (major2 > major1)
            {
                return UPDATE_MAJOR;
            }
            else if (major2 == major1 && minor2 > minor1)
            {
                return UPDATE_MINOR;
            }
            else if (major2 == major1 && minor2 == minor1 && patch2 > patch1)
            {
                return UPDATE_PATCH;
            }
            else if (major2 == major1 && minor2 == minor1 && patch2 == patch1 && build2 > build1)
            {
                return UPDATE_BUILD;
            }
            else
            {
                return -1;
            }
        }
        catch (Exception e)
        {
            return -1;
        }
    }
    
    /**
     * Returns an application identifier for display purposes.
     * @return String.
     */
    public String getDisplayName()
    {
        return (formatDisplayName(this.properties));
    }
    
    /**
     * Returns the text of the version header written into generated documents (e.g. the
     * 'Version' header of ASCII-armored PGP output).
     * @return String, for example "Program X 1.2.3 Build 5000".
     */
    public String getVersionHeader()
    {
        return (formatDisplayName(this.properties));
    }
    
    /**
     * Returns an application identifier for display purposes.
     * @param properties Build properties.
     * @return String, for example "Program X 1.2.3 Build 5000".
     * @throws IllegalArgumentException If the properties are null.
     */
    public static String formatDisplayName(final Properties properties)
    {
        if (properties == null)
        {
            throw new IllegalArgumentException("Invalid properties parameter");
        }
        // Missing entries show as "?" so the result is never null.
        return (properties.getProperty("APPLICATION", "?") + " " + properties.getProperty("VERSION", "?") + " Build " + properties.getProperty("BUILD", "?"));
    }
    
    /**
     * Returns an application identifier for display purposes.
     * @param application Application name, for example "Program X".
     * @param version Application version, for example "1.2.3".
     * @param build Build number, for example "5000".
     * @return String, for example "Program X 1.2.3 Build 5000".
     * @throws NullPointerException If an argument is null.
     */
    public static String formatDisplayNameParts(final String application, final String version, final String build)
    {
        if (application == null)
        {
            throw new NullPointerException();
        }
        if (version == null)
        {
            throw new NullPointerException();
        }
        if (build == null)
        {
            throw new NullPointerException();
        }
        return (application + " " + version + " Build " + build);
    }
    
    /**
     * Returns an application identifier including the build date for display purposes.
     * @return String, for example "Program X 1.2.3 Build 5000 (2011-12-31)".
     */
    public String getDisplayNameWithDate()
    {
        return (formatDisplayNameWithDate(this.properties));
    }
        
    /**
     * Returns an application identifier including the build date for display purposes.
     * @param properties Build properties.
     * @return String.
     */
    public static String formatDisplayNameWithDate(final Properties properties)
    {
        if (properties == null)
        {
            throw new IllegalArgumentException("Invalid properties parameter");
        }
        // The date comes from the DATE, DATE_PATTERN and DATE_LOCALE properties. It is rendered
        // as yyyy-MM-dd, whatever the stored pattern, or as "?" when it is not available.
        Date buildDate = DateUtils.parseDateFromProperties(properties);
        if (buildDate == null)
        {
            return (formatDisplayName(properties) + " (?)");
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
        StringBuffer buf = new StringBuffer(0);
        df.format(buildDate, buf, new FieldPosition(0));
        String dateString = buf.toString();
        return (formatDisplayName(properties) + " (" + dateString + ")"); 
    }
    
    /**
     * Checks if the specified application properties do regard the same application name as
     * the given application name.
     * @param properties Build properties.
     * @param applicationName Name to match, or null.
     * @return True if both applications do have the same name, else false.
     */
    public static boolean matchesApplication(final Properties properties, final String applicationName)
    {
        if (properties == null)
        {
            throw new IllegalArgumentException("Invalid properties parameter");
        }
        // A blank name never matches. A null name is passed on to the regex check as is.
        if (applicationName != null && applicationName.trim().isEmpty())
        {
            return false;
        }
        try
        {
            // Expects the full display form, such as "Program X 1.2.3 Build 5000". The stored
            // application name is inserted into the regex unescaped, so regex characters in it
            // take effect.
            return (StringUtils2.matchesRegex(applicationName, "(" + properties.getProperty("APPLICATION", "?") + " [0-9]+[\\.][0-9]+[\\.][0-9]+ Build [0-9]+)"));
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Returns the application properties.
     * @return The properties, never null.
     */
    public Properties getProperties()
    {
    	return this.properties;
    }
    
    /**
     * Returns the leading lower-case letters of the identifier.
     * @return The prefix, or null if the identifier is not set.
     */
    public String getIdPrefix()
    {
    	// Takes only leading lower-case letters: an id of "abc-8.1.2_5" gives "abc".
    	return (StringUtils2.extractFirstMatch(this.getId(), "(^[a-z]+)"));
    }
    
    /**
     * Returns the application type (implementation-specific class of the concrete application instance).
     * @return The type as String, or null.
     */
    public String getAppType()
    {
    	return (this.properties.getProperty("APP_TYPE"));
    }
    
    /**
     * Returns the raw properties as stored in the internal properties object.
     * @return Properties (reference), never null.
     */
    public Properties getRawProperties()
    {
    	return this.properties;
    }
    
    /**
     * Returns the identifier of the installer application that shall be used for
     * updating this application.
     * @return ID, or null.
     */
    public String getInstallerApplicationId()
    {
    	return this.properties.getProperty("INSTALLER_APPLICATION_ID");
    }
    
    /**
     * Returns a unique identifier for which updates can be made available, that is, the
     * proper version specification for matching of update identifiers.
     * @return Application name, major and minor version number plus 'x', representing
     *         all builds of that version branch.
     */
    public String getUpdatesValidVersion()
    {
        String application = this.properties.getProperty("APPLICATION", "?");
        String version = this.properties.getProperty("VERSION", "");
        // Example: VERSION "8.1.2" gives "Program X 8.1.x". With no VERSION, both parts are null
        // and are printed as "null".
        return (application + " " + ApplicationInfo.getMajorVersion(version) + "." + ApplicationInfo.getMinorVersion(version) + ".x");
    }
    
    /**
     * Returns a regular expression matching identifiers with the same prefix and major version as the current version.
     * @return Regular expression without any regex-specific trimming.
     */
    public String getUpdatesRegex()
    {
        // Example: prefix "abc" with VERSION "8.1.2" matches "abc-8.3.0_12" but not "abc-9.0.0_1".
        String regex = "(^" + this.getIdPrefix() + "[\\-]" + ApplicationInfo.getMajorVersion(this.properties.getProperty("VERSION", "")) + 
            "[\\.][0-9]+[\\.][0-9]+_[0-9]+$)";
    	return (regex);
    }
    
    /**
     * Test.
     * @param args Arguments: None.
     */
    public static void main(String[] args)
    {
        try
        {
            ApplicationInfo appInfo = CommonsCore.getInstance().getBuildProperties();
            System.out.println("version=" + appInfo.getId() + " -> updates_valid=" + appInfo.getUpdatesValidVersion());
            System.out.println("version=" + appInfo.getId() + " -> updates_regex=" + appInfo.getUpdatesRegex());
            boolean matches = StringUtils2.matchesRegex(appInfo.getId(), appInfo.getUpdatesRegex());
            System.out.println("matches version " + appInfo.getId() + "? " + matches);
        }
        catch (Exception e)
        {
            // Empty on purpose
        }
        System.exit(0);
    }
}
