/*
 * A plain bean for one company row; id is an int and reads 0 when never set, while the name and
 * address strings stay null.
 */
package com.dorvebex.bean;

/**
 * A row of /api/enterprise/list: one company as the company query lists it.
 */
public class Company {
	private int id;
	private String name;
	private String businessAddress;
	private String registerAddress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessAddress() {
		return businessAddress;
	}

	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}

	public String getRegisterAddress() {
		return registerAddress;
	}

	public void setRegisterAddress(String registerAddress) {
		this.registerAddress = registerAddress;
	}
}
