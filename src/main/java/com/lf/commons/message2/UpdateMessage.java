package com.lf.commons.message2;

import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.web.ConfigSnapshot;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Represents an update message in XML format. Use this when
 * an application update check request needs to be communicated
 * with the client.
 */
public class UpdateMessage extends XmlMessage {

    public static final String DTD_FILE = "update_message.dtd";
    public static final String ROOT_ELEMENT = "update_message";

    public UpdateMessage() {
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);
    }

    /**
     * Creates an <code>UpdateMessage</code> instance
     *
     * @param version       The version of the update message (e.g., "1.0")
     * @param requestProps  The properties that applied with the request
     * @param updateData    The applicable updates
     * @param configuration The configuration as a properties object
     */
    public UpdateMessage(
            String version,
            Properties requestProps,
            ConfigSnapshot[] updateData,
            Properties configuration) {

        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);

        this.document = new Document();

        Element root = new Element(ROOT_ELEMENT);
        Attribute versionAttr = new Attribute("version", version);
        root.setAttribute(versionAttr);

        this.document.setRootElement(root);

        // ----------------------------------------------------------------------------------------

        // <request>

        Element request = new Element("request");

        // requestProps, updateData and configuration must be non-null; each is read without a null
        // check.
        Enumeration names = requestProps.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = requestProps.getProperty(name, "");
            Element parameter = new Element("parameter");
            Attribute attribute = new Attribute("name", name);
            parameter.setAttribute(attribute);
            parameter.addContent(value);
            request.addContent(parameter);
        }

        // Reveal the number of parameters in the request element
        Attribute countAttr = new Attribute("count", String.valueOf(requestProps.size()));
        request.setAttribute(countAttr);

        root.addContent(request);

        // ----------------------------------------------------------------------------------------

        // <updates>

        Element updatesNode = new Element("updates");

        Attribute updateCountAttr = new Attribute("count", String.valueOf(updateData.length));
        updatesNode.setAttribute(updateCountAttr);

        for (ConfigSnapshot aVersion : updateData) {

            Element updateNode = new Element("release");

            Properties props = aVersion.getProperties();

            Attribute pCountAttr = new Attribute("count", String.valueOf(props.size()));
            updateNode.setAttribute(pCountAttr);

            String name;
            String value;

            // names is reused from the request loop; each loop assigns a fresh enumeration before
            // reading it.
            names = props.keys();
            while (names.hasMoreElements()) {
                name = (String) names.nextElement();
                value = props.getProperty(name, "");
                Element parameter = new Element("property");
                Attribute attribute = new Attribute("name", name);
                parameter.setAttribute(attribute);
                parameter.addContent(value);
                updateNode.addContent(parameter);
            }

            updatesNode.addContent(updateNode);
        }

        root.addContent(updatesNode);

        // ----------------------------------------------------------------------------------------

        // <config>

        Element confNode = new Element("config");

        names = configuration.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = configuration.getProperty(name, "");
            Element parameter = new Element("variable");
            Attribute attribute = new Attribute("name", name);
            parameter.setAttribute(attribute);
            parameter.addContent(value);
            confNode.addContent(parameter);
        }

        // Reveal the number of variables in the config element
        Attribute propCountAttr = new Attribute("count", String.valueOf(configuration.size()));
        confNode.setAttribute(propCountAttr);

        root.addContent(confNode);
    }

    /**
     * Gets the number of updates
     *
     * @return Number of updates to expect in this message
     */
    public int getUpdateCount() {

        if (!isArmed())
            return 0;


        try {
            // A missing or unparseable count yields 0, which getUpdates treats as no releases.
            return Integer.parseInt(getAttributeValue("/" + ROOT_ELEMENT + "/updates/@count"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Gets the properties of each release contained in this message
     *
     * @return List of <code>Properties</code> objects
     */
    public Vector getUpdates() {

        // Unlike the other getters, this returns null rather than an empty result when unarmed.
        if (!isArmed())
            return null;


        int updateCount = getUpdateCount();

        Vector updates = new Vector(updateCount);

        try {

            String name;
            String value;

            for (int i = 1; i <= updateCount; i++) {

                Properties props = new Properties();

                // Extract the number of parameters. A parsing failure
                // or absence of count attribute would mean nothing gets
                // used anyway
                int count = 0;
                try {
                    // A release whose count is missing or bad is still added, as an empty
                    // Properties, so the vector always has updateCount entries unless an exception
                    // ends the loop.
                    count = Integer.parseInt(getAttributeValue("/" + ROOT_ELEMENT + "/updates/release[" + i + "]/@count"));
                } catch (Exception e) {
                }


                for (int j = 1; j <= count; j++) {
                    name = getAttributeValue("/" + ROOT_ELEMENT + "/updates/release[" + i + "]/property[" + j + "]/@name");
                    value = getElementValue("/" + ROOT_ELEMENT + "/updates/release[" + i + "]/property[" + j + "]");

                    if (name != null && value != null)
                        props.setProperty(name, value);

                }

                updates.addElement(props);
            }

        } catch (Exception e) {
        }

        return updates;
    }


}
