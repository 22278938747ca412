package com.lf.commons.util2;

import com.lf.commons.io.FileUtils;

import java.beans.Beans;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * Utility class for class loading, value registry lookup and Hashtable
 * usage. All methods are static and can be called without instantiation.
 * 
 */
public final class ClassUtils {

	/**
	 * Default constructor. Raises an exception unless called at design time.
	 */
	public ClassUtils() throws InstantiationException {
		// Blocks run-time instantiation; every member is static and the class is used without an
		// instance.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * This method is a run-time helper for dynamic loading, selectively
	 * filtering and instantiating classes.
	 * 
	 * It dynamically tries to load and instantiate a provided class by name.
	 * For instantiation a default constructor is required. If the class can not
	 * be loaded <code>null</code> is returned. If it can not be instantiated
	 * <code>null</code> is returned. If the class can be successfully loaded,
	 * but it does not match the required properties
	 * <code>null</code> is returned.
	 * 
	 * If <code>null</code> is passed for the required super class, no match
	 * check is performed.
	 * 
	 * @param className
	 *            the fully qualified class name
	 * @param requiredSuperClassName
	 *            the fully qualified name of the required super class (can be
	 *            <code>null</code> for no required parent class)
	 * @param matchType
	 *            parameter defining, which members of parent match the class to
	 *            be loaded
	 * 
	 * @return If class is loaded and instantiated properly, an
	 *         <code>Object</code> with created instance is returned. Otherwise
	 *         <code>null</code>.
	 * 
	 * @see com.lf.commons.util2.ClassUtils#MATCH_INTERFACE
	 * @see com.lf.commons.util2.ClassUtils#MATCH_SUPERCLASS
	 */
	public static Object newInstanceIfMatches(String className,
			String requiredSuperClassName, int matchType) {

		Class clazz = null;

		// try to load class
		boolean error = false;
		try {
			// Class.forName also runs the static initializer, so Errors such as
			// NoClassDefFoundError or ExceptionInInitializerError are caught alongside Exceptions.
			clazz = Class.forName(className);
		} catch (Exception e) {
			error = true;
		} catch (Error e) {
			error = true;
		}

		// error? -> return
		if ((error) || (clazz == null))
			return null;

		// check if parent class matches
		boolean match = true;
		// With a null required name the match stays true and any loadable class is instantiated.
		if (requiredSuperClassName != null)
			switch (matchType) {

			// check parent
			case MATCH_SUPERCLASS:
				// Only the direct superclass is compared, not ancestors further up.
				// getSuperclass() returns null for interfaces, primitives and Object, which then
				// counts as no match.
				match = clazz.getSuperclass() != null
						&& requiredSuperClassName.equals(clazz.getSuperclass()
								.getName());
				break;

			// check interfaces
			case MATCH_INTERFACE:
				// Only interfaces declared directly on the class count; interfaces of superclasses
				// or superinterfaces are not seen. An empty array leaves match false.
				Class[] interfaces = clazz.getInterfaces();
				if (interfaces != null) {
					match = false;
					for (int i = 0; i < interfaces.length; i++)
						if (requiredSuperClassName.equals(interfaces[i]
								.getName()))
							match = true;
				}
				// Any matchType other than the two constants skips the check and leaves match
				// true.
				break;
			}

		// return nothing, since class does not match
		if (match == false)
			return null;

		// create instance
		Object newObject = null;
		error = false;
		try {
			// newInstance needs an accessible no-argument constructor. Exceptions thrown inside
			// the constructor are not among those caught here and propagate to the caller.
			newObject = clazz.newInstance();
		} catch (InstantiationException e) {
			error = true;
		} catch (IllegalAccessException e) {
			error = true;
		}

		// failure? -> null
		if (error)
			newObject = null;

		// return instance
		return newObject;
	}

	/**
	 * Load the registered key->value pairs and subsequently look up the
	 * registered value for given key.
	 * 
	 * @param key
	 *            the key looked up
	 * @return value found for given key (the empty String is returned if not
	 *         found)
	 */
	public static String lookupRegisteredValue(String key) {

		boolean found = false;
		String returnValue = "";

		// load registry
		Hashtable ht = new Hashtable(0);
		// The registry is reloaded on every call, so each lookup costs a full load.
		FileUtils.collectClassPathClasses(ht);
		Enumeration eKeys = ht.keys();

		// loop through hashtable
		while ((eKeys.hasMoreElements()) && (found == false)) {
			String keyValue = (String) eKeys.nextElement();
			// keyValue.equals(key) with a null key never matches, so the result is the empty
			// string. A non-String key or value in the registry makes the cast fail.
			if (keyValue.equals(key)) {
				found = true;
				returnValue = (String) ht.get(keyValue);
			}
		}

		// return
		return returnValue;
	}

	/**
	 * Generate a unique Id for storing data in Hashtable.
	 * 
	 * The ids of the <code>NamedValue</code> elements of the passed
	 * <code>Hashtable</code> are checked for uniqueness. If <code>null</code>
	 * is passed, the empty <code>String</code> is returned.
	 * 
	 * The returned <code>String</code> consists of a series of random digits.
	 * 
	 * @param ht
	 *            the Hashtable to be checked
	 * @return the randomly generated Id String
	 */
	public static String generateUniqueId(Hashtable ht) {

		// The id is a 20-character string of digits, built from 20 draws.
		int digits = 20;
		StringBuilder result = new StringBuilder(0);

		// generate string of random digits and check for uniqueness
		boolean unique = false;
		// A null table skips the loop, so the result is the empty string. There is no retry limit;
		// the loop ends only once no element's id equals the candidate.
		while ((unique == false) && (ht != null)) {

			// create random digits
			for (int i = 0; i < digits; i++)
				result.append((int) ((double) Math.random() * 9.9));

			// check uniqueness
			boolean matching = false;
			for (Enumeration ce = ht.elements(); ce.hasMoreElements();) {
				// Every element of the table must be a NamedValue, or the cast throws.
				NamedValue nvCheck = (NamedValue) ce.nextElement();
				if (result.toString().equals(nvCheck.id))
					matching = true;
			}
			if (!matching)
				unique = true;
		}

		// return Id
		return result.toString();
	}

	/**
	 * This method loads a class from a class file, i.e. relative file names
	 * will most probably not work. The method tries to determine the proper
	 * fully qualified class from the filepath and file and tries to validate if
	 * the located class file matches the path of the provided file.
	 * 
	 * <p>
	 * <b>Warning</b>: If the class already exists, it will get loaded, with the
	 * probability that the loaded class does not belong to the provided
	 * file.
	 * </p>
	 * <p>
	 * In short: class can be loaded, if filename of source and class file are
	 * identical (also case sensitive) and the properly qualified path matches
	 * the path from the package definition.
	 * </p>
	 * <p>
	 * The path detection for every class uses
	 * <code>getCanonicalPath</code>. The
	 * provided file must exist.
	 * </p>
	 * 
	 * 
	 * @param fileName
	 *            the filename (including path) of the file
	 * 
	 * @return the class which was loaded
	 * 
	 */
	public static Class loadClassFromFile(String fileName) {

		// Returns null for a null name or for anything that is not an existing regular file.
		if (fileName == null)
			return null;

		// retrieve file object
		File sourceFile = new File(fileName);
		if (sourceFile.isFile() == false)
			return null;

		// retrieve source directory
		String sourcePath = sourceFile.getParent();

		// retrieve filename and strip suffix
		String sourceFileName = sourceFile.getName();
		// Dots are removed from the name and everything but the last token is joined. "Foo.class"
		// becomes "Foo", while "a.b.class" becomes "ab". A suffix other than "class" or "CLASS"
		// leaves the full file name.
		StringTokenizer st = new StringTokenizer(sourceFileName, ".");
		int tokens = st.countTokens();
		if (tokens > 1) {
			StringBuilder nameBuilder = new StringBuilder(0);
			for (int i = 0; i < tokens - 1; i++)
				nameBuilder.append(st.nextToken());
			String suffix = st.nextToken();
			if ((suffix.equals("class") == true)
					|| (suffix.equals("CLASS") == true))
				sourceFileName = nameBuilder.toString();
		}

		// create vector of package definitions
		Vector vPackages = new Vector(0);
		// sourcePath is null for a file without a parent directory, and this constructor then
		// throws.
		StringTokenizer sREP = new StringTokenizer(sourcePath,
				File.separator);
		String packages[] = new String[sREP.countTokens()];
		for (int i = 0; i < packages.length; i++)
			packages[i] = sREP.nextToken();

		// create permutations of the package information
		StringBuilder permutateName = new StringBuilder(0);
		permutateName.append(sourceFileName);
		vPackages.addElement(permutateName.toString());
		// Candidates grow from the bare name outward: "Foo", then "pkg.Foo", then "com.pkg.Foo".
		// The first path segment, index 0, is never used as a prefix.
		for (int i = packages.length - 1; i > 0; i--) {
			permutateName.insert(0, packages[i] + ".");
			vPackages.addElement(permutateName.toString());
		}

		// load class - choose most probable class first
		Class returnClass = null;

		// loop over all permutations (maximum is directory depth-level)
		int size = vPackages.size();
		for (int i = 0; i < size; i++) {

			// retrieve permutation
			String className = (String) vPackages.elementAt(i);

			// try to load class
			try {
				// A loaded candidate is accepted only if its registered location resolves to the
				// same canonical file as the source.
				returnClass = Class.forName(className);
			} catch (Exception e) {
				returnClass = null;
			} catch (Error e) {
				returnClass = null;
			}
			// find matching class source
			if (returnClass != null) {

				// The registered location is looked up by class name. A missing entry yields "",
				// which then resolves relative to the working directory.
				String classPath = lookupRegisteredValue(className);

				// test if zip-file...
				ZipFile zf = null;
				try {
					// If the location opens as a zip or jar, the candidate is skipped because no
					// path comparison is made.
					zf = new ZipFile(classPath);
				} catch (Exception ze) {
					zf = null;
				}

				// no zip file? -> so
				if (zf == null) {

					// add last directory separator, if missing
					if (classPath.endsWith(File.separator) == false)
						classPath = classPath + File.separator;

					// form path to class file
					String classFilePath = className.replace('.',
							File.separator.charAt(File.separator.length() - 1));

					// retrieve canonical path of class
					File classFile = new File(classPath + classFilePath
							+ ".class");
					try {
						// On failure the uncanonicalised path is kept, so the comparison below may
						// fail on links or relative parts.
						classFile = new File(classFile.getCanonicalPath());
					} catch (Exception e) {
					}

					// try to resolve symbolic links
					try {
						sourceFile = new File(sourceFile.getCanonicalPath());
					} catch (Exception e) {
					}

					// compare paths
					if (sourceFile.equals(classFile)) {

						// success
						vPackages.removeAllElements();
						return returnClass;
					}
				}
			}
		}

		// return class (loaded or null)
		vPackages.removeAllElements();
		// If no candidate's path matched, this returns whatever the last candidate loaded,
		// possibly a class unrelated to the file, or null.
		return returnClass;
	}

	/**
	 * Generate a unique name according to following schema:
	 * <code>unique_name (n)</code>. <code>n</code> is a variable length integer
	 * with beginning count n = 2.
	 * 
	 * If the passed name has no version suffix, the versioning extension gets
	 * added, e.g. converts <code>'Device1'</code> to <code>'Device1 (2)'</code>.
	 * 
	 * In case provided <code>name</code> is in format of versioned name,
	 * the counter continues from <code>n</code> (e.g. converts
	 * <code>'unique (532)'</code>
	 * to <code>'unique (533)'</code> if <code>'unique (532)'</code> already
	 * exists).
	 * 
	 * 
	 * @param name
	 *            the name to be verified and eventually changed
	 * @param ht
	 *            <code>Hashtable</code> to be checked for uniqueness
	 * @return the unique name generated or <code>null</code> if fails (e.g.
	 *         version number out of range)
	 */
	public static String makeUniqueName(String name, Hashtable ht) {

		String uniqueName = null;
		int versionCount = 2;
		String versionString = null;
		StringBuilder baseName;

		// The method needs both a name and a table; a null for either gives null.
		if ((name == null) || (ht == null))
			return null;

		// check for versioning pattern at the end
		StringTokenizer st = new StringTokenizer(name, " ");
		// Only the last space-separated token is checked as the version, for example "(532)" in
		// "unique (532)".
		while (st.hasMoreTokens())
			versionString = st.nextToken();
		if (versionString == null)
			versionString = "";

		// retrieve base name and version counter
		try {
			// For "unique (532)", the base is "unique" (the space is dropped) and the count starts
			// at 532. Since that key exists, the result is "unique (533)". A number beyond int
			// range throws, which yields null.
			if (versionString.matches("\\([0-9]+\\)")) {

				baseName = new StringBuilder(name.substring(0, name.length()
						- versionString.length() - 1));
				versionCount = (Integer.parseInt(name.substring(name.length()
						- versionString.length() + 1, name.length() - 1)));
			} else
				baseName = new StringBuilder(name);
		} catch (Exception e) {
			return null;
		}
		// try to find unique name
		while (uniqueName == null) {

			// add version String
			StringBuilder newName = new StringBuilder(0);
			// The base name is used without a suffix only after an increment, so the first
			// candidate for "Device1" is "Device1 (2)", even when "Device1" itself is free.
			newName.append(baseName + " (" + versionCount + ")");

			// check if there is already one
			if (ht.containsKey(newName.toString()) == false) {
				uniqueName = newName.toString();
			} else
				versionCount++;
		}

		// found...
		return uniqueName;
	}

	/**
	 * Retrieve the id of the <code>NamedValue</code> holding exactly the given
	 * value in provided <code>Hashtable</code>. If there is no match
	 * <code>null</code> is returned.
	 * This method uses the value as identifying item for lookup, cannot handle
	 * multiple matches.
	 * 
	 * @param ht
	 *            <code>Hashtable</code> to operate on
	 * @param value
	 *            value of the Hashtable item to lookup for
	 * @return found id or <code>null</code>
	 */
	public static String findNameByValue(Hashtable ht, Object value) {

		// A null table throws, and every element must be a NamedValue.
		Enumeration items = ht.elements();

		// find matching value
		while (items.hasMoreElements()) {
			NamedValue entry = (NamedValue) items.nextElement();
			// Values are compared by reference, not equals(); with several matches, the first in
			// Hashtable order, which is unspecified, wins.
			if (entry.value == value)
				return entry.id;
		}

		// nothing found
		return null;
	}

	// variables
	/**
	 * Match parent interfaces.
	 */
	final static public int MATCH_INTERFACE = 1;

	/**
	 * Match super class.
	 */
	final static public int MATCH_SUPERCLASS = 0;

}
