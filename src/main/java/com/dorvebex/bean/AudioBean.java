package com.dorvebex.bean;

/**
 * A recorded voice clip: its file and its length in whole seconds.
 */
public class AudioBean {
	private String path;
	private int length;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
