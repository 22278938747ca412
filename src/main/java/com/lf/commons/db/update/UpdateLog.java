package com.lf.commons.db.update;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Update log of an update operation on the database.<br>
 * An update log contains several {@link UpdateLogEntry} that contain the actual actions taken.<br>
 * <br>
 * NOTE: The log and its entries are written to the database tables by {@link #save}, using the {@link DatabaseConnector} reference given in the parameters. Changelog entries are created through the given processors.
 * 
 */
@SQL({
			// The %table% and %idlog% placeholders are substituted in save, so one pair of
			// statements serves both the log table and the entry table.
			@SQL.Statement(id="SELECT_FOR_DELETE", replace=true,
					concurrency="CONCUR_UPDATABLE",
					value="select %table%.* from %table%",
					rpatterns="%table%", rvalues="%BATTMANSYS%.SYSCHANGELOG"),
			@SQL.Statement(id="SELECT", replace=true,
					concurrency="CONCUR_UPDATABLE",
					value="select %table%.* from %table% where %idlog%=-1",
					rpatterns="%table%,%idlog%", rvalues="%BATTMANSYS%.SYSCHANGELOG,CHID")
		}
)
public class UpdateLog {
	private Date start;
	private Date end=null;
	// Starts at STATUS_UNKNOWN (0), so a log whose entries are all STATUS_IGNORED (-1) keeps
	// status 0.
	private int status=UpdateLogEntry.STATUS_UNKNOWN;

	private String userid;
	private String appversion;
	private String schemaversion;

	// Entries are kept in insertion order, which is the order save writes them.
	private Vector entries;
	
	/**
	 * Design-time constructor only
	 * @exception InstantiationException if not called at design time
	 */
	public UpdateLog() throws InstantiationException {
		// Outside of design time this constructor always throws, so a log can only be built with
		// its start, user and versions.
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	/**
	 * Creates an update log
	 * @param start
	 * @param userid
	 * @param appversion
	 * @param schemaversion
	 */
	public UpdateLog(Date start,String userid,String appversion,String schemaversion) {
		this.start=start;

		this.userid=userid;
		this.appversion=appversion;
		this.schemaversion=schemaversion;
		
		entries=new Vector(0);
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		if(entries!=null) {
			entries.removeAllElements();
		}
	}
	
	/**
	 * Adds an entry to the update log
	 * @param entry The entry to be added to the update log
	 */
	public void addEntry(UpdateLogEntry entry) {
		// Duplicates and null are not checked here, but a null entry fails on getStatus below
		// after it has already been added.
		entries.addElement(entry);
		
		// update overall status
		status=Math.max(status,entry.getStatus());
	}
	
	/**
	 * Returns the start date of the log, or an empty string if there is none
	 */
	public String toString() {
		return start==null?"":start.toString();
	}
	
	/**
	 * Determines if two update logs are equal, based on their dates, status, user and versions
	 * @param log The update log to compare for equality
	 */
	public boolean equals(UpdateLog log) {
		// Entries are not compared, and this overloads rather than overrides Object.equals, so
		// collections using equals(Object) ignore it.
		if(!Utils.nullSafeEquals(start,log.start)) {
			return false;
		}
		if(!Utils.nullSafeEquals(end,log.end)) {
			return false;
		}
		if(!Utils.nullSafeEquals(Integer.valueOf(status),Integer.valueOf(log.status))) {
			return false;
		}
		if(!Utils.nullSafeEquals(userid,log.userid)) {
			return false;
		}
		if(!Utils.nullSafeEquals(appversion,log.appversion)) {
			return false;
		}
		if(!Utils.nullSafeEquals(schemaversion,log.schemaversion)) {
			return false;
		}
		
		// else
		return true;
	}
	
	public Date getStart() {
		return start;
	}
	public Date getEnd() {
		return end;
	}
	
	public void setEnd(Date end) {
		this.end=end;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getUserid() {
		return userid;
	}
	public String getAppversion() {
		return appversion;
	}
	public String getSchemaversion() {
		return schemaversion;
	}
	
	public Vector getEntries() {
		return entries;
	}
	
	// Returns false after logging on any exception; rows already written before the failure are
	// not undone here, so callers needing atomicity must control the connection's transaction.
	protected boolean save(DatabaseConnector connector,Connection connection,String schemaName,String logTable,String entryTable,String logPrefix,String entryPrefix,boolean deleteExisting,ChangelogInsertProcessor insertProcessor,ChangelogDeleteProcessor deleteProcessor) {
		ResultSet rs=null;
		int logNo,entryNo;
		
		if(logTable==null) {
			logTable="SYSUPDATELOG";
		}
		if(entryTable==null) {
			entryTable="SYSUPDATELOGENTRY";
		}
		if(logPrefix==null) {
			logPrefix="UL";
		}
		// Column names are built from the prefix, e.g. prefix "UL" gives ULID, ULSTART, ULSTATUS.
		String logIdColumn=logPrefix+"ID";
		if(entryPrefix==null) {
			entryPrefix="UE";
		}
		String entryIdColumn=entryPrefix+"ID";
		
		try {
			// remove all existing logs first, if requested
			if(deleteExisting) {
				// Deleting with deleteExisting removes every row of the log table, not only
				// earlier copies of this log.
				rs=DBUtils.executeQuery(connection,connector.replaceTableFQN(CommonsCore.getSqlStatement(UpdateLog.class,"SELECT_FOR_DELETE",connector).replaceAll("(%table%)","%"+logTable+"%"),logTable),ResultSet.CONCUR_UPDATABLE);
				while(rs.next()) {
					// The id is read before deleteRow, since the row cannot be read once deleted.
					int chid=rs.getInt(logIdColumn);
					// find tuple data to pass to changelog deletion
					JDBCConfiguration tupleData=deleteProcessor!=null?ChangelogUtils.convertTupleDataNoLOBs(rs,connector,null):null;
					// delete current row
					rs.deleteRow();
					// create changelog entry for deletion
					if(deleteProcessor!=null) {
						deleteProcessor.createDELETEChangelog(connector,logTable,tupleData,chid);
					}
				}
				DBUtils.closeRSAndStatement(rs);
			}
			
			// open log table
			rs=DBUtils.executeQuery(connection,connector.replaceTableFQN(CommonsCore.getSqlStatement(UpdateLog.class,"SELECT",connector).replaceAll("(%table%)","%"+logTable+"%"),logTable).replaceAll("(%idlog%)",logIdColumn),ResultSet.CONCUR_UPDATABLE);
			// insert update log row
			rs.moveToInsertRow();
			
			// acquire unique key for the table
			logNo=connector.getSequenceNextValue(schemaName,logTable);
			
			// fill in data
			rs.updateInt(logIdColumn,logNo);
			if(start!=null) {
				rs.updateTimestamp(logPrefix+"START",new Timestamp(start.getTime()));
			}
			else {
				// Null fields are written as explicit SQL NULLs rather than left unset in the
				// insert row.
				rs.updateObject(logPrefix+"START",null);
			}
			if(end!=null) {
				rs.updateTimestamp(logPrefix+"END",new Timestamp(end.getTime()));
			}
			else {
				rs.updateObject(logPrefix+"END",null);
			}
			rs.updateInt(logPrefix+"STATUS",status);
			if(userid!=null) {
				rs.updateString(logPrefix+"USERID",userid);
			}
			else {
				rs.updateObject(logPrefix+"USERID",null);
			}
			if(appversion!=null) {
				rs.updateString(logPrefix+"APPVERSION",appversion);
			}
			else {
				rs.updateObject(logPrefix+"APPVERSION",null);
			}
			if(schemaversion!=null) {
				rs.updateString(logPrefix+"SCHEMAVERSION",schemaversion);
			}
			else {
				rs.updateObject(logPrefix+"SCHEMAVERSION",null);
			}
			
			// prepare tuple data (for use by changelog insertion)
			JDBCConfiguration tupleData=insertProcessor!=null?ChangelogUtils.convertTupleDataNoLOBs(rs,connector,null):null;
			
			// insert row
			connector.insertRow(rs);

			// create changelog entry for insertion
			if(insertProcessor!=null) {
				insertProcessor.createINSERTChangelog(connector,logTable,tupleData,null);
			}

			// The log result set is closed before rs is reused, since the finally block only
			// closes the last one.
			DBUtils.closeRSAndStatement(rs);
			
			// remove all existing entries, if requested
			if(deleteExisting) {
				// Existing entries are deleted only after the new log row is in place, so a
				// failure here leaves the new log without entries.
				rs=DBUtils.executeQuery(connection,connector.replaceTableFQN(CommonsCore.getSqlStatement(UpdateLog.class,"SELECT_FOR_DELETE",connector).replaceAll("(%table%)","%"+entryTable+"%"),entryTable),ResultSet.CONCUR_UPDATABLE);
				while(rs.next()) {
					int chid=rs.getInt(entryIdColumn);
					// find tuple data to pass to changelog deletion
					JDBCConfiguration tupleData1=deleteProcessor!=null?ChangelogUtils.convertTupleDataNoLOBs(rs,connector,null):null;
					// delete current row
					rs.deleteRow();
					// create changelog entry for deletion
					if(deleteProcessor!=null) {
						deleteProcessor.createDELETEChangelog(connector,entryTable,tupleData1,chid);
					}
				}
				DBUtils.closeRSAndStatement(rs);
			}
			
			// open table of log entries
			if(!entries.isEmpty()) {
				// Skipped for an empty entry list, so no result set is opened just to insert
				// nothing.
				rs=DBUtils.executeQuery(connection,connector.replaceTableFQN(CommonsCore.getSqlStatement(UpdateLog.class,"SELECT",connector).replaceAll("(%table%)","%"+entryTable+"%"),entryTable).replaceAll("(%idlog%)",entryIdColumn),ResultSet.CONCUR_UPDATABLE);
	
				// insert entries
				for(Iterator it=entries.iterator();it.hasNext();) {
					UpdateLogEntry entry=(UpdateLogEntry)it.next();
	
					// Each entry needs its own moveToInsertRow, as the insert row is refilled for
					// every entry.
					rs.moveToInsertRow();
					
					// acquire unique key for the table
					entryNo=connector.getSequenceNextValue(schemaName,entryTable);
					
					rs.updateInt(entryIdColumn,entryNo);
					// The foreign key column joins both prefixes, e.g. "UE" and "ULID" give
					// UEULID, holding this log's id.
					rs.updateInt(entryPrefix+logIdColumn,logNo);
					// An action number of -1 means none and is written as NULL, as is a group
					// number of -1 below.
					if(entry.getActionNo()!=-1) {
						rs.updateInt(entryPrefix+"ACTIONNO",entry.getActionNo());
					}
					else {
						rs.updateObject(entryPrefix+"ACTIONNO",null);
					}
					if(entry.getActionType()!=null) {
						rs.updateString(entryPrefix+"ACTIONTYPE",entry.getActionType());
					}
					else {
						rs.updateObject(entryPrefix+"ACTIONTYPE",null);
					}
					if(entry.getActionVersionId()!=null) {
						rs.updateString(entryPrefix+"ACTIONVERSID",entry.getActionVersionId());
					}
					else {
						rs.updateObject(entryPrefix+"ACTIONVERSID",null);
					}
					if(entry.getGroupNo()!=-1) {
						rs.updateInt(entryPrefix+"GROUPNO",entry.getGroupNo());
					}
					else {
						rs.updateObject(entryPrefix+"GROUPNO",null);
					}
					if(entry.getStepType()!=null) {
						rs.updateString(entryPrefix+"STEPTYPE",entry.getStepType());
					}
					else {
						rs.updateObject(entryPrefix+"STEPTYPE",null);
					}
					if(entry.getStepDescription()!=null) {				
						rs.updateString(entryPrefix+"STEPDESC",entry.getStepDescription());
					}
					else {
						rs.updateObject(entryPrefix+"STEPDESC",null);
					}
					rs.updateInt(entryPrefix+"STATUS",entry.getStatus());
	
					// prepare tuple data (for use by changelog insertion)
					JDBCConfiguration tupleData2=insertProcessor!=null?ChangelogUtils.convertTupleDataNoLOBs(rs,connector,null):null;
					
					// insert row
					connector.insertRow(rs);
	
					// create changelog entry for insertion
					if(insertProcessor!=null) {
						insertProcessor.createINSERTChangelog(connector,entryTable,tupleData2,null);
					}
				}
			}
		}
		catch(Exception e) {
			CommonsCore.logException(e);
			
			return false;
		}
		finally {
			// cleanup
			DBUtils.closeRSAndStatement(rs);
		}
		
		return true;
	}
}
