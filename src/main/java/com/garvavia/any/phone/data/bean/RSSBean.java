/*
 * Holds one feed entry with plain getters and setters: its action, mode, title, type, content,
 * author and time as text, plus a string list.
 */
package com.garvavia.any.phone.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable. The list field is typed ArrayList rather than List, so only ArrayList instances
 * can be set, and those serialize.
 */
public class RSSBean implements Serializable {
	private String action;
	private String mode;
	private String title;
	private String type;
	private String content;
	private String author;
	/**
	 * Stored as plain text; no date parsing happens here.
	 */
	private String datetime;
	private ArrayList<String> list;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public ArrayList<String> getList() {
		return list;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}
}
