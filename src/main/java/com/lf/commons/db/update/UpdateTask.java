package com.lf.commons.db.update;

import com.lf.commons.db.DatabaseConnector;

import java.sql.Connection;
import java.util.Properties;

/**
 * An update task, capable of executing an operation on the database
 * 
 */
public interface UpdateTask extends ConditionTarget {
	/**
	 * Main function to be implemented for performing the work of the task
	 * @param connector The driver used for communication with the DBMS
	 * @param connection The connection to be used to execute the query
	 * @param params The parameters of the task
	 * @return true if successful, false otherwise
	 */
	public boolean execute(DatabaseConnector connector,Connection connection,Properties params);
	
	/**
	 * Assigns conditions to the task
	 * @param conditionClasses the fully qualified class names for the conditions
	 */
	public void setConditionClasses(String[] conditionClasses);
}
