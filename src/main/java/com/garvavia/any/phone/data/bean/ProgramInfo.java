/*
 * Pairs a column's name with its id; Serializable so it can travel in an Intent.
 */
package com.garvavia.any.phone.data.bean;

import java.io.Serializable;

public class ProgramInfo implements Serializable {
	private String pName;
	private String pId;

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}
}
