/*
 * Scans a set of local files and VFS file objects for PHP files that lack a Joomla direct-access
 * guard, and reports progress and a final status through a BackgroundTask. create builds the
 * runnable and its BackgroundTask and links them, together with the sources. run then works in two
 * phases: it collects PHP files from the sources, recursing into directories through collectFiles
 * or collectFileObjects, and then reads each collected file line by line through hasAccessCheck.
 * Per-file results go to the task output, and the counts of unguarded and unreadable files decide
 * the closing status. The report helpers do nothing without an attached BackgroundTask, but run
 * itself reads progressTask directly and so needs one.
 */
package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;

/**
 * A runnable task that checks PHP files for direct access.
 */
public class JoomlaAccessTask implements Runnable {
    
    /** The icon URL for the icon of this task. */
    public static final URL joomlaIconUrl = JoomlaAccessTask.class.getResource( "/com/lf/commons/resource/joomla_16.png" );

    // ========= MEMBER VARIABLES =============================================

    /**
     * The files and directories to search. Can contain entities of the type <code>File</code> and <code>FileObject</code>.
     */
    private Object sources[] = null;

    /**
     * The task object used to fetch status information and control the task publicly.
     */
    private BackgroundTask progressTask = null;

    // ========= CONSTRUCTION =============================================
    
    /**
     * Creates this runnable task.
     */
    @Translations( entries={
        @TranslationEntry( key="CHECKING", value="Checking PHP files for direct access" ),
        @TranslationEntry( key="CHECKING_SUBTITLE", value="Please wait while the PHP files are being checked" ),
        @TranslationEntry( key="SUCCESSFUL", value="All PHP files are secure" ),
        @TranslationEntry( key="SUFFIX_ERROR", value="%count% file(s) could not be checked due to errors" ),
        @TranslationEntry( key="WARNING", value="Warning: Found %count% file(s) with direct access, please adjust manually" ),
        @TranslationEntry( key="NOT_AVAILABLE", value="Source entry is not available" ),
        @TranslationEntry( key="UNEXPECTED_ERROR", value="Unexpected error, check log" ),
        @TranslationEntry( key="CANCELLED", value="Checking was cancelled" ),
        @TranslationEntry( key="SCANNING", value="Scanning for PHP files..." ),
        @TranslationEntry( key="SCANNING_DIR", value="Scanning directory %dir%" ),
        @TranslationEntry( key="FOUND_ENTRIES", value="Found %count% PHP files" ),
        @TranslationEntry( key="PARSING_ENTRY", value="Analyzing PHP file %entry%..." ),
        @TranslationEntry( key="ACCESS_OK", value="OK" ),
        @TranslationEntry( key="ERROR", value="error!" ),
        @TranslationEntry( key="ACCESS_ALLOWED", value="access allowed!" )
    } )
    public JoomlaAccessTask() {
        super();
    }

    // ========= INTERFACE =============================================

    @Override
    public void run() {
        // isReady always returns true, so run never stops here.
        if ( !this.isReady() ) return;
        
        // Holds File and FileObject entries mixed together, in the order they were collected; the
        // parse loop below relies on there being no other types.
        Vector entries = new Vector( 0 );
        
        try {
            /*
             * Collect PHP files.
             */
            this.reportMessage( CommonsCore.getText( this.getClass(), "SCANNING" ) );
            // A null sources array throws a NullPointerException at this loop; the outer catch
            // reports it as an unexpected error.
            for ( Object e : this.sources ) {
                if ( e instanceof File ) {
                    File f = ( File )e;
                    // A top-level source that is a plain PHP file is taken directly, and a
                    // directory is listed one level here. Other files are ignored.
                    if ( f.isFile() && isPhpFile( f ) ) {
                        entries.addElement( f );
                    } else if ( f.isDirectory() ) {
                        // Each backslash in the path is doubled before substitution, so C:\web
                        // becomes C:\\web. The VFS branch passes its display path unchanged.
                        this.reportMessage( CommonsCore.getDefaultTextWithArgs( this.getClass(), "SCANNING_DIR", new String[]{"(%dir%)"}, new String[]{f.getAbsolutePath().replaceAll( "([\\\\])", "\\\\\\\\" )} ) );
                        CommonsCore.logWithPrefix( Level.CONFIG, "Unsafe listFiles() " + f );
                        // Child files are filtered by name here, while child directories are
                        // handed to the recursive collector.
                        for ( File f2 : f.listFiles() ) {
                            if ( f2.isFile() ) {
                                if ( isPhpFile( f2 ) ) {
                                    entries.addElement( f2 );
                                };
                            } else if ( f2.isDirectory() ) {
                                this.collectFiles( entries, f2, this.progressTask );
                                // collectFiles only returns quietly when cancelled, so this check
                                // turns cancellation into an InterruptedException that the outer
                                // catch reports as CANCELLED. It also dereferences progressTask,
                                // which must be set by create.
                                if ( this.progressTask.isCancelled() ) throw new InterruptedException();
                            }
                        }
                    }
                } else if ( e instanceof FileObject ) {
                    FileObject f = ( FileObject )e;
                    if ( VFSUtils.isFile( f, false ) && isPhpFile( f ) ) {
                        entries.addElement( f );
                    } else if ( VFSUtils.isDirectory( f, false ) ) {
                        this.reportMessage( CommonsCore.getDefaultTextWithArgs( this.getClass(), "SCANNING_DIR", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayPath( f,null )} ) );
                        CommonsCore.logWithPrefix( Level.CONFIG, "Unsafe listFiles() " + VFSUtils.getDisplayURIWithoutCredentials( f,null ) );
                        // The two-argument getChildren is given an empty array to use as its
                        // fallback, so the loop runs over an array rather than null.
                        for ( FileObject f2 : VFSUtils.getChildren( f, FileObject.EMPTY_ARRAY ) ) {
                            if ( VFSUtils.isFile( f2, false ) ) {
                                if ( isPhpFile( f2 ) ) {
                                    entries.addElement( f2 );
                                };
                            } else if ( VFSUtils.isDirectory( f2, false ) ) {
                                this.collectFileObjects( entries, f2, this.progressTask );
                                if ( this.progressTask.isCancelled() ) throw new InterruptedException();
                            }
                        }
                    }
                }
            }
            // This message is printed even when nothing was found, for example "Found 0 PHP
            // files".
            this.reportMessage( CommonsCore.getDefaultTextWithArgs( this.getClass(), "FOUND_ENTRIES", new String[]{"(%count%)"}, new String[]{String.valueOf( entries.size() )} ) );
            
            /*
             * Parse found entries.
             */
            int countAccess = 0;
            int countError = 0;
            for ( Object o : entries ) {
                if ( o instanceof File ) {
                    File f = ( File )o;
                    // reportText adds no line separator, so the following " OK", " access
                    // allowed!" or " error!" ends the same output line, for example "Analyzing PHP
                    // file a.php... OK".
                    this.reportText( CommonsCore.getDefaultTextWithArgs( this.getClass(), "PARSING_ENTRY", new String[]{"(%entry%)"}, new String[]{f.getAbsolutePath().replaceAll( "([\\\\])", "\\\\\\\\" )} ) );
                    try {
                        // hasAccessCheck rethrows read errors unchecked, and they are caught here.
                        // One unreadable file therefore counts as an error and checking continues;
                        // such I/O errors never reach the NOT_AVAILABLE branch of the outer catch.
                        if ( JoomlaAccessTask.hasAccessCheck( o ) ) {
                            this.reportMessage( " " + CommonsCore.getText( this.getClass(), "ACCESS_OK" ) );
                        } else {
                            this.reportMessage( " " + CommonsCore.getText( this.getClass(), "ACCESS_ALLOWED" ) );
                            ++countAccess;
                        }
                    } catch ( Exception ex ) {
                        CommonsCore.logException( ex );
                        this.reportMessage( " " + CommonsCore.getText( this.getClass(), "ERROR" ) );
                        ++countError;
                    }
                } else {
                    // Any entry that is not a File is cast to FileObject, because collection adds
                    // only these two types.
                    FileObject f = ( FileObject )o;
                    this.reportText( CommonsCore.getDefaultTextWithArgs( this.getClass(), "PARSING_ENTRY", new String[]{"(%entry%)"}, new String[]{VFSUtils.getDisplayPath( f,null )} ) );
                    try {
                        if ( JoomlaAccessTask.hasAccessCheck( o ) ) {
                            this.reportMessage( " " + CommonsCore.getText( this.getClass(), "ACCESS_OK" ) );
                        } else {
                            this.reportMessage( " " + CommonsCore.getText( this.getClass(), "ACCESS_ALLOWED" ) );
                            ++countAccess;
                        }
                    } catch ( Exception ex ) {
                        CommonsCore.logException( ex );
                        this.reportMessage( " " + CommonsCore.getText( this.getClass(), "ERROR" ) );
                        ++countError;
                    }
                }
            }
            
            /*
             * Check result status.
             */
            if ( !entries.isEmpty() ) {
                String status = CommonsCore.getText( JoomlaAccessTask.class, "SUCCESSFUL" );
                // Unguarded files take precedence over errors. With 2 unguarded and 1 failed file,
                // the default text is "Warning: Found 2 file(s) with direct access, please adjust
                // manually", which does not mention the error.
                if ( countAccess >= 1 ) {
                    status = CommonsCore.getDefaultTextWithArgs( this.getClass(), "WARNING", new String[]{"(%count%)"}, new String[]{String.valueOf( countAccess )} );
                } else if ( countError >= 1 ) {
                    // With no unguarded files and 1 failure, the default texts combine to "All PHP
                    // files are secure, 1 file(s) could not be checked due to errors".
                    status = StringUtils2.replacePatterns( status + ", " + CommonsCore.getText( JoomlaAccessTask.class, "SUFFIX_ERROR" ), new String[]{"(%count%)"}, new String[]{String.valueOf( countError )} );
                }
                this.reportStatus( BackgroundTask.COMPLETED, status );
            }
        } catch ( Exception ex ) {
            String ex_name = ex.getClass().getName();
            // Exceptions are classified by the package prefix of the runtime class name, not by
            // type hierarchy. An IOException subclass declared outside java.io therefore falls
            // through to the unexpected-error branch.
            if ( ex_name.equals( "java.lang.InterruptedException" ) ) {
                this.reportStatus( BackgroundTask.CANCELLED, CommonsCore.getText( JoomlaAccessTask.class, "CANCELLED" ) );
            } else if ( ex_name.startsWith( "java.io." ) || ex_name.startsWith( "java.net." ) ) {
                this.reportStatus( BackgroundTask.ERROR, CommonsCore.getText( JoomlaAccessTask.class, "NOT_AVAILABLE" ) );
            } else {
                this.reportStatus( BackgroundTask.ERROR, CommonsCore.getText( JoomlaAccessTask.class, "UNEXPECTED_ERROR" ) );
                CommonsCore.logException( ex );
            }
            // The finally block still runs after this return, so progress is set to 100 on the
            // error and cancel paths as well.
            return;
        } finally {
            // Runs on every exit from the try block, so the progress bar always ends at 100.
            this.progressTask.setProgress( 100.0f );
            entries.removeAllElements();
        }
    }

    /**
     * Checks whether PHP file contains the direct access check <code>defined( '_JEXEC' ) or die</code>.<br>
     * Read errors are rethrown unchecked.
     * @param file The PHP file to check.
     * @return true when file contains the direct access check.
     */
    private static boolean hasAccessCheck( Object file ) {
        try {
            // The match is against the whole line. "defined('_JEXEC') or die;" matches: optional
            // whitespace is allowed around the parentheses, then any text, then at least one
            // whitespace before die. A double-quoted "_JEXEC" does not match.
            String pattern = "(^.*defined[\\s]*[\\(][\\s]*'_JEXEC'[\\s]*[\\)].*[\\s]+die.*$)";
            InputStream stream;
            if ( file instanceof File ) {
                stream = Files.newInputStream( ((File)file).toPath() );
            } else {
                stream = ( ( FileObject )file ).getContent().getInputStream();
            }
            // String.valueOf yields the charset name for InputStreamReader. ISO-8859-1 maps every
            // byte to one char, so no byte sequence causes a decoding error and the ASCII pattern
            // still matches.
            String encoding = String.valueOf( StandardCharsets.ISO_8859_1 );
            LineNumberReader reader = new LineNumberReader( new InputStreamReader( stream, encoding ) );
            try {
                String line;
                while ( (line = reader.readLine()) != null ) {
                    // Blank lines are skipped; the first matching line ends the scan with true.
                    if ( line.trim().isEmpty() ) continue;
                    if ( line.matches( pattern ) ) return true;
                }
            } finally {
                // Close failures are ignored so that they cannot hide the result that was already
                // found.
                try { reader.close(); stream.close(); } catch ( Exception ex2 ) {}
            }
            return false;
        } catch ( Throwable ex ) {
            // Any failure, including an IOException from opening or reading, leaves this method as
            // the original throwable even though no checked exception is declared.
            throw sneakyThrow( ex );
        }
    }

    /**
     * Checks whether given entity is a PHP file.
     * @param source The entity to check.
     * @return true when entity is a PHP file.
     */
    private static boolean isPhpFile( Object source ) {
        if ( source instanceof File ) {
            // The match is case-insensitive on the final ".php" suffix: "index.PHP" matches,
            // "index.php5" does not, and a name that is exactly ".php" matches.
            return ((File)source).getName().matches( "(^.*[\\.][pP][hH][pP]$)" );
        } else {
            return ( ( FileObject )source ).getName().getBaseName().matches( "(^.*[\\.][pP][hH][pP]$)" );
        }
    }

    /**
     * Collects all PHP files contained in given directory and its subdirectories.
     * @param files The vector to store collected files in.
     * @param root The root directory for search.
     * @param task The maintaining task object which can be cancelled. Can be null.
     */
    private void collectFiles( Vector files, File root, BackgroundTask task ) {
        // Returns quietly on cancellation; callers must check the task themselves to stop their
        // own loops.
        if ( task != null && task.isCancelled() ) return;
        if ( root == null || files == null ) return;
        if ( !root.exists() || !root.isDirectory() ) return;
        
        CommonsCore.logWithPrefix( Level.CONFIG, "Unsafe listFiles() " + root );
        this.reportMessage( CommonsCore.getDefaultTextWithArgs( this.getClass(), "SCANNING_DIR", new String[]{"(%dir%)"}, new String[]{root.getAbsolutePath().replaceAll( "([\\\\])", "\\\\\\\\" )} ) );
        // Parameters are checked before the listing, but listing can still return null;
        // such an unreadable directory is skipped.
        File[] list = root.listFiles();
        if ( list == null ) return;
        for ( int i = 0; i < Objects.requireNonNull( list ).length; i++ ) {
            if ( list[i].isDirectory() ) {
                this.collectFiles( files, list[i], task );
            } else {
                // Every non-directory child is tested by name here, unlike the top level of run,
                // which also requires isFile.
                if ( this.isPhpFile( list[i] ) ) files.add( list[i] );
            }
            // Checked after each child, including after a recursive call, so a cancel unwinds
            // every level of the recursion.
            if ( task != null && task.isCancelled() ) return;
        }
    }

    /**
     * Collects all PHP files contained in given directory and its subdirectories.
     * @param files The vector to store collected files in.
     * @param root The root directory for search.
     * @param task The maintaining task object which can be cancelled. Can be null.
     */
    public void collectFileObjects( java.util.Vector files, FileObject root, BackgroundTask task ) {
        if ( task != null && task.isCancelled() ) return;
        if ( root == null || files == null ) return;
        if ( !VFSUtils.exists( root, false ) || !VFSUtils.isDirectory( root, false ) ) return;
        
        CommonsCore.logWithPrefix( Level.CONFIG, "Unsafe listFiles() " + VFSUtils.getDisplayURIWithoutCredentials( root,null ) );
        this.reportMessage( CommonsCore.getDefaultTextWithArgs( this.getClass(), "SCANNING_DIR", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayPath( root, null )} ) );
        FileObject[] list = null;
        // Any failure while listing leaves list null, so an unreadable directory is skipped
        // without a report.
        try { list = VFSUtils.getChildren( root ); } catch ( Exception ex ) {}
        if ( list != null ) {
            for ( int i = 0; i < list.length; i++ ) {
                if ( VFSUtils.isDirectory( list[i], false ) ) {
                    this.collectFileObjects( files, list[i], task );
                } else {
                    if ( this.isPhpFile( list[i] ) ) files.add( list[i] );
                }
                if ( task != null && task.isCancelled() ) return;
            }
        }
    }

    // ========= CHECKS & DELEGATES =============================================
    
    private void reportStatus( int state, String text ) {
        // Appends a line separator so that each status occupies its own line.
        if ( this.progressTask != null ) this.progressTask.reportStatus( state, text + Utils.LINE_SEPARATOR );
    }

    private void reportMessage( String text ) {
        if ( this.progressTask != null ) this.progressTask.printOutput( text + Utils.LINE_SEPARATOR );
    }
    
    private void reportText( String text ) {
        if ( this.progressTask != null ) this.progressTask.printOutput( text );
    }
    
    private boolean isReady() {
        return true;
    }

    /**
     * Translations for the labels come from the keys declared on the constructor. Icons and
     * sources may be null here; a null icon falls back to the bundled Joomla icon.
     */
    public static BackgroundTask create( Icon _icon, Object[] _sources, String _id, boolean _saveTask ) {
        int a_priority = 1;
        String a_label = CommonsCore.getText( JoomlaAccessTask.class, "CHECKING" );
        String a_statusLabel = CommonsCore.getText( JoomlaAccessTask.class, "CHECKING_SUBTITLE" );
        String a_iconId = "[commons] Joomla! Direct Access Checker";
        boolean a_autoClose = true;
        boolean a_autoBackground = false;
        int a_closeDelay = -1;
        boolean a_cancelable = false;
        boolean a_exclusive = false;
        boolean a_stoppable = true;
        boolean a_logOutput = false;
        boolean a_blockInput = false;
        if ( _icon == null ) _icon = IconCache.getIcon( JoomlaAccessTask.joomlaIconUrl.toString() );
        
        JoomlaAccessTask t = new JoomlaAccessTask();
        BackgroundTask b = new BackgroundTask( t, a_label, a_statusLabel, a_iconId, a_priority, a_autoClose, a_autoBackground, a_closeDelay, a_cancelable, _icon, a_exclusive, a_stoppable, a_logOutput, a_blockInput, _id, _saveTask );
        // run reads progressTask without a null check, so a JoomlaAccessTask must get both
        // progressTask and sources from this method before it runs.
        t.progressTask = b;
        t.sources = _sources;
        // The task is published under this event name before it is returned to the caller.
        CommonsCore.publishEvent( "Commons_JoomlaAccessTask", b );
        return b;
    }

    /** Rethrows the given throwable without declaring it. */
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        // The cast is erased at run time, so the throwable is rethrown unchanged. At the call site
        // T is inferred as an unchecked type, which keeps the compiler from requiring a throws
        // clause.
        throw ( T )thrown;
    }
}
