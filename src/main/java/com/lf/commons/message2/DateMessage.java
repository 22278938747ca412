package com.lf.commons.message2;

import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Represents a date message in XML format. Use this when
 * a simple date needs to be transmitted in a request or response.
 */
public class DateMessage extends XmlMessage {

    public static final String DTD_FILE = "date_message.dtd";
    public static final String ROOT_ELEMENT = "date_message";

    public DateMessage() {
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);
    }

    /**
     * Creates a <code>DateMessage</code> instance
     *
     * @param version     The version of the date message (e.g., "1.0")
     * @param aPattern    The date pattern of this message (e.g., "yyyyMMdd")
     * @param aLocaleCode The locale code of this message's date
     */
    public DateMessage(String version, String aPattern, String aLocaleCode) {
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);

        // The no-argument constructor leaves document null, so a message built that way is unarmed
        // until read() fills it.
        this.document = new Document();

        Element root = new Element(ROOT_ELEMENT);
        Attribute versionAttr = new Attribute("version", version);
        root.setAttribute(versionAttr);

        Element dateElement = new Element("date");

        Attribute patternAttr = new Attribute("pattern", aPattern);
        dateElement.setAttribute(patternAttr);

        Attribute localeCodeAttr = new Attribute("locale", aLocaleCode);
        dateElement.setAttribute(localeCodeAttr);

        String dateText = null;
        // A bad pattern or locale code makes SimpleDateFormat throw; the exception is swallowed,
        // so the date element is still added but with no text.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(aPattern, new Locale(aLocaleCode));
            // The date written is always the current time; no date can be passed in.
            dateText = dateFormat.format(new Date());
            dateElement.addContent(dateText);
        } catch (Exception e) {
        }

        root.addContent(dateElement);

        this.document.setRootElement(root);
    }

    /**
     * Gets the date parsed from this message. If the date could not
     * be parsed, returns <code>null</code>
     */
    public Date getDate() {

        Date date = null;

        // An unread message has no document, so every getter returns null rather than failing on a
        // null document.
        if (!isArmed())
            return date;


        try {
            String pattern = getAttributeValue("/" + ROOT_ELEMENT + "/date/@pattern");
            String localeCode = getAttributeValue("/" + ROOT_ELEMENT + "/date/@locale");
            String value = getElementValue("/" + ROOT_ELEMENT + "/date");
            // Any failure, including a missing pattern, locale or value, is turned into a null
            // result.
            date = DateUtils.parseDateWithPattern(value, pattern, localeCode);
        } catch (Exception e) {
            date = null;
        }

        return date;
    }
}
