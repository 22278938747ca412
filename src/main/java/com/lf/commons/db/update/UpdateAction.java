package com.lf.commons.db.update;

import java.util.Date;

/**
 * One versioned action of an update script: the schema version it leads to, its date, a
 * description and its SQL and task groups in document order.
 */
public class UpdateAction
{
	private String versionID;
	private Date date;
	private String desc;
	private Object[] groups;

	public UpdateAction(String versionID, Date date, String desc, Object[] groups)
	{
		// The version ID and the groups are required; the date and the description may be null.
		if (versionID == null || groups == null)
			throw new NullPointerException();

		this.versionID = versionID;
		this.date = date;
		this.desc = desc;
		this.groups = groups;
	}

	@Override
	public String toString()
	{
		// Without a description the text is the version ID alone, with no trailing space.
		return versionID + (desc != null ? " " + desc : "");
	}

	public String getVersionID()
	{
		return versionID;
	}

	public Date getDate()
	{
		return date;
	}

	public String getDescription()
	{
		return desc;
	}

	/**
	 * @return the groups, each a {@link SQLGroup} or a {@link TaskGroup}
	 */
	public Object[] getGroups()
	{
		return groups;
	}
}
