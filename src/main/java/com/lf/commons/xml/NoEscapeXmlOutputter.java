/*
 * JDOM outputter whose escape hooks return text unchanged, so characters such as "<" and "&" in
 * attributes and element text are written raw.
 */
package com.lf.commons.xml;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class NoEscapeXmlOutputter extends XMLOutputter
{
	public NoEscapeXmlOutputter() {
		super();
	}

	public NoEscapeXmlOutputter(Format format) {
		super(format);
	}

	public NoEscapeXmlOutputter(NoEscapeXmlOutputter that) {
		super(that);
	}

	@Override
	public String escapeAttributeEntities(String str) {
		return str;
	}

	@Override
	public String escapeElementEntities(String str) {
		return str;
	}
}
