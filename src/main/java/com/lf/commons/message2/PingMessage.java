package com.lf.commons.message2;

import com.lf.commons.resource.ResourceLocator;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Represents a ping message in XML format. When full error
 * messages are not needed, this message is a good choice.
 */
public class PingMessage extends XmlMessage {

    public static final String DTD_FILE = "ping_message.dtd";
    public static final String ROOT_ELEMENT = "ping_message";

    public PingMessage() {
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);
    }

    /**
     * Creates a <code>PingMessage</code> instance
     *
     * @param version The version of the ping message (e.g., "1.0")
     * @param text    The optional text to send
     */
    public PingMessage(String version, String text) {
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);

        this.document = new Document();

        Element root = new Element(ROOT_ELEMENT);
        Attribute versionAttr = new Attribute("version", version);
        root.setAttribute(versionAttr);

        // Null text leaves the root element empty; getContent then returns "" rather than null.
        if (text != null)
            root.addContent(text);


        this.document.setRootElement(root);
    }

    /**
     * Gets the message content of this message
     *
     * @return Message content or <code>null</code> if error
     */
    public String getContent() {

        String content = null;

        if (!isArmed())
            return content;


        try {
            // The value of the root element is the concatenation of all its text.
            content = getElementValue("/" + ROOT_ELEMENT);
        } catch (Exception e) {
            content = null;
        }

        return content;
    }
}
