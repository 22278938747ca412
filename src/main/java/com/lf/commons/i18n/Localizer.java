package com.lf.commons.i18n;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.FieldAccessor;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;

/**
  * This class allows translation support for Java Swing classes.  The minimum implementation consists of defining an
  *   entry that applies to the class for which translations are sought.  The class is then annotated so that any 
  *   translatable field starts with the prefix {@code I18N_} followed by a unique entry key or has that prefix appended.  If a translation
  *   entry matching a field name cannot be located at runtime then no translation is made for that field.</p>
  * <p>Example translations template for class FooWindow:</p>
  * <pre>
  *  ;    Define group for FooWindow
  *  ...
  *  Group = "com.foo.FooWindow"
  *  ;    Define entries
  *  NAME = "Name"
  *  UPDATE = "Update"
  *  ...
  * </pre>
  * <p>Example class annotation:</p>
  * <pre>
  *  ...
  *  public class FooWindow extends javax.swing.JFrame
  *  {
  *      ...
  *      protected javax.swing.JLabel I18N_NAME_LABEL = new javax.swing.JLabel();
  *      protected javax.swing.JButton UPDATE_BUTTON_I18N = new javax.swing.JButton();
  *  }
  * <pre>
  */
public class Localizer
  extends Configuration
{
  /**  Indicates that class-prefixing of group keys is enabled.  */
  public static final int MODE_CLASS_PREFIXED = 1;
  
  /**  Indicates that class-prefixing of group keys is disabled.  */
  public static final int MODE_KEY_ONLY = 2;
  
  //  ------------------------------------------------------------------------
  
  /**
    * Applies the translations for fields defined in the class {@code targetClass}
    *   to the specified object using the current locale for all defined fields
    *   of the target object.
    *
    * @param targetObject the object containing the fields to be translated
    * @param targetClass the class type to apply translations for
    * @param mode the prefixing mode to use for translations
    *
    * @return int an integer indicating the number of fields that have been translated
    *
    * @see constants beginning with MODE_ for the possible fields that can be used for translation
    * @see #collectTranslations
    * @see #loadAnnotatedTranslations
    */
    @SuppressWarnings("unchecked")
  public synchronized int applyTranslations( Object targetObject, Class targetClass, int mode )
  {
    if ( targetObject == null )
      throw new NullPointerException( "Localization target must not be null" );
    
    switch ( mode )
    {
      case MODE_CLASS_PREFIXED:
      case MODE_KEY_ONLY:
        break;
      
      default:
        throw new IllegalArgumentException( "Localization prefix mode is invalid" );
    }
    
    int count = 0;
    
    //  Verify targets
    Class objectClass = targetObject.getClass();
    
    // An exact class match skips the assignability check. Otherwise the object may be a subclass
    // of targetClass. Only fields declared directly on targetClass are visited below, so inherited
    // fields need their own call with the superclass.
    if ( !targetClass.equals( objectClass ) )
      if ( !FieldAccessor.isAssignable( objectClass, targetClass ) )
        throw new IllegalArgumentException( "Object does not apply to class type " + targetClass );
    
    //  Process fields
    for ( Field field : targetClass.getDeclaredFields() )
    {
      String key = null;
      String fieldName = field.getName();
      
      // A name with both markers, such as I18N_X_I18N, takes this prefix branch and yields the key
      // X_I18N.
      if ( fieldName.startsWith( "I18N_" ) )
      {
        // For the field I18N_NAME_LABEL in com.foo.FooWindow, class-prefixed mode gives
        // "com.foo.FooWindow:NAME_LABEL" and key-only mode gives "NAME_LABEL".
        if ( mode == MODE_CLASS_PREFIXED )
          key = targetClass.getName() + ":" + fieldName.substring( 5 );
        else        
          key = fieldName.substring( 5 );
      }
      else
      if ( fieldName.endsWith( "_I18N" ) )
      {
        // For UPDATE_BUTTON_I18N, five characters are removed from the end, leaving
        // "UPDATE_BUTTON", with the class name and ":" in front in class-prefixed mode.
        if ( mode == MODE_CLASS_PREFIXED )
          key = targetClass.getName() + ":" + fieldName.substring( 0, fieldName.length() - 5 );
        else        
          key = fieldName.substring( 0, fieldName.length() - 5 );
      }
      else
        continue;
      
      Class fieldType = field.getType();
      // This lets private and protected fields be read and written. It must happen before any get
      // or set call below.
      field.setAccessible( true );
      
      try
      {
        // Only exact String fields and Component subtypes are translated. Any other field type
        // that carries a marker is skipped without a log entry.
        if ( fieldType.equals( String.class ) )
        {
          // A missing entry leaves the field's current value in place and does not count as
          // translated.
          if ( super.contains( key ) )
          {
            Object value = super.getObject( key, String.class );
            
            if ( value != null )
            {
              field.set( targetObject, value );
              
              count++;
            }
          }
        }
        else
        if ( FieldAccessor.isAssignable( fieldType, Component.class ) )
        {
          // The component's own text and tooltip are changed, never the field itself, so the field
          // must already hold an instance when this runs.
          Component component = (Component) field.get( targetObject );
          
          // A null component is reported both to the log and to stderr and is not counted.
          if ( component == null )
          {
            CommonsCore.logMessageCodeWithArg( "COMMONS-0011", Level.WARNING, "(%variable%)", key );
            
            String error = CommonsCore.getMessage( "COMMONS-0011" ).replaceAll( "(%variable%)", key );
            System.err.println( error );
            
            continue;
          }
          
          // A component counts once even when both its text and tooltip entries are applied. It
          // counts even when neither entry exists, as long as no invoke call failed.
          boolean success = true;
          String itemKey = null;
          
          //  Apply text
          itemKey = key + ".text";
          
          // Reflection allows any component type that has a public setText(String), not only a
          // fixed set of Swing classes. When the method is absent, the outer catch skips the text
          // step without logging.
          try
          {
            Method setMethod = component.getClass().getMethod( "setText", String.class );
            
            try
            {
              if ( super.contains( itemKey ) )
              {
                Object value = super.getObject( itemKey, String.class );
                
                if ( value != null )
                  setMethod.invoke( component, value );
              }
            }
            catch ( Exception e )
            {
              // This records only a failure of the lookup or the invoke. It marks the component as
              // not counted but still moves on to the tooltip.
              CommonsCore.logMessageCodeWithArg( "COMMONS-0011", Level.WARNING, "(%variable%)", itemKey );
              success = false;
            }
          }
          catch ( Exception e )
          {
            //  No method defined
          }
          
          //  Apply tooltip
          itemKey = key + ".tooltip";
          
          try
          {
            Method setMethod = component.getClass().getMethod( "setToolTipText", String.class );
            
            try
            {
              if ( super.contains( itemKey ) )
              {
                Object value = super.getObject( itemKey, String.class );
                
                if ( value != null )
                  setMethod.invoke( component, value );
              }
            }
            catch ( Exception e )
            {
              CommonsCore.logMessageCodeWithArg( "COMMONS-0011", Level.WARNING, "(%variable%)", itemKey );
              success = false;
            }
          }
          catch ( Exception e )
          {
            //  No method defined
          }
          
          // The returned count mixes String fields and components, with one count for each field.
          if ( success )
            count++;
        }
      }
      catch ( Exception e )
      {
        /*
          Possibly caused by an inaccessible element or a type mismatch between the translation source and field.
         */
        CommonsCore.logMessageCodeWithArg( "COMMONS-0011", Level.WARNING, "(%variable%)", key );
      }
    }
    
    //  Log result
    String[] varKeys = { "(%count%)", "(%target%)" };
    // The log names the runtime class of the object, which can differ from targetClass.
    String[] varValues = { String.valueOf( count ), targetObject.getClass().getName() };
    // This is logged at CONFIG level, so the summary appears only when that level is enabled.
    CommonsCore.logMessageCodeWithArgs( "COMMONS-0012", Level.CONFIG, varKeys, varValues );
    
    return count;
  }
  
  /**
    * Collects all translatable fields in {@code targetObject} into this
    *   configuration.
    *
    * @param targetObject the object containing the fields to be translated
    * @param mode the prefixing mode to use for translations
    *
    * @return int an integer indicating the number of fields that have been added
    *
    * @see constants beginning with MODE_ for the possible fields that can be used for translation
    * @see #applyTranslations
    * @see #loadAnnotatedTranslations
    */
  public synchronized int collectTranslations( Object targetObject, int mode )
  {
    if ( targetObject == null )
      throw new NullPointerException( "Localization target must not be null" );
    
    switch ( mode )
    {
      case MODE_CLASS_PREFIXED:
      case MODE_KEY_ONLY:
        break;
      
      default:
        throw new IllegalArgumentException( "Localization prefix mode is invalid" );
    }
    
    int count = 0;
    
    //  Process fields
    for ( Field field : targetObject.getClass().getDeclaredFields() )
    {
      String key = null;
      String fieldName = field.getName();
      
      if ( fieldName.startsWith( "I18N_" ) )
      {
        if ( mode == MODE_CLASS_PREFIXED )
          key = targetObject.getClass().getName() + ":" + fieldName.substring( 5 );
        else        
          key = fieldName.substring( 5 );
      }
      else
      if ( fieldName.endsWith( "_I18N" ) )
      {
        if ( mode == MODE_CLASS_PREFIXED )
          key = targetObject.getClass().getName() + ":" + fieldName.substring( 0, fieldName.length() - 5 );
        else        
          key = fieldName.substring( 0, fieldName.length() - 5 );
      }
      else
        continue;
      
      Class fieldType = field.getType();
      field.setAccessible( true );
      
      try
      {
        // This is the reverse of applyTranslations. It walks the runtime class's own declared
        // fields, not a given class, so inherited fields are never collected.
        if ( fieldType.equals( String.class ) )
        {
          Object value = field.get( targetObject );
          
          // Null, empty and whitespace-only values are not stored, so blank design-time text never
          // becomes an entry.
          if ( ( value != null ) && ( !( (String) value ).trim().isEmpty() ) )
          {
            super.setObject( key, value );
            
            count++;
          }
        }
        else
        if ( FieldAccessor.isAssignable( fieldType, Component.class ) )
        {
          Component component = (Component) field.get( targetObject );
          
          if ( component == null )
          {
            CommonsCore.logMessageCodeWithArg( "COMMONS-0013", Level.WARNING, "(%variable%)", key );
            
            String error = CommonsCore.getMessage( "COMMONS-0013" ).replaceAll( "(%variable%)", key );
            System.err.println( error );
            
            continue;
          }
          
          boolean success = true;
          String itemKey = null;
          
          //  Preserve text
          itemKey = key + ".text";
          
          try
          {
            // The text goes under key + ".text" and the tooltip under key + ".tooltip", the same
            // names applyTranslations reads back.
            Method getMethod = component.getClass().getMethod( "getText" );
            
            try
            {
              Object value = getMethod.invoke( component );
              
              // The cast assumes getText returns a String. Any other return type raises
              // ClassCastException, which the catch below turns into a logged failure for this
              // item.
              if ( ( value != null ) && ( !( (String) value ).trim().isEmpty() ) )
                super.setObject( itemKey, value );
            }
            catch ( Exception e )
            {
              CommonsCore.logMessageCodeWithArg( "COMMONS-0013", Level.WARNING, "(%variable%)", itemKey );
              success = false;
            }
          }
          catch ( Exception e )
          {
            //  No method defined
          }
          
          //  Preserve tooltip
          itemKey = key + ".tooltip";
          
          try
          {
            Method getMethod = component.getClass().getMethod( "getToolTipText" );
            
            try
            {
              Object value = getMethod.invoke( component );
              
              if ( ( value != null ) && ( !( (String) value ).trim().isEmpty() ) )
                super.setObject( itemKey, value );
            }
            catch ( Exception e )
            {
              CommonsCore.logMessageCodeWithArg( "COMMONS-0013", Level.WARNING, "(%variable%)", itemKey );
              success = false;
            }
          }
          catch ( Exception e )
          {
            //  No method defined
          }
          
          // A component is counted even if it had no non-blank text or tooltip to store, as long
          // as no call failed.
          if ( success )
            count++;
        }
      }
      catch ( Exception e )
      {
        /*
          Possibly caused by an inaccessible element or a type mismatch between the translation source and field.
         */
        CommonsCore.logMessageCodeWithArg( "COMMONS-0013", Level.WARNING, "(%variable%)", key );
      }
    }
    
    //  Log result
    String[] varKeys = { "(%count%)", "(%target%)" };
    String[] varValues = { String.valueOf( count ), targetObject.getClass().getName() };
    CommonsCore.logMessageCodeWithArgs( "COMMONS-0014", Level.CONFIG, varKeys, varValues );
    
    return count;
  }
  
  /**
    * Loads embedded translations defined by classes using the Translations 
    *   annotation on their public no-argument constructor.
    *
    * @param targetClass the class type to load embedded translations for
    * @param mode the prefixing mode to use for translations
    *
    * @return int an integer indicating the number of fields that have been added
    *
    * @see constants beginning with MODE_ for the possible fields that can be used for translation
    * @see #applyTranslations
    * @see #collectTranslations
    */
  public synchronized int loadAnnotatedTranslations( Class targetClass, int mode )
  {
    if ( targetClass == null )
      throw new NullPointerException( "Localization target must not be null" );
    
    switch ( mode )
    {
      case MODE_CLASS_PREFIXED:
      case MODE_KEY_ONLY:
        break;
      
      default:
        throw new IllegalArgumentException( "Localization prefix mode is invalid" );
    }
    
    int count = 0;
    
    try
    {
      // Only the annotation on the public no-argument constructor is read. A class without one
      // throws here, and the method returns 0 with no entries added.
      Translations translations = (Translations) targetClass.getConstructor().getAnnotation( Translations.class );
      
      if ( translations != null )
      {
        for ( TranslationEntry entry : LocaleUtils.getEntries( translations ) )
        {
          String key = null;
          
          // Class prefixing uses the same "ClassName:KEY" form as the field-based methods, so
          // annotated defaults and field lookups share one key space.
          if ( mode == MODE_CLASS_PREFIXED )
            key = targetClass.getName() + ":" + entry.key();
          else        
            key = entry.key();
          
          try
          {
            String value = LocaleUtils.getEntryValue( entry );

            if ( value != null )
            {
              // A later entry with the same key replaces an earlier one, and each replacement is
              // still counted.
              super.setObject( key, value );

              count++;
            }
          }
          catch ( Exception e )
          {
            CommonsCore.logMessageCodeWithArg( "COMMONS-0013", Level.WARNING, "(%variable%)", key );
          }
        }
      }
    }
    catch ( Exception e )
    {
      //  No accessible no-argument constructor
    }
    
    //  Log result
    String[] varKeys = { "(%count%)", "(%target%)" };
    String[] varValues = { String.valueOf( count ), targetClass.getName() };
    CommonsCore.logMessageCodeWithArgs( "COMMONS-0014", Level.CONFIG, varKeys, varValues );
    
    return count;
  }
  
  /**
    * Returns the key used to define translations for {@code component}.
    *
    * @param defaultText the default text to use for the key
    * @param component the I18N component to use as a backup for a component name
    *
    * @return String a String containing the translation key to use for {@code component}
    */
  public static String deriveKey( String defaultText, Component component )
  {
    // The explicit text wins over the component name. Only one leading I18N_ and one trailing
    // _I18N are removed, so "I18N_OK_I18N" becomes "OK".
    String key = defaultText != null ? defaultText : component.getName();
    return key.replaceAll( "(^I18N_|_I18N$)", "" );
  }
  
  /**
   * Compares two translation source files and identifies entries missing from either file
   * as well as entries that have not been translated.
   * @param args  command-line arguments
   */
  public static void main( String[] args )
  {
    try
    {
      // The first argument is the reference file and the second is the file being compared. Fewer
      // than two arguments throw, which exits with status 1.
      File file1 = new File( args[0] );
      File file2 = new File( args[1] );
      
      Localizer config1 = new Localizer();
      // Ordered reading is set on both files before either is read.
      config1.setOrdered( true );
      config1.read( file1 );
      
      Localizer config2 = new Localizer();
      config2.setOrdered( true );
      config2.read( file2 );
      
      //  Cross-validate keys
      Hashtable config = config2.getCache();

      for ( Enumeration e = config.keys(); e.hasMoreElements(); )
      {
        String key = (String) e.nextElement();
        String value = (String) config.get( key );

        // Looks up each key of the second file in the first file.
        String value1 = (String) config1.getCache().get( key );

        if ( value1 == null )
          System.err.println( "Missing (" + file1 + "):  " + key + " = [" + value + "]" );
        else
        {
          // A value identical in both files is reported as untranslated, but the key still counts
          // as present.
          if ( value1.equals( value ) )
            System.err.println( "Not translated:  " + key + " = [" + value + "]" );
          
          // Matched keys are removed from the first file's cache, so the loop below lists only
          // keys that the second file lacks.
          config1.getCache().remove( key );
        }
      }

      //  Report extra keys from the first file
      config = config1.getCache();
      
      for ( Enumeration e = config.keys(); e.hasMoreElements(); )
      {
        String key = (String) e.nextElement();
        String value = (String) config.get( key );
        
        System.err.println( "Missing (" + file2 + "):  " + key + " = [" + value + "]" );
      }
    }
    catch ( Exception e )
    {
      // Any failure, including an unreadable file, ends the process with status 1 and prints
      // nothing.
      System.exit( 1 );
    }
    
    System.exit( 0 );
  }
}
