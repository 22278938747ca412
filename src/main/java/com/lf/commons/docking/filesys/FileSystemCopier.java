/*
 * Copies or moves local files and VFS network entries from several sources into one or more target
 * directories, as work run by a BackgroundTask. createBackgroundTask builds the copier, wraps it
 * in the task and fills its fields. run then checks them in checkParams and scans each source tree
 * into rows. A row holds the top-level source, one entry and one slot per target. Next, run may
 * ask the user to confirm a large job, resolves the target paths against the overwrite mode, and
 * hands the rows to copy. copy streams each file through one buffer to all its targets, creates
 * directories, deletes moved sources and reports progress against the scanned byte total.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JDialog;

import org.apache.commons.vfs2.FileObject;

/**
 * Each instance serves one job: createBackgroundTask fills its fields, and the buffer and counters
 * are reused for every entry of that job, so two runs of one instance at once would share them.
 */
public class FileSystemCopier implements Runnable {
	
	/* Override mode never overwrite existing files */
	public static final int OVERWRITE_NEVER = 1;
	
	/* Override mode always overwrite existing files */
	public static final int OVERWRITE_ALWAYS = 2;
	
	/* Override mode ask for each existing file */
	public static final int OVERWRITE_ASK = 3;
	
	/** Buffer size for filesystem operations */
	public static final int BUFFER_SIZE = 4 * 1024;
	
	/** Background task executing this copier */
	private BackgroundTask bgTask = null;
	
	/** Sources */
	private Object[ ] sources = null;
	
	/** Targets */
	private Object[ ] targets = null;
	
	/** VFS Connection */
	private VFSConnection vfsConn = null;
	
	/** Should sources be deleted after copying to targets (move) */
	private boolean move = false;
	
	/** Total size of data */
	private long totalLength = 0;
	
	/** Number of entries above which the user is asked before copying */
	private final int maxFileCount = 100;
	
	/** Length of data above which the user is asked before copying */
	private final int maxFileLength = (int) Math.pow( 1024, 3 );
	
	/** Parent ui component */
	private DockingWindow parentWindow = null;
	
	/** Override mode */
	private int overwrite = -1;
	
	/** Buffer for read and write */
	private final byte[ ] buffer = new byte[BUFFER_SIZE];
	
	/** Error message */
	private String errorMsg = null;
	
	/** Number of created targets */
	private int writtenTargets = 0;
	
	/** Number of ignored targets */
	private int ignoredTargets = 0;
	
	/**
	 * These texts are looked up by key through CommonsCore.getText with this class; callers
	 * replace the %count%, %length% and %entry% placeholders with a regex or StringUtils2
	 * replacement before display.
	 */
	@Translations(entries = {
		@TranslationEntry(key = "SCANNING", value = "Scanning for entries to be copied..."),
		@TranslationEntry(key = "SCANNING_MOVE", value = "Scanning for entries to be moved..."),
		@TranslationEntry(key = "ASK_MAX_ENTRIES", value = "<html>Do you really want to process %count% entries?<br></html>"),
		@TranslationEntry(key = "ASK_MAX_LENGTH", value = "<html>Do you really want to process %length% bytes of data?<br></html>"),
		@TranslationEntry(key = "PATHS_INVALID", value = "Targets paths are invalid"),
		@TranslationEntry(key = "SOURCES_INVALID", value = "Source entries are invalid"),
		@TranslationEntry(key = "OVERWRITE_CLI_ASK", value = "Override mode invalid for CLI environment"),
		@TranslationEntry(key = "OVERWRITE_INVALID", value = "Override mode invalid"),
		@TranslationEntry(key = "ERROR_ENTRY", value = "Error while processing %entry%"),
		@TranslationEntry(key = "PROCESSING", value = "Copying %entry%"),
		@TranslationEntry(key = "PROCESSING_MOVE", value = "Moving %entry%"),
		@TranslationEntry(key = "WRITTEN_SINGLE", value = "Created %count% file"),
		@TranslationEntry(key = "WRITTEN_MULTI", value = "Created %count% files"),
		@TranslationEntry(key = "IGNORED_SINGLE", value = ", ignored %count% file"),
		@TranslationEntry(key = "IGNORED_MULTI", value = ", ignored %count% files"),
		@TranslationEntry(key = "COPY_ENTRIES", value = "Copy Entries"),
		@TranslationEntry(key = "MOVE_ENTRIES", value = "Move Entries"),
		@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
		@TranslationEntry(key = "CANCELLED", value = "Copying was cancelled"),
		@TranslationEntry(key = "CANCELLED_MOVE", value = "Moving was cancelled") 
	})
	public FileSystemCopier() {
		super();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * Each path out of this method reports one final status through setStatusAndMessage: FAILED
	 * from checkParams, ERROR, COMPLETED or CANCELLED.
	 */
	@Override
	public void run() {
		// checkParams has already reported FAILED with the reason, so nothing more is reported
		// here.
		if (!checkParams()) {
			return;
		}
		
		// Rows of the job, one per scanned entry; the finally block empties the vector whatever
		// the outcome.
		Vector entries = new Vector( 0 );
		VFSFileSystemManager fsManager = VFSLibSettings.getManagerNetwork();
		
		try {
			// count holds regular files only, not directories, and totalLength their summed sizes;
			// both feed the confirmation question, and totalLength is later the divisor for
			// progress in copy.
			int count = 0;
			totalLength = 0;
			Vector allEntries = new Vector( 0 );
			
			// Collect entries to process
			if (move) {
				setMessageLine( CommonsCore.getText( FileSystemCopier.class, "SCANNING_MOVE" ));
			}
			else {
				setMessageLine( CommonsCore.getText( FileSystemCopier.class, "SCANNING" ));
			}
			// checkParams accepted only File and FileObject sources, so the cast in the network
			// branch holds.
			for (Object source : sources) {
				if (source instanceof File sourceFile) {
					if (sourceFile.isDirectory()) {
						try {
							// Scan errors are swallowed, so an unreadable part of a tree just
							// yields fewer entries.
							collectAllEntries( allEntries, sourceFile );
						}
						catch (Exception e) {
							/* ignored */
						}
						// A cancel makes collectAllEntries return quietly, so this check is what
						// turns it into InterruptedException and a CANCELLED status.
						if (bgTask.isCancelled()) {
							throw new InterruptedException();
						}
					}
					else {
						// A plain file source becomes its own single entry.
						allEntries.addElement( source );
					}
				}
				else {
					// networkpath
					FileObject sourceFileObject = (FileObject) source;
					// Same split as for local sources: a directory is walked, anything else is
					// taken as one entry.
					if (VFSUtils.isDirectory( sourceFileObject, false )) {
						try {
							collectAllEntries( allEntries, sourceFileObject );
						}
						catch (Exception e) {
							/* ignored */
						}
						if (bgTask.isCancelled()) {
							throw new InterruptedException();
						}
					}
					else {
						allEntries.addElement( source );
					}
				}
				
				// remember entries to copy
				int entryCount = allEntries.size();
				// allEntries holds only the current source's entries, and for a directory source
				// its first element is the directory itself. Each row is laid out as [top-level
				// source, entry, one slot per target], and the slots are filled in the next phase.
				for (int i = 0; i < entryCount; i++) {
					Object entry = allEntries.elementAt( i );
					Object[ ] row = new Object[2 + targets.length];
					row[0] = source;
					row[1] = entry;
					entries.addElement( row );
					
					if (entry instanceof File entryFile) {
						if (entryFile.isFile()) {
							count++;
							totalLength += entryFile.length();
						}
					}
					else {
						// network file
						FileObject entryFileObject = (FileObject) entry;
						if (VFSUtils.isFile( entryFileObject, false )) {
							count++;
							totalLength += VFSUtils.getLength( entryFileObject, 0L );
						}
					}
				}
				// Clearing is required: collectAllEntries adds the root directory only to an empty
				// collection, and the rows above are built from the whole vector.
				allEntries.removeAllElements();
			}
			
			// user has to agree if scan is too large, display ui for that
			if (!GraphicsEnvironment.isHeadless()) {
				String question = null;
				// The entry count is checked first; with more than 100 files only the count is
				// asked about, even if the size also exceeds 1073741824 bytes (1024 cubed).
				if (count > maxFileCount) {
					question = CommonsCore.getText( FileSystemCopier.class, "ASK_MAX_ENTRIES" ).replaceAll( "(%count%)", String.valueOf( count ));
				}
				else if (totalLength > maxFileLength) {
					question = CommonsCore.getText( FileSystemCopier.class, "ASK_MAX_LENGTH" ).replaceAll( "(%length%)", String.valueOf( totalLength ));
				}
				
				if (question != null) {
					// question user
					ChoiceDialog choiceDialog = ChoiceDialog.createWarningDialog( parentWindow.getComponent() );
					choiceDialog.setHelpID( CommonsCore.getCacheValue( "COMMONS_HELP_ID_CHOICE_DIALOG_COPIER_MAX" ));
					choiceDialog.setMessageText( question );
					choiceDialog.allowEscapeOnKeyStroke( KeyEvent.VK_ESCAPE );
					CommonsCore.getInstance().applyMenuItemsToDialog( (JDialog) choiceDialog );
					
					choiceDialog.addButton( ChoiceDialog.BUTTON_YES ).setName( "BUTTON_YES" );
					choiceDialog.addButton( ChoiceDialog.BUTTON_CANCEL ).setName( "BUTTON_CANCEL" );
					// Index 1 is the one the check below treats as Cancel, so accepting the
					// default declines the job.
					choiceDialog.setDefaultButton( 1 );
					
					String choiceDialogName = "Commons_CopierAskMax";
					CommonsCore.getEventValue( choiceDialogName, choiceDialog );
					int choiceButton = choiceDialog.execute();
					CommonsCore.notifyEvent( choiceDialogName );
					// A result of 1 or -1 aborts the whole job before anything is written; any
					// other answer continues.
					if (choiceButton == 1 || choiceButton == -1) {
						// cancel
						throw new java.lang.InterruptedException();
					}
				}
			}
			
			// generate the target names, handling existing files per the overwrite mode (the target
			// names are needed in every mode, also with OVERWRITE_ALWAYS)
			{
				// Keeps the last overwrite answer across all rows and targets, so an "all" answer
				// (1 overwrite all, 3 keep all) suppresses every later dialog in this job.
				int lastOverwriteMode = -1;
				int entryCount = entries.size();
				for (int i = 0; i < entryCount; i++) {
					Object[ ] row = (Object[ ]) entries.elementAt( i );
					
					// generate target names
					for (int j = 0; j < targets.length; j++) {
						
						// calculate relative path of entry to source
						String entryRelativePath = null;
						if (row[0] instanceof File file ) {
							File sourceParentFile = file.getParentFile();
							// The path is cut after the source's parent, so the source's own name
							// stays in it. For example, source /home/u/docs with entry
							// /home/u/docs/a.txt gives /docs/a.txt, then docs/a.txt once the
							// separator is stripped, and target /mnt/t yields /mnt/t/docs/a.txt.
							entryRelativePath = row[1].toString( ).substring( sourceParentFile.toString( ).length( ));
							if (entryRelativePath.startsWith( File.separator )) {
								entryRelativePath = entryRelativePath.substring( 1 );
							}
						}
						else {
							// network
							FileObject sourceParentFileObject = VFSUtils.getParent( (FileObject) row[0] );
							// Network paths use the FileObject's string form and always '/' as
							// separator, whatever the local platform.
							entryRelativePath = String.valueOf( row[1] ).substring( String.valueOf( sourceParentFileObject ).length( ));
							if (entryRelativePath.startsWith( "/" )) {
								entryRelativePath = entryRelativePath.substring( 1 );
							}
						}
						
						// generate target file name
						Object targetObject = null;
						if (targets[j] instanceof File) {
							targetObject = new File( targets[j].toString( ) + File.separator + entryRelativePath );
						}
						else {
							// Remote targets are resolved through the network manager with the
							// job's connection; if resolving throws, the outer catch reports
							// UNEXPECTED_ERROR.
							targetObject = fsManager.resolveFile( targets[j].toString( ) + "/" + entryRelativePath, vfsConn );
						}
						
						// file already exists?
						boolean targetExists = false;
						if (targetObject instanceof File targetFile ) {
							// Only an existing regular file counts as a conflict, so an existing
							// directory for a directory entry passes straight through.
							if (targetFile.isFile( ) && targetFile.exists( )) {
								targetExists = true;
							}
						}
						else {
							// networkpath
							FileObject targetFileObject = (FileObject) targetObject;
							if (VFSUtils.isFile( targetFileObject, false ) && VFSUtils.exists( targetFileObject, false )) {
								targetExists = true;
							}
						}
						
						// handle overwrite mode
						if (targetExists) {
							// A null slot means skip: copy counts it as ignored and writes nothing
							// there. With OVERWRITE_ALWAYS the existing file stays in the slot and
							// is truncated when copy opens it.
							if (overwrite == OVERWRITE_NEVER) {
								targetObject = null;
							}
							else if (overwrite == OVERWRITE_ASK) {
								// 1 = overwrite all, 3 = keep all
								if (lastOverwriteMode != 1 && lastOverwriteMode != 3) {
									// The answer is read as 0 overwrite, 1 overwrite all, 2 keep,
									// 3 keep all, 4 cancel, and -1 is treated as cancel as well.
									int overwriteMode = showFileOverwriteDialog( targetObject );
									if (overwriteMode == 2 || overwriteMode == 3) {
										// keep existing file
										targetObject = null;
									}
									else {
										if (overwriteMode == 4 || overwriteMode == -1) {
											// cancel
											throw new java.lang.InterruptedException();
										}
									}
									// A single-file answer (0 or 2) is stored too, but it does not
									// suppress the next dialog.
									lastOverwriteMode = overwriteMode;
								}
								else {
									// Reached only after an "all" answer: 3 skips every further
									// conflict, while 1 leaves the target in its slot to be
									// overwritten.
									if (lastOverwriteMode == 3) {
										targetObject = null;
									}
								}
							}
						}
						row[j + 2] = targetObject;
					}
				}
			}
			
			// now copy all entries to target
			int copyResult = copy( entries );
			if (copyResult == BackgroundTask.CANCELLED) {
				throw new java.lang.InterruptedException();
			}
			else if (copyResult == BackgroundTask.ERROR) {
				setStatusAndMessage( BackgroundTask.ERROR, errorMsg );
				return;
			}
			else {
				// done
				bgTask.setProgress( 100.0F );
				String msg;
				// Exactly one written target picks the singular text, and zero uses the plural.
				// The ignored suffix is appended only when at least one target was skipped.
				if (writtenTargets == 1) {
					msg = CommonsCore.getText( FileSystemCopier.class, "WRITTEN_SINGLE" ).replaceAll( "(%count%)", String.valueOf( writtenTargets ));
				}
				else {
					msg = CommonsCore.getText( FileSystemCopier.class, "WRITTEN_MULTI" ).replaceAll( "(%count%)", String.valueOf( writtenTargets ));
				}
				if (ignoredTargets == 1) {
					msg += CommonsCore.getText( FileSystemCopier.class, "IGNORED_SINGLE" ).replaceAll( "(%count%)", String.valueOf( ignoredTargets ));
				}
				else if (ignoredTargets >= 2) {
					msg += CommonsCore.getText( FileSystemCopier.class, "IGNORED_MULTI" ).replaceAll( "(%count%)", String.valueOf( ignoredTargets ));
				}
				
				setStatusAndMessage( BackgroundTask.COMPLETED, msg );
			}
		}
		catch (Exception e) {
			// The class name is compared exactly, so only a plain InterruptedException, as thrown
			// by this method's cancel paths, becomes CANCELLED; any other exception is logged and
			// reported as UNEXPECTED_ERROR.
			if (e.getClass( ).getName( ).equals( "java.lang.InterruptedException" )) {
				String msg = CommonsCore.getText( FileSystemCopier.class, "CANCELLED" );
				if (move) {
					msg = CommonsCore.getText( FileSystemCopier.class, "CANCELLED_MOVE" );
				}
				setStatusAndMessage( BackgroundTask.CANCELLED, msg );
			}
			else {
				setStatusAndMessage( BackgroundTask.ERROR, CommonsCore.getText( FileSystemCopier.class, "UNEXPECTED_ERROR" ));
				CommonsCore.logException( e );
			}
			return;
		}
		finally {
			if (entries != null) {
				entries.removeAllElements( );
				entries = null;
			}
		}
	}
	
	/**
	 * Collect all entries
	 */
	private void collectAllEntries(Vector collection, File parentDir) {
		// Depth-first pre-order walk: each directory is added before its children. copy relies on
		// this to create folders before their files, and the reverse deletion of moved folders
		// relies on it too.
		if (bgTask.isCancelled( )) {
			return;
		}
		// Null input returns without adding anything.
		if (parentDir == null || collection == null) {
			return;
		}
		if (collection.isEmpty( )) {
			collection.add( parentDir );
		}
		if (parentDir.exists( )) {
			if (parentDir.isDirectory( )) {
				File[ ] files = FileUtils.listFilesSafe( parentDir );
				
				int count = files.length;
				for (int i = 0; i < count; i++) {
					File file = files[i];
					collection.add( file );
					if (file.isDirectory( )) {
						collectAllEntries( collection, file );
					}
					// Checked after each child, so a cancel inside a deep subtree unwinds every
					// level of the recursion.
					if (bgTask.isCancelled( )) {
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Collect all entries
	 */
	private void collectAllEntries(Vector collection, FileObject parentDirNetwork) {
		// Same pre-order walk as the local version, for VFS entries, with the root added only to
		// an empty collection.
		if (bgTask.isCancelled( )) {
			return;
		}
		if (parentDirNetwork == null || collection == null) {
			return;
		}
		if (collection.isEmpty( )) {
			collection.add( parentDirNetwork );
		}
		if (VFSUtils.exists( parentDirNetwork, false )) {
			if (VFSUtils.isDirectory( parentDirNetwork, false )) {
				// If listing or walking fails anywhere in this directory, its remaining children
				// are dropped, while the entries already added stay.
				try {
					FileObject[ ] files = VFSUtils.getChildren( parentDirNetwork );
					
					int count = files.length;
					for (int i = 0; i < count; i++) {
						FileObject file = files[i];
						collection.add( file );
						if (VFSUtils.isDirectory( file, false )) {
							collectAllEntries( collection, file );
						}
						if (bgTask.isCancelled( )) {
							return;
						}
					}
				}
				catch (Exception e1) {
					// ignore entries that can't be listed
				}
			}
		}
	}
	
	/**
	 * Copy data from list to targets
	 */
	private int copy(Vector entries) {
		// Returns COMPLETED, CANCELLED when the task is cancelled after an entry, or ERROR after
		// any exception, in which case errorMsg names lastEntry, the element touched last.
		int result = BackgroundTask.COMPLETED;
		// effectiveTargets and openedStreams stay parallel: stream j writes to target j, which the
		// error report in the write loop relies on.
		Vector effectiveTargets = new Vector( 0 );
		Vector deferredDelete = new Vector( 0 );
		Vector openedStreams = new Vector( 0 );
		Object lastEntry = null;
		// Counts bytes read, once per chunk rather than once per target, so progress runs toward
		// the scanned totalLength even with several targets.
		long writeBytesSumPreviousEntries = 0;
		// Only writtenTargets is reset here; ignoredTargets keeps counting from its current field
		// value.
		writtenTargets = 0;
		try {
			int entryCount = entries.size( );
			
			//Process one entry
			for (int i = 0; i < entryCount; i++) {
				Object[ ] row = (Object[ ]) entries.elementAt( i );
				Object source = row[1];
				
				// notify ui about current entry
				String messageProcessing = CommonsCore.getText( FileSystemCopier.class, "PROCESSING" );
				if (move) {
					messageProcessing = CommonsCore.getText( FileSystemCopier.class, "PROCESSING_MOVE" );
				}
				if (source instanceof File sourceFile ) {
					setMessageLine( StringUtils2.replace( messageProcessing, "(%entry%)", FileUtils.getDisplayPath( sourceFile.getAbsolutePath( ))));
				}
				else {
					setMessageLine( StringUtils2.replace( messageProcessing, "(%entry%)", VFSUtils.getDisplayURIWithoutCredentials( (FileObject) source, vfsConn )));
				}
				
				//Get real targets next to source (remove invalid ones)
				effectiveTargets.removeAllElements( );
				// Target slots start at index 2; each null slot, left for a kept existing file,
				// counts as one ignored target.
				for (int j = 2; j < row.length; j++) {
					if (row[j] != null) {
						effectiveTargets.addElement( row[j] );
					}
					else {
						ignoredTargets += 1;
					}
				}
				if (effectiveTargets.isEmpty( )) {//no targets, nothing to do
					continue;
				}
				
				//Copy single file from source to all targets
				boolean sourceIsDir = false;
				if (source instanceof File sourceFile ) {
					sourceIsDir = sourceFile.isDirectory( );
				}
				else {
					sourceIsDir = VFSUtils.isDirectory( (FileObject) source, false );
				}
				if (!sourceIsDir) {
																										
					//Fast way: move remote file to a single target on the same server as source
					if (move && (source instanceof FileObject) && (effectiveTargets.size( ) == 1) && (effectiveTargets.elementAt( 0 ) instanceof FileObject) && VFSUtils.isSameServer( (FileObject) source, (FileObject) effectiveTargets.elementAt( 0 ))) {
						try {
							long moveBytesCount = VFSUtils.getLength( (FileObject) source );
							CommonsCore.logWithPrefix( Level.CONFIG, "Moving network file " + VFSUtils.getDisplayURIWithoutCredentials((FileObject) source, null ) + " on server using FileObject.moveTo()" );
							((FileObject) source).moveTo( (FileObject) effectiveTargets.elementAt( 0 ));
							writtenTargets += 1;
							writeBytesSumPreviousEntries += moveBytesCount;
							float fraction = BackgroundTask.computeProgress( 0L, totalLength, writeBytesSumPreviousEntries );
							bgTask.setProgress( fraction );
							// continue skips the stream copy and also the cancel check at the end
							// of the loop body for this entry.
							continue;
						}
						catch (Exception e) {
							CommonsCore.logException( e );
						}
						
					}
																	
					if (move) {
						CommonsCore.logWithPrefix( Level.CONFIG, "Direct move did not work, copy and delete manually" );
					}
					
					// All target streams are opened before the source is read, and writtenTargets
					// counts each opened target even if writing later fails.
					openedStreams.removeAllElements( );
					for (Object target : effectiveTargets) {
						lastEntry = target;//remember for error report
						//(local) java.io.File
						if (target instanceof File targetFile ) {
							// Files.newOutputStream creates the file or truncates an existing one,
							// which is how OVERWRITE_ALWAYS and an overwrite answer take effect.
							OutputStream os = Files.newOutputStream( targetFile.toPath( ));
							openedStreams.addElement( os );
						}
						//(remote) VFS FileObject
						else {
							FileObject targetFileObject = (FileObject) target;
							try {
								long sourceBytes = -1;
								if (source instanceof File sourceFile ) {
									sourceBytes = sourceFile.length( );
								}
								else {
									sourceBytes = ((FileObject) source).getContent( ).getSize( );
								}
								// Some targets need the size before writing, so it is set from the
								// source length; any failure while setting it is ignored and the
								// copy still goes ahead.
								if (VFSUtils.isContentLengthRequired( targetFileObject )) {
									targetFileObject.getContent( ).setAttribute( "Content-Length", sourceBytes );
								}
							}
							catch (Exception e) {
								//content length is optional
							}
							OutputStream os = targetFileObject.getContent( ).getOutputStream( );
							openedStreams.addElement( os );
						}
						writtenTargets += 1;
					}
					
					//Stream source to all (local or remote) targets
					InputStream sourceStream = null;
					if (source instanceof File sourceFile ) {
						sourceStream = Files.newInputStream( sourceFile.toPath( ));
					}
					else {
						sourceStream = ((FileObject) source).getContent( ).getInputStream( );
					}
					
					// Each pass reads up to 4096 bytes into the shared buffer and writes the same
					// chunk to every open stream. A cancel stops after the current chunk, leaving
					// the targets partly written.
					while (!bgTask.isCancelled( )) {
						lastEntry = source;//remember for error report
						int bytesRead = sourceStream.read( buffer, 0, buffer.length );
						// Any result other than a positive byte count ends the loop as end of
						// file.
						if (bytesRead > 0) {
							writeBytesSumPreviousEntries += bytesRead;
																
							float fraction = BackgroundTask.computeProgress( 0L, totalLength, writeBytesSumPreviousEntries );
							bgTask.setProgress( fraction );
																
							int osCount = openedStreams.size( );
							for (int j = 0; j < osCount; j++) {
								// lastEntry is updated before each write, so an exception names
								// the exact target whose write failed.
								lastEntry = effectiveTargets.elementAt( j );//remember for error report
								OutputStream streamTarget = (OutputStream) openedStreams.elementAt( j );								
								streamTarget.write( buffer, 0, bytesRead );
							}
						}
						else {
							// EOF
							break;
						}
					}
					
					//Clean-up
					sourceStream.close( );
					try {
						for (Object s : openedStreams) {
							OutputStream streamTarget = (OutputStream) s;
							streamTarget.flush( );
							streamTarget.close( );
						}
					}
					catch (Exception e) {
						//errors on closing leave the target incomplete, so report them and keep the source
						throw e;
					}
					
					//Delete source-file after complete copy in "move-mode"
					if (move && !bgTask.isCancelled( )) {
						if (source instanceof File sourceFile ) {
							sourceFile.delete( );
						}
						else {
							((FileObject) source).delete( );
						}
					}
					
				}
				else {
					
					//Directories must be generated on multiple targets
					for (Object target : effectiveTargets) {
						lastEntry = target;//remember for error report
						if (target instanceof File targetFile ) {
							targetFile.mkdirs( );
						}
						else {
							FileObject targetFileObject = (FileObject) target;
							targetFileObject.createFolder( );
						}
						
						//Remember source directory for deletion after move
						if (move) {
							deferredDelete.addElement( source );
						}
					}
				}
				// A cancel ends the loop with CANCELLED, and in move mode the deferred directory
				// deletions below still run.
				if (bgTask.isCancelled( )) {
					result = BackgroundTask.CANCELLED;
					break;
				}
			}
			
			//Deferred remove of source directories for "move-mode" after moving all the files and subfolders...
			if (move) {
				// Directories were queued in pre-order, parents first, and both File.delete and
				// FileObject.delete remove only empty folders. Reverse order therefore removes
				// children before parents, and a folder that still holds skipped or unmoved files
				// remains.
				for (int i = deferredDelete.size( ) - 1; i >= 0; i--) {//note: go backwards to delete sub-folders first...
					Object deleteEntry = deferredDelete.elementAt( i );
					if (deleteEntry instanceof File sourceDeleteFile) {
						CommonsCore.logWithPrefix( Level.CONFIG, "Deleting local directory " +sourceDeleteFile.getAbsolutePath() + " after move" );
						sourceDeleteFile.delete( );
					}
					else {
						FileObject sourceDeleteFileObject = (FileObject) deleteEntry;
						CommonsCore.logWithPrefix( Level.CONFIG, "Deleting network folder " +VFSUtils.getDisplayURIWithoutCredentials(sourceDeleteFileObject, null) + " after move" );
						sourceDeleteFileObject.delete( );
					}
				}
			}
		}
		catch (Exception e) {
			// lastEntry is still null only if the failure came before any target or source was
			// touched; errorMsg then keeps its earlier value.
			CommonsCore.logException( e );
			result = BackgroundTask.ERROR;
			if (lastEntry != null) {
				String messageProcessing = CommonsCore.getText( FileSystemCopier.class, "ERROR_ENTRY" );
				if (lastEntry instanceof File errorFile ) {
					errorMsg = StringUtils2.replace( messageProcessing, "(%entry%)", FileUtils.getDisplayPath( errorFile.getAbsolutePath( )));
				}
				else {
					errorMsg = StringUtils2.replace( messageProcessing, "(%entry%)", VFSUtils.getDisplayURIWithoutCredentials( (FileObject) lastEntry, vfsConn ));
				}
			}
		}
		finally {
			if (effectiveTargets != null) {
				effectiveTargets.removeAllElements( );
				effectiveTargets = null;
			}
			
			if (openedStreams != null) {
				openedStreams.removeAllElements( );
				openedStreams = null;
			}
			
			if (deferredDelete != null) {
				deferredDelete.removeAllElements( );
				deferredDelete = null;
			}
		}
		return result;
	}
	
	/**
	 * Terminate task
	 */
	private void setStatusAndMessage(int status, String message) {
		// Sends the status with a line separator appended; without a task nothing is reported.
		if (bgTask != null) {
			bgTask.reportStatus( status, message + Utils.LINE_SEPARATOR );
		}
	}
	
	/**
	 * Print output
	 */
	private void setMessageLine(String output) {
		// Prints one output line with a separator; setMessagePart below prints without one.
		if (bgTask != null) {
			bgTask.printOutput( output + Utils.LINE_SEPARATOR );
		}
	}
	
	/**
	 * Print output
	 */
	private void setMessagePart(String output) {
		if (bgTask != null) {
			bgTask.printOutput( output );
		}
	}
	
	/**
	 * Ask for file overwriting
	 */
	private int showFileOverwriteDialog(Object find) {
		String title = ChoiceDialog.ICON_ASKING.toString( );
		String subTitle = CommonsCore.getText( ChoiceDialog.class, "OVERWRITING" );
		ChoiceDialog choiceDialog = ChoiceDialog.createDefaultDialog( parentWindow.getComponent(), title, subTitle );
		choiceDialog.setHelpID( CommonsCore.getCacheValue( "COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE" ));
		String question = CommonsCore.getText( ChoiceDialog.class, "ASK_OVERWRITING" );
		if (find instanceof File findFile ) {
			choiceDialog.setMessageText( StringUtils2.replace( question, "(%file%)", FileUtils.getDisplayPath( findFile.getAbsolutePath( ))));
		}
		else {
			choiceDialog.setMessageText( StringUtils2.replace( question, "(%file%)", VFSUtils.getDisplayURIWithoutCredentials( (FileObject) find, vfsConn )));
		}
		choiceDialog.allowEscapeOnKeyStroke( KeyEvent.VK_ESCAPE );
		CommonsCore.getInstance().applyMenuItemsToDialog( (JDialog) choiceDialog );
		choiceDialog.setSize( new Dimension( 550, 220 ));
		
		// run reads the returned value by the position of these buttons in the order they are
		// added, so reordering them changes what each answer does.
		choiceDialog.addButton( CommonsCore.getText( ChoiceDialog.class, "BUTTON_OVERWRITE" )).setName( "BUTTON_OVERWRITE" );
		choiceDialog.addButton( CommonsCore.getText( ChoiceDialog.class, "BUTTON_OVERWRITE_ALL" )).setName( "BUTTON_OVERWRITE_ALL" );
		choiceDialog.addButton( CommonsCore.getText( ChoiceDialog.class, "BUTTON_KEEP" )).setName( "BUTTON_KEEP" );
		choiceDialog.addButton( CommonsCore.getText( ChoiceDialog.class, "BUTTON_KEEP_ALL" )).setName( "BUTTON_KEEP_ALL" );
		choiceDialog.addButton( ChoiceDialog.BUTTON_CANCEL ).setName( "BUTTON_CANCEL" );
		// Index 2 is Keep, so accepting the default leaves the existing file untouched.
		choiceDialog.setDefaultButton( 2 );
		String choiceDialogName = "Commons_CopierFileOverwrite";
		CommonsCore.getEventValue( choiceDialogName, choiceDialog );
		int choiceButton = choiceDialog.execute();
		CommonsCore.notifyEvent( choiceDialogName );
		return choiceButton;
	}
	
	/**
	 * Check params
	 */
	private boolean checkParams() {
		// Each source must be an existing, readable File or FileObject; any exception in this
		// loop, including one from a null sources array, is reported as SOURCES_INVALID.
		try {
			for (Object source : sources) {
				if (source instanceof File fileSource ) {
					if (!fileSource.exists( ) || !fileSource.canRead( )) {
						throw new java.lang.IllegalArgumentException( );
					}
				}
				else {
					if (source instanceof FileObject sourceFileObject ) {
						if (!VFSUtils.exists( sourceFileObject, false ) || !VFSUtils.canRead( sourceFileObject, false )) {
							throw new java.lang.IllegalArgumentException( );
						}
					}
					else {
						throw new java.lang.IllegalArgumentException( );
					}
				}
			}
		}
		catch (Exception e) {
			setStatusAndMessage( BackgroundTask.FAILED, CommonsCore.getText( FileSystemCopier.class, "SOURCES_INVALID" ));
			return false;
		}
		
		// Every target must be a writable directory, local or remote; a null targets array also
		// ends in the catch and reports PATHS_INVALID.
		try {
			for (Object target : targets) {
				if (target instanceof File targetFile ) {
					if (!targetFile.isDirectory( ) || !targetFile.canWrite( )) {
						throw new java.lang.IllegalArgumentException( );
					}
				}
				else {
					if (target instanceof FileObject targetFileObject ) {
						if (!VFSUtils.isDirectory( targetFileObject, false ) || !VFSUtils.canWrite( targetFileObject, false )) {
							throw new java.lang.IllegalArgumentException( );
						}
					}
					else {
						throw new java.lang.IllegalArgumentException( );
					}
				}
			}
		}
		catch (Exception e) {
			setStatusAndMessage( BackgroundTask.FAILED, CommonsCore.getText( FileSystemCopier.class, "PATHS_INVALID" ));
			return false;
		}
		
		// The field's initial -1 fails here unless createBackgroundTask was given one of the three
		// modes.
		if (overwrite != OVERWRITE_ASK && overwrite != OVERWRITE_ALWAYS && overwrite != OVERWRITE_NEVER) {
			setStatusAndMessage( BackgroundTask.FAILED, CommonsCore.getText( FileSystemCopier.class, "OVERWRITE_INVALID" ));
			return false;
		}
		
		// OVERWRITE_ASK needs dialogs, which cannot be shown headless, so it is rejected before
		// any work starts.
		if (GraphicsEnvironment.isHeadless() && overwrite == OVERWRITE_ASK) {
			setStatusAndMessage( BackgroundTask.FAILED, CommonsCore.getText( FileSystemCopier.class, "OVERWRITE_CLI_ASK" ));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Create background task
	 */
	public static BackgroundTask createBackgroundTask(Object[ ] sources, Icon icon, Object[ ] targets, DockingWindow parentWindow, int overwrite, String moreInformation, boolean autoOpen, VFSConnection vfsConn, boolean move) {
		// Creates the copier with the no-argument constructor, hands it to BackgroundTask as the
		// work to run, then fills its fields; run reads all of them, so they must be set before
		// the task executes it.
		int priority = 1;
		
		String text = CommonsCore.getText( FileSystemCopier.class, "COPY_ENTRIES" );
		if (move) {
			text = CommonsCore.getText( FileSystemCopier.class, "MOVE_ENTRIES" );
		}
		
		FileSystemCopier copier = new FileSystemCopier();
		BackgroundTask bgTask = new BackgroundTask( copier, text, text, "[commons] File System Copier", priority, true, false, 0, false, icon, false, false, true, false, moreInformation, autoOpen );
		
		copier.bgTask = bgTask;
		copier.sources = sources;
		copier.targets = targets;
		copier.parentWindow = parentWindow;
		copier.overwrite = overwrite;
		copier.vfsConn = vfsConn;
		copier.move = move;
		
		// The task is passed to CommonsCore.getEventValue under the name Commons_CopierTask before
		// it is returned, as run's dialogs are passed under their own names.
		CommonsCore.getEventValue( "Commons_CopierTask", bgTask );
		
		return bgTask;
	}
}
