package com.lf.commons.i18n;

import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectCache;
import com.lf.commons.diagnostics.condition.TimeoutCondition;

import java.util.Date;

/**
  * Factory for maintaining and providing access to localization source data.
  */
public class LocalizationFactory
  extends ObjectCache
{
  protected static LocalizationFactory mInstance = null;
  
  public static final String TEXT_HANDLER_KEY = LanguageRegistry.class.getName();
  
  public static final String OBJECT_HANDLER_KEY = CharacterSetRegistry.class.getName();
  
  public static final String CLASS_HANDLER_KEY = CountryNames.class.getName();
  
  //  ------------------------------------------------------------------------
  
  /**
    * Registers this factory and its handler cache entries.
    */
  public LocalizationFactory()
  {
    //  Register globally
    FactoryRegistry.register( this );

    CacheEntry entry = null;

    // Each entry starts with a null value. request creates the handler the first time it is asked
    // for, and the entry keeps a 10 timeout condition.
    entry = new CacheEntry( null, TEXT_HANDLER_KEY, LanguageRegistry.class.getName(), new TimeoutCondition( 10 ), null, 0, 0 );
    cacheObjectByID.put( TEXT_HANDLER_KEY, entry );

    entry = new CacheEntry( null, OBJECT_HANDLER_KEY, CharacterSetRegistry.class.getName(), new TimeoutCondition( 10 ), null, 0, 0 );
    cacheObjectByID.put( OBJECT_HANDLER_KEY, entry );

    entry = new CacheEntry( null, CLASS_HANDLER_KEY, CountryNames.class.getName(), new TimeoutCondition( 10 ), null, 0, 0 );
    cacheObjectByID.put( CLASS_HANDLER_KEY, entry );
  }
  
  /**
    * Returns the single instance of this class.
    *
    * @return LocalizationFactory object instance
    */
  public static LocalizationFactory getInstance()
  {
    // The instance is created on first use, and the constructor registers it with FactoryRegistry
    // at that moment.
    if ( mInstance == null )
      mInstance = new LocalizationFactory();

    return mInstance;
  }
  
  /**
    * Returns the localization handler identified by {@code id}.
    *
    * @param id the handler identifier
    *
    * @return an Object containing a reference to an instance of the localization handler requested
    */
  @Override
  public Object request( Object id )
  {
    CacheEntry entry = (CacheEntry) cacheObjectByID.get( id );
    
    if ( entry == null )
      return null;
    
    // A handler already created is returned with its access time and use count updated.
    if ( entry.value != null )
    {
      entry.lastAccess = new Date();
      entry.accessCount++;

      return entry.value;
    }
    
    // Ids are compared with equals against the three class-name keys. Any other id already
    // returned null above because it has no entry.
    if ( id.equals( TEXT_HANDLER_KEY ) )
      entry.value = new LanguageRegistry();   
    else
    if ( id.equals( OBJECT_HANDLER_KEY ) )
      entry.value = new CharacterSetRegistry();    
    else
    if ( id.equals( CLASS_HANDLER_KEY ) )
      entry.value = new CountryNames();
    
    if ( entry.value != null )
    {
      entry.lastAccess = new Date();
      // A new handler starts its use count at 1, counting this request.
      entry.accessCount = 1;
      
      return entry.value;
    }
    
    return null;
  }
  
  /**
    * Indicates whether the handler identified by {@code id} can be released.
    *
    * @return boolean always {@code true}
    */
  @Override
  public boolean canRelease( Object id )
  {
    // Every handler may be released. cleanup does nothing, so a released entry is rebuilt by the
    // next request.
    return true;
  }
  
  /**
    * Unused in this class.
    */
  @Override
  public void cleanup( Object id )
  {
  }
  
  /**
    * Returns the unique ID of this factory class.
    *
    * @return String containing the unique ID of this class
    */
  @Override
  public String getUniqueFactoryId()
  {
    // The id is the runtime class name, so a subclass registers under its own name.
    return this.getClass().getName();
  }
}
