package com.lf.commons.ant;

import com.lf.commons.message2.XmlMessage;
import com.lf.commons.resource.ResourceLocator;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * XML file map holding url entries  
 */
public class FileMapConfig extends XmlMessage {

	public static final String DTD_FILE = "map_2_0.dtd"; 
	public static final String ROOT_ELEMENT = "map"; 


	/**
	 * Constructor 
	 */
	public FileMapConfig() {
		// The DTD is looked up relative to ResourceLocator's package.
		super(ResourceLocator.class.getResource(DTD_FILE), ROOT_ELEMENT);
	}

	/**
	 * Find all mapped urls whose file name is made up entirely of matches of the given pattern
	 * 
	 * @param context	regular expression
	 * @return			matching urls mapped to their files
	 */
	public Hashtable findMappings(String context) {
		Hashtable mappings = new Hashtable(0);

		if (!isArmed())
			return mappings;

		try {
			List aMapKeys = getElements("/map/mapID");
			if (aMapKeys == null)
				return mappings;

			for (Element e: (List<Element>)aMapKeys) {
				Attribute atr = e.getAttribute("url");
				if (atr != null) {
					File file = new File(atr.getValue());
					// Every match of the pattern is removed, and the name qualifies only if
					// nothing is left. With "[a-z.]", "lib.jar" qualifies but "lib1.jar" leaves
					// "1".
					String lastResults = file.getName().replaceAll(context, "");

					if (lastResults.isEmpty())
						mappings.put(atr.getValue(), file.getPath());
				}
			}
		} catch (Exception e) {
			// An invalid pattern throws here, returning whatever was collected before.
			return mappings;
		}			

		return mappings;
	}

	/**
	 * Replace given old url with new url string
	 * 
	 * @param url		old url
	 * @param newUrl	new url
	 * @return			true if replacement occurred
	 */
	public boolean replaceUrl(String url, String newUrl) {
		boolean bReturn = false;
		if (!isArmed())
			return bReturn;

		List aMapKeys;
		aMapKeys = getElements("/map/mapID");
		if (aMapKeys == null)
			return bReturn;

		for (Element e: (List<Element>)aMapKeys) {
			Attribute atr = e.getAttribute("url");
			// Every entry with this url is changed, not just the first.
			if (atr != null && atr.getValue().equals(url)) {
				atr.setValue(newUrl);
				bReturn = true;
			}
		}

		return bReturn;
	}
}
