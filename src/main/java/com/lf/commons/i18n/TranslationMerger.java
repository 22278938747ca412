package com.lf.commons.i18n;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.FileUtils;

import java.beans.Beans;
import java.io.File;
import java.util.Enumeration;

/**
  * Class for merging delta files into their target files. All delta files
  * are expected to use the *.delta.translated extension while targets have the
  * same name without that extension.
  *
  * Files are merged into receiving files, with matching keys being overwritten,
  * non-matching keys preserved, and new keys added. Receiving files are re-written
  * in the sort order.
  */
public class TranslationMerger
{
  /**
    * Default constructor. Only usable at design time.
    *
    * @throws java.lang.InstantiationException if called outside of design time
    */
    @Translations(entries =
      {
        @TranslationEntry(key = "SCANNING_DIRECTORY", value = "Scanning %dir% for *.delta.translated files"),
        @TranslationEntry(key = "TARGET_FILES", value = "Found %count% *.delta.translated files"),
        @TranslationEntry(key = "LOADING_FILE", value = "Loading contents of file %file%"),
        @TranslationEntry(key = "MERGING_FILE", value = "Merging contents of file %filefrom% into file %fileto%"),
        @TranslationEntry(key = "WRITING_FILE", value = "Writing contents of file %file%"),
        @TranslationEntry(key = "FILE_READ_ERROR", value = "File %file% could not be processed due to errors"),
      })
  public TranslationMerger() 
    throws InstantiationException
  {
    // This constructor exists to carry the @Translations defaults. Outside design time it always
    // throws, so the String[] constructor is the one used at run time.
    if( !Beans.isDesignTime() )
      throw new InstantiationException( "Do not use this constructor!" );
  }
  
  /**
    * Scans the specified directories, relative to the working directory, for delta
    * files and merges each into its target file, then exits.
    *
    * @param args String array of command line arguments, with each
    *          entry containing a directory path to scan
    *
    */  
  public TranslationMerger( String[] args )
  {
    for ( String dir : args )
    {
      String listHdr0;
      
      try
      {
        // If the text lookup throws, the default value from this class's @Translations annotation
        // is used, so each message always has wording.
        listHdr0 = CommonsCore.getText( this.getClass(), "SCANNING_DIRECTORY" );
      }
      catch ( Exception e )
      {
        CommonsCore.logException( e );
        listHdr0 = LocaleUtils.getAnnotationValue( this.getClass(), "SCANNING_DIRECTORY" );
      }
      
      // Backslashes in the directory become "/" in the printed header. For example, "lang\\de"
      // prints as "lang/de".
      listHdr0 = listHdr0.replaceAll( "(%dir%)", dir.replaceAll( "([\\\\])", "/" ) );
      
      System.out.println( "\n" + listHdr0 );

      //  Enumerate delta files
      File[] deltaFiles = FileUtils.listFilesMatching( new File( System.getProperty( "user.dir" ) + File.separator + dir ), "(^.*[\\.]delta[\\.]translated$)" );

      String listHdr1;
      
      try
      {
        listHdr1 = CommonsCore.getText( this.getClass(), "TARGET_FILES" );
      }
      catch ( Exception e )
      {
        CommonsCore.logException( e );
        listHdr1 = LocaleUtils.getAnnotationValue( this.getClass(), "TARGET_FILES" );
      }
      
      // The count is the number of files found, including those skipped later because they have no
      // target.
      listHdr1 = listHdr1.replaceAll( "(%count%)", String.valueOf( deltaFiles.length ) );
      
      System.out.println( listHdr1 );

      for ( File deltaFile : deltaFiles )
      {
        //  For each file, process the merge
        File targetFile = new File( deltaFile.getAbsolutePath().substring( 0, deltaFile.getAbsolutePath().length() - ".delta.translated".length() ) );

        // A delta with no existing regular target file is skipped with no message printed.
        if ( !targetFile.exists() || !targetFile.isFile() )
          continue;
        
        String listHdr2;
    
        try
        {
          listHdr2 = CommonsCore.getText( this.getClass(), "LOADING_FILE" );
        }
        catch ( Exception e )
        {
          CommonsCore.logException( e );
          listHdr2 = LocaleUtils.getAnnotationValue( this.getClass(), "LOADING_FILE" );
        }
        
        listHdr2 = listHdr2.replaceAll( "(%file%)", deltaFile.getName() );
        
        System.out.println( listHdr2 );
        
        // This second message names the target file, while the one above names the delta file.
        String listHdr3;
    
        try
        {
          listHdr3 = CommonsCore.getText( this.getClass(), "LOADING_FILE" );
        }
        catch ( Exception e )
        {
          CommonsCore.logException( e );
          listHdr3 = LocaleUtils.getAnnotationValue( this.getClass(), "LOADING_FILE" );
        }
        
        listHdr3 = listHdr3.replaceAll( "(%file%)", targetFile.getName() );
        
        System.out.println( listHdr3 );

        // A failure to read, merge or write one pair is logged and reported, and the remaining
        // files are still processed.
        try
        {
          Configuration deltaConfig = new Configuration();
          deltaConfig.read( deltaFile );

          Configuration targetConfig = new Configuration();
          targetConfig.read( targetFile );
          
          String listHdr4;
      
          try
          {
            listHdr4 = CommonsCore.getText( this.getClass(), "MERGING_FILE" );
          }
          catch ( Exception e )
          {
            CommonsCore.logException( e );
            listHdr4 = LocaleUtils.getAnnotationValue( this.getClass(), "MERGING_FILE" );
          }
          
          listHdr4 = listHdr4.replaceAll( "(%filefrom%)", deltaFile.getName() ).replaceAll( "(%fileto%)", targetFile.getName() );
          
          System.out.println( listHdr4 );

          //  Merge contents
          for ( Enumeration keys = deltaConfig.getCache().keys(); keys.hasMoreElements(); )
          {
            // Delta values are read as Strings and put straight into the target cache, so matching
            // keys are overwritten and new ones added.
            String key = (String) keys.nextElement();
            String object = (String) deltaConfig.getObject( key, String.class );

            targetConfig.getCache().put( key, object );
          }
          
          String listHdr5;
          
          try
          {
            listHdr5 = CommonsCore.getText( this.getClass(), "WRITING_FILE" );
          }
          catch ( Exception e )
          {
            CommonsCore.logException( e );
            listHdr5 = LocaleUtils.getAnnotationValue( this.getClass(), "WRITING_FILE" );
          }
          
          listHdr5 = listHdr5.replaceAll( "(%file%)", targetFile.getName() );
          
          System.out.println( listHdr5 );

          // Sorting is turned on right before the write, so the rewritten target file comes out in
          // sorted key order.
          targetConfig.setSorting( true );
          targetConfig.write( targetFile );
        }
        catch ( Exception e )
        {
          CommonsCore.logException( e );
          
          String listHdr6;
          
          try
          {
            listHdr6 = CommonsCore.getText( this.getClass(), "FILE_READ_ERROR" );
          }
          catch ( Exception e2 )
          {
            CommonsCore.logException( e2 );
            listHdr6 = LocaleUtils.getAnnotationValue( this.getClass(), "FILE_READ_ERROR" );
          }
          
          listHdr6 = listHdr6.replaceAll( "(%file%)", deltaFile.getName() );
          
          System.out.println( listHdr6 );
        }
      }
    }
    
    // The process always exits with status 0 once every directory is done, even when some files
    // failed.
    System.exit( 0 );
  }
  
  /**
    * Merges delta files.
    * @param args  command-line arguments
    */
  public static void main( String[] args )
  {
    new TranslationMerger( args );
  }
}
