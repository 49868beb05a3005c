/*
 * A plain bean for the user's profile: every field, sex and type included, is a String with no
 * checks in its setter, so any value, null included, is stored as given. A field the server
 * omitted stays null, and callers that show or send it must allow for that.
 */
package com.dorvebex.bean;

/**
 * The user as /api/app/user/detail gives it and /api/app/user/update takes it.
 */
public class User {
	private String userid;
	private String username;
	private String nickname;
	private String phone;
	private String email;
	private String cardId;
	private String sex;
	private String headimage;
	private String type;

	/**
	 * userid and username are separate fields; these accessors only store and return the value,
	 * with no conversion.
	 */
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
