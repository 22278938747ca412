package com.lf.commons.dialog;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.message2.XmlMessage;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import org.jdom.Attribute;
import org.jdom.Element;

/** Access to a release notes document <p>The release notes document is a XML file formatted according to the <i>release_notes.dtd</i> DTD.
	@see ReleaseNotesDialog
*/
public class ReleaseNotes extends XmlMessage
{

// constants________________________________________________________________________________

	/** The DTD name. */
	public static final String RELEASE_NOTES_DTD = "release_notes.dtd";

	/** The document name. */
	public static final String RELEASE_NOTES_DOCNAME = "release_notes";


	/** The "new" change type. */
	public static final String CHANGE_TYPE_NEW = "new";

	/** The "enhancement" change type. */
	public static final String CHANGE_TYPE_ENHANCEMENT = "enhancement";

	/** The "bugfix" change type. */
	public static final String CHANGE_TYPE_BUGFIX = "bugfix";

	/** The "security" change type. */
	public static final String CHANGE_TYPE_SECURITY = "security";

	/** The "miscellaneous" change type. */
	public static final String CHANGE_TYPE_MISC = "misc";


// methods__________________________________________________________________________________

	/** Creates an empty release notes document.
	*/
	public ReleaseNotes()
	{
		// The DTD is resolved relative to ResourceLocator, so the file must sit in that class's
		// package on the classpath.
		super(ResourceLocator.class.getResource(RELEASE_NOTES_DTD), RELEASE_NOTES_DOCNAME);
	}


	/** Merges all release notes found in the library release notes document into this document and returns the number of merged entries.
		The {@code editionID} parameter defines the ID of the release notes edition which this library is included in, or {@code null}.
		The {@code editionName} parameter defines the name of the release notes edition which this library is included in, or {@code null}.

		<p>This release notes document receiving the new entries must be armed, otherwise nothing will be added.
	*/
	public int merge(ReleaseNotes libraryReleaseNotes, Date startDate, Date endDate, String editionID, String editionName,
		String[] excludes)
	{
		// An unarmed document is left untouched and reports zero merged entries.
		if (!isArmed())
			return 0;

		int		total = 0;
		int		i;
		Element	elementProduct;
		Element	elementEntry;
		Vector	vectorProducts;	// vector/Properties
		Vector	vectorEntries;	// vector/Properties
		Vector	vectorProducts2; // vector/Element


		// Create SimpleDateFormat
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// Create category record for the edition in release notes
		if (editionID != null && editionName != null)
		{
			// Add category entry
			Element elementRoot = getDocument().getRootElement();
			// A category for the edition is appended on every call, even if one with the same ID
			// already exists.
			elementRoot.addContent(elementEntry = new Element("category"));
			elementEntry.setAttribute("id", editionID);
			elementEntry.setText(editionName);
		}

		// Create vector with products
		vectorProducts2 = new Vector(0);

		// Process all library release entries
		try {
			// Get all library release note entries
			vectorEntries = libraryReleaseNotes.getEntries(null, true);

			// Entries come from the library document with inactive ones already dropped; each is
			// checked for title, exclusion, date range and product before it is moved.
			Iterator<Properties> elements = vectorEntries.iterator();
			while (elements.hasNext())
			{
				Properties properties = elements.next();
				// Get entry ID
				String entryID = properties.getProperty("id", "");

				// Check entry title
				if (properties.getProperty("title", "").trim().isEmpty())
				{
					// Show filtered message
					CommonsCore.logWithPrefix(Level.CONFIG, "Library release note " + entryID + " (" + editionID +
						") filtered (empty title)");	//$NON-NLS-1$

					// Next
					continue;
				}

				// Check if entry is excluded
				if (excludes != null)
					if (Utils.arrayContains(entryID, excludes))
					{
						// Show filtered message
						CommonsCore.logWithPrefix(Level.CONFIG, "Library release note " + entryID + " (" + editionID +
							") filtered (excludes)");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$

						// Next
						continue;
					}

				// Get date
				Date date = null;
				// A missing or malformed date leaves date null, which filters the entry below;
				// parse exceptions are not logged.
				try { date = sdf.parse(properties.getProperty("date")); }	//$NON-NLS-1$
				catch (Exception ignored) {}

				// Check date
				if (date == null)
				{
					// Show date message
					CommonsCore.logWithPrefix(Level.CONFIG, "Library release note " + entryID + " (" + editionID +
						") filtered (no date)");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$

					// Next
					continue;
				}

				// Check start date
				try
				{
					// Both bounds are inclusive: an entry dated exactly on startDate or endDate is
					// kept.
					if (startDate != null && date.before(startDate))
					{
						// Show filtered message
						CommonsCore.logWithPrefix(Level.CONFIG, "Library release note " + entryID + " (" + editionID +
							") filtered (before start " + startDate + ')');	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$	//$NON-NLS-5$

						// Next
						continue;
					}
				}
				catch (Exception ignored) {}

				// Check end date
				try
				{
					if (endDate != null && date.after(endDate))
					{
						// Show filtered message
						CommonsCore.logWithPrefix(Level.CONFIG, "Library release note " + entryID + " (" + editionID +
							") filtered (after end " + endDate + ')');	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$	//$NON-NLS-5$

						// Next
						continue;
					}
				}
				catch (Exception ignored) {}

				// Try to find a product matching the date
				elementProduct = null;

				// Products are scanned from last to first, so an entry goes to the last product in
				// document order whose date is on or after the entry date. Example: products dated
				// 2020-01-01 and 2021-01-01, entry 2020-06-01, gives the 2021 product.
				vectorProducts = getProducts();
				for (i=vectorProducts.size()-1; i>=0; i--)
				{
					// Get current product
					Properties properties2 = (Properties)vectorProducts.elementAt(i);

					// Get date
					Date dateProduct = null;
					// A product without a parseable date is skipped, except the first product,
					// which is used as a fallback when no dated product matched.
					try { dateProduct = sdf.parse(properties2.getProperty("date")); }	//$NON-NLS-1$
					catch (Exception ignored) {}

					// Check date
					if (dateProduct == null)
					{
						// Check if first product
						if (i == 0)
							elementProduct = getProduct(properties2.getProperty("id", ""));	//$NON-NLS-1$

						// Next
						continue;
					}

					// Check date
					if (date.before(dateProduct) || date.equals(dateProduct))
					{
						// Get product
						elementProduct = getProduct(properties2.getProperty("id", ""));	//$NON-NLS-1$

						// Stops at the first match so the fallback of the undated first product
						// cannot override it.
						break;
					}
				}

				// Check product
				if (elementProduct == null)
				{
					// Show entry message
					CommonsCore.logWithPrefix(Level.CONFIG, "Library release note " + entryID + " (" + editionID +
						") filtered (no product found)");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$

					// Next
					continue;
				}

				// Add entry
				if (appendProductEntry(libraryReleaseNotes, elementProduct, properties, editionID) == true)
				{
					// Only products that actually received an entry are collected, and each only
					// once, so each is sorted a single time.
					total++;
					if (vectorProducts2.contains(elementProduct) == false)
						vectorProducts2.addElement(elementProduct);
				}
			}

			// Sort entries
			for (i=0; i<vectorProducts2.size(); i++)
			{
				// Sort entries
				elementProduct = (Element)vectorProducts2.elementAt(i);
				// Dates are re-parsed with the same yyyy-MM-dd format used for filtering.
				sort(elementProduct, sdf);
			}
		}
	// Show exception message
	catch (Exception e) { CommonsCore.logException(e); }
	finally { vectorProducts2.removeAllElements(); }

		// Return number of new entries
		return total;
	}


	/** Appends a library product entry to this document. */
	private boolean appendProductEntry(ReleaseNotes libraryReleaseNotes, Element root, Properties properties,
		String editionID)
	{
		// The entry element is detached from the library document, so a second merge from the same
		// library document will no longer find it.
		int			i;
		String		ID;
		Element		element;
		Element		elementCategory;


		// Get entry ID
		ID = properties.getProperty("id", "");	//$NON-NLS-1$	//$NON-NLS-2$

		// Move entry from library release notes document to product release notes document
		try
		{
			// Get entry
			element = libraryReleaseNotes.getEntry(ID);
			if (element == null)
			{
				// Show message
				CommonsCore.logWithPrefix(Level.CONFIG, "Library release note " + ID + " (" + editionID +
					") filtered (no element found)");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$

				// Nothing is moved when the ID is not found in the library document; the caller
				// then neither counts nor sorts for it.
				return false;
			}

			// Move element to new document
			element.getParentElement().removeContent(element);

			// Set editions attribute to empty string
			element.setAttribute(new Attribute("editions", ""));	//$NON-NLS-1$	//$NON-NLS-2$

			// Get category IDs
			Vector categories = StringUtils2.findMatches(element.getAttributeValue("categories"),	//$NON-NLS-1$
				"([a-zA-Z0-9]+)");	//$NON-NLS-1$

			// Add edition
			if (editionID != null)
			{
				// The edition is appended only when the categories attribute exists; an entry
				// without it stays without categories.
				String attributeValue = element.getAttributeValue("categories");	//$NON-NLS-1$
				if (attributeValue != null)
				{
					if (attributeValue.trim().isEmpty())
						element.setAttribute("categories", editionID);	//$NON-NLS-1$
					else
						element.setAttribute("categories", attributeValue + ',' + editionID);	//$NON-NLS-1$
				}
			}

			// Get categories of current product
			Hashtable currentProductEditions = libraryReleaseNotes.getCategoriesByID(true);

			// Ensure that all category IDs are available in new release notes document
			for (i=0; i<categories.size(); i++)
			{
				// Get current category
				String category = (String)categories.elementAt(i);

				// Add missing category
				if (getCategoriesByID(true).containsKey(category) == false)
				{
					// Get corresponding category name
					String editionName = (String)currentProductEditions.get(category);

					// Add category entry
					Element elementRoot = getDocument().getRootElement();

					// A category the target lacks is copied with its library name, or with its ID
					// as text when the library has no name for it.
					elementRoot.addContent(elementCategory = new Element("category"));	//$NON-NLS-1$
					elementCategory.setAttribute("id", category);	//$NON-NLS-1$
					elementCategory.setText(editionName != null ? editionName : category);
				}
			}

			// Append entry
			root.addContent(element);
		}
	// Show exception message
	catch (Exception e)
	{
		// An exception can leave the element already detached from the library document but not
		// added here, so the entry is lost from both.
		CommonsCore.logException(e);

		// Show entry message
		CommonsCore.logWithPrefix(Level.CONFIG, "Library release note " + ID + " (" + editionID + ") filtered (unknown reason)");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$

		return false;
	}

		return true;
	}


	/** Sort product entries, newest first. */
	private boolean sort(Element root, SimpleDateFormat sdf)
	{
		// Entries are removed and re-added in sorted order because the children list of the
		// product is the live content.
		Vector v = new Vector(0);

		try {
		// Get all entries
		Iterator<Element> elements = root.getChildren("entry").iterator();	//$NON-NLS-1$
		while (elements.hasNext())
			v.addElement((Element)elements.next());

		// Remove all entries
		for (int i=0; i<v.size(); i++)
			root.removeContent((Element)v.elementAt(i));

		// Create now date
		Date now = new Date();

		// Sort entries
		v.sort(new Comparator<Element>()
		{
			public int compare(Element e1, Element e2)
			{
				Date date1 = null;
				Date date2 = null;

				// Get date 1
				try { date1 = sdf.parse(e1.getAttributeValue("date")); }	//$NON-NLS-1$
				catch (Exception ignored) {}
				// Undated or unparseable entries count as now and therefore sort before all
				// entries dated in the past.
				if (date1 == null)
					date1 = now;

				// Get date 2
				try { date2 = sdf.parse(e2.getAttributeValue("date")); }	//$NON-NLS-1$
				catch (Exception ignored) {}
				if (date2 == null)
					date2 = now;

				// Compare dates
				return date2.compareTo(date1);
			}

			// This overload does not override Object.equals and is not used by the sort.
			public boolean equals(Element e)
			{
				return e != null;
			}
		});

		// Add all entries
		for (int i=0; i<v.size(); i++)
			root.addContent((Element)v.elementAt(i));

		// Only entry children are reordered; they are appended after any other content of the
		// product.
		return true;}
	// Show exception message
	catch (Exception e) { CommonsCore.logException(e); }
	finally { v.removeAllElements(); }

		return false;
	}


	/** Gets a list of all products in this document. */
	public Vector getProducts()
	{
		// Null means unarmed, no product elements or an error; an empty vector is never
		// distinguished from those cases here.
		if (!isArmed())
			return null;

		Element		element;
		Attribute	attribute;
		Vector		v;

		// Create vector
		v = new Vector(0);

		// Get products
		try
		{
			List elements = getElements("/release_notes/product");	//$NON-NLS-1$
			if (elements != null)
			{
				Iterator<Element> itr = elements.iterator();

				while (itr.hasNext())
				{
					// Store product information
					element = itr.next();

					// Missing attributes become empty strings, so callers never see null values in
					// the properties.
					Properties properties = new Properties();
					attribute = element.getAttribute("id");	//$NON-NLS-1$
					properties.setProperty("id", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$
					attribute = element.getAttribute("name");	//$NON-NLS-1$
					properties.setProperty("name", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$
					attribute = element.getAttribute("date");	//$NON-NLS-1$
					properties.setProperty("date", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$

					// Add
					v.addElement(properties);
				}
			}
			else
				return null;

			return v;}
		// Show exception message
		catch (Exception e) { v.removeAllElements(); v = null; }

		return null;
	}


	/** Gets a product. */
	public Element getProduct(String productID)
	{
		// Returns the first product whose id equals productID; a null productID never matches.
		if (!isArmed())
			return null;

		Element	element;

		// Get product
		try
		{
			List elements = getElements("/release_notes/product");	//$NON-NLS-1$
			if (elements != null)
			{
				Iterator<Element> itr = elements.iterator();

				while (itr.hasNext())
				{
					// Check ID
					element = itr.next();

					String value = element.getAttributeValue("id");	//$NON-NLS-1$
					if (value != null)
						if (value.equals(productID)) return element;
				}
			}}
		// Show exception message
		catch (Exception e) { return null; }

		return null;
	}


	/** Gets an entry. */
	public Element getEntry(String entryID)
	{
		// Entry IDs are looked up across all products; the first match in document order wins.
		if (!isArmed())
			return null;

		Element		element;

		// Get entry
		try
		{
			List elements = getElements("/release_notes/product/entry");	//$NON-NLS-1$
			if (elements != null)
			{
				Iterator<Element> itr = elements.iterator();

				while (itr.hasNext())
				{
					// Get current element
					element = itr.next();

					// Check ID
					String value = element.getAttributeValue("id");	//$NON-NLS-1$
					if (value != null)
					{
						if (value.equals(entryID)) return element;
					}
				}
			}}
		// Show exception message
		catch (Exception e) { return null; }

		return null;
	}


	/** Gets a list of entries.
		The {@code productID} parameter defines the product ID or {@code null} to return all entries from all products.
		The {@code activeOnly} parameter defines whether or not only active entries should be added to the vector.
	*/
	public Vector getEntries(String productID, boolean activeOnly)
	{
		if (!isArmed())
			return null;

		Vector		v;
		Element		element, element2;
		Attribute	attribute;
		List		elements;
		Iterator<Element> itr;
		Properties	properties;
		String		value;

		// Create vector
		v = new Vector(0);

		// Get entries
		try
		{
			// The product ID is inserted into the XPath unescaped, so an ID containing a double
			// quote breaks the expression and yields null.
			if (productID != null)
				elements = getElements("/release_notes/product[@id=\"" + productID + "\"]/entry");	//$NON-NLS-1$	//$NON-NLS-2$
			else
				elements = getElements("/release_notes/product/entry");	//$NON-NLS-1$
			if (elements != null)
			{
				itr = elements.iterator();

				while (itr.hasNext())
				{
					// Store useful entry information
					element = itr.next();
					properties = new Properties();

					// ID
					attribute = element.getAttribute("id");	//$NON-NLS-1$
					properties.setProperty("id", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$

					// Date
					attribute = element.getAttribute("date");	//$NON-NLS-1$
					properties.setProperty("date", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$

					// Active
					attribute = element.getAttribute("active");	//$NON-NLS-1$
					// With activeOnly set, only an active attribute of exactly "false" excludes
					// the entry; any other value or none keeps it.
					if (activeOnly == false || attribute == null || !(attribute.getValue().equals("false")))
					{
						properties.setProperty("active", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$

						// Change type
						attribute = element.getAttribute("change");	//$NON-NLS-1$
						properties.setProperty("change", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$

						// Categories
						attribute = element.getAttribute("categories");	//$NON-NLS-1$
						properties.setProperty("categories", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$

						// Editions
						attribute = element.getAttribute("editions");	//$NON-NLS-1$
						properties.setProperty("editions", attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$	//$NON-NLS-2$

						// Title
						value = element.getChildText("title");	//$NON-NLS-1$
						properties.setProperty("title", value != null ? value : "");	//$NON-NLS-1$	//$NON-NLS-2$

						// Text
						StringBuilder sb = new StringBuilder(0);
						element2 = element.getChild("text");	//$NON-NLS-1$
						if (element2 != null)
							if (element2.getChildren("line") != null)	//$NON-NLS-1$
							{
								Iterator<Element> elements2 = element2.getChildren("line").iterator();	//$NON-NLS-1$
													// scan lines
								while (elements2.hasNext())
								{
									// Add line
									value = (element2 = elements2.next()).getText();
									if (value != null)
										sb.append(value).append('\n');
								}
							}
						// Each line is followed by a newline, so non-empty text always ends with
						// one.
						properties.setProperty("text", sb.toString());

						// Links
						if (element.getChildren("link") != null)	//$NON-NLS-1$
						{
							Iterator<Element> elements2 = element.getChildren("link").iterator();	//$NON-NLS-1$
							// Links are numbered from 1 as link_name_N and link_url_N in document
							// order.
							int linkCount = 1;
							while (elements2.hasNext())
							{
								// Get link name
								value = (element2 = elements2.next()).getText();
								properties.setProperty("link_name_" +	//$NON-NLS-1$
									String.valueOf(linkCount), value != null ? value : "");	//$NON-NLS-1$

								// Get link URL
								attribute = element2.getAttribute("url");	//$NON-NLS-1$
								properties.setProperty("link_url_" + String.valueOf(linkCount),	//$NON-NLS-1$
									attribute != null ? attribute.getValue() : "");	//$NON-NLS-1$
								linkCount++;
							}
						}

						// Add properties
						v.addElement(properties);
					}
				}
			}
			else
				return null;}
		// Show exception message
		catch (Exception e) { v.removeAllElements(); v = null; }

		return v;
	}


	/** Gets a list of all categories.
		The {@code sortByID)} parameter specifies whether or not the categories should be returned in ID order.
		Alternatively the categories are returned in the order they appear in the release notes document.

		<p>Each category is returned as an array where
		<ul>
			<li>the first element is the category ID and</li>
			<li>the second element is the category name.</li>
		</ul>
	*/
	public Vector getCategories(boolean sortByID)
	{
		if (!isArmed())
			return null;

		Vector v = new Vector(0);

		try {
		// Get all categories
		List elements = getElements("/release_notes/category");	//$NON-NLS-1$
		if (elements != null)
		{
			Iterator<Element> elements2 = elements.iterator();
			while (elements2.hasNext())
			{
				Element element = (Element)elements2.next();

				Attribute attribute = element.getAttribute("id");	//$NON-NLS-1$
				String categoryID = attribute != null ? attribute.getValue() : "";	//$NON-NLS-1$

				String categoryName = element.getText();
				if (categoryName == null)
					categoryName = "";	//$NON-NLS-1$

				v.addElement(new String[] { categoryID, categoryName });
			}
		}
		else
			return null;

		// Sort by category ID
		if (sortByID)
		{
			// IDs are compared as plain strings, so "10" sorts before "9".
			v.sort(Comparator.comparing((String[] e) -> e[0]));
		}}
	// Show exception message
	catch (Exception e) { v.removeAllElements(); v = null; }

		return v;
	}


	/** Gets a list of all categories as hash table.
		The {@code sortByID)} parameter specifies whether or not the categories should be returned in ID order.
		Alternatively the categories are returned in the order they appear in the release notes document.

		<p>Each hash table entry maps the category ID to the category name.
	*/
	public Hashtable getCategoriesByID(boolean sortByID)
	{
		// Properties is filled from the vector; later duplicate IDs overwrite earlier names.
		Vector v = getCategories(sortByID);
		if (v == null)
			return null;

		FormatProperties properties = new FormatProperties(0);
		Iterator<String[]> elements = v.iterator();
		while (elements.hasNext())
		{
			String value[] = elements.next();
			properties.put(value[0], value[1]);
		}

		return properties;
	}


	/** Gets a list of all editions. */
	public Vector getEditions()
	{
		if (!isArmed())
			return null;

		Vector v = new Vector(0);

		try
		{
			// Get all editions
			List elements = getElements("/release_notes/edition");	//$NON-NLS-1$
			if (elements != null)
			{
				Iterator<Element> elements2 = elements.iterator();
				while (elements2.hasNext())
				{
					Element element = elements2.next();

					Attribute attribute = element.getAttribute("id");	//$NON-NLS-1$
					String editionID = attribute != null ? attribute.getValue() : "";	//$NON-NLS-1$

					String editionName = element.getText();
					if (editionName == null)
						editionName = "";	//$NON-NLS-1$

					v.addElement(new String[] { editionID, editionName });
				}
			}
			else
				return null;}
		// Show exception message
		catch (Exception e) { v.removeAllElements(); v = null; }

		return v;
	}


	/** Gets all editions as hash table. */
	public Hashtable getEditionsByID()
	{
		Vector v = getEditions();
		if (v == null)
			return null;

		// Duplicate edition IDs keep the name of the last one in the document.
		Hashtable ht = new Hashtable(0);
		Iterator<String[]> elements = v.iterator();

		while (elements.hasNext())
		{
			String value[] = elements.next();
			ht.put(value[0], value[1]);
		}

		return ht;
	}


	/** Returns the release notes locale. */
	public LocaleId getLocale()
	{
		// Returns null when the locale attribute is missing or cannot be converted.
		try { return LocaleId.parse(getAttributeValue("/release_notes/@locale")); }	//$NON-NLS-1$
		catch (Exception e) { return null; }
	}


	/** Replaces all IDs with corresponding names.
		The {@code vCategories} parameter defines a hash table where category IDs are mapped to names.
	*/
	public String replaceIDs(String items, Hashtable vCategories)
	{
		StringBuilder sb = new StringBuilder();
		// Commas and spaces both separate IDs, and empty tokens are skipped; IDs without a name
		// are shown as the ID.
		StringTokenizer st = new StringTokenizer(items, ", ");	//$NON-NLS-1$
		while (st.hasMoreTokens())
		{
			// Get category name
			String nextID = st.nextToken();
			String name = (String)vCategories.get(nextID);
			sb.append(name != null ? name : nextID);

			// Separate multiple categories
			if (st.hasMoreTokens())
				sb.append(", ");	//$NON-NLS-1$
		}

		return sb.toString();
	}


	/** Returns a list of all change types that are currently recognized by Notes.

		<p>Each change type is returned as an array where
		<ul>
			<li>the first element is the change type constant and</li>
			<li>the second element is the description.</li>
		</ul>
	*/
	public Vector getChangeTypes()
	{
		Vector changeTypes = new Vector(0);

		// Names come from the dialog's resource texts, so they follow the dialog's localisation.
		changeTypes.addElement(new String[] { CHANGE_TYPE_NEW,			CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_NEW") });	//$NON-NLS-1$
		changeTypes.addElement(new String[] { CHANGE_TYPE_ENHANCEMENT,	CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_ENHANCEMENT") });	//$NON-NLS-1$
		changeTypes.addElement(new String[] { CHANGE_TYPE_BUGFIX,		CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_BUGFIX") });	//$NON-NLS-1$
		changeTypes.addElement(new String[] { CHANGE_TYPE_SECURITY,		CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_SECURITY") });	//$NON-NLS-1$
		changeTypes.addElement(new String[] { CHANGE_TYPE_MISC,			CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_MISC") });	//$NON-NLS-1$

		return changeTypes;
	}


	/** Returns a hash table that maps all change type constants currently recognized by Notes to a description. */
	public Hashtable getChangeTypesByID()
	{
		Vector changeTypes = getChangeTypes();
		if (changeTypes == null)
			return null;

		Hashtable hashtable = new Hashtable(0);
		Iterator<String[]> iter = changeTypes.iterator();
		while (iter.hasNext())
		{
			String changeType[] = (String[])iter.next();

			hashtable.put(changeType[0], changeType[1]);
		}

		return hashtable;
	}

}
