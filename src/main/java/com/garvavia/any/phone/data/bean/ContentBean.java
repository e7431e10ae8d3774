/*
 * Holds one content item as the server sends it: text fields, two picture lists and two flags,
 * each behind a plain getter and setter. The list adapters read its name, its first image path and
 * preTitle.
 */
package com.garvavia.any.phone.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so instances can be put in Intents or Bundles. Any list set into imageurl or
 * piclist must itself be serializable, as ArrayList is, or writing the object fails.
 */
public class ContentBean implements Serializable {
	private String id;
	private String name;
	/**
	 * PhoneAdapter shows this trimmed as the phone number, so phone entries need it non-null.
	 */
	private String preTitle;
	/**
	 * Relative image paths. The gallery and grid adapters trim entry 0 and add a host in front, so
	 * index 0 is the picture shown.
	 */
	private List<String> imageurl;
	private String playurls;
	private String pubtime;
	private String comment_url;
	private String content;
	private String director;
	private String description;
	private String click_url;
	private List<String> piclist;
	private String news_arg5;
	private String editor;
	/**
	 * Both flags start as false.
	 */
	private boolean SELECT;
	private boolean HISTORY;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreTitle() {
		return preTitle;
	}

	public void setPreTitle(String preTitle) {
		this.preTitle = preTitle;
	}

	public List<String> getImageurl() {
		return imageurl;
	}

	public void setImageurl(List<String> imageurl) {
		this.imageurl = imageurl;
	}

	public String getPlayurls() {
		return playurls;
	}

	public void setPlayurls(String playurls) {
		this.playurls = playurls;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public String getComment_url() {
		return comment_url;
	}

	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public List<String> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<String> piclist) {
		this.piclist = piclist;
	}

	public String getNews_arg5() {
		return news_arg5;
	}

	public void setNews_arg5(String news_arg5) {
		this.news_arg5 = news_arg5;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public boolean isSELECT() {
		return SELECT;
	}

	public void setSELECT(boolean SELECT) {
		this.SELECT = SELECT;
	}

	public boolean isHISTORY() {
		return HISTORY;
	}
}
