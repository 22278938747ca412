package com.lf.commons.message2;

import com.lf.commons.resource.ResourceLocator;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Enumeration;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Represents a parameter message in XML format. Use this when
 * parameters are transmitted in a request or response.
 */
public class ParameterMessage extends XmlMessage {

    public static final String DTD_FILE = "parameter_message.dtd";
    public static final String ROOT_ELEMENT = "parameter_message";

    public ParameterMessage() {
        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);
    }

    /**
     * Creates a <code>ParameterMessage</code> instance from
     * an <code>HttpServletRequest</code>
     *
     * @param version The version of the parameter message (e.g., "1.1")
     * @param request Source of parameters
     */
    public ParameterMessage(
            String version,
            HttpServletRequest request) {

        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);

        // Only the first value of each parameter is kept; repeated names collapse to one entry.
        Properties parameters = new Properties();

        Enumeration names = request.getParameterNames();

        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = request.getParameter(name);
            // A null parameter value would make Properties.setProperty throw; getParameterNames
            // only lists names that have values.
            parameters.setProperty(name, value);
        }

        fillDocument(version, parameters);
    }

    /**
     * Creates a <code>ParameterMessage</code> instance from
     * a properties object
     *
     * @param version    The version of the parameter message (e.g., "1.1")
     * @param properties Source of parameters
     */
    public ParameterMessage(String version, Properties properties) {

        super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);

        fillDocument(version, properties);
    }

    /**
     * Fills the document representation from parameters taken
     * from a properties object
     *
     * @param version    Version of parameter message
     * @param properties Properties from which parameters can be taken
     */
    private void fillDocument(
            String version,
            Properties properties) {

        this.document = new Document();

        Element root = new Element(ROOT_ELEMENT);
        Attribute versionAttr = new Attribute("version", version);
        root.setAttribute(versionAttr);

        this.document.setRootElement(root);

        int count = 0;

        Enumeration names = properties.keys();

        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Properties.keys() has no defined order, so parameter order in the document is not
            // stable across runs.
            String value = properties.getProperty(name, "");
            Element parameter = new Element("parameter");
            Attribute attribute = new Attribute("name", name);
            parameter.setAttribute(attribute);
            parameter.addContent(value);
            root.addContent(parameter);
            count++;
        }

        // Reveal the number of parameters in the parameter message
        Attribute countAttr = new Attribute("count", String.valueOf(count));
        root.setAttribute(countAttr);
    }

    /**
     * Gets the parameter properties contained in this message
     *
     * @param lowerCaseNames <code>true</code> to set all parameter names
     *                       to lower case. Otherwise case is not changed.
     * @return Parameters as properties
     */
    public Properties getParameters(boolean lowerCaseNames) {

        Properties properties = new Properties();

        if (!isArmed())
            return properties;


        try {
            // Extract the number of parameters. A parsing failure
            // or absence of count attribute would mean nothing gets
            // used anyway
            int count = 0;
            try {
                // A missing or non-numeric count leaves count at 0, so the message reads as having
                // no parameters.
                count = Integer.parseInt(getAttributeValue("/" + ROOT_ELEMENT + "/@count"));
            } catch (Exception e) {
            }

            String name;
            String value;
            // XPath positions start at 1, so i runs from 1 to count. For count=3 this reads
            // parameter[1] to parameter[3].
            for (int i = 1; i <= count; i++) {
                name = getAttributeValue("/" + ROOT_ELEMENT + "/parameter[" + i + "]/@name");
                value = getElementValue("/" + ROOT_ELEMENT + "/parameter[" + i + "]");

                // If lowercasing makes two names equal, such as "Id" and "id", the later one
                // overwrites the earlier.
                if (name != null && value != null)
                    properties.setProperty(lowerCaseNames ? name.toLowerCase() : name, value);

            }

        } catch (Exception e) {
            // Clear, just in case the properties got messed up in
            // any way, before stopping
            properties.clear();
        }

        return properties;
    }


}
