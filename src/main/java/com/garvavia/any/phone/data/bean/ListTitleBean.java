/*
 * Holds a titled list entry with plain getters and setters: a name, an attribute string, address
 * and image lists, and one extra property.
 */
package com.garvavia.any.phone.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so the lists assigned to it must also be serializable for the bean to be written
 * out.
 */
public class ListTitleBean implements Serializable {
	private String name;
	private String attr;
	private List<String> address;
	private List<String> imageurl;
	private String prop1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public List<String> getAddress() {
		return address;
	}

	public void setAddress(List<String> address) {
		this.address = address;
	}

	public List<String> getImageurl() {
		return imageurl;
	}

	public void setImageurl(List<String> imageurl) {
		this.imageurl = imageurl;
	}

	public String getProp1() {
		return prop1;
	}

	public void setProp1(String prop1) {
		this.prop1 = prop1;
	}
}
