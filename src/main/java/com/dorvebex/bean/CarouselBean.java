/*
 * A plain holder with no logic; every field is null until set, so code that reads linkUrl or title
 * must allow for null.
 */
package com.dorvebex.bean;

/**
 * 首页广告：图片地址、点击打开的链接、标题
 */
public class CarouselBean {
	private String url;
	private String linkUrl;
	private String title;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
