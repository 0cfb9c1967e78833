/*
 * Holds one titled group of ModuleFunc entries together with its two identifier strings. It is a
 * plain Serializable data holder with no logic, so callers fill it through the constructors or
 * setters and read it back through the getters.
 */
package com.selvono.hrsanjiu.entity;

import java.io.Serializable;
import java.util.List;

public class Module implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String mId;
	/** M_SID */
	private String mSid;
	/** 功能标题 */
	private String moduleTitle;
	/** 功能列表 */
	private List<ModuleFunc> moduleFuncs;

	public Module()
	{
	}

	/**
	 * Leaves mId and mSid null. The list reference is stored as given, not copied, so later
	 * changes the caller makes to that list show up here.
	 */
	public Module(String moduleTitle, List<ModuleFunc> moduleFuncs)
	{
		this.moduleTitle = moduleTitle;
		this.moduleFuncs = moduleFuncs;
	}

	public String getmId()
	{
		return mId;
	}

	public void setmId(String mId)
	{
		this.mId = mId;
	}

	public String getmSid()
	{
		return mSid;
	}

	public void setmSid(String mSid)
	{
		this.mSid = mSid;
	}

	public String getModuleTitle()
	{
		return moduleTitle;
	}

	public void setModuleTitle(String moduleTitle)
	{
		this.moduleTitle = moduleTitle;
	}

	public List<ModuleFunc> getModuleFuncs()
	{
		return moduleFuncs;
	}

	public void setModuleFuncs(List<ModuleFunc> moduleFuncs)
	{
		this.moduleFuncs = moduleFuncs;
	}

}
