/*
 * A plain bean for a paged case answer: status and msg describe the call, data holds this page's
 * cases, and the nested Page carries the total across all pages.
 */
package com.dorvebex.bean;

import java.util.List;

/**
 * The answer of /api/user/mycase: status, msg, the page of cases and the total count.
 */
public class MyCaseData {
	private int status;
	private String msg;
	private List<CaseData> data;
	private Page page;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<CaseData> getData() {
		return data;
	}

	public void setData(List<CaseData> data) {
		this.data = data;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * Only total is kept from the page object; an answer with no page leaves getPage returning
	 * null, not a Page whose total is 0.
	 */
	public static class Page {
		private int total;

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
	}
}
