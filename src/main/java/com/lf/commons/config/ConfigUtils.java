/*
 * Static helpers that move settings between Configuration objects, Properties, command-line
 * arrays, object fields and Commons VFS FileSystemOptions, plus properties-style string escaping.
 * Argument parsing splits the argument array into options, each mapped to its parameter array, and
 * trailing file arguments. Field synchronization uses reflection to pick the declared fields whose
 * modifiers equal a given mask, then copies them one by one under a lock on the Configuration and
 * returns the fields that could not be copied. FileSystemOptions conversion flattens each option
 * into name, type, value and class keys, so the output of convertFromFileSystemOptions is the
 * input convertToFileSystemOptions expects. The escaping methods come in matched pairs:
 * writeConvertProperties with readConvertProperties, and writeConvert with readConvert.
 */
package com.lf.commons.config;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.FieldAccessor;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Holds only static methods; the constructor below blocks instantiation outside a bean design
 * tool.
 */
public class ConfigUtils
{

  public ConfigUtils() throws InstantiationException
  {
    // Beans.isDesignTime() is true only when a builder tool has switched on design mode, so
    // ordinary code calling new ConfigUtils() gets an InstantiationException.
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
  }

  /**
   * Returns the arguments after the last dash-prefixed option, minus that option's own parameters,
   * whose count is read from the matching ArgDef value. Example: for {"-o", "x", "f1", "f2"} with
   * an ArgDef named "o" whose value is "1", the trailing list is x, f1, f2; one element is dropped
   * and {"f1", "f2"} is returned. With no option in the array every argument is returned, and with
   * nothing after the last option the result is an empty array.
   */
  public static String[] parseFileArgs(String command_line_args[], com.lf.commons.util.ArgDef arguments[])
  {
    String option = null;
    String value = null;
    Vector args = new Vector(0);
    String temp_args[] = new String[0];
    int c = command_line_args.length;
    // Walks backwards so only tokens after the last option are collected; inserting at index 0
    // keeps them in their original order.
    for (int z = c - 1; z >= 0; z--)
      if (command_line_args[z].startsWith("-"))
      {
        option = command_line_args[z];
        break;
      } else
      {
        args.insertElementAt(command_line_args[z], 0);
      }

    if (!args.isEmpty())
    {
      c = args.size();
      // When the last option matches no ArgDef, value stays null and every trailing token is kept.
      if (option != null)
      {
        for (int p = 0; p < arguments.length; p++)
        {
          com.lf.commons.util.ArgDef argument = arguments[p];
          if (("-" + argument.getName()).equals(option))
          {
            value = argument.getValue();
            break;
          }
        }

        if (value != null)
          try
          {
            // A non-numeric ArgDef value throws here and the empty catch leaves temp_args empty,
            // so nothing is returned for that option. Asking to drop more items than exist just
            // empties the list.
            int stop_word_index = Integer.parseInt(value);
            // skip the option's own parameters at the front of the list
            for (int a = 0; a < stop_word_index; a++)
              if (!args.isEmpty())
                args.removeElementAt(0);

            if (!args.isEmpty())
            {
              c = args.size();
              for (int i = 0; i < c; i++)
                temp_args = (String[])com.lf.commons.util.Utils.appendElement(temp_args, args.elementAt(i));

            }
          }
          catch (Exception exception) { }
        else
          for (int i = 0; i < c; i++)
            temp_args = (String[])com.lf.commons.util.Utils.appendElement(temp_args, args.elementAt(i));

      } else
      {
        for (int i = 0; i < c; i++)
          temp_args = (String[])com.lf.commons.util.Utils.appendElement(temp_args, args.elementAt(i));

      }
      args.removeAllElements();
    }
    return temp_args;
  }

  /**
   * Same as the five-argument form, without collecting a per-option history.
   */
  public static void parseOptions(String command_line_args[], Hashtable main_options, String stop_words[])
  {
    parseOptions(command_line_args, main_options, stop_words, null, null);
  }

  /**
   * Maps each option to the array of tokens that follow it up to the next dash-prefixed token; a
   * token with no option before it becomes its own key with an empty array. Example: {"-a", "1",
   * "b", "-c"} gives -a → {"1", "b"} and -c → {}. A repeated option overwrites its entry in
   * main_options, while remaining_options, when given, keeps a Vector of every occurrence's array,
   * limited to names in filters when filters is non-null.
   */
  public static void parseOptions(String command_line_args[], Hashtable main_options, String stop_words[], Hashtable remaining_options, String filters[])
  {
    // Only the count of stop_words matters: that many tokens at the end are left unparsed, so 6
    // arguments with 2 stop words parses indices 0 to 3.
    int end = stop_words == null ? command_line_args.length : command_line_args.length - stop_words.length;
    for (int i = 0; i < end;)
    {
      String main_opt = command_line_args[i];
      if (main_opt.startsWith("-"))
      {
        String args[] = new String[0];
        i++;
        // The i < end bound stops an option's parameter scan from running into the reserved tail.
        while (i < end && !command_line_args[i].startsWith("-")) 
        {
          if (args.length == 0)
            args = (new String [] {
              command_line_args[i]           });
          else
            args = (String[])com.lf.commons.util.Utils.appendElement(args, command_line_args[i]);
          i++;
        }
        main_options.put(main_opt, args);
        if (remaining_options != null && (filters == null || com.lf.commons.util.Utils.arrayContains(main_opt, filters)))
        {
          // computeIfAbsent creates the Vector on an option's first occurrence so later
          // occurrences append to the same list.
          Vector options = (Vector)remaining_options.computeIfAbsent(main_opt, k -> new Vector(1));
          options.addElement(args);
        }
      } else
      {
        // A bare token is stored with an empty array so callers can test for it with containsKey.
        String opt_args[] = new String[0];
        main_options.put(main_opt, opt_args);
        if (remaining_options != null && (filters == null || com.lf.commons.util.Utils.arrayContains(main_opt, filters)))
        {
          Vector options = (Vector)remaining_options.computeIfAbsent(main_opt, k -> new Vector(1));
          options.addElement(opt_args);
        }
        // The option branch advances i while scanning parameters; this branch must advance on its
        // own or the loop would revisit the same token forever.
        i++;
      }
    }

  }

  /**
   * Sets to null each field declared directly on the object's class (inherited fields are not
   * seen) whose modifier bits equal attribute_modifiers exactly. Because matching is exact,
   * Modifier.PRIVATE selects private fields but not private static ones. A field that cannot take
   * null, such as a primitive, throws inside set and is skipped by the empty catch.
   */
  public static void nullifyAttributes(Object object, int attribute_modifiers)
  {
    if (object == null)
      return;
    Class object_class = object.getClass();
    Field attributes[] = object_class.getDeclaredFields();
    for (int i = 0; i < attributes.length; i++)
    {
      Field attribute = attributes[i];
      int modifiers = attribute.getModifiers();
      if (modifiers != attribute_modifiers)
        continue;
      // Lets reflection write private and protected fields.
      attribute.setAccessible(true);
      try
      {
        attribute.set(object, null);
      }
      catch (Exception exception) { }
    }

  }

  /**
   * Copies matching field values from the object into the Configuration and returns a map of field
   * name to FieldDef for the fields that were not stored. A field counts as stored when its typed
   * setter returns true; a false return or any exception leaves it in the returned map. A null
   * object yields an empty map.
   */
  public static Hashtable synchronizeCache(Configuration config, Object object, int attribute_modifiers)
  {
    Hashtable losers = new Hashtable(0);
    if (object == null)
      return losers;
    Class object_class = object.getClass();
    Field attributes[] = object_class.getDeclaredFields();
    for (int i = 0; i < attributes.length; i++)
    {
      Field attribute = attributes[i];
      int modifiers = attribute.getModifiers();
      if (modifiers != attribute_modifiers)
        continue;
      attribute.setAccessible(true);
      // Type names come from Class.getName(), so primitives appear as "int", "boolean" and so on;
      // every other type, wrappers and arrays included, falls through to setObject.
      FieldDef fdef = new FieldDef(attribute.getName(), attribute.getType().getName(), attribute);
      losers.put(attribute.getName(), fdef);
    }

    // Holding the Configuration's monitor keeps the whole batch of writes together with respect to
    // other code that synchronizes on the same instance.
    synchronized (config)
    {
      Enumeration keys = losers.keys();
      String variable = null;
      String type = null;
      Field field = null;
      while (keys.hasMoreElements()) 
      {
        variable = (String)keys.nextElement();
        FieldDef fdef = (FieldDef)losers.get(variable);
        type = fdef.type;
        field = fdef.field;
        // Each primitive type uses its matching getter and setter so values are not boxed;
        // continue skips the generic setObject fallback at the end of the loop.
        if (type.equals("byte"))
        {
          try
          {
            if (config.setByte(variable, field.getByte(object)))
              losers.remove(variable);
          }
          catch (Exception exception) { }
          continue;
        }
        if (type.equals("short"))
        {
          try
          {
            if (config.setShort(variable, field.getShort(object)))
              losers.remove(variable);
          }
          catch (Exception exception1) { }
          continue;
        }
        if (type.equals("int"))
        {
          try
          {
            if (config.setInt(variable, field.getInt(object)))
              losers.remove(variable);
          }
          catch (Exception exception2) { }
          continue;
        }
        if (type.equals("long"))
        {
          try
          {
            if (config.setLong(variable, field.getLong(object)))
              losers.remove(variable);
          }
          catch (Exception exception3) { }
          continue;
        }
        if (type.equals("char"))
        {
          try
          {
            if (config.setChar(variable, field.getChar(object)))
              losers.remove(variable);
          }
          catch (Exception exception4) { }
          continue;
        }
        if (type.equals("float"))
        {
          try
          {
            if (config.setFloat(variable, field.getFloat(object)))
              losers.remove(variable);
          }
          catch (Exception exception5) { }
          continue;
        }
        if (type.equals("double"))
        {
          try
          {
            if (config.setDouble(variable, field.getDouble(object)))
              losers.remove(variable);
          }
          catch (Exception exception6) { }
          continue;
        }
        if (type.equals("boolean"))
        {
          try
          {
            if (config.setBoolean(variable, field.getBoolean(object)))
              losers.remove(variable);
          }
          catch (Exception exception7) { }
          continue;
        }
        // Reached only for non-primitive fields; field.get returns the reference as it is.
        try
        {
          if (config.setObject(variable, field.get(object)))
            losers.remove(variable);
        }
        catch (Exception exception8) { }
      }
    }
    return losers;
  }

  /**
   * Reverse of synchronizeCache: reads each matching variable from the Configuration into the
   * object's field. Because the getters return no success flag, a field leaves the returned map as
   * soon as its setter does not throw; any exception from the getter or the field setter keeps it
   * in the map.
   */
  public static Hashtable synchronizeObject(Configuration config, Object object, int attribute_modifiers)
  {
    Hashtable losers = new Hashtable(0);
    if (object == null)
      return losers;
    Class object_class = object.getClass();
    Field attributes[] = object_class.getDeclaredFields();
    for (int i = 0; i < attributes.length; i++)
    {
      Field attribute = attributes[i];
      int modifiers = attribute.getModifiers();
      if (modifiers != attribute_modifiers)
        continue;
      attribute.setAccessible(true);
      FieldDef fdef = new FieldDef(attribute.getName(), attribute.getType().getName(), attribute);
      losers.put(attribute.getName(), fdef);
    }

    synchronized (config)
    {
      Enumeration keys = losers.keys();
      String variable = null;
      String type = null;
      Field field = null;
      while (keys.hasMoreElements()) 
      {
        variable = (String)keys.nextElement();
        FieldDef fdef = (FieldDef)losers.get(variable);
        type = fdef.type;
        field = fdef.field;
        if (type.equals("byte"))
        {
          try
          {
            field.setByte(object, config.getByte(variable));
            losers.remove(variable);
          }
          catch (Exception exception) { }
          continue;
        }
        if (type.equals("short"))
        {
          try
          {
            field.setShort(object, config.getShort(variable));
            losers.remove(variable);
          }
          catch (Exception exception1) { }
          continue;
        }
        if (type.equals("int"))
        {
          try
          {
            field.setInt(object, config.getInt(variable));
            losers.remove(variable);
          }
          catch (Exception exception2) { }
          continue;
        }
        if (type.equals("long"))
        {
          try
          {
            field.setLong(object, config.getLong(variable));
            losers.remove(variable);
          }
          catch (Exception exception3) { }
          continue;
        }
        if (type.equals("char"))
        {
          try
          {
            field.setChar(object, config.getChar(variable));
            losers.remove(variable);
          }
          catch (Exception exception4) { }
          continue;
        }
        if (type.equals("float"))
        {
          try
          {
            field.setFloat(object, config.getFloat(variable));
            losers.remove(variable);
          }
          catch (Exception exception5) { }
          continue;
        }
        if (type.equals("double"))
        {
          try
          {
            field.setDouble(object, config.getDouble(variable));
            losers.remove(variable);
          }
          catch (Exception exception6) { }
          continue;
        }
        if (type.equals("boolean"))
        {
          try
          {
            field.setBoolean(object, config.getBoolean(variable));
            losers.remove(variable);
          }
          catch (Exception exception7) { }
          continue;
        }
        try
        {
          // Passes the field's type name, as recorded in FieldDef, to getObject as the target
          // type.
          field.set(object, config.getObject(variable, type));
          losers.remove(variable);
        }
        catch (Exception exception8) { }
      }
    }
    return losers;
  }

  /**
   * Prints to standard output the count, then the name and type of each FieldDef left over from
   * synchronizeCache or synchronizeObject; a null map prints nothing.
   */
  public static void displayLosers(Hashtable losers)
  {
    if (losers == null)
      return;
    String dialog_title = null;
    FieldDef fdef = null;
    String var = null;
    String type = null;
    dialog_title = "\nNon-synchronizables (" + Configuration.class.getName() + "): " + losers.size() + "\n";
    System.out.println(dialog_title);
    for (Enumeration values = losers.elements(); values.hasMoreElements();)
      try
      {
        fdef = (FieldDef)values.nextElement();
        var = fdef.variable;
        type = fdef.type;
        System.out.println("   " + var + "   " + type);
      }
      catch (Exception exception) { }

    System.out.println();
  }

  public static void displayVariables(Configuration config)
  {
    System.out.println(debugVariables(config));
  }

  public static void displayProperties(Properties props)
  {
    System.out.println(debugProperties(props));
  }

  public static String debugVariables(Configuration config)
  {
    return debugVariables(config, null);
  }

  public static String debugProperties(Properties props)
  {
    return debugProperties(props, null);
  }

  /**
   * Builds a listing of variables sorted by name, optionally only those starting with starts_with,
   * one name=value per line. The header shows config.size() for the whole Configuration even when
   * the prefix filter hides entries. Values are fetched as Strings and cut to the first 500
   * characters plus "...", so a 600-character value prints as 503 characters.
   */
  public static String debugVariables(Configuration config, String starts_with)
  {
    StringBuilder buffer = new StringBuilder(0);
    String class_name = config.getClass().getName();
    buffer.append("\nTotal variable count (").append(class_name).append("): ").append(config.size()).append("\n\n");
    Vector variables = new Vector(0);
    String variable = null;
    for (Enumeration vars = config.getVariables(); vars.hasMoreElements();)
    {
      variable = (String)vars.nextElement();
      variables.addElement(variable);
    }

    // Sorting the Vector of Strings uses natural lexicographic order, so "b10" comes before "b9".
    Collections.sort(variables);
    int s = variables.size();
    String value = null;
    for (int i = 0; i < s; i++)
    {
      variable = (String)variables.elementAt(i);
      if (starts_with != null && !variable.startsWith(starts_with))
        continue;
      value = (String)config.getObject((String)variables.elementAt(i), String.class.getName());
      if (value != null && value.length() > 500)
        value = value.substring(0, 500) + "...";
      buffer.append(variable).append('=').append(value).append('\n');
    }

    variables.removeAllElements();
    buffer.append('\n');
    return buffer.toString();
  }

  /**
   * Same layout as debugVariables for a Properties object; here the local named value holds the
   * key and variable holds the property text.
   */
  public static String debugProperties(Properties props, String starts_with)
  {
    StringBuilder buffer = new StringBuilder(0);
    String class_name = props.getClass().getName();
    buffer.append("\nTotal variable count (").append(class_name).append("): ").append(props.size()).append("\n\n");
    Vector variables = new Vector(0);
    String variable = null;
    for (Enumeration vars = props.keys(); vars.hasMoreElements();)
    {
      variable = (String)vars.nextElement();
      variables.addElement(variable);
    }

    Collections.sort(variables);
    int s = variables.size();
    String value = null;
    for (int i = 0; i < s; i++)
    {
      value = (String)variables.elementAt(i);
      if (starts_with != null && !value.startsWith(starts_with))
        continue;
      // getProperty returns null for a non-String value, which then prints as null.
      variable = props.getProperty((String)variables.elementAt(i));
      if (variable != null && variable.length() > 500)
        variable = variable.substring(0, 500) + "...";
      buffer.append(value).append('=').append(variable).append('\n');
    }

    variables.removeAllElements();
    buffer.append('\n');
    return buffer.toString();
  }

  public static void copyVariables(Configuration src_config, Configuration trg_config)
  {
    copyVariables(src_config, trg_config, null);
  }

  /**
   * Writes every cached variable of src_config into trg_config, with prefix prepended to each name
   * when it is non-null. It reads the source's internal cache directly and casts each value to
   * String.
   */
  public static void copyVariables(Configuration src_config, Configuration trg_config, String prefix)
  {
    Hashtable cache = src_config.getCache();
    Enumeration keys = cache.keys();
    String var_name = null;
    String var_value = null;
    while (keys.hasMoreElements()) 
    {
      var_name = (String)keys.nextElement();
      var_value = (String)cache.get(var_name);
      var_name = prefix != null ? prefix + var_name : var_name;
      trg_config.setVariable(var_name, var_value);
    }
  }

  /**
   * Copies only variables whose names start with start_with. With create_new_name true the prefix
   * is cut off: "db.url" with start_with "db." becomes "url", and a name equal to start_with
   * becomes the empty string. With false the names are copied unchanged.
   */
  public static void copyVariablesStartsWith(Configuration src_config, Configuration trg_config, String start_with, boolean create_new_name)
  {
    Hashtable cache = src_config.getCache();
    Enumeration keys = cache.keys();
    String var_name = null;
    String var_value = null;
    while (keys.hasMoreElements()) 
    {
      var_name = (String)keys.nextElement();
      if (!var_name.startsWith(start_with))
        continue;
      var_value = (String)cache.get(var_name);
      var_name = create_new_name ? var_name.length() != start_with.length() ? var_name.substring(start_with.length()) : "" : var_name;
      trg_config.setVariable(var_name, var_value);
    }
  }

  /**
   * Replaces the matched prefix: "db.url" with start_with "db." and new_prefix "jdbc." becomes
   * "jdbc.url"; a null new_prefix just strips it, like the boolean overload with true.
   */
  public static void copyVariablesStartsWith(Configuration src_config, Configuration trg_config, String start_with, String new_prefix)
  {
    Hashtable cache = src_config.getCache();
    Enumeration keys = cache.keys();
    String var_name = null;
    String var_value = null;
    while (keys.hasMoreElements()) 
    {
      var_name = (String)keys.nextElement();
      if (!var_name.startsWith(start_with))
        continue;
      var_value = (String)cache.get(var_name);
      var_name = var_name.length() != start_with.length() ? var_name.substring(start_with.length()) : "";
      var_name = new_prefix != null ? new_prefix + var_name : var_name;
      trg_config.setVariable(var_name, var_value);
    }
  }

  public static void copyVariables(Properties src_props, Properties trg_props)
  {
    copyVariables(src_props, trg_props, null);
  }

  /**
   * Properties counterpart of copyVariables; keys are cast to String and values read through
   * getProperty.
   */
  public static void copyVariables(Properties src_props, Properties trg_props, String prefix)
  {
    Enumeration keys = src_props.keys();
    String var_name = null;
    String var_value = null;
    while (keys.hasMoreElements()) 
    {
      var_name = (String)keys.nextElement();
      var_value = src_props.getProperty(var_name);
      var_name = prefix != null ? prefix + var_name : var_name;
      trg_props.setProperty(var_name, var_value);
    }
  }

  /**
   * Strips prefix from the start of each variable name in the Configuration's own cache, editing
   * it in place. Renamed entries go to a separate copy first so the cache is not changed while its
   * keys are being enumerated; the cache is then cleared and refilled. If both "p.x" and "x" exist
   * with prefix "p.", both become "x" and whichever is enumerated later wins.
   */
  public static void eliminateVariablePrefix(Configuration config, String prefix)
  {
    Hashtable cache = config.getCache();
    Hashtable copy_cache = new Hashtable(cache.size());
    String var_name = null;
    String var_value = null;
    for (Enumeration keys = cache.keys(); keys.hasMoreElements();)
    {
      var_name = (String)keys.nextElement();
      var_value = (String)cache.get(var_name);
      var_name = var_name.startsWith(prefix) ? var_name.substring(prefix.length()) : var_name;
      copy_cache.put(var_name, var_value);
    }

    cache.clear();
    for (Enumeration keys = copy_cache.keys(); keys.hasMoreElements();)
    {
      var_name = (String)keys.nextElement();
      var_value = (String)copy_cache.get(var_name);
      cache.put(var_name, var_value);
    }

  }

  /**
   * Creates a Properties holding every cached name and value, each value cast to String.
   */
  public static Properties convertToProperties(Configuration config)
  {
    Properties props = new Properties();
    Hashtable cache = config.getCache();
    String var_name = null;
    String var_value = null;
    for (Enumeration keys = cache.keys(); keys.hasMoreElements();)
    {
      var_name = (String)keys.nextElement();
      var_value = (String)cache.get(var_name);
      props.setProperty(var_name, var_value);
    }

    return props;
  }

  /**
   * Builds a new Configuration and stores each property through setObject, so every value enters
   * as a String.
   */
  public static Configuration convertFromProperties(Properties props)
  {
    Configuration config = new Configuration();
    String var_name = null;
    Object var_value = null;
    for (Enumeration keys = props.keys(); keys.hasMoreElements();)
    {
      var_name = (String)keys.nextElement();
      var_value = props.getProperty(var_name);
      config.setObject(var_name, var_value);
    }

    return config;
  }

  /**
   * Stores a rectangular table: the row count under "count" and each cell under "row_column", so a
   * 2×3 table uses keys 0_0 to 1_2. The column count comes from the first row; a later row of
   * another length throws IllegalArgumentException after earlier rows are already written. The
   * column count itself is not stored.
   */
  public static void setTableData(Configuration config, Object data[][])
  {
    int rows = data.length;
    config.setInt("count", rows);
    int columns = -1;
    Object objects[] = null;
    for (int r = 0; r < rows; r++)
    {
      objects = data[r];
      if (columns == -1)
        columns = objects.length;
      else
      if (objects.length != columns)
        throw new IllegalArgumentException("Columns should be " + columns + " but found " + objects.length);
      for (int c = 0; c < columns; c++)
        config.setObject(String.valueOf(r) + "_" + String.valueOf(c), objects[c]);

    }

  }

  /**
   * Reads a table written by setTableData; the number of columns is taken from classes.length and
   * each cell is requested as the class at its column index.
   */
  public static Object[][] getTableData(Configuration config, Class classes[])
  {
    int rows = config.getInt("count", -1);
    int columns = classes.length;
    Object objects[][] = new Object[rows][columns];
    for (int r = 0; r < rows; r++)
    {
      for (int c = 0; c < columns; c++)
      {
        objects[r][c] = config.getObject(String.valueOf(r) + "_" + String.valueOf(c), classes[c]);
      }

    }

    return objects;
  }

  /**
   * Returns all variable names in a Vector presized to config.size() and sorted in natural String
   * order.
   */
  public static Vector getSortedVariables(Configuration config)
  {
    int variables_count = config.size();
    Vector variables = new Vector(variables_count);
    String variable = null;
    for (Enumeration vars = config.getVariables(); vars.hasMoreElements();)
    {
      variable = (String)vars.nextElement();
      variables.addElement(variable);
    }

    Collections.sort(variables);
    return variables;
  }

  /**
   * Serializes the Configuration through its write method into a byte array; any exception yields
   * null rather than a partial array.
   */
  public static byte[] getBytes(Configuration config)
  {
    byte data[] = null;
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      config.write(baos);
      baos.flush();
      baos.close();
      data = baos.toByteArray();
    }
    catch (Exception exception) { }
    return data;
  }

  /**
   * Serializes with Properties.store, which writes the comments line and a timestamp comment
   * before the entries in ISO 8859-1; returns null on failure.
   */
  public static byte[] getBytes(Properties props, String comments)
  {
    byte data[] = null;
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      props.store(baos, comments);
      baos.flush();
      baos.close();
      data = baos.toByteArray();
    }
    catch (Exception exception) { }
    return data;
  }
  
  /**
   * Rebuilds FileSystemOptions from keys laid out by convertFromFileSystemOptions. Each key ending
   * in ".name" holds an option name N; the method then reads N.type (a class name or the string
   * "null"), N.value converted to that class, and N.class, the file system class the option
   * belongs to. The option is set only when N.class resolves to a class; a failure on one option
   * is logged and the loop moves on.
   */
  public static FileSystemOptions convertToFileSystemOptions (Configuration config) {
	  FileSystemOptions fso = new FileSystemOptions();
	  try {
		  Class fso_class = fso.getClass();
		  // The declared setOption(Class, String, Object) method is looked up and made accessible
		  // so it can be called whatever its visibility; a failure here is caught by the outer
		  // handler and an empty FileSystemOptions is returned.
		  Method setter = fso_class.getDeclaredMethod("setOption", Class.class, String.class, Object.class);
		  setter.setAccessible(true);
		  
		  Hashtable cache = config.getCache();
		  String key_name = null, opt_name = null, opt_value_type = null, opt_class_name = null;
		  Object opt_value = null;
		  Class opt_value_class = null, opt_class = null;
		  for (Enumeration keys = cache.keys(); keys.hasMoreElements();) {
			  try {
				  key_name = (String) keys.nextElement();
				  if (key_name.endsWith(".name")) {
					  opt_name = (String) cache.get(key_name);
					  opt_value_type = (String) cache.get(opt_name + ".type");
					  // Example: with N.type "java.lang.String" the value is fetched with
					  // getObject(N.value, String.class); a missing or "null" type gives a null
					  // value without reading N.value.
					  opt_value = opt_value_type == null || opt_value_type.equals("null") ? null : (opt_value_class = Class.forName(opt_value_type)) != null ? config.getObject(opt_name + ".value", opt_value_class) : null;
					  opt_class_name = (String) cache.get(opt_name + ".class");
					  // An option with no .class key, such as one skipped for an unsupported value
					  // type, resolves to null here and is not set.
					  opt_class = opt_class_name == null || opt_class_name.equals("null") ? null : Class.forName(opt_class_name);
					  if (opt_class != null)
						  setter.invoke(fso, opt_class, opt_name, opt_value);
				  }
			  } catch (Exception ex) {
				  CommonsCore.logException(ex);
			  }
		  }
	  } catch (Exception ex) {
		  CommonsCore.logException(ex);
	  }
	  
	  return fso;
  }
  
  /**
   * Flattens FileSystemOptions into Configuration variables by reading its private options map
   * and, from each key object, the private fields name and fileSystemClass. For an option named N
   * it writes N.name, N.type, N.value and N.class; a null value is recorded as the string "null"
   * in both N.type and N.value.
   */
  public static Configuration convertFromFileSystemOptions (FileSystemOptions fso) {
	  Configuration config = new Configuration();
	  try {
		  Map options = (Map) FieldAccessor.getFieldValue(fso, "options");
		  
		  Object option_key = null, option_value = null;
		  String fs_name = null;
		  Class fs_opt_class = null;
		  
		  for (Iterator keys = options.keySet().iterator(); keys.hasNext();) {
			  try {
				  option_key = keys.next();
				  fs_name = (String) FieldAccessor.getFieldValue(option_key, "name");
				  config.setObject(fs_name + ".name", fs_name);
				  option_value = options.get(option_key);
				  // A value whose type the Configuration cannot store is logged and skipped;
				  // N.name is already written, but with no N.type or N.class the reverse
				  // conversion sets nothing for it.
				  if (option_value == null || config.isTypeSupported(option_value.getClass())) {
					  config.setObject(fs_name + ".type", option_value == null ? "null" : option_value.getClass().getName());
					  config.setObject(fs_name + ".value", option_value == null ? "null" : option_value);
				  } else {
					  CommonsCore.logMessage(Level.WARNING, "File system option type " + option_value.getClass().getName() + " not supported!");
					  continue;
				  }
				  // Written last, so an exception while reading earlier fields leaves the option
				  // without N.class and it is not restored later.
				  fs_opt_class = (Class) FieldAccessor.getFieldValue(option_key, "fileSystemClass");
				  config.setObject(fs_name + ".class", fs_opt_class.getName());
			  } catch (Exception ex) {
				  CommonsCore.logException(ex);
			  }
		  }
	  } catch (Exception ex) {
		  CommonsCore.logException(ex);
	  }
	  
	  return config;
  }
  
  /**
   * Converts encoded &#092;uxxxx to unicode chars
   * and changes special saved chars to their original forms
   */
  public static String readConvertProperties(String in_string) {
      int len = in_string.length();
      // Capacity is twice the input length; for very long inputs the shift overflows to a negative
      // number, which is replaced by Integer.MAX_VALUE.
      int cap = len << 1;

      if (cap < 0) {
          cap = Integer.MAX_VALUE;
      }

      StringBuilder out_string = new StringBuilder(cap);

      for (int x = 0; x < len; x++) {
          char aChar = in_string.charAt(x);
          if ((aChar == '\\') && ((x + 1) < len)) {
              switch (in_string.charAt(x + 1)) {
              case 't':
                  out_string.append('\t'); x++; break;
              case 'r':
                  out_string.append('\r'); x++; break;
              case 'n':
                  out_string.append('\n'); x++; break;
              case 'f':
                  out_string.append('\f'); x++; break;
              case '=': // Fall through
              case ':': // Fall through
              case '#': // Fall through
              case '!':
                  out_string.append(in_string.charAt(x + 1)); x++; break;
              case 'u':
                  try {
                      out_string.append((char) Integer.valueOf(in_string.substring(x + 2, x + 6), 16).intValue());
                      // Adding 5, plus the loop's own increment, steps past the backslash, the u
                      // and the four digits.
                      x += 5;
                      break;
                  } catch (Exception ex) {
                      throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                  }
              case '\\':
            	  out_string.append('\\'); x++; break;
              case ' ':
                  out_string.append(' '); x++; break;
              default:
                  out_string.append(aChar); break;
              }
          } else {
              out_string.append(aChar);
          }
      }

      return out_string.toString();
  }
  
  /**
   * Narrower decoder paired with writeConvert: only \r, \n, \=, \# and \\ are decoded and any
   * other backslash is kept literally. Visible only within the package.
   */
  static String readConvert(String in_string) {
      int len = in_string.length();
      int cap = len << 1;

      if (cap < 0) {
          cap = Integer.MAX_VALUE;
      }

      StringBuilder out_string = new StringBuilder(cap);

      for (int x = 0; x < len; x++) {
          char aChar = in_string.charAt(x);
          if ((aChar == '\\') && ((x + 1) < len)) {
              switch (in_string.charAt(x + 1)) {
              case 'r':
                  out_string.append('\r'); x++; break;
              case 'n':
                  out_string.append('\n'); x++; break;
              case '=': // Fall through
              case '#': // Fall through
              case '\\':
                  out_string.append(in_string.charAt(x + 1)); x++; break;
              default:
                  out_string.append(aChar); break;
              }
          } else {
              out_string.append(aChar);
          }
      }

      return out_string.toString();
  }
  
  /**
   * escape: if true any space character will be escaped by back slash
   * (regardless whether it is in initial position)
   */
  public static String writeConvertProperties(String in_string, boolean escape) {
      int len = in_string.length();
      int cap = len << 1;

      if (cap < 0) {
          cap = Integer.MAX_VALUE;
      }

      StringBuilder out_string = new StringBuilder(cap);

      for (int x = 0; x < len; x++) {
          char aChar = in_string.charAt(x);
          // Handle common case first, selecting largest block that
          // avoids the specials below
          if ((aChar > 61) && (aChar < 127)) {
              if (aChar == '\\') { out_string.append('\\'); out_string.append('\\'); }
              else out_string.append(aChar);
              continue;
          }
          switch (aChar) {
              case ' ':
                  // A leading space is always escaped, since properties loading drops leading
                  // whitespace; later spaces are escaped only when escape is true.
                  if (x == 0 || escape) out_string.append('\\');
                  out_string.append(' ');
                  break;
              case '\t':
            	  out_string.append('\\'); out_string.append('t'); break;
              case '\n':
                  out_string.append('\\'); out_string.append('n'); break;
              case '\r':
                  out_string.append('\\'); out_string.append('r'); break;
              case '\f':
                  out_string.append('\\'); out_string.append('f'); break;
              case '=': // Fall through
              case ':': // Fall through
              case '#': // Fall through
              case '!':
                  out_string.append('\\'); out_string.append(aChar); break;
              default:
                  if (((aChar < 0x0020) || (aChar > 0x007e))) {
                      out_string.append('\\');
                      out_string.append('u');
                      // Each line takes one 4-bit group from high to low: for 0x20AC the digits
                      // are 2, 0, A and C.
                      out_string.append(Integer.toHexString((aChar >> 12) & 0xF).toUpperCase());
                      out_string.append(Integer.toHexString((aChar >> 8) & 0xF).toUpperCase());
                      out_string.append(Integer.toHexString((aChar >> 4) & 0xF).toUpperCase());
                      out_string.append(Integer.toHexString(aChar & 0xF).toUpperCase());
                  } else {
                      out_string.append(aChar);
                  }
          }
      }

      return out_string.toString();
  }

  /**
   * Minimal escaping reversed by readConvert: newline and carriage return become \n and \r, = and
   * # get a backslash, a backslash is doubled, and all other characters, non-ASCII ones included,
   * are copied as they are. Example: a=b#c becomes a\=b\#c.
   */
  public static String writeConvert(String in_string) {
      int len = in_string.length();
      int cap = len << 1;

      if (cap < 0) {
          cap = Integer.MAX_VALUE;
      }

      StringBuilder out_string = new StringBuilder(cap);

      for (int x = 0; x < len; x++) {
          char aChar = in_string.charAt(x);
          switch (aChar) {
              case '\n':
                  out_string.append("\\n"); break;
              case '\r':
                  out_string.append("\\r"); break;
              case '=': // Fall through
              case '#': out_string.append("\\").append(aChar); break;
              case '\\': out_string.append("\\\\"); break;
          	default: out_string.append(aChar); break;
          }
      }

      return out_string.toString();
  }
  
  /**
   * Round-trips a FileSystemOptions carrying two settings set through DbxFileSystemConfigBuilder
   * through convertFromFileSystemOptions and convertToFileSystemOptions twice, printing the
   * Configuration and the rebuilt options each time so the two forms can be compared.
   */
  public static void main (String args[]) {
	  try {
		  FileSystemOptions fso = new FileSystemOptions();
		  DbxFileSystemConfigBuilder.getSharedInstance().setAccessToken(fso, "1234567890abcdef");
		  DbxFileSystemConfigBuilder.getSharedInstance().setAccountDisplayName(fso, "Test Fuzzy");
		  Configuration config = convertFromFileSystemOptions(fso);
		  displayVariables(config);
		  fso = convertToFileSystemOptions(config);
		  System.out.println(VFSUtils.debugPrint(fso));
		  config = convertFromFileSystemOptions(fso);
		  displayVariables(config);
		  fso = convertToFileSystemOptions(config);
		  System.out.println(VFSUtils.debugPrint(fso));
	  } catch (Exception ex) {
		  // Any exception in the round trip ends in this usage message; the command-line arguments
		  // themselves are never read.
		  System.out.println("\nUsage: ConfigUtils [config file] [encoding]");
	  }
  }

}
