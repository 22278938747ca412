package com.lf.commons.message2;

import com.lf.commons.web.MessageHandler;
import com.lf.commons.web.WebConfig;
import com.lf.commons.xml.XmlUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.SneakyThrows;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Subclasses fill document either in a constructor or through read(). Every getter must cope with
 * it being null.
 */
public abstract class XmlMessage implements MessageHandler {

    protected Document document = null;
    protected URL dtd = null;
    protected String docname = null;
    /**
     * The format object is shared by every write on this instance. Setting an encoding on it
     * persists for later writes that pass null.
     */
    protected org.jdom.output.Format format = org.jdom.output.Format.getPrettyFormat();

    protected String encoding = null;

    /**
     * Do not use this
     */
    @SneakyThrows
    public XmlMessage() {
        // Only bean design tools may use this constructor; elsewhere it throws
        // InstantiationException, hidden from the signature by @SneakyThrows.
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");

    }

    /**
     * Creates an <i>XmlMessage</i> instance.
     *
     * @param dtd     The URL to a DTD file
     * @param docname The name of the document root element
     */
    public XmlMessage(URL dtd, String docname) {

        if (dtd == null)
            throw new NullPointerException("DTD must be specified");

        if (docname == null)
            throw new NullPointerException("Document root name must be specified");

        this.dtd = dtd;
        this.docname = docname;
    }

    /**
     * Returns true if content matches the root element
     */
    @Override
    public boolean canProcess(InputStream input) {

        // -------------------------------------------------------------------
        // Plausibility checks
        // -------------------------------------------------------------------

        if (input == null)
            throw new NullPointerException();

        // -------------------------------------------------------------------
        // Try to tell if the tag is present. If anything fails, return a safe
        // false
        // -------------------------------------------------------------------

        try {

            // Only the first 1024 bytes are checked, so the root start tag must appear in that
            // prefix.
            int bytesToRead = 1024;
            input.mark(bytesToRead);

            byte[] b = new byte[bytesToRead];
            int bytesRead = input.read(b, 0, b.length);

            // reset() needs a stream that supports mark; if it does not, the exception makes this
            // return false.
            input.reset();

            // ISO-8859-1 maps every byte to a character, so decoding cannot fail on any input. A
            // read that returns -1 makes the String constructor throw, which also returns false.
            return XmlUtils.containsStartTag(new String(
                    b,
                    0,
                    bytesRead,
                    StandardCharsets.ISO_8859_1),
                    this.docname);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads XML input and builds a corresponding
     * document representation from it.
     * Extracts any relevant encoding information and stores it internally
     *
     * @param input Input to read
     * @return <code>true</code> if successful
     */
    @Override
    @SneakyThrows
    public boolean read(InputStream input) {

        // -------------------------------------------------------------------
        // Plausibility checks
        // -------------------------------------------------------------------

        if (input == null)
            throw new NullPointerException();

        try {

            // Detect encoding
            if (input.markSupported()) {

                try {

                    // The mark limit is unbounded, so detection may read any length and still
                    // reset to the start before parsing.
                    input.mark(Integer.MAX_VALUE);

                    encoding = XmlUtils.detectXmlEncoding(input);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The reset runs even if detection fails, so the parser always starts at byte
                    // 0.
                    input.reset();
                }
            }

            SAXBuilder builder = new SAXBuilder(false);

            boolean validating = false;

            // Validation and DTD loading are off, so the DTD given to the constructor is not used
            // when reading.
            builder.setFeature("http://xml.org/sax/features/validation", validating);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", validating);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", validating);
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            document = builder.build(input);

        } catch (JDOMException e) {
            e.printStackTrace();
            // Only parse errors return false; I/O errors escape via @SneakyThrows.
            return false;
        }

        return true;
    }

    /**
     * Reads XML input and builds a corresponding
     * document representation from it.
     * Extracts any relevant encoding information and stores it internally
     *
     * @param input Input to read
     * @return <code>true</code> if successful
     */
    @SneakyThrows
    public boolean read(byte[] input) {

        // -------------------------------------------------------------------
        // Plausibility checks
        // -------------------------------------------------------------------

        if (input == null)
            throw new NullPointerException();

        try {

            ByteArrayInputStream byteStream = new ByteArrayInputStream(input);

            // Detect encoding
            if (byteStream.markSupported()) {

                try {

                    byteStream.mark(Integer.MAX_VALUE);

                    encoding = XmlUtils.detectXmlEncoding(byteStream);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    byteStream.reset();
                }
            }

            SAXBuilder builder = new SAXBuilder(false);

            boolean validating = false;

            builder.setFeature("http://xml.org/sax/features/validation", validating);

            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", validating);

            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", validating);

            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            document = builder.build(byteStream);

        } catch (JDOMException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds an XML string from the data in the document representation
     *
     * @param output   Output stream to use for writing the string
     * @param encoding The encoding to use (e.g., "ISO-8859-1")
     *                 or <code>null</code> for default
     * @return <code>true</code> if successful
     */
    @Override
    @SneakyThrows
    public boolean write(OutputStream output, String encoding) {

        // -------------------------------------------------------------------
        // Plausibility checks
        // -------------------------------------------------------------------

        if (output == null)
            throw new NullPointerException();

        // A null encoding keeps whatever encoding the format already holds, not a fresh default.
        if (encoding != null)
            format.setEncoding(encoding);


        // An unarmed message has a null document here.
        new XMLOutputter(format).output(document, output);

        return true;
    }

    /**
     * Builds an XML string from the data in the document representation
     *
     * @param request  HTTP request
     * @param response HTTP response
     * @return <code>true</code> if successful
     */
    @Override
    @SneakyThrows
    public boolean write(HttpServletRequest request,
                         HttpServletResponse response) {
        // -------------------------------------------------------------------
        // Plausibility checks
        // -------------------------------------------------------------------

        if (request == null)
            throw new NullPointerException();

        if (response == null)
            throw new NullPointerException();


        // The content type and encoding must be set before getOutputStream is called, or the
        // response may already use its default encoding.
        response.setContentType("text/xml");

        String encoding = WebConfig.getInstance().getWebXmlEncoding();

        if (encoding != null) {
            format.setEncoding(encoding);
            response.setCharacterEncoding(encoding);
        }

        new XMLOutputter(format).output(document, response.getOutputStream());

        return true;
    }

    /**
     * @see MessageHandler#isArmed()
     */
    @Override
    public boolean isArmed() {
        return document != null;
    }

    /**
     * @see MessageHandler#isValid()
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public URL getDTD() {
        return dtd;
    }

    /**
     * Gets an XML attribute using an XPath selector
     *
     * @param xpath An XPath selector
     * @return An XML attribute or <code>null</code> if failed
     */
    @SuppressWarnings("unchecked")
    public Attribute getAttribute(String xpath) {

        try {
            // A selector that matches something other than an attribute causes a
            // ClassCastException, which turns into null.
            return (Attribute) XPath.newInstance(xpath).selectSingleNode(document);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the value of an XML attribute using an XPath selector
     *
     * @param xpath An XPath selector
     * @return An XML string or <code>null</code> if failed
     */
    public String getAttributeValue(String xpath) {

        try {
            Attribute attr = getAttribute(xpath);
            // No match gives a null attr; the resulting exception is turned into null.
            return attr.getValue();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets an XML element using an XPath selector
     *
     * @param xpath An XPath selector
     * @return An XML element or <code>null</code> if failed
     */
    @SuppressWarnings("unchecked")
    public Element getElement(String xpath) {

        try {
            return (Element) XPath.newInstance(xpath).selectSingleNode(document);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the value of an XML element using an XPath selector
     *
     * @param xpath An XPath selector
     * @return An XML string or <code>null</code> if failed
     */
    public String getElementValue(String xpath) {

        try {
            Element element = getElement(xpath);
            return element.getValue();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets an XML element list using an XPath selector
     *
     * @param xpath An XPath selector
     * @return An XML element list or <code>null</code> if failed
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List getElements(String xpath) {

        try {
            return XPath.newInstance(xpath).selectNodes(document);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the result of an XPath selector that has a numeric result
     *
     * @param xpath An XPath selector
     * @return The int result or -1 if failed
     */
    public int getIntFunctionResult(String xpath) {
        try {
            return XPath.newInstance(xpath).numberValueOf(document).intValue();
        } catch (Exception e) {
            // -1 marks failure, so a real result of -1 cannot be told apart from an error.
            return -1;
        }
    }

    /**
     * Prints the contents of this document
     * to standard output
     *
     * @param encoding The encoding to use (e.g., "ISO-8859-1")
     */
    public void printDocument(String encoding) {

        if (!isArmed())
            return;


        System.out.println(getContents(encoding));
    }

    /**
     * Gets the contents of this document as a string
     *
     * @param encoding The encoding to use (e.g., "ISO-8859-1")
     * @return Document content or <code>null</code> if invalid
     */
    public String getContents(String encoding) {

        if (!isArmed())
            return null;


        try {
            // This changes the shared format, so the encoding also applies to later write() calls
            // that pass null. A null encoding makes toString throw, giving null.
            format.setEncoding(encoding);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new XMLOutputter(format).output(document, baos);
            baos.flush();
            baos.close();
            return baos.toString(encoding);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the format of the XMLOutputter.
     */
    public void setFormat(Format format) {

        if (format == null)
            throw new NullPointerException();

        this.format = format;
    }

    public Document getDocument() {
        return document;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }


}
