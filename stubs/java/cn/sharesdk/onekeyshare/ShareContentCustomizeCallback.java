/*
 * Stand-in for the ShareSDK one-key-share callback type (a share service; no network here).
 * OnekeyShare.show calls onShare once, before it records what would be shared.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

public interface ShareContentCustomizeCallback {
	/** platform: the target platform name ("SinaWeibo", ...); params: "text" etc., may be changed. */
	void onShare(String platform, HashMap<String, Object> params);
}
