/*
 * Builds and reads XML error messages made of a root carrying version and locale attributes, a
 * status element with a numeric code attribute and localized text, and one or more description
 * elements. The constructors assemble the document directly, while the no-argument constructor
 * leaves it empty until XmlMessage.read fills it. getStatus and getDescription then query it
 * through the inherited XPath helpers. sendResponse builds a message and streams it to a servlet
 * response in one call.
 */
package com.lf.commons.message2;

import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.web.WebConfig;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Represents an error message in XML format. Use this when
 * an error needs to be communicated with the client.
 */
public class ErrorMessage extends XmlMessage {

    /**
     * The DTD is resolved as a resource relative to ResourceLocator, and the root name doubles as
     * the first step of every XPath query in the getters below.
     */
    public static final String DTD_FILE = "error_message.dtd";
    public static final String ROOT_ELEMENT = "error_message";

    /**
     * These codes are mutable public fields, so callers may reassign them, but lookupText still
     * maps by the literal numbers. Any value outside 1 to 10, such as 42 or -1, yields the
     * UNKNOWN_ERROR text.
     */
    public static int CODE_UNKNOWN_ERROR = 0;
    public static int CODE_INTERNAL_ERROR = 1;
    public static int CODE_NOT_AVAILABLE = 2;
    public static int CODE_MAINTENANCE = 3;
    public static int CODE_INVALID_GET_REQUEST = 4;
    public static int CODE_INVALID_POST_REQUEST = 5;
    public static int CODE_CONFIG_ERROR = 6;
    public static int CODE_GET_NOT_SUPPORTED = 7;
    public static int CODE_INVALID_GET_PARAMETERS = 8;
    public static int CODE_INVALID_POST_PARAMETERS = 9;
    public static int CODE_DATA_ERROR = 10;

    /**
     * The keys declared here are the same ones lookupText passes to WebConfig.getClassText with
     * this class, and the values serve as the English texts for those keys.
     */
    @Translations(
            entries = {@TranslationEntry(key = "UNKNOWN_ERROR", value = "Unknown error"),
                    @TranslationEntry(key = "INTERNAL_ERROR", value = "Internal error"),
                    @TranslationEntry(key = "NOT_AVAILABLE", value = "Service not available"),
                    @TranslationEntry(key = "MAINTENANCE", value = "Maintenance"),
                    @TranslationEntry(key = "INVALID_GET_REQUEST", value = "Invalid GET request"),
                    @TranslationEntry(key = "INVALID_POST_REQUEST", value = "Invalid POST request"),
                    @TranslationEntry(key = "CONFIG_ERROR", value = "Configuration error"),
                    @TranslationEntry(key = "GET_NOT_SUPPORTED", value = "GET not supported"),
                    @TranslationEntry(key = "INVALID_GET_PARAMETERS", value = "Invalid GET parameters"),
                    @TranslationEntry(key = "INVALID_POST_PARAMETERS", value = "Invalid POST parameters"),
                    @TranslationEntry(key = "DATA_ERROR", value = "Data error")
            })
    public ErrorMessage() {
        // The document stays null here, so isArmed is false and both getters return null until
        // read succeeds.
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);
    }

    /**
     * Creates an <code>ErrorMessage</code> instance
     *
     * @param version       The version of the error message (e.g., "1.0")
     * @param errorCode     The error code to send
     * @param errorText     The optional error text to send
     * @param errorLocaleId The locale of the error
     */
    public ErrorMessage(
            String version,
            int errorCode,
            String errorText,
            LocaleId errorLocaleId) {
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);

        // The root is attached before its children are added. JDOM keeps the same Element object,
        // so children added later still appear in the document.
        this.document = new Document();

        Element root = new Element(ROOT_ELEMENT);
        Attribute versionAttr = new Attribute("version", version);
        root.setAttribute(versionAttr);

        // Send our locale information in the message
        Attribute localeAttr = new Attribute("locale", errorLocaleId.toString());
        // errorLocaleId must not be null, because toString on the line above would throw before
        // any element is built.
        root.setAttribute(localeAttr);

        this.document.setRootElement(root);

        // Create status element
        Element status = new Element("status");

        Attribute code = new Attribute("code", String.valueOf(errorCode));
        status.setAttribute(code);

        // The status text follows the code and locale. For example, code 5 gives the
        // INVALID_POST_REQUEST text for errorLocaleId.
        String statusText = lookupText(errorCode, errorLocaleId);

        status.addContent(statusText);

        root.addContent(status);

        // A null text becomes empty, so this constructor always writes exactly one description
        // element, possibly empty.
        if (errorText == null)
            errorText = "";


        // Create description element
        Element description = new Element("description");
        description.addContent(errorText);

        root.addContent(description);
    }

    /**
     * Writes one description element per non-null entry, in array order. A null array yields a
     * single empty description, and an array holding only nulls yields none.
     */
    public ErrorMessage(
            String version,
            int errorCode,
            String[] errorTexts,
            LocaleId errorLocaleId) {
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);

        this.document = new Document();

        Element root = new Element(ROOT_ELEMENT);
        Attribute versionAttr = new Attribute("version", version);
        root.setAttribute(versionAttr);

        // Send our data locale information in the message
        Attribute localeAttr = new Attribute("locale", errorLocaleId.toString());
        root.setAttribute(localeAttr);

        this.document.setRootElement(root);

        // Create status element
        Element status = new Element("status");

        Attribute code = new Attribute("code", String.valueOf(errorCode));
        status.setAttribute(code);

        // The status is built the same way as in the single-text constructor, so both variants
        // produce identical status elements for the same code and locale.
        String statusText = lookupText(errorCode, errorLocaleId);

        status.addContent(statusText);

        root.addContent(status);

        if (errorTexts == null)
            errorTexts = new String[]{""};

        for (String errorText : errorTexts) {

            // Null entries are skipped rather than written as empty elements, so the number of
            // descriptions can be smaller than the array length.
            if (errorText == null)
                continue;


            // Create description element
            Element description = new Element("description");
            description.addContent(errorText);

            root.addContent(description);
        }
    }

    /**
     * Gets the status text of this message
     */
    public String getStatus() {

        String status = null;

        // A message without a document, such as one created by the no-argument constructor and
        // never read, answers null instead of querying.
        if (!isArmed())
            return status;


        try {
            // The query selects the first status element and returns its text. A missing element
            // or a failed query also ends as null.
            status = getElementValue("/" + ROOT_ELEMENT + "/status");
        } catch (Exception e) {
            status = null;
        }

        return status;
    }

    /**
     * Gets the description text of this message
     */
    public String getDescription() {

        String description = null;

        if (!isArmed())
            return description;


        try {
            // When the array constructor wrote several descriptions, only the first one's text is
            // returned.
            description = getElementValue("/" + ROOT_ELEMENT + "/description");
        } catch (Exception e) {
            description = null;
        }

        return description;
    }

    /**
     * Gets an internationalized error message
     *
     * @param errorCode     The error code
     * @param errorLocaleId The error locale
     * @return Internationalized error message
     */
    private static String lookupText(int errorCode, LocaleId errorLocaleId) {
        String lookup = null;

        @SuppressWarnings("rawtypes")
        Class cls = ErrorMessage.class;

        // Codes are compared with their fixed values, not with the mutable CODE_ fields
        if (errorCode == 1)
            lookup = WebConfig.getClassText(cls, "INTERNAL_ERROR", errorLocaleId);
        else if (errorCode == 2)
            lookup = WebConfig.getClassText(cls, "NOT_AVAILABLE", errorLocaleId);
        else if (errorCode == 3)
            lookup = WebConfig.getClassText(cls, "MAINTENANCE", errorLocaleId);
        else if (errorCode == 4)
            lookup = WebConfig.getClassText(cls, "INVALID_GET_REQUEST", errorLocaleId);
        else if (errorCode == 5)
            lookup = WebConfig.getClassText(cls, "INVALID_POST_REQUEST", errorLocaleId);
        else if (errorCode == 6)
            lookup = WebConfig.getClassText(cls, "CONFIG_ERROR", errorLocaleId);
        else if (errorCode == 7)
            lookup = WebConfig.getClassText(cls, "GET_NOT_SUPPORTED", errorLocaleId);
        else if (errorCode == 8)
            lookup = WebConfig.getClassText(cls, "INVALID_GET_PARAMETERS", errorLocaleId);
        else if (errorCode == 9)
            lookup = WebConfig.getClassText(cls, "INVALID_POST_PARAMETERS", errorLocaleId);
        else if (errorCode == 10)
            lookup = WebConfig.getClassText(cls, "DATA_ERROR", errorLocaleId);
        else
            lookup = WebConfig.getClassText(cls, "UNKNOWN_ERROR", errorLocaleId);

        return lookup;
    }

    /**
     * Uses the single-text constructor, so a null errorText is sent as an empty description. The
     * inherited write sets the content type to text/xml and applies the configured web encoding,
     * and its result is discarded.
     */
    public static void sendResponse(HttpServletRequest request,
                                    HttpServletResponse response,
                                    String appVersion,
                                    int errorCode,
                                    String errorText,
                                    LocaleId errorLocale) {

        ErrorMessage error = new ErrorMessage(appVersion, errorCode, errorText, errorLocale);
        error.write(request, response);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Goes through the getters, so an unarmed message prints "status=null, description=null".
        StringBuilder sb = new StringBuilder();

        sb.append("status=");
        sb.append(getStatus());

        sb.append(", description=");
        sb.append(getDescription());

        return sb.toString();
    }

}
