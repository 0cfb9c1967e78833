/*
 * Carries the fields of a single function entry: its id, status and new-or-old flag, plus values
 * that mirror app_func columns as the field notes say. It is a Serializable bean whose
 * constructors set at most the id and title. Every other value goes through its setter, with no
 * checks or conversion on any field.
 */
package com.selvono.hrsanjiu.entity;

import java.io.Serializable;

public class ModuleFunc implements Serializable {

	/**
	 * The value is fixed, so serialized instances stay readable across builds only while field
	 * changes remain compatible with the stored form.
	 */
	private static final long serialVersionUID = 1L;
	/** 功能ID */
	private String fsid;
	/** 功能状态 */
	private String fstatus;
	/** 新功能(1新0旧) */
	private int newmag;
	/** app_func》F_VERSION */
	private String fversion;
	/** app_func》F_ID */
	private String fid;
	/** app_func》ZIP */
	private String zip;
	/** app_func》k2 */
	private String K2;
	/** app_func》F_TITLE */
	private String ftitle;
	/** app_func》zip_ver */
	private String zipver;
	/** app_func》F_ICON */
	private String ficon;
	/** app_func》ENFTITLE */
	private String enftitle;
	/** app_func》FUNCKEY */
	private String funckey;
	/** app_func》INTERFACE_URL */
	private String interfaceUrl;

	/**
	 * All String fields start null and newmag starts at 0, so an entry built here or by the other
	 * constructors reads as an old function until setNewmag is called.
	 */
	public ModuleFunc() {

	}

	public ModuleFunc(String ftitle) {
		this.ftitle = ftitle;
	}

	public ModuleFunc(String fid, String ftitle) {
		this.fid = fid;
		this.ftitle = ftitle;
	}

	public String getFsid() {
		return fsid;
	}

	public void setFsid(String fsid) {
		this.fsid = fsid;
	}

	public String getFstatus() {
		return fstatus;
	}

	public void setFstatus(String fstatus) {
		this.fstatus = fstatus;
	}

	public int getNewmag() {
		return newmag;
	}

	public void setNewmag(int newmag) {
		this.newmag = newmag;
	}

	public String getFversion() {
		return fversion;
	}

	public void setFversion(String fversion) {
		this.fversion = fversion;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * The backing field is named K2 with a capital letter, while the accessors are getK2 and
	 * setK2.
	 */
	public String getK2() {
		return K2;
	}

	public void setK2(String k2) {
		K2 = k2;
	}

	public String getFtitle() {
		return ftitle;
	}

	public void setFtitle(String ftitle) {
		this.ftitle = ftitle;
	}

	public String getZipver() {
		return zipver;
	}

	public void setZipver(String zipver) {
		this.zipver = zipver;
	}

	public String getFicon() {
		return ficon;
	}

	public void setFicon(String ficon) {
		this.ficon = ficon;
	}

	public String getEnftitle() {
		return enftitle;
	}

	public void setEnftitle(String enftitle) {
		this.enftitle = enftitle;
	}

	public String getFunckey() {
		return funckey;
	}

	public void setFunckey(String funckey) {
		this.funckey = funckey;
	}

	public String getInterfaceUrl() {
		return interfaceUrl;
	}

	public void setInterfaceUrl(String interfaceUrl) {
		this.interfaceUrl = interfaceUrl;
	}



}
