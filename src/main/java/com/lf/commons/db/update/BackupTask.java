/*
 * Restores database content from a backup resource as one step of a database update. execute first
 * calls importResource, which opens the resource named by the LOCATOR class and RESOURCE path,
 * reads it through a zip entry when it is a zip archive, and parses it into the dbData and
 * tabledata fields. It then passes those fields to a BackupImportTask, runs that task in the
 * calling thread and logs the task's messages. The parsed backup stays in instance fields between
 * the two steps, so one instance should run only one execute at a time.
 */
package com.lf.commons.db.update;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.BackupImportTask;
import com.lf.commons.xml.XmlUtils;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.ZipInputStream;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Element;

public class BackupTask implements UpdateTask
{
	public static final String PARAM_LOCATOR = "LOCATOR";
	public static final String PARAM_RESOURCE = "RESOURCE";

	/**
	 * Set by importResource and passed to the import task built in execute.
	 */
	private DatabaseData dbData = null;
	private Element tabledata = null;

	private String[] conditionclasses = null;

	@Override
    public void setConditionClasses(String[] conditionclasses)
	{
		this.conditionclasses = conditionclasses;
	}

	@Override
    public String[] getConditionClasses()
	{
		return conditionclasses;
	}

	@Override
    public boolean execute(DatabaseConnector con, Connection dbcon, Properties params)
	{
		String locator = params.getProperty(PARAM_LOCATOR, "");
		String resource = params.getProperty(PARAM_RESOURCE, "");

		// The import task is built only when the backup was parsed and a tabledata element was
		// found; otherwise execute returns false.
		boolean success = importResource(con, locator, resource);
		if (success)
		{
			BackgroundTask task = BackupImportTask.createImportTask(
					null,
					null,
					null,
					resource,
					con, dbData, tabledata,
					true);
			if ((task == null) || (task.getRunnable() == null))
				success = false;
			else
			{
				// Runs the task synchronously on this thread instead of scheduling it, so the
				// status read next is final.
				task.getRunnable().run();
				success = (task.getStatus() == BackgroundTask.COMPLETED);

				try
				{
					Vector msgs = task.getOutput();
					if (msgs != null)
					{
						// Each message holds its text first and its kind second; only the kind
						// "err" is logged as a warning, and any other kind is logged as info.
						for (String[] msg : (Vector<String[]>) msgs)
						{
							Level lv = (msg[1].equals("err")) ? Level.WARNING : Level.INFO;
							CommonsCore.logWithPrefix(lv, msg[0]);
						}
					}
				}
				catch (Exception ex)
				{
					CommonsCore.logException(ex);
				}
			}
		}

		return success;
	}

	private boolean importResource(DatabaseConnector con, String locator, String resource)
	{
		boolean success = false;
		ZipInputStream zis = null;
		
		try
		{
			DatabaseManager mgr = con.getDatabaseManager();
			Vector areas = mgr.getBackupSchemas();
			String[] appschemas = mgr.getApplicationSchemas();
			
			dbData = new DatabaseData(con, areas, null, appschemas, null, null, true, true, true, null);
			
			// The resource is looked up relative to the locator class, so a missing resource
			// throws a NullPointerException, which the catch below turns into false.
			String fileurl = Objects.requireNonNull(Class.forName(locator).getResource(resource)).toString();
			FileObject fo = CommonsCore.getFileSystemManager().resolveFile(fileurl);
			InputStream in = fo.getContent().getInputStream();
			// 2 = plain content, 4 = zipped content
			int source = 2;
			try
			{
				zis = new ZipInputStream(in);
				// A stream that is not a zip yields no entry, or throws, and either way source
				// stays at plain.
				if (zis.getNextEntry() != null)
				{
					source = 4;
					in = zis;
				}
			}
			catch (Exception ex)
			{
			}
			// Probing with ZipInputStream consumed bytes of the stream, so for plain content both
			// streams are closed and the content is opened again from the start.
			if (source == 2)
			{
				try
				{
					zis.close();
				}
				catch (Exception ex)
				{
				}
				try
				{
					in.close();
				}
				catch (Exception ex)
				{
				}
				in = fo.getContent().getInputStream();
			}

			Properties proparea = new Properties();
			proparea.setProperty("PARAM_ENCODING", "UTF-8");
		    dbData.read(in, proparea);

			//  lese die verschiedenen Daten
			Element elem_application = dbData.readApplicationBlock();
			CommonsCore.logWithPrefix(Level.CONFIG, "elem_application=\n" + XmlUtils.elementToString(elem_application, "ISO-8859-1", null));
			Element elem_database = dbData.readDatabaseBlock();
			CommonsCore.logWithPrefix(Level.CONFIG, "elem_database=\n" + XmlUtils.elementToString(elem_database, "ISO-8859-1", null));
			tabledata = dbData.readElementTabledata();
			CommonsCore.logWithPrefix(Level.CONFIG, "elem_tabledata=\n" + XmlUtils.elementToString(tabledata, "ISO-8859-1", null));

			// Success depends only on the tabledata block; the application and database blocks are
			// logged but not checked.
			success = (tabledata != null); 
		}
		catch (Throwable ex)
		{
			CommonsCore.logException(ex);
		}
		
		return success;
	}
}
