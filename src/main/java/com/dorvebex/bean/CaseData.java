/*
 * A plain bean for one case row; every field is a String, including the view number and the
 * receive time, so the lists show them exactly as the server sent them, unformatted. Any field the
 * answer omits stays null.
 */
package com.dorvebex.bean;

/**
 * A row of /api/user/mycase: one case as the lists show it.
 */
public class CaseData {
	/**
	 * No list adapter displays unid; it travels with each row so the case can still be identified
	 * after it is picked.
	 */
	private String unid;
	private String recordViewNo;
	private String status;
	private String byreportPersonName;
	private String recordContents;
	private String recordReceiveTime;

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getRecordViewNo() {
		return recordViewNo;
	}

	public void setRecordViewNo(String recordViewNo) {
		this.recordViewNo = recordViewNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getByreportPersonName() {
		return byreportPersonName;
	}

	public void setByreportPersonName(String byreportPersonName) {
		this.byreportPersonName = byreportPersonName;
	}

	public String getRecordContents() {
		return recordContents;
	}

	public void setRecordContents(String recordContents) {
		this.recordContents = recordContents;
	}

	public String getRecordReceiveTime() {
		return recordReceiveTime;
	}

	public void setRecordReceiveTime(String recordReceiveTime) {
		this.recordReceiveTime = recordReceiveTime;
	}
}
