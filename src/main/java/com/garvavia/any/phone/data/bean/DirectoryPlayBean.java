/*
 * Holds a playable entry's name and image path plus two stream addresses, one per network type,
 * with accessors. Being Serializable, it can be passed between screens in an Intent.
 */
package com.garvavia.any.phone.data.bean;

import java.io.Serializable;

public class DirectoryPlayBean implements Serializable {
	private String name;
	private String imageurl;
	private String android_play_3g;
	private String android_play_wifi;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setAndroid_play_3g(String android_play_3g) {
		this.android_play_3g = android_play_3g;
	}

	public String getAndroid_play_wifi() {
		return android_play_wifi;
	}

	public void setAndroid_play_wifi(String android_play_wifi) {
		this.android_play_wifi = android_play_wifi;
	}
}
