/*
 * Stand-in for the ShareSDK sign-in service (cn.sharesdk.framework.ShareSDK): not the real SDK.
 * Hands out the named platforms; each keeps its binding in the "sharesdk_stub" preferences.
 * No network.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static Platform getPlatform(Context context, String name) {
		return new Platform(context.getApplicationContext(), name);
	}
}
