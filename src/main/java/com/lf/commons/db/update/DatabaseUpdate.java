/*
 * Reads a database update description from an XML message checked against database_update_1_1.dtd
 * and turns it into model objects. Versioned actions, pre-actions and post-actions are each parsed
 * on first request and cached in fields. Each action's children become SQL groups or task groups,
 * which hold SQL commands or task definitions together with their parameters and condition
 * classes. Every public getter returns null while the message is not armed, and a parse failure is
 * logged and leaves an empty array instead of throwing.
 */
package com.lf.commons.db.update;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.message2.XmlMessage;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

public class DatabaseUpdate extends XmlMessage
{
	public static final String LICENSE_DTD = "database_update_1_1.dtd";

	public static final String LICENSE_DOCNAME = "database_update";

	private PrePostAction[] preactions = null;
	private UpdateAction[] actions = null;
	private PrePostAction[] postactions = null;

	public DatabaseUpdate()
	{
		// The DTD is looked up next to ResourceLocator, and the root element must be
		// database_update.
		super(ResourceLocator.class.getResource(LICENSE_DTD), LICENSE_DOCNAME);
	}

	/**
	 * Any exception from the lookup gives null.
	 */
	public String getFinalVersion()
	{
		if (! super.isArmed())
			return null;

		try
		{
			return getElementValue("/database_update/final/versionid");
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public UpdateAction[] getAllActions()
	{
		if (! super.isArmed())
			return null;

		// The cached array itself is returned, so every caller shares the same instance.
		if (actions == null)
			extractActions();
		return actions;
	}

	/**
	 * Returns the actions after basefromversionid, up to and including updatetoversionid, in
	 * document order. Example: with versions A, B, C and D, asking from B to D gives start 2 and
	 * stop 3, so C and D. An unknown base starts at the first action, and a target placed before
	 * the base gives none.
	 */
	public UpdateAction[] getActionsForVersionID(String basefromversionid, String updatetoversionid)
	{
		if (! super.isArmed())
			return null;

		int start = 0;
		int stop = -1;

		if (actions == null)
			extractActions();

		// This local shadows the field; this.actions below is the cached full list.
		UpdateAction[] actions = new UpdateAction[0];

		for (int i = 0; i < this.actions.length; i++)
		{
			// If several actions share an id, the last match sets start and stop.
			if (this.actions[i].getVersionID().equals(basefromversionid))
				start = i + 1;
			if (this.actions[i].getVersionID().equals(updatetoversionid))
				stop = i;
		}
		// With no actions at all, an empty array is returned whatever the ids; otherwise an
		// unknown target throws.
		if (this.actions.length < 1)
		{
		}
		else
		{
			if (stop == -1)
				throw new IllegalArgumentException("The specified version identifier is invalid!");
			
			for (int i = start; i <= stop; i++)
				actions = (UpdateAction[]) Utils.appendElement(actions, this.actions[i]);
		}

		return actions;
	}

	private synchronized void extractActions()
	{
		// Set to empty first, so a failed or empty parse is cached and not retried on the next
		// call.
		actions = new UpdateAction[0];
		
		if (! super.isArmed())
			return;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		try
		{
			List elems = getElements("/database_update/action");
			if (elems == null)
				return;
			
			for (Element elem : (List<Element>) elems)
			{
				String versionid = elem.getAttributeValue("versionid");
				// The date must be yyyy-MM-dd; one unparsable date drops every action, because the
				// catch below resets the array.
				Date ts = sdf.parse(elem.getAttributeValue("date"));
				String desc = elem.getAttributeValue("desc");
				Object[] availablegroups = extractGroups(elem);
				UpdateAction action = new UpdateAction(versionid, ts, desc, availablegroups);
				actions = (UpdateAction[]) Utils.appendElement(actions, action);
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
			actions = new UpdateAction[0];
		}
	}

	/**
	 * Returns SQLGroup and TaskGroup objects mixed in document order, so callers must check each
	 * element's type; children with other names are skipped.
	 */
	private synchronized Object[] extractGroups(Element elem)
	{
		Object[] groups = new Object[0];
		
		try
		{
			List chldrnup = elem.getChildren();
			if (chldrnup == null)
				return groups;

			for (Element grp : (List<Element>) chldrnup)
			{
				if (grp.getName().equals("sqlgroup"))
				{
					String desc = grp.getAttributeValue("desc");
					// required must be present, because a missing attribute throws here and
					// empties the whole group list; only "yes" counts as true.
					boolean required = grp.getAttributeValue("required").equals("yes");
					String conditionclasses = grp.getAttributeValue("conditionclasses");
					SQLCommand[] commands = extractSQLCommands(grp);
					String[] classes = extractConditionClasses(conditionclasses);
					groups = (Object[]) Utils.appendElement(groups, new SQLGroup(desc, required, commands, classes));
				}
				else if (grp.getName().equals("taskgroup"))
				{
					String desc = grp.getAttributeValue("desc");
					boolean required = grp.getAttributeValue("required").equals("yes");
					String conditionclasses = grp.getAttributeValue("conditionclasses");
					TaskDef[] taskdefs = extractTaskDefs(grp);
					String[] classes = extractConditionClasses(conditionclasses);
					groups = (Object[]) Utils.appendElement(groups, new TaskGroup(desc, required, taskdefs, classes));
				}
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
			groups = new Object[0];
		}
		
		return groups;
	}

	private synchronized SQLCommand[] extractSQLCommands(Element elem)
	{
		SQLCommand[] commands = new SQLCommand[0];
		
		try
		{
			List cmds = elem.getChildren();
			if (cmds == null)
				return commands;

			for (Element cmd : (List<Element>) cmds)
			{
				String desc = cmd.getAttributeValue("desc");
				String failonerror = cmd.getAttributeValue("failonerror");
				// A missing failonerror means stop on error; only an explicit value other than yes
				// turns it off.
				boolean failonerrorb = failonerror == null || failonerror.equals("yes");
				// Unlike failonerror, multiple has no default, so a missing attribute empties the
				// whole group's command list.
				boolean multiple = cmd.getAttributeValue("multiple").equals("yes");
				String dbname = cmd.getAttributeValue("dbname");
				String dbnameregex = cmd.getAttributeValue("dbnameregex");
				String dbversion = cmd.getAttributeValue("dbversion");
				String dbversionregex = cmd.getAttributeValue("dbversionregex");
				String conditionclasses = cmd.getAttributeValue("conditionclasses");
				// The element's text is the SQL to run.
				String command = cmd.getText();
				String[] classes = extractConditionClasses(conditionclasses);
				commands = (SQLCommand[]) Utils.appendElement(commands, new SQLCommand(desc, failonerrorb, multiple, dbname, dbnameregex, dbversion, dbversionregex, command, classes));
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
			commands = new SQLCommand[0];
		}
		
		return commands;
	}

	private synchronized TaskDef[] extractTaskDefs(Element elem)
	{
		TaskDef[] taskdefs = new TaskDef[0];
		
		try
		{
			List cmds = elem.getChildren();
			if (cmds == null)
				return taskdefs;

			for (Element cmd : (List<Element>) cmds)
			{
				String desc = cmd.getAttributeValue("desc");
				String failonerror = cmd.getAttributeValue("failonerror");
				boolean failonerrorb = failonerror == null || failonerror.equals("yes");
				String dbname = cmd.getAttributeValue("dbname");
				String dbnameregex = cmd.getAttributeValue("dbnameregex");
				String dbversion = cmd.getAttributeValue("dbversion");
				String dbversionregex = cmd.getAttributeValue("dbversionregex");
				// class names the task class; its parameters come from this element's children.
				String className = cmd.getAttributeValue("class");
				String conditionclasses = cmd.getAttributeValue("conditionclasses");
				Properties params = extractTaskParams(cmd);
				String[] classes = extractConditionClasses(conditionclasses);
				taskdefs = (TaskDef[]) Utils.appendElement(taskdefs, new TaskDef(desc, failonerrorb, dbname, dbnameregex, dbversion, dbversionregex, className, params, classes));
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
			taskdefs = new TaskDef[0];
		}
		
		return taskdefs;
	}

	public PrePostAction[] getPreActions()
	{
		if (! super.isArmed())
			return null;

		if (preactions == null)
			extractPrePostActions(true);
		return preactions;
	}

	public PrePostAction[] getPostActions()
	{
		if (! super.isArmed())
			return null;

		if (postactions == null)
			extractPrePostActions(false);
		return postactions;
	}

	private synchronized void extractPrePostActions(boolean pre)
	{
		if (pre)
			preactions = new PrePostAction[0];
		else
			postactions = new PrePostAction[0];
		
		if (! super.isArmed())
			return;
		
		try
		{
			// Selects pre_action or post_action elements, and parses each one's groups the same
			// way as for versioned actions.
			List elems = getElements("/database_update/" + (pre ? "pre" : "post") + "_action");
			if (elems == null)
			{
				return;
			}
			
			for (Element elem : (List<Element>) elems)
			{
				String desc = elem.getAttributeValue("desc");
				Object[] availablegroups = extractGroups(elem);
				PrePostAction action = new PrePostAction(desc, availablegroups);
				if (pre)
					preactions = (PrePostAction[]) Utils.appendElement(preactions, action);
				else
					postactions = (PrePostAction[]) Utils.appendElement(postactions, action);
			}
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
			if (pre)
				preactions = new PrePostAction[0];
			else
				postactions = new PrePostAction[0];
		}
	}

	private synchronized Properties extractTaskParams(Element elem)
	{
		Properties params = new Properties();
		
		try
		{
			List chldrnup = elem.getChildren();
			if (chldrnup == null)
				return params;

			// Each child's name attribute is the key and its text the value; a repeated name keeps
			// the last value.
			for (Element pr : (List<Element>) chldrnup)
				params.setProperty(pr.getAttributeValue("name"), pr.getText());
		}
		catch (Exception ex)
		{
			CommonsCore.logException(ex);
			params.clear();
		}
		
		return params;
	}

	private synchronized String[] extractConditionClasses(String u)
	{
		// Splits on commas with no trimming, so "a, b" yields " b". Without the attribute there are
		// no condition classes (null), so they do not select a command or task for the database.
		return u != null ? u.split("[,]") : null;
	}
}
