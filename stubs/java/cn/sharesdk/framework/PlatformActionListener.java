/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (callback of a platform
 * action): not the real SDK.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);
}
