package com.lf.commons.db.update;

import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;

/**
 * An update log contains several {@link UpdateLogEntry} that contain the actual actions taken
  */
public class UpdateLogEntry {
	/**
	 * Status value (not executed)
	 */
	public static final int STATUS_IGNORED=-1;
	/**
	 * Status values ({@link UpdateLog} determines its own status as the highest status of its entries)
	 */
	public static final int STATUS_UNKNOWN=0;
	public static final int STATUS_OK=1;
	public static final int STATUS_WARNING=2;
	public static final int STATUS_ERROR=3;

	/**
	 * Action type string values
	 */
	public static final String ACTION_TYPE_PRE="pre";
	public static final String ACTION_TYPE_UPDATE="update";
	public static final String ACTION_TYPE_POST="post";
	
	/**
	 * Step type string values
	 */
	public static final String STEP_TYPE_SQL="sql";
	public static final String STEP_TYPE_TASK="task";

	private int actionNo;
	private String actionType;
	private String actionVersionId;
	private int groupNo;
	private String stepType;
	private String stepDescription;
	
	/**
	 * Overwritten by the full constructor; only a design-time instance keeps STATUS_UNKNOWN.
	 */
	private int status=STATUS_UNKNOWN;
	
	/**
	 * Design-time constructor only
	 * 
	 * @throws InstantiationException if not called at design time
	 */
	public UpdateLogEntry() throws InstantiationException {
		// Outside of design time this constructor always throws, so entries are only built with
		// all fields given.
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	/**
	 * Creates an update log entry
	 * @param actionNo
	 * @param actionType
	 * @param actionVersionId
	 * @param groupNo
	 * @param stepType
	 * @param stepDescription
	 * @param status
	 */
	public UpdateLogEntry(int actionNo,String actionType,String actionVersionId,int groupNo,String stepType,String stepDescription,int status) {
		this.actionNo=actionNo;
		this.actionType=actionType;
		this.actionVersionId=actionVersionId;
		this.groupNo=groupNo;
		this.stepType=stepType;
		this.stepDescription=stepDescription;
		
		this.status=status;
	}
	
	/**
	 * Used by Java code to return the human-readable description of the entry
	 */
	public String toString() {
		// A null description is shown as an empty string rather than "null".
		return stepDescription==null?"":stepDescription;
	}
	
	/**
	 * Determines if two entries are equal, based on all of their fields
	 * @param entry The entry to compare to
	 */
	public boolean equals(UpdateLogEntry entry) {
		// All fields, including status, are compared; this overloads rather than overrides
		// Object.equals.
		return FieldAccessor.fieldsEqual(this,entry);
	}
	
	public int getActionNo() {
		return actionNo;
	}
	public String getActionType() {
		return actionType;
	}
	public String getActionVersionId() {
		return actionVersionId;
	}
	
	public int getGroupNo() {
		return groupNo;
	}
	public String getStepType() {
		return stepType;
	}
	public String getStepDescription() {
		return stepDescription;
	}
	
	public int getStatus() {
		return status;
	}
}
