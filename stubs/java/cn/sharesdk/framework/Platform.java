/*
 * Stand-in for a ShareSDK sign-in platform (cn.sharesdk.framework.Platform): not the real SDK.
 * authorize() binds the platform (a local account name kept in preferences, no network) and
 * reports to the listener; removeAccount() unbinds it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final SharedPreferences store;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		this.store = context.getSharedPreferences("sharesdk_stub", Context.MODE_PRIVATE);
	}

	/** True while the platform is bound. */
	public boolean isValid() {
		return store.contains(name);
	}

	/** The bound account's name, or null. */
	public String getUserName() {
		return store.getString(name, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		String user = name + "_" + Long.toHexString(System.currentTimeMillis());
		store.edit().putString(name, user).commit();
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("name", user);
			listener.onComplete(this, ACTION_AUTHORIZING, res);
		}
	}

	public void removeAccount() {
		store.edit().remove(name).commit();
	}
}
