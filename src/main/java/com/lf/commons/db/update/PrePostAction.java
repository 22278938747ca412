/*
 * Holds the description and the mixed SQL and task groups of one pre-update or post-update action,
 * as built by DatabaseUpdate.
 */
package com.lf.commons.db.update;

import com.lf.commons.util.Utils;

import java.beans.Beans;

public class PrePostAction
{
	
	private String desc;
	private Object[] groups;

	/**
	 * Usable only at design time; anywhere else it throws.
	 */
	public PrePostAction() throws InstantiationException
	{
		if (! Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	public PrePostAction(String desc, Object[] groups)
	{
		if (groups == null)
			throw new NullPointerException();

		this.desc = desc;
		this.groups = groups;
	}

    @Override
    public String toString()
    {
    	return desc;
    }
    
	/**
	 * Compares descriptions only; as an overload of equals, it is not used by collections that
	 * call equals(Object).
	 */
	public boolean equals(PrePostAction o)
	{
		return Utils.nullSafeEquals(this.desc, o.desc);
	}

	public String getDescription()
	{
		return desc;
	}

	
	public Object[] getGroups()
	{
		return groups;
	}
}
