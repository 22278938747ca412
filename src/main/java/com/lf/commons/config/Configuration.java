package com.lf.commons.config;

import com.lf.commons.util.FormatProperties;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.XMLOutputFactory;

/**
 * Typed store of <i>name=value</i> pairs. Each value is kept as text in the cache and turned into
 * and back from its type by the {@link TypeHandler} for that type (see {@link ConfigFactory}).
 * <p>
 * The list form written by {@link #write(OutputStream)} is one <code>name=value</code> line per
 * variable, after the comment lines (starting with <code>#</code>). With the encoding
 * {@link #ENCODING_UNICODE_ESCAPES} the text is ISO-8859-1 with \\uxxxx escapes as in property
 * files, otherwise it is written in the named charset. The list may be compressed
 * ({@link #GZIPPED}, {@link #DEFLATED}); {@link #read(InputStream)} recognizes the compression by
 * itself.
 */
public class Configuration {

	public static final String UNCOMPRESSED = "UNCOMPRESSED",
	                           GZIPPED      = "GZIPPED",
	                           DEFLATED     = "DEFLATED";

	/** Property file style encoding: ISO-8859-1 with unicode escapes. */
	public static final String ENCODING_UNICODE_ESCAPES = "ISO-8859-1 Unicode Escapes";

	/** Serialized values by variable name. */
	protected Hashtable cache = new Hashtable(0);

	/** Handlers set on this configuration, by class name; they take precedence over the factory. */
	protected Hashtable handlers = new Hashtable(0);

	protected String encoding = StandardCharsets.UTF_8.name();
	protected String compression = UNCOMPRESSED;
	protected String comment;
	protected boolean sorting;
	protected boolean ordered;

	public Configuration() {
	}

	// ---------------------------------------------------------------- table access

	/** The table of serialized values by variable name (the live table). */
	public Hashtable getCache() {
		return cache;
	}

	/** The variable names. */
	public Enumeration getVariables() {
		return cache.keys();
	}

	public int size() {
		return cache.size();
	}

	public boolean isEmpty() {
		return cache.isEmpty();
	}

	public boolean contains(String name) {
		// A null name counts as missing rather than reaching the Hashtable, which rejects null
		// keys.
		return name != null && cache.containsKey(name);
	}

	public void remove(String name) {
		if (name != null)
			cache.remove(name);
	}

	/** Removes all variables whose name starts with the given text. */
	public void removeStartsWith(String prefix) {
		// The names are collected first so the table is not changed while its keys are being
		// enumerated. The prefix must not be null.
		Vector names = new Vector(0);
		for (Enumeration e = cache.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.startsWith(prefix))
				names.addElement(name);
		}
		for (int i = 0; i < names.size(); i++)
			cache.remove(names.elementAt(i));
	}

	public void clear() {
		cache.clear();
		// The comment goes too: read only takes comment lines while the cache is empty, so a read
		// after clear picks up the file's comment.
		comment = null;
	}

	// ---------------------------------------------------------------- handlers

	/** Sets a handler for its type on this configuration only. */
	public void setHandler(TypeHandler handler) {
		// getHandler looks handlers up by class name, so getType must give the class name of the
		// values the handler serializes.
		handlers.put(handler.getType(), handler);
	}

	/** Removes the handlers set on this configuration; the factory's handlers stay in use. */
	public void removeAllHandlers() {
		handlers.clear();
	}

	/** Checks whether values of the type can be stored. */
	public boolean isTypeSupported(Class type) {
		return type != null && getHandler(type.getName()) != null;
	}

	protected TypeHandler getHandler(String className) {
		TypeHandler handler = (TypeHandler) handlers.get(className);
		// A handler set here wins over the factory's; the factory may return null for a type it
		// does not support.
		return handler != null ? handler : ConfigFactory.createTypeHandler(className);
	}

	// ---------------------------------------------------------------- setters

	/**
	 * Stores the value through the handler of its class. Returns false, storing nothing, when the
	 * value is null, its type has no handler or it cannot be serialized.
	 */
	public boolean setObject(String name, Object value) {
		if (name == null || value == null)
			return false;
		// The handler is chosen by the value's runtime class, e.g. Integer for setInt, so a
		// subclass needs a handler under its own name.
		TypeHandler handler = getHandler(value.getClass().getName());
		if (handler == null)
			return false;
		try {
			// Any failure of the handler, or a null result, leaves the earlier value of the
			// variable in place.
			String text = handler.serialize(value);
			if (text == null)
				return false;
			cache.put(name, text);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** Stores the text as it is, without a handler. */
	public boolean setVariable(String name, String value) {
		if (name == null || value == null)
			return false;
		cache.put(name, value);
		return true;
	}

	public boolean setBoolean(String name, boolean value) {
		return setObject(name, Boolean.valueOf(value));
	}

	public boolean setInt(String name, int value) {
		return setObject(name, Integer.valueOf(value));
	}

	public boolean setLong(String name, long value) {
		return setObject(name, Long.valueOf(value));
	}

	public boolean setShort(String name, short value) {
		return setObject(name, Short.valueOf(value));
	}

	public boolean setByte(String name, byte value) {
		return setObject(name, Byte.valueOf(value));
	}

	public boolean setChar(String name, char value) {
		return setObject(name, Character.valueOf(value));
	}

	public boolean setFloat(String name, float value) {
		return setObject(name, Float.valueOf(value));
	}

	public boolean setDouble(String name, double value) {
		return setObject(name, Double.valueOf(value));
	}

	// ---------------------------------------------------------------- getters

	/**
	 * Reads the value as an instance of the type.
	 *
	 * @throws IllegalArgumentException when the variable does not exist, the type has no handler
	 *         or the value cannot be read as that type
	 */
	public <T> T getObject(String name, Class<T> type) {
		// The cast is unchecked: a handler returning another type fails only where the caller uses
		// the result.
		return (T) getObject(name, type.getName());
	}

	/** Reads the value as an instance of the named class; throws as {@link #getObject(String, Class)}. */
	public Object getObject(String name, String className) {
		String text = name != null ? (String) cache.get(name) : null;
		if (text == null)
			throw new IllegalArgumentException("Variable " + name + " not found");
		TypeHandler handler = getHandler(className);
		if (handler == null)
			throw new IllegalArgumentException("Type " + className + " not supported");
		return handler.deserialize(text);
	}

	/** Reads the value as an instance of the type, or returns the default when it is missing or unreadable. */
	public <T> T getObject(String name, Class<T> type, T def) {
		// A missing variable returns the default without an exception; any other failure is caught
		// below.
		if (!contains(name))
			return def;
		try {
			return getObject(name, type);
		} catch (Exception ex) {
			return def;
		}
	}

	public boolean getBoolean(String name) {
		return getObject(name, Boolean.class).booleanValue();
	}

	public boolean getBoolean(String name, boolean def) {
		return getObject(name, Boolean.class, Boolean.valueOf(def)).booleanValue();
	}

	public int getInt(String name) {
		return getObject(name, Integer.class).intValue();
	}

	public int getInt(String name, int def) {
		return getObject(name, Integer.class, Integer.valueOf(def)).intValue();
	}

	public long getLong(String name) {
		return getObject(name, Long.class).longValue();
	}

	public long getLong(String name, long def) {
		return getObject(name, Long.class, Long.valueOf(def)).longValue();
	}

	public short getShort(String name) {
		return getObject(name, Short.class).shortValue();
	}

	public byte getByte(String name) {
		return getObject(name, Byte.class).byteValue();
	}

	public char getChar(String name) {
		return getObject(name, Character.class).charValue();
	}

	public float getFloat(String name) {
		return getObject(name, Float.class).floatValue();
	}

	public double getDouble(String name) {
		return getObject(name, Double.class).doubleValue();
	}

	// ---------------------------------------------------------------- format

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Sets the charset of the list form, or {@link #ENCODING_UNICODE_ESCAPES}.
	 *
	 * @throws UnsupportedEncodingException when the charset is not known
	 */
	public void setEncoding(String encoding) throws UnsupportedEncodingException {
		if (!ENCODING_UNICODE_ESCAPES.equals(encoding)) {
			try {
				// Charset.isSupported throws IllegalArgumentException for null or malformed names,
				// so every unknown name becomes UnsupportedEncodingException.
				if (encoding == null || !Charset.isSupported(encoding))
					throw new UnsupportedEncodingException(encoding);
			} catch (IllegalArgumentException ex) {
				throw new UnsupportedEncodingException(encoding);
			}
		}
		this.encoding = encoding;
	}

	public String getCompression() {
		return compression;
	}

	/** Sets {@link #GZIPPED}, {@link #DEFLATED} or {@link #UNCOMPRESSED} (any other value). */
	public void setCompression(String compression) {
		// Null or any unknown text becomes UNCOMPRESSED, so the field always holds one of the
		// three names.
		this.compression = GZIPPED.equals(compression) || DEFLATED.equals(compression) ? compression : UNCOMPRESSED;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isSorting() {
		return sorting;
	}

	/** Writes the variables sorted by name. */
	public void setSorting(boolean sorting) {
		this.sorting = sorting;
	}

	public boolean isOrdered() {
		return ordered;
	}

	/** Keeps the variables in the order they were set or read, and writes them in that order. */
	public void setOrdered(boolean ordered) {
		// Setting the same mode again keeps the present table and its order.
		if (ordered == this.ordered)
			return;
		// Entries already present enter the new table in the old table's key order; an order they
		// were set in before this call is not recovered.
		Hashtable table = ordered ? new FormatProperties(cache.size()) : new Hashtable(cache.size());
		for (Enumeration e = cache.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			table.put(key, cache.get(key));
		}
		// The cache object is replaced, so a table obtained from getCache before this call no
		// longer belongs to this configuration.
		cache = table;
		this.ordered = ordered;
	}

	/** False: the values are written as plain (serialized) text, not encrypted. */
	public boolean isSecure() {
		return false;
	}

	/** The variable names in the order they are written. */
	protected Vector getWriteOrder() {
		// Sorting is by the names' natural order and replaces the order an ordered cache keeps.
		Vector names = new Vector(cache.size());
		for (Enumeration e = cache.keys(); e.hasMoreElements();)
			names.addElement(e.nextElement());
		if (sorting)
			Collections.sort(names);
		return names;
	}

	// ---------------------------------------------------------------- list form

	/** Reads the variables from the stream into this configuration (the stream stays open). */
	public synchronized void read(InputStream in) throws IOException {
		// The buffer gives mark and reset, so the two bytes looked at here are read again by the
		// decoder or the reader.
		InputStream input = new BufferedInputStream(in);
		input.mark(2);
		// On an empty stream both are -1, nothing matches and the loop below ends at once.
		int b1 = input.read(), b2 = input.read();
		input.reset();
		// gzip magic bytes, or a zlib header (deflate with 32K window, no preset dictionary, valid check bits)
		if (b1 == 0x1f && b2 == 0x8b) {
			compression = GZIPPED;
			input = new GZIPInputStream(input);
		} else if (b1 == 0x78 && b2 >= 0 && (b2 & 0x20) == 0 && ((b1 << 8) | b2) % 31 == 0) {
			// The compression found is kept, so a later write uses the same one.
			compression = DEFLATED;
			input = new InflaterInputStream(input);
		}
		// The charset is not detected; the encoding must be set before reading a file written in
		// another.
		boolean escapes = ENCODING_UNICODE_ESCAPES.equals(encoding);
		Charset charset = escapes ? StandardCharsets.ISO_8859_1 : Charset.forName(encoding);
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset));
		String line;
		StringBuilder comments = null;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty())
				continue;
			if (line.charAt(0) == '#') {
				// Only the comment lines before the first variable make up the comment.
				if (cache.isEmpty()) {
					comments = comments == null ? new StringBuilder() : comments.append('\n');
					// Removes the '#' and one following space, the reverse of the "# " written by
					// write: "#  x" becomes " x".
					comments.append(line.substring(1).startsWith(" ") ? line.substring(2) : line.substring(1));
				}
				continue;
			}
			int split = findSeparator(line);
			// A line without a separator is a name with an empty value.
			String name = split < 0 ? line : line.substring(0, split);
			// Later '=' stay in the value: "a=b=c" gives name "a" and value "b=c".
			String value = split < 0 ? "" : line.substring(split + 1);
			// Escapes are converted only after splitting, so an escaped '=' in a name does not
			// split the line.
			name = escapes ? ConfigUtils.readConvertProperties(name) : ConfigUtils.readConvert(name);
			value = escapes ? ConfigUtils.readConvertProperties(value) : ConfigUtils.readConvert(value);
			// Variables already in the cache are overwritten or kept; reading adds to them and
			// never clears.
			cache.put(name, value);
		}
		// A file without leading comment lines leaves the present comment unchanged.
		if (comments != null)
			comment = comments.toString();
	}

	/** The index of the first '=' not escaped by a backslash, or -1. */
	private static int findSeparator(String line) {
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			// A backslash makes the next character plain: in "a\=b=c" the separator is at index 4
			// and the name is "a\=b".
			if (c == '\\')
				i++;
			else if (c == '=')
				return i;
		}
		return -1;
	}

	public void read(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			read(in);
		}
	}

	public void read(String fileName) throws IOException {
		read(new File(fileName));
	}

	/** Writes the variables to the stream (the stream stays open). */
	public synchronized void write(OutputStream out) throws IOException {
		boolean escapes = ENCODING_UNICODE_ESCAPES.equals(encoding);
		Charset charset = escapes ? StandardCharsets.ISO_8859_1 : Charset.forName(encoding);
		// The compressor sits on a NonClosingStream so finishing and closing the chain leaves the
		// caller's stream open.
		DeflaterOutputStream zip = GZIPPED.equals(compression) ? new GZIPOutputStream(new NonClosingStream(out))
				: DEFLATED.equals(compression) ? new DeflaterOutputStream(new NonClosingStream(out)) : null;
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(zip != null ? zip : new NonClosingStream(out), charset));
		if (comment != null)
			for (String line : comment.split("\r?\n"))
				writer.write("# " + line + "\n");
		Vector names = getWriteOrder();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			String value = (String) cache.get(name);
			writer.write(escapes ? ConfigUtils.writeConvertProperties(name, true) : ConfigUtils.writeConvert(name));
			writer.write('=');
			writer.write(escapes ? ConfigUtils.writeConvertProperties(value, false) : ConfigUtils.writeConvert(value));
			writer.write('\n');
		}
		// The text is flushed into the compressor before finish writes its last block and trailer;
		// in the other order the tail of the text would be lost.
		writer.flush();
		if (zip != null)
			zip.finish();
		// Close reaches only the NonClosingStream, which flushes.
		writer.close();
		out.flush();
	}

	public void write(File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			write(out);
		}
	}

	public void write(String fileName) throws IOException {
		write(new File(fileName));
	}

	/** Keeps the caller's stream open when the writers on top of it are closed. */
	private static class NonClosingStream extends java.io.FilterOutputStream {
		NonClosingStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
		}

		@Override
		public void close() throws IOException {
			// Flushes instead of closing, so the caller keeps its stream.
			flush();
		}
	}

	// ---------------------------------------------------------------- XML form

	/**
	 * Reads the variables from an XML file of the form
	 * <code>&lt;properties&gt;&lt;comment/&gt;&lt;entry key="name"&gt;value&lt;/entry&gt;...&lt;/properties&gt;</code>.
	 */
	public synchronized void readXML(File file) throws IOException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// The DOCTYPE that writeXML puts into the file is not processed or fetched when it is
			// read back.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			while (reader.hasNext()) {
				if (reader.next() != XMLStreamConstants.START_ELEMENT)
					continue;
				// Elements are matched by local name at any depth; an entry without a key
				// attribute is skipped.
				if ("entry".equals(reader.getLocalName())) {
					String key = reader.getAttributeValue(null, "key");
					// getElementText throws when an entry holds child elements; that ends the read
					// as an IOException.
					String value = reader.getElementText();
					if (key != null)
						cache.put(key, value);
				} else if ("comment".equals(reader.getLocalName())) {
					// Of several comment elements the last is kept; reading adds to the cache and
					// never clears it.
					comment = reader.getElementText();
				}
			}
			reader.close();
		} catch (javax.xml.stream.XMLStreamException ex) {
			throw new IOException(ex);
		}
	}

	/** Writes the variables as XML (see {@link #readXML(File)}), in UTF-8 unless another charset is set. */
	public synchronized void writeXML(File file) throws IOException {
		// The escapes setting is not a charset, so XML falls back to UTF-8 then.
		String charset = ENCODING_UNICODE_ESCAPES.equals(encoding) ? StandardCharsets.UTF_8.name() : encoding;
		try (OutputStream out = new FileOutputStream(file)) {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, charset);
			writer.writeStartDocument(charset, "1.0");
			writer.writeCharacters("\n");
			// The same DOCTYPE that java.util.Properties.storeToXML writes.
			writer.writeDTD("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">");
			writer.writeCharacters("\n");
			writer.writeStartElement("properties");
			writer.writeCharacters("\n");
			if (comment != null) {
				writer.writeStartElement("comment");
				writer.writeCharacters(comment);
				writer.writeEndElement();
				writer.writeCharacters("\n");
			}
			Vector names = getWriteOrder();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.elementAt(i);
				writer.writeStartElement("entry");
				writer.writeAttribute("key", name);
				writer.writeCharacters((String) cache.get(name));
				writer.writeEndElement();
				writer.writeCharacters("\n");
			}
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.close();
		} catch (javax.xml.stream.XMLStreamException ex) {
			throw new IOException(ex);
		}
	}
}
