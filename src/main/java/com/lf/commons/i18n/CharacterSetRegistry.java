/*
 * Loads a table of character sets from the character-sets.conf resource beside ResourceLocator at
 * construction, and answers lookups between canonical names, MIME names and aliases.
 * loadCharacterSets fills three tables keyed by the upper-cased canonical name. The reverse
 * tables, from MIME name and from alias back to the canonical name, are built on the first call to
 * getNameByMime or getNameByAlias. Every lookup upper-cases its argument, so matching ignores
 * case, while stored canonical and MIME names keep their configured spelling.
 */
package com.lf.commons.i18n;

import com.lf.commons.config.Configuration;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.Utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CharacterSetRegistry {

	/**
	 * Upper-cased alias to canonical name; stays null until getNameByAlias first runs.
	 */
	protected Hashtable aliasToName;
	/**
	 * Upper-cased canonical name to its alias array; sets without aliases get no entry, so
	 * getAliases returns null for them.
	 */
	protected Hashtable aliases;
	/**
	 * Upper-cased canonical name to MIME name; every loaded set gets an entry.
	 */
	protected Hashtable mimeNames;
	/**
	 * Upper-cased MIME name to canonical name; built lazily by getNameByMime.
	 */
	protected Hashtable mimeToName;
	protected Hashtable names;

	/**
	 * Resolved relative to ResourceLocator's package by Class.getResourceAsStream.
	 */
	protected String configResource = "character-sets.conf";

	public CharacterSetRegistry() {
		// read resource configuration:
		loadCharacterSets();
	}

	/**
	 * Reads entries numbered CS_1, CS_2 and so on, and stops at the first index whose _NAME key
	 * cannot be read, so a gap in the numbering hides every later entry. For example,
	 * CS_1_NAME=utf-8 with CS_1_AKA_1=UTF8 and no MIME key stores key UTF-8 with name utf-8,
	 * aliases [UTF8] and MIME name utf-8.
	 */
	protected void loadCharacterSets() {
		aliases     = new Hashtable(0);
		mimeNames   = new Hashtable(0);
		names       = new Hashtable(0);

		Configuration config = null;
		int index = 1;
		try {
			config = new Configuration();
			// A missing resource or unreadable configuration aborts construction with a
			// RuntimeException.
			config.read(ResourceLocator.class.getResourceAsStream(configResource));
		}
		catch (Exception ex) {
			throw new RuntimeException("Resource file could not be imported!");
		}
		while (true) {
			String name = "";
			String value = "";

			// get canonical name:
			try {
				name = (String)config.getObject("CS_" + index + "_NAME", String.class.getName());
				value = name.toUpperCase();
			}
			catch (Exception ex) {
				break;
			}

			// get aliases:
			String[] al  = null;
			// Aliases are numbered from 1 and read until the first index that fails; the first one
			// creates the array and the rest are appended to it.
			int aliasIndex = 1;
			try {
				String alias = (String)config.getObject("CS_" + index + "_AKA_" + aliasIndex, String.class.getName());
				al = new String[] { alias };
				++aliasIndex;
			}
			catch (Exception ex) {
				aliasIndex = -1;
			}

			while (aliasIndex != -1) {
				try {
					al = (String[])Utils.appendElement(al, (String)config.getObject("CS_" + index + "_AKA_" + aliasIndex, String.class.getName()));
					++aliasIndex;
				}
				catch (Exception ex) {
					aliasIndex = -1;
				}
			}

			if (al != null) {aliases.put(value, al);}

			// get MIME name:
			String mime = null;
			try {
				mime = (String)config.getObject("CS_" + index + "_MIME", String.class.getName());
			}
			catch (Exception ex) {
				// Without a _MIME key the canonical name doubles as the MIME name.
				mime = name;
			}
			mimeNames.put(value, mime);

			names.put(value, name);
			++index;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mimeNames != null) {mimeNames.clear();}
		if (mimeToName != null) {mimeToName.clear();}
		if (aliases != null) {aliases.clear();}
		if (aliasToName != null) {aliasToName.clear();}
		if (names != null) {names.clear();}
	}

	public String getMime(String name) {
		return (String)mimeNames.get(name.toUpperCase());
	}

	public String getNameByMime(String mime) {
		String name  = null;
		// On the first call mimeToName is null, so the get throws NullPointerException and the
		// catch builds the table before retrying. If several sets share a MIME name, only one
		// canonical name survives, chosen by Hashtable enumeration order.
		try {
			name = (String)mimeToName.get(mime.toUpperCase());
		}
		catch (Exception ex) {
			// initialize OTF:
			if (mimeToName == null) {
				mimeToName = new Hashtable(0);
				Enumeration en = mimeNames.keys();
				while (en.hasMoreElements()) {
					String key = (String)en.nextElement();
					String temp = ((String)mimeNames.get(key)).toUpperCase();
					mimeToName.put(temp, (String)names.get(key));
				}
			}
			name = (String)mimeToName.get(mime.toUpperCase());
		}
		return name;
	}

	public String[] getAliases(String name) {
		return (String[])aliases.get(name.toUpperCase());
	}

	public String getNameByAlias(String alias) {
		String name  = null;
		// Same lazy build as getNameByMime: the first call fails on the null table, and the catch
		// fills it from every alias array before retrying.
		try {
			name = (String)aliasToName.get(alias.toUpperCase());
		}
		catch (Exception ex) {
			// initialize OTF:
			if (aliasToName == null) {
				aliasToName = new Hashtable(0);
				Enumeration enk = aliases.keys();
				String value;
				String[] vl;

				while (enk.hasMoreElements()) {
					value = (String)enk.nextElement();
					vl    = (String[])aliases.get(value);
					int length = vl.length;
					for (int c = 0; c < length; c++) {
						aliasToName.put(vl[c].toUpperCase(), (String)names.get(value));
					}
				}
			}
			name = (String)aliasToName.get(alias.toUpperCase());
		}
		return name;
	}

	/** Returns a list of the readable MIME names of all defined character sets */
	public Vector listMimeNames() {
		Vector V = new Vector(0);

		// Taken from the values, so a MIME name shared by several sets appears once per set.
		Enumeration en = mimeNames.elements();
		while (en.hasMoreElements()) {
			V.addElement((String)en.nextElement());
		}

		Collections.sort(V);
		return V;
	}

	/** Returns a list of the canonical names of all defined character sets */
	public Vector listNames() {
		Vector V = new Vector (0);

		// The mimeNames keys equal the names keys, since each loaded set gets an entry in both.
		Enumeration en = mimeNames.keys();
		while (en.hasMoreElements()) {
			V.addElement((String)names.get(en.nextElement()));
		}

		Collections.sort(V);
		return V;
	}

}
