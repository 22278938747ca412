package com.lf.commons.cli;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.StringUtils2;

import java.beans.Beans;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Command line utilities.
 */
public class CliArgs
{
	/**
	 * Constructor.
	 */
	public CliArgs() throws InstantiationException
	{
		// Instantiation is refused outside design time, so the static helpers are the only use of
		// this class at run time.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Parse an array of arguments passed from the command line.
	 * @param args The array of arguments to parse.
	 * @return The array of arguments parsed.
	 */
	public static String[] parseArgs(String[] args)
	{
		// Rejoins arguments that the shell split on spaces inside single quotes. For example 'a b'
		// c becomes the two entries a b and c.
		Vector arguments = new Vector(0);
		StringBuilder argument = null;
		for (String arg : args)
		{
			if (argument != null)
			{
				argument.append(' ').append(arg);
				// A group closes only on a token ending with a quote, so a lone token such as 'x'
				// both opens and closes it and loses both quotes.
				if (arg.endsWith("'"))
				{
					// The regex strips one leading and one trailing single quote from the joined
					// text, nothing in between.
					arguments.addElement(new StringBuilder(argument.toString().replaceAll("(^[']|[']$)", "")).toString());
					argument = null;
				}
			}
			else
			{
				if (!arg.startsWith("'"))
					arguments.addElement(arg);
				else if (arg.length() > 1 && arg.endsWith("'"))
					arguments.addElement(arg.replaceAll("(^[']|[']$)", ""));
				else
					argument = new StringBuilder(arg);
			}
		}

		// An unclosed quote group is still kept, with its opening quote left in place.
		if (argument != null)
			arguments.addElement(argument.toString());

		String[] result = new String[arguments.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (String) arguments.elementAt(i);

		return result;
	}

	/**
	 * Return the formatted message for an argument
	 * @param value The raw argument.
	 * @return Return original value or a quoted string version if needed (args with whitespace inside).
	 */
	public static String quoteIfNeeded(String value)
	{
		// The value is filtered before testing, so the quoting decision and the returned text both
		// apply to the filtered string.
		value = StringUtils2.filter(value, StringUtils2.DEFAULT_FILTER);

		// Any whitespace character forces double quotes around the whole value.
		if (StringUtils2.find(value, "([\\s])") != null)
			return "\"" + value + "\"";

		// An empty value is returned as "" so that it still counts as one argument when the line
		// is split again.
		if (value.isEmpty())
			return "\"\"";

		return value;
	}

	/**
	 * Utility to check if given key is set (as key or key-value). If remove = true, the key/value will be removed on success.
	 * @param arguments The Hashtable to check.
	 * @param key       The key to check
	 * @param remove    Set to true to have the key/value removed from Hashtable if found.
	 * @return True if given key is found.
	 */
	public static boolean hasKey(Hashtable arguments, String key, boolean remove)
	{
		boolean result = false;
		try
		{
			// A failing lookup such as a null key is swallowed, and the method then reports false.
			result = arguments.containsKey(key);
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Removal runs in finally, so it happens whether or not the key was found.
			if (remove)
				arguments.remove(key);
		}
		return result;
	}

	/**
	 * Utility to fetch an value from given string array argument list (if given key is set as key-value).
	 * @param arguments The Hashtable to fetch the value.
	 * @param key       The key to check.
	 * @param remove    Set to true to have the key/value removed from Hashtable if found.
	 * @return String containing given key if found, else an empty string.
	 */
	public static String getValueOrEmpty(Hashtable arguments, String key, boolean remove)
	{
		return getValueOrDefault(arguments, key, "", remove);
	}

	/**
	 * Utility to fetch an value from given string array argument list (if given key is set as key-value).
	 * @param arguments The Hashtable to fetch the value.
	 * @param key       The key to check
	 * @param remove    Set to true to have the key/value removed from Hashtable if found.
	 * @param defValue  Default return value if value not found.
	 * @return String containing given key if found, else defValue.
	 */
	public static String getValueOrDefault(Hashtable arguments, String key, String defValue, boolean remove)
	{
		String result = defValue;
		try
		{
			// Values are stored as String arrays, and several words are joined with single spaces.
			String[] value = (String[]) arguments.get(key);
			if (value != null)
				result = StringUtils2.join(value, " ");
			// The default value is normalized as well, not only a found value.
			return StringUtils2.normalize(result);
		}
		catch (Exception e)
		{
			CommonsCore.logException(e);
			return result;
		}
		finally
		{
			// Removal happens even when the lookup threw and the logged default is returned.
			if (remove)
				arguments.remove(key);
		}
	}

	/**
	 * Return the argument given after the argument given as 'prev'. This is useful if you have parameters in the form&nbsp;
	 * &quot;-c param1 param2 param3&quot; (split into an array first to put int parameterList in this example).
	 * @param parameterList The parameter array to search.
	 * @param prev          The previous (last) argument in array, before the argument you want to return.
	 * @return String representing the argument after the last argument, or null if no such could be parsed.
	 */
	public static String getNextArg(String[] parameterList, String prev)
	{
		String result = null;
		// The loop keeps scanning after a match that is the last element, so a later match with a
		// follower still wins. Only the first match that has a follower is used.
		for (int i = 0; i < parameterList.length; i++)
		{
			if (parameterList[i].equals(prev))
			{
				if (i + 1 < parameterList.length)
				{
					result = parameterList[i + 1];
					break;
				}
			}
		}
		return result;
	}
}
