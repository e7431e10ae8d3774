/*
 * Stand-in for ShareSDK's OnekeyShare (the one-key share service). It does no network and shows
 * no share UI: show(Context) lets the customize callback adjust the content and records what
 * would be shared (text, platform, silent, notification) in SHARED, where a run or test reads it.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {
	/** Every share shown so far, oldest first: keys "text", "platform", "silent", "notification". */
	public static final List<HashMap<String, Object>> SHARED = new ArrayList<HashMap<String, Object>>();

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private ShareContentCustomizeCallback callback;

	public void setNotification(int icon, String title) {
		params.put("notificationIcon", icon);
		params.put("notification", title);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		HashMap<String, Object> share = new HashMap<String, Object>(params);
		if (callback != null) {
			callback.onShare((String) share.get("platform"), share);
		}
		synchronized (SHARED) {
			SHARED.add(share);
		}
		Log.i("OnekeyShare", "share to " + share.get("platform") + ": " + share.get("text"));
	}
}
