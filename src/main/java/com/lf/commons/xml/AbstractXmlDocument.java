/*
 * Base for XML document types bound to a DTD URL and a root element name. Reading is pull-based. A
 * read overload opens a StAX reader on a file, VFS object or stream and stores it in the reader
 * field. Subclasses then extract JDOM elements with readBlock or readElement, and readClose
 * releases the reader. Writing goes through the abstract write(OutputStream): evaluateWriteParams
 * turns Properties into the encoding, separator, indentation and comment settings, and the
 * indenting write helpers use these settings. The file and VFS overloads delegate to that method.
 */
package com.lf.commons.xml;

import com.lf.commons.core.CommonsCore;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.vfs2.FileObject;

public abstract class AbstractXmlDocument
{
	//---- Transformation parameters (input) ----
	
	/**
	 * Character encoding to use.
	 * Value must be of type String.
	 */
	public static final String PARAM_ENCODING = "PARAM_ENCODING";
	/**
	 * Key for the line separator the write helpers emit after each tag; value must be a String.
	 */
	public static final String PARAM_WRITE_LINE_SEPARATOR = "PARAM_WRITE_LINE_SEPARATOR";
	/**
	 * String to use to indent XML when writing.
	 * Value must be of type String.
	 */
	public static final String PARAM_WRITE_INDENTATION = "PARAM_WRITE_INDENTATION";
	/**
	 * Key for the text stored in writeComment; value must be a String.
	 */
	public static final String PARAM_WRITE_COMMENT = "PARAM_WRITE_COMMENT";

	protected URL dtd = null;
	protected String docname = null;

	/**
	 * Defaults that stay in effect until evaluateWriteParams overrides them.
	 */
	protected String writeEncoding = "UTF-8";
	protected String writeLineSeparator = System.getProperty("line.separator");
	protected String writeIndentation = "    ";	
	protected String writeComment = null;
	
	/**
	 * Created by read(InputStream, Properties) and closed by readClose; it is null before any
	 * read, so an earlier readClose throws NullPointerException.
	 */
	protected XMLStreamReader reader = null;

	
	/**
	 * Succeeds only while Beans reports design time; otherwise it always throws, and dtd and
	 * docname stay null.
	 */
	public AbstractXmlDocument() throws InstantiationException {
		if (! Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	public AbstractXmlDocument(final URL dtd, final String docname) {
		
		if (dtd == null)
			throw new NullPointerException("DTD must be specified");
		
		if (docname == null)
			throw new NullPointerException("Document root name must be specified");
		
		this.dtd = dtd;
		this.docname = docname;
	}
	
	/**
	 * <p>Test if this instance of XML document can read the specified data
	 * stream's content.
	 * <p>This method simply checks if the starting tag of this document objects
	 * root element is found in the specified data stream's starting 1024 bytes.
	 */
	public boolean canProcess(final InputStream stream) {
		if (stream == null) throw new NullPointerException();
		try {
			// read the document's starting 1024 bytes
			final int n = 1024;
			// An empty stream makes read return -1, so the String constructor throws. A stream
			// without mark support fails at reset. Both cases end in false.
			stream.mark(n);
			final byte[] b = new byte[n];
			final int l = stream.read(b, 0, b.length);
			stream.reset();
			// look for document starting tag within this starting sequence
			final String s = new String(b, 0, l, StandardCharsets.ISO_8859_1);
			return XmlUtils.containsStartTag(s, docname);
		} catch (Exception e) {
		}
		return false;
	}

	public URL getDTD() {
		return dtd;
	}
	
	/**
	 * A null p changes nothing, and keys missing from p keep their current values.
	 */
	protected void evaluateWriteParams(Properties p) {
		
		if (p == null)
			return;
		
		if (p.containsKey(PARAM_ENCODING)) {
			String s = p.getProperty(PARAM_ENCODING);
			// An unsupported name throws IllegalArgumentException before the later keys are
			// applied.
			if (Charset.isSupported(s))
				writeEncoding = s;
			else
				throw new IllegalArgumentException("Encoding " + s + " is not supported");
		}
		
		if (p.containsKey(PARAM_WRITE_LINE_SEPARATOR))
			writeLineSeparator = p.getProperty(PARAM_WRITE_LINE_SEPARATOR);
		
		if (p.containsKey(PARAM_WRITE_INDENTATION))
			writeIndentation = p.getProperty(PARAM_WRITE_INDENTATION);
		
		if (p.containsKey(PARAM_WRITE_COMMENT))
			writeComment = p.getProperty(PARAM_WRITE_COMMENT);
	}
	
	/**
	 * Read in XML document from file by specifying a filename.
	 * The file's path must be relative to the current work
	 * directory or absolute.
	 * When the method returns the document data has been
	 * successfully read in or an exception is thrown.
	 * @param filename
	 */
	public void read(String filename, Properties p) throws IOException, XMLStreamException {
		InputStream b = new FileInputStream(new File(filename));
		read(b, p);
		b.close();
	}
	
	public void read(File file, Properties p) throws IOException, XMLStreamException {
		InputStream b = new FileInputStream(file);
		read(b, p);
		b.close();
	}
	
	public void read(FileObject f, Properties p) {
		try {
			// Any failure is rethrown unchanged through sneakyThrow, so this overload declares no
			// exceptions.
			InputStream b = f.getContent().getInputStream();
			read(b, p);
			b.close();
		} catch (Throwable e) {throw sneakyThrow(e);}
	}
	
	public void read(InputStream in, Properties p)
		throws XMLStreamException
	{
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// The parser is told not to resolve external entities.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// When set, PARAM_ENCODING overrides the encoding the parser would otherwise detect.
		String encoding = (p != null) ? (p.getProperty(PARAM_ENCODING, null)) : (null);
		if (encoding != null)
			reader = factory.createXMLStreamReader(in, encoding);
		else
			reader = factory.createXMLStreamReader(in);
	}
	
	public void readClose()
		throws XMLStreamException
	{
		reader.close();
	}
	
	/**
	 * Skips to the first start tag named tag and builds a JDOM tree from it. Each nested start tag
	 * becomes a child and the current element, and each end tag moves back to the parent. It
	 * returns at the matching end tag, at a second start tag of that name, or at end of input;
	 * errors are logged and give null. Example: <a x="1"><b>t</b></a> with tag "a" gives a with
	 * x=1 and a child b holding "t".
	 */
	protected org.jdom.Element readBlock(XMLStreamReader reader, String tag) {
		org.jdom.Element retval = null;
		org.jdom.Element element = null;
		try {
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					String name = reader.getLocalName();
					if (name.equals(tag)) {
						if (retval == null) {
							retval = new org.jdom.Element(name);
							element = retval;
							// evaluate attributes
							for (int i = 0; i < reader.getAttributeCount(); ++i) {
								String attrName = reader.getAttributeLocalName(i);
								String attrValue = reader.getAttributeValue(i);
								element.setAttribute(new org.jdom.Attribute(attrName, attrValue));
							}
						} else
							return retval;
					} else if (element != null){
						org.jdom.Element child = new org.jdom.Element(name);
						element.addContent(child);
						element = child;
						// evaluate attributes
						for (int i = 0; i < reader.getAttributeCount(); ++i) {
							String attrName = reader.getAttributeLocalName(i);
							String attrValue = reader.getAttributeValue(i);
							element.setAttribute(new org.jdom.Attribute(attrName, attrValue));
						}
					}
						
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					String name = reader.getLocalName();
					if (element != null)
						element = element.getParentElement();
					// Reaching the tag's end tag before its start returns null, since retval is
					// still null.
					if (name.equals(tag))
						return retval;
				} else if ((event == XMLStreamConstants.CHARACTERS) || (event == XMLStreamConstants.ENTITY_REFERENCE)) {
					// Text after an element's first child is dropped, and consecutive text events
					// are concatenated onto the element's text, which starts out empty.
					if ((element != null) && (element.getChildren().isEmpty())) {
						String text_content = 
							new String(
								reader.getTextCharacters(),
								reader.getTextStart(),
								reader.getTextLength()
							);
						String old_text_content = element.getText();
						element.setText(old_text_content + text_content);
					}
				}
			}
			/* Invalid state.
			 * Illegal block end must have come before (adding to element context)!
			 */
			return retval;
		} catch (Throwable e) {CommonsCore.logException(e);}
		return null;
	}
	
	/**
	 * Consumes events up to the next start or end tag and returns a childless element if its name
	 * equals tag, copying attributes only for a start tag. Any other name gives null, with that
	 * tag already consumed. Example: with tag "item", <item id="2"> gives item with id=2, while
	 * <other> gives null.
	 */
	protected org.jdom.Element readElement(XMLStreamReader reader, String tag) {
		try {
			while (reader.hasNext()) {
				int event = reader.next();
				if ((event == XMLStreamConstants.START_ELEMENT) || (event == XMLStreamConstants.END_ELEMENT)) {
					String name = reader.getLocalName();
					if (name.equals(tag)) {
						org.jdom.Element retval = new org.jdom.Element(name);
						if (event == XMLStreamConstants.START_ELEMENT)
							// evaluate attributes 
							for (int i = 0; i < reader.getAttributeCount(); ++i) {
								String attrName = reader.getAttributeLocalName(i);
								String attrValue = reader.getAttributeValue(i);
								retval.setAttribute(new org.jdom.Attribute(attrName, attrValue));
							}
						return retval;
					}
					return null;
				}
			}
		} catch (Throwable e) {CommonsCore.logException(e);}
		return null;
	}
	
	public void write(String filename, Properties p)
		throws IOException, XMLStreamException
	{
		FileOutputStream b = new FileOutputStream(filename);
		write(b, p);
		b.close();
	}
	
	public void write(File file, Properties p)
		throws IOException, XMLStreamException
	{
		FileOutputStream b = new FileOutputStream(file);
		write(b, p);
		b.close();
	}
	
	/**
	 * Writes twice: once to memory to learn the byte count for stores that need Content-Length,
	 * then to the real output. Failures in the measuring pass are ignored, so the subclass's write
	 * must produce the same bytes on both calls.
	 */
	public void write(FileObject f, Properties p) {
		try {
			try {
				// try to set content length
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				write(baos, p);
				baos.flush();
				if (VFSUtils.isContentLengthRequired(f))
					f.getContent().setAttribute("Content-Length", baos.size());
			} catch (Exception e) {}
			OutputStream b = f.getContent().getOutputStream();
			write(b, p);
			b.close();
		} catch (Throwable e) {throw sneakyThrow(e);}
	}
	
	public abstract void write(OutputStream out, Properties p) throws XMLStreamException;
	
	/**
	 * Writes indentation copies of writeIndentation, then the start tag, its attributes and the
	 * line separator. With text the tag closes on the same line; e.g. indentation 2 and text "x"
	 * give 8 spaces then <name>x</name>. With null text the element stays open and must later be
	 * closed with writeEndElement.
	 */
	protected void writeElement(
		XMLStreamWriter xsw,
		final String name, final int indentation,
		final String text_content,
		final String[][] attributes
	)
		throws XMLStreamException
	{
		for (int i = 1; i <= indentation; ++i) xsw.writeCharacters(writeIndentation);
		xsw.writeStartElement(name);
		if (attributes != null) {
			for (String[] kv : attributes) {
				// Pairs with a null name are skipped; each pair needs a name at index 0 and a
				// value at index 1.
				if (kv[0] != null) xsw.writeAttribute(kv[0], kv[1]);
			}
		}
		if (text_content != null) {
			xsw.writeCharacters(text_content);
			xsw.writeEndElement();
		}
		xsw.writeCharacters(writeLineSeparator);
	}
	
	protected void writeEmptyElement(
		XMLStreamWriter xsw,
		final String name, final int indentation,
		final String[][] attributes
	)
		throws XMLStreamException
	{
		for (int i = 1; i <= indentation; ++i) xsw.writeCharacters(writeIndentation);
		// Self-closing, so no writeEndElement call follows.
		xsw.writeEmptyElement(name);
		if (attributes != null) {
			for (String[] kv : attributes) {
				if (kv[0] != null) xsw.writeAttribute(kv[0], kv[1]);
			}
		}
		xsw.writeCharacters(writeLineSeparator);
	}
	
	/**
	 * Closes the writer's most recently opened element; passing the same indentation used to open
	 * it keeps the tags aligned.
	 */
	protected void writeEndElement(XMLStreamWriter xsw, final int indentation)
		throws XMLStreamException
	{
		for (int i = 1; i <= indentation; ++i) xsw.writeCharacters(writeIndentation);
		xsw.writeEndElement();
		xsw.writeCharacters(writeLineSeparator);
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}
}
