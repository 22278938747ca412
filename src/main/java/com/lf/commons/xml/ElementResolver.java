/*
 * Callback mapping a name, given a parent element and document, to a string.
 */
package com.lf.commons.xml;

import org.jdom.Document;
import org.jdom.Element;

public interface ElementResolver {
	
	public String resolve(Element parent, Document doc, final String name);
}
