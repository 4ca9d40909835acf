package com.torvetor.fxynapp.im.domain;

/**
 * 生活助手：名称、电话、地点和排序用的首字母
 */
public class LiveHelper {

	private String name;
	private String phone;
	private String location;
	private String initialLetter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getInitialLetter() {
		return initialLetter;
	}

	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}
}
